/*
 * Blocking task that plays the slot 05 action through a TimedStateAction and finishes when that
 * action reports done. Phase 0 starts it and phase 1 advances it.
 */
package unnamed;

public final class TimedDelayTask extends Action {
	private TimedStateAction action;
	private long durationMs;

	public TimedDelayTask(DogSession context, long durationMs) {
		super(Action.ACTION_TYPE_6, context);
		this.action = new TimedStateAction(context);
		this.durationMs = 10000;
	}

	public final boolean isBlocking() {
		return true;
	}

	public final void update(long deltaMs) {
		if (this.done)
			return;

		if (this.elapsed == 0) {
			// durationMs is passed as reset's second argument, where the other tasks pass -1.
			this.action.reset(this.context, this.durationMs, -1, DogSession.actionSlot05, -1, (byte) 0);
			this.elapsed = 1;
		} else if (this.elapsed == 1) {
			this.action.update(deltaMs);

			if (this.action.isDone())
				this.finish();
		}
	}
}
