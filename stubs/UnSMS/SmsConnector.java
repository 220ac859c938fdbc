// Stand-in for the UnSMS library's connector (the real library is not available): http:// goes to MIDP's Connector, sms:// to a billing stand-in that never delivers unless a test asks.
package UnSMS;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;

public final class SmsConnector
{
    /** Addresses a test has allowed one delivery each (deliverOnce); empty in the game. */
    private static final Vector allowed = new Vector();

    /** Every message that went through, as "address text", oldest first. */
    public static final Vector delivered = new Vector();

    private SmsConnector()
    {
    }

    public static Connection open( final String url ) throws IOException
    {
        if ( url.startsWith( "sms://" ) )
            return new SmsConnection( url );
        return Connector.open( url );
    }

    /**
     * Test hook: the next message sent to exactly this address is delivered. Only a test calls
     * this; no start option, setting or file does, so in the game every send answers unpaid.
     */
    public static void deliverOnce( final String address )
    {
        synchronized ( allowed )
        {
            allowed.addElement( address );
        }
    }

    static boolean takeDelivery( final String address )
    {
        synchronized ( allowed )
        {
            return allowed.removeElement( address );
        }
    }
}
