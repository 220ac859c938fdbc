/*
 * Action with two phases kept in elapsed. First a PathWalker moves the session to loadStepSpot. On
 * arrival villager 59 is activated if needed, the two fridge sprites start animations 2 and 3, and
 * a timed sequence on actionSlot71 begins. While it runs the fridge sprites are updated with it.
 * When it ends, the villager switches to animation 1, a pending fridge notice is shown, both
 * sprites are cleared, negative amounts are added to fire resist, water resist and speed, and the
 * step finishes.
 */
package unnamed;

public final class LoadStep extends Action
{
    private Villager actor;
    private PathWalker loader;
    private TimedStateAction sequence;

    public LoadStep( final DogSession session )
    {
        super( Action.loadStepType, session );
        actor = Game.world.getVillager( 59 );
        loader = new PathWalker( session, Strings.loadStepSpot, session.getStatCap() );
        sequence = new TimedStateAction( session );
        Game.fridgeSprite.animationIndex = -1;
        Game.fridgeSprite.frameIndex = -1;
        Game.fridgeSpriteAlt.animationIndex = -1;
        Game.fridgeSpriteAlt.frameIndex = -1;
    }

    public final void update( final long time )
    {
        if ( done )
            return;
        if ( elapsed == 0 )
        {
            loader.update( time );
            if ( loader.isDone() )
            {
                if ( !actor.active )
                {
                    actor.sprite.playAnimation( 0 );
                    actor.active = true;
                }
                Game.fridgeSprite.playAnimation( 2 );
                Game.fridgeSpriteAlt.playAnimation( 3 );
                sequence.reset( context, -1L, 1, DogSession.actionSlot71, -1, (byte)0 );
                elapsed = 1;
                return;
            }
        }
        else if ( elapsed == 1 )
        {
            Game.fridgeSprite.update( time );
            Game.fridgeSpriteAlt.update( time );
            sequence.update( time );
            if ( sequence.isDone() )
            {
                actor.sprite.playAnimation( 1 );
                if ( Game.world.fridgeNoticePending )
                {
                    // The flag is cleared before the dialog starts, so the notice appears once
                    // each time the flag is set.
                    Game.world.fridgeNoticePending = false;
                    Game.dialogs.start( Strings.loadStepNotice );
                    Game.focusOn( Strings.loadStepSpot );
                }
                Game.fridgeSprite.animationIndex = -1;
                Game.fridgeSprite.frameIndex = -1;
                Game.fridgeSpriteAlt.animationIndex = -1;
                Game.fridgeSpriteAlt.frameIndex = -1;
                context.stats.addFireResist( -50000, false );
                context.stats.addWaterResist( -50000, false );
                context.stats.addSpeed( -5000, false );
                finish();
            }
        }
    }

    /**
     * Blocks only while walking, and then only as the walker reports.
     */
    public final boolean isBlocking()
    {
        if ( elapsed == 0 )
            return loader.isBlocking();
        return false;
    }
}
