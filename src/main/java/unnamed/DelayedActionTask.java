/*
 * Plays the slot 20 animation once through a TimedStateAction and finishes when that action
 * reports done, blocking for its whole run. Phase 0 starts the animation and phase 1 advances it.
 */
package unnamed;

public final class DelayedActionTask extends Action {
	private TimedStateAction action = new TimedStateAction(context);

	public DelayedActionTask(DogSession context) {
		super(Action.ACTION_TYPE_37, context);
	}

	public final void update(long deltaMs) {
		if (done)
			return;

		if (this.elapsed == 0) {
			this.action.reset(this.context, -1, 1, DogSession.actionSlot20, -1, (byte) 0);
			this.elapsed = 1;
		} else if (this.elapsed == 1) {
			this.action.update(deltaMs);

			if (this.action.isDone())
				this.finish();
		}
	}

	public final boolean isBlocking() {
		return true;
	}
}
