// Stand-in for the UnSMS library's message type (what SmsConnection.send takes).
package UnSMS;

public class SmsMessage
{
    SmsMessage()
    {
    }
}
