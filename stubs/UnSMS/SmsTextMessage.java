// Stand-in for the UnSMS library's text message: the payload text set before sending.
package UnSMS;

public class SmsTextMessage extends SmsMessage
{
    String text = null;

    SmsTextMessage()
    {
    }

    public void setPayloadText( final String text )
    {
        this.text = text;
    }
}
