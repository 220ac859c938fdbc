/*
 * Action that arms a TimedStateAction on actionSlot34 with durationMs (3000) and finishes once it
 * is done; elapsed holds a phase number, not a time. It reports itself as blocking for its whole
 * run.
 */
package unnamed;

public final class DelayStep extends Action
{
    private TimedStateAction sequence;
    private long durationMs = 3000L;

    public DelayStep( final DogSession session )
    {
        super( Action.delayStepType, session );
        sequence = new TimedStateAction( session );
    }

    public final void update( final long time )
    {
        if ( done )
            return;
        if ( elapsed == 0 )
        {
            // The first update only arms the sequence; time is fed in from the next call on.
            sequence.reset( context, durationMs, -1, DogSession.actionSlot34, -1, (byte)0 );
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
        return true;
    }
}
