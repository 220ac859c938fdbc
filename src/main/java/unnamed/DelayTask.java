/*
 * Arms the session timer with the constructor's duration on the first update, then feeds it time
 * until it reports done. isBlocking follows the timer.
 */
package unnamed;

/**
 * Waits one timed state of the given duration, then finishes.
 */
public final class DelayTask extends Action {

    private TimedStateAction timer;
    private long duration = 1000L;

    public DelayTask(DogSession ctx, long duration) {
        super(Action.ACTION_TYPE_49, ctx);
        this.duration = duration;
        this.timer = new TimedStateAction(ctx);
    }

    public final void update(long elapsed) {
        if (this.done) {
            return;
        }
        // this.elapsed is the inherited stage counter, not the time delta: stage 0 arms the timer
        // and stage 1 feeds it time.
        if (this.elapsed == 0) {
            this.timer.reset(this.context, this.duration, -1, DogSession.actionSlot04, -1, (byte) 0);
            this.elapsed++;
        } else if (this.elapsed == 1) {
            this.timer.update(elapsed);
            if (this.timer.isDone()) {
                this.finish();
            }
        }
    }

    public final boolean isBlocking() {
        return this.timer.isBlocking();
    }
}
