/*
 * Action with four phases in elapsed. It walks to tutorialStepSpot, slides to the first offset of
 * frame shape 3, and plays the actionSlot63 sequence. It then jumps to the start point plus the
 * second offset and plays the actionSlot64 sequence. At the end, a power of 59000 or less is set
 * to 1000 and one between 59000 and 60000 is raised to 60000; 60000 and above is kept.
 */
package unnamed;

public final class TutorialStep extends Action
{
    private FixedVector     startPosition;
    private PathWalker       walker;
    private SlideTransition runner;
    private TimedStateAction sequence;
    private ObjectList        pack;

    public TutorialStep( final DogSession session )
    {
        super( Action.tutorialStepType, session );
        walker = new PathWalker( session, Strings.tutorialStepSpot, session.getStatCap() );
        sequence = new TimedStateAction( session );
    }

    public final void update( final long time )
    {
        if ( done )
            return;
        if ( elapsed == 0 )
        {
            walker.update( time );
            if ( walker.isDone() )
            {
                // Saved before the slide so that the second offset is measured from where the
                // slide began.
                startPosition = new FixedVector();
                startPosition.copyFrom( context.position );
                final ObjectList shape = Game.buildFrameShape( 3 );
                pack = shape;
                final FixedVector offset = (FixedVector)shape.toArray()[0];
                offset.add( context.position );
                runner = new SlideTransition( context, offset );
                elapsed = 1;
                return;
            }
        }
        else if ( elapsed == 1 )
        {
            runner.update( time );
            if ( runner.isDone() )
            {
                sequence.reset( context, -1L, 1, DogSession.actionSlot63, -1, (byte)0 );
                elapsed = 2;
                return;
            }
        }
        else if ( elapsed == 2 )
        {
            sequence.update( time );
            if ( sequence.isDone() )
            {
                final ObjectList shape2 = Game.buildFrameShape( 3 );
                pack = shape2;
                final FixedVector offset2 = (FixedVector)shape2.toArray()[1];
                // Placed directly, not slid: the slide's end point is discarded and the second
                // offset is added to the saved start.
                context.position.copyFrom( startPosition );
                context.position.add( offset2 );
                sequence.reset( context, -1L, 1, DogSession.actionSlot64, -1, (byte)0 );
                elapsed = 3;
                return;
            }
        }
        else if ( elapsed == 3 )
        {
            sequence.update( time );
            if ( sequence.isDone() )
            {
                // Example: 59500 becomes 60000, 30000 becomes 1000, 61000 is unchanged.
                if ( context.stats.power <= 59000 )
                    context.stats.setPower( 1000, false );
                else if ( context.stats.power < 60000 )
                    context.stats.setPower( 60000, true );
                finish();
            }
        }
    }

    public final boolean isBlocking()
    {
        if ( elapsed == 0 )
            return walker.isBlocking();
        return false;
    }
}
