/*
 * Wraps one TimedStateAction and uses elapsed as a phase flag. The first update resets it with
 * fixed arguments without advancing it. Later updates pass delta on until it reports done, and
 * then this action finishes. It never blocks.
 */
package unnamed;

public final class StateTimedAction extends Action {

    private TimedStateAction state;

    public StateTimedAction(DogSession manager) {
        super(Action.ACTION_TYPE_30, manager);

        this.state = new TimedStateAction(manager);
    }

    // Action
    public final void update(long delta) {
        if (this.done) {
            return;
        }

        if (this.elapsed == 0) { // not started
            this.state.reset(super.context, -1L, 1, DogSession.ACTION_TYPE_L, -1, (byte) 0);
            this.elapsed = 1;
        } else if (this.elapsed == 1) { // ongoing
            this.state.update(delta);

            if (this.state.isDone()) {
                this.finish();
            }
        }
    }

    public final boolean isBlocking() {
        return false;
    }
}
