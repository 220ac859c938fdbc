/*
 * Walks villager 31 along the given points, then plays a one-shot timed state with a random
 * facing. After that it releases the session partner, nudges the villager and finishes.
 */
package unnamed;

public final class IntroTask extends Action {

    private Villager sprite;
    private PathWalker spawner;
    private TimedStateAction timer;

    public IntroTask(DogSession ctx, FixedVector spawnPoints) {
        super(Action.ACTION_TYPE_22, ctx);
        this.sprite = Game.world.getVillager(31);
        this.spawner = new PathWalker(ctx, spawnPoints, ctx.getStatCap());
        this.timer = new TimedStateAction(ctx);
        // If that villager is inactive, finish is called before the first update(0); otherwise
        // that call starts the walk.
        if (!Game.world.getVillager(31).active) {
            this.finish();
        }
        this.update(0L);
    }

    public final void update(long elapsed) {
        if (this.done) {
            return;
        }
        if (this.elapsed == 0) {
            this.spawner.update(elapsed);
            if (this.spawner.isDone()) {
                this.elapsed++;
            }
        }
        // Stages are checked with plain ifs, so when the walk ends the next stages run in the same
        // call with the same elapsed.
        if (this.elapsed == 1) {
            this.sprite.sprite.playAnimation(5);
            // The transform is either 0 or 2, and the same value goes to both the timer and the
            // sprite.
            int transform = (Game.randomInt(2) == 0) ? 0 : 2;
            this.timer.reset(this.context, -1L, 1, DogSession.actionSlot29, DogSession.actionSlot30, (byte) transform);
            this.sprite.sprite.transform = (byte) transform;
            this.elapsed++;
        }
        if (this.elapsed == 2) {
            this.timer.update(elapsed);
            if (this.timer.isDone()) {
                this.context.partner = null;
                this.sprite.thirdHidden = false;
                // The nudge follows Game.dogSprite's transform, not this villager's.
                this.sprite.position.x += (Game.dogSprite.transform == 0) ? -1 : 1;
                this.sprite.sprite.playAnimation(0);
                this.finish();
            }
        }
    }

    public final boolean isBlocking() {
        return false;
    }
}
