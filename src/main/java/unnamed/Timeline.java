package unnamed;

/**
 * Base for the steps villager 51 runs by itself. The state tells the villager what comes next
 * once a step has finished: after a paused step it walks on, after any other it rests.
 */
public abstract class Timeline {
	public static final int doneState = 0;
	public static final int pausedState = 1;

	/**
	 * The state is read only once the step has finished, to choose between walking on and resting.
	 */
	public int state;
	protected boolean finished = false;

	/**
	 * Only pausedState leads to walking on; doneState, and any other value, leads to rest.
	 */
	public Timeline(final int state) {
		this.state = state;
	}

	protected final void markFinished() {
		finished = true;
	}

	public final boolean isFinished() {
		return finished;
	}

	/**
	 * True once the step is over, so the villager may replace it.
	 */
	public boolean isBlocking() {
		return finished;
	}

	public abstract void update(final long delta);
}
