/*
 * Timeline step that runs a single TimedValueAction and marks itself finished once that action
 * finishes. The action's last argument is 2 when villager 51 is mirrored, otherwise 0.
 */
package unnamed;

public final class TimerStep extends Timeline
{
    private TimedValueAction timer;

    public TimerStep()
    {
        super( Timeline.doneState );
        final Villager villager = Game.world.getVillager( 51 );
        timer = new TimedValueAction( -1L, 1, 5, villager.position.mirror ? (byte)2 : 0 );
    }

    public final void update( final long time )
    {
        if ( finished )
            return;
        timer.update( time );
        if ( timer.isFinished() )
            markFinished();
    }
}
