// Stand-in for the UnSMS library's message connection: sending is billing, so it throws (unpaid) unless a test allowed this address through SmsConnector.deliverOnce.
package UnSMS;

import java.io.IOException;

import javax.microedition.io.Connection;

public class SmsConnection implements Connection
{
    private final String address;
    private boolean closed = false;

    SmsConnection( final String address )
    {
        this.address = address;
    }

    public SmsMessage newMessage( final String type )
    {
        return new SmsTextMessage();
    }

    public void send( final SmsMessage message ) throws IOException
    {
        if ( closed )
            throw new IOException( "connection closed" );
        if ( !SmsConnector.takeDelivery( address ) )
            throw new IOException( "SMS not sent: payment was not made" );
        SmsConnector.delivered.addElement( address + " " + ( (SmsTextMessage)message ).text );
    }

    public void close()
    {
        closed = true;
    }
}
