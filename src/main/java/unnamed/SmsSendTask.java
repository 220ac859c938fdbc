/*
 * Runnable that sends the configured SMS through SmsSender, stores the outcome in the screen's
 * sending flag, and shows a sent or failed popup on its menu.
 */
package unnamed;

final class SmsSendTask implements Runnable
{
    private final WapLinkScreen owner;

    SmsSendTask( final WapLinkScreen screen )
    {
        owner = screen;
    }

    public final void run()
    {
        if ( SmsSender.send() )
        {
            owner.sending = true;
            owner.menu.showPopup( Strings.smsSentText, Strings.smsTitleText, 0, -1, -1 );
        }
        else
        {
            owner.sending = false;
            owner.menu.showPopup( Strings.smsFailedText, Strings.smsTitleText, 0, -1, -1 );
        }
    }
}
