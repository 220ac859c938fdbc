package unnamed;

final class SmsSendTask implements Runnable
{
    private final WapLinkScreen owner;

    SmsSendTask( final WapLinkScreen screen )
    {
        owner = screen;
    }

    /**
     * Runs SmsSender.send on this task's thread, then reports the result with a message on the
     * main menu.
     */
    public final void run()
    {
        if ( SmsSender.send() )
        {
            WapLinkScreen.setSendingFlag( owner, true );
            WapLinkScreen.getMainMenu( owner ).showMessage( Strings.smsSentText, Strings.smsTitleText, 0, -1, -1 );
        }
        else
        {
            WapLinkScreen.setSendingFlag( owner, false );
            WapLinkScreen.getMainMenu( owner ).showMessage( Strings.smsFailedText, Strings.smsTitleText, 0, -1, -1 );
        }
    }
}
