/*
 * Runs a ChaseScene over and over, resetting it each time it reports done. The action finishes
 * only when a run ends after two minutes of update time have passed, so it never stops mid-run.
 * Blocking is passed through to the scene.
 */
package unnamed;

public final class ChaseSceneTimedAction extends Action {

    private ChaseScene chase;
    private long timeLeft;
    private long minuteAccumulator;

    public ChaseSceneTimedAction(DogSession manager) {
        super(Action.ACTION_TYPE_R, manager);

        this.chase = new ChaseScene(manager);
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
        // This is a loop, not a single check, so one long delta can grant several minutes: a delta
        // of 130000 from zero gives two grants and leaves 10000. Each grant changes
        // Game.dogSession.stats only while lightResist is below 90000 or power is below 80000.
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
