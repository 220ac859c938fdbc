/*
 * Static SMS sender. configure stores two addresses for one number, one plain and one with port 0,
 * plus the message text. send tries them in urlOrder, stops at the first success and moves the
 * address that worked to the front. An exception on an attempt counts as a failure and moves on to
 * the next address; send returns whether any attempt succeeded. save and load persist urlOrder as
 * ints.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connection;

import UnSMS.SmsConnection;
import UnSMS.SmsConnector;
import UnSMS.SmsMessage;
import UnSMS.SmsTextMessage;

public final class SmsSender
{
    private static String[]          urls;
    private static int[] urlOrder;
    private static String    messageText;

    static
    {
        // Empty until configure is called.
        SmsSender.urls = new String[] { "", "" };
        SmsSender.urlOrder = new int[] { 0, 1 };
        SmsSender.messageText = null;
    }

    public static void configure( final String number, final String text )
    {
        SmsSender.urls[0] = "sms://" + number;
        SmsSender.urls[1] = "sms://" + number + ":" + "0";
        SmsSender.messageText = text;
    }

    public static boolean send()
    {
        boolean sent = false;
        SmsConnection connection = null;
        for ( int i = 0; i < SmsSender.urls.length; ++i )
        {
            try
            {
                connection = (SmsConnection)SmsConnector.open( SmsSender.urls[SmsSender.urlOrder[i]] );
                final SmsTextMessage message = (SmsTextMessage)connection.newMessage( "text" );
                message.setPayloadText( SmsSender.messageText );
                connection.send( (SmsMessage)message );
                // Try the address that worked first next time
                if ( i > 0 )
                {
                    // Example: with order {0, 1}, the first address fails and the second works, so
                    // the order becomes {1, 0}.
                    final int n = SmsSender.urlOrder[0];
                    SmsSender.urlOrder[0] = SmsSender.urlOrder[i];
                    SmsSender.urlOrder[i] = n;
                }
                sent = true;
            }
            catch ( Exception ex )
            {}
            finally
            {
                // The connection is closed after every attempt, successful or not, before the next
                // address is tried.
                if ( connection != null )
                {
                    try
                    {
                        ( (Connection)connection ).close();
                    }
                    catch ( Exception ex2 )
                    {}
                }
                connection = null;
                System.gc();
            }
            if ( sent )
                break;
        }
        return sent;
    }

    public static void save( final DataOutputStream stream ) throws IOException
    {
        for ( int i = 0; i < SmsSender.urlOrder.length; ++i )
            stream.writeInt( SmsSender.urlOrder[i] );
    }

    public static void load( final DataInputStream stream ) throws IOException
    {
        // Reads exactly as many ints as save writes. Values are not range-checked; an out-of-range
        // index makes that send attempt throw, and it counts as failed.
        for ( int i = 0; i < SmsSender.urlOrder.length; ++i )
            SmsSender.urlOrder[i] = stream.readInt();
    }
}
