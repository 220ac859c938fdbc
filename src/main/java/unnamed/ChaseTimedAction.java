/*
 * Runs a ChaseAction over and over, resetting it each time it reports done. The action finishes
 * only when a run ends after two minutes of update time, never mid-run. Blocking is passed through
 * to the chase.
 */
package unnamed;

public final class ChaseTimedAction extends Action {

    private ChaseAction chase;
    private long timeLeft;
    private long minuteAccumulator;

    public ChaseTimedAction(DogSession manager) {
        super(Action.ACTION_TYPE_41, manager);

        this.chase = new ChaseAction(manager);
        this.timeLeft = 60000L * 2; // 2 minutes
        this.minuteAccumulator = 0L;
    }

    // Action
    public final void update(long delta) {
        if (this.done) {
            return;
        }
        this.timeLeft -= delta;
        this.chase.update(delta);

        if (this.chase.isDone()) {
            this.chase.reset();

            if (this.timeLeft <= 0L) {
                this.finish();
            }
        }

        this.minuteAccumulator += delta;
        // This is a loop, so a single delta spanning several minutes grants once per minute: a
        // delta of 125000 gives two grants and keeps 5000. Each grant is capped: lightResist below
        // 90000, power below 80000.
        while (this.minuteAccumulator >= 60000L) {
            this.minuteAccumulator -= 60000L;

            if (Game.dogSession.stats.lightResist < 90000) {
                Game.dogSession.stats.addLightResist(1000, false);
            }

            if (Game.dogSession.stats.power < 80000) {
                Game.dogSession.stats.setPower(1000, false);
            }
        }
    }

    public final boolean isBlocking() {
        return this.chase.isBlocking();
    }
}
