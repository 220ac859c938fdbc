/*
 * Plays one animation on a villager's sprite with a fixed transform, and ends the action when its
 * remaining time or its count of plays reaches zero. start applies the animation and transform.
 * Each update re-applies them if the sprite has drifted, counts finished plays and then checks
 * both counters.
 */
package unnamed;

public final class BlinkEffect extends Action2 {

    private byte transform;
    private int animationIndex;
    private int repeats;
    private long remaining;

    public BlinkEffect(Villager villager) {
        super(Action2.STATE_RUN, villager);
    }

    public final void start(Villager villager, long lifetime, int repeatCount, int animationIndex, byte transform) {
        super.reset(Action.ACTION_TYPE_38, villager);
        // With remaining at -1 and repeats at 1, the effect ends only when the sprite finishes its
        // first play.
        this.remaining = -1L;
        this.repeats = 1;
        this.animationIndex = animationIndex;
        this.transform = transform;
        villager.sprite.playAnimation(animationIndex);
        villager.sprite.transform = transform;
    }

    public final void update(long elapsed) {
        if (this.finished) {
            return;
        }
        // Re-applies the animation and transform whenever other code changed them, or when the
        // sprite's stopped state disagrees with repeats (-1 means held stopped).
        if (this.villager.sprite.animationIndex != this.animationIndex || (this.repeats == -1 && !this.villager.sprite.isStopped()) || (this.repeats != -1 && this.villager.sprite.isStopped()) || this.villager.sprite.transform != this.transform) {
            this.villager.sprite.playAnimation(this.animationIndex);
            if (this.repeats == -1) {
                this.villager.sprite.stop();
            }
            this.villager.sprite.transform = this.transform;
        }
        if (this.repeats > 0 && this.villager.sprite.isFinished()) {
            this.repeats--;
            if (this.repeats > 0) {
                this.villager.sprite.playAnimation(this.animationIndex);
            }
        }
        if (this.remaining > 0L) {
            this.remaining -= elapsed;
            if (this.remaining < 0L) {
                this.remaining = 0L;
            }
        }
        if (this.remaining == 0L || this.repeats == 0) {
            this.finish();
        }
    }
}
