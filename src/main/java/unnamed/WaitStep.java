/*
 * Action that arms a TimedStateAction on actionSlot53 with arguments -1 and 1 on its first update.
 * It feeds the sequence time on later updates and finishes once it is done. It never reports
 * itself as blocking.
 */
package unnamed;

public final class WaitStep extends Action
{
    private TimedStateAction sequence;

    public WaitStep( final DogSession session )
    {
        super( Action.waitStepType, session );
        sequence = new TimedStateAction( session );
    }

    public final void update( final long time )
    {
        if ( done )
            return;
        if ( elapsed == 0 )
        {
            sequence.reset( context, -1L, 1, DogSession.actionSlot53, -1, (byte)0 );
            elapsed = 1;
            return;
        }
        if ( elapsed == 1 )
        {
            sequence.update( time );
            if ( sequence.isDone() )
                finish();
        }
    }

    public final boolean isBlocking()
    {
        return false;
    }
}
