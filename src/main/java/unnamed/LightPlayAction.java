package unnamed;

/**
 * Plays with itself: one play of its toy animation.
 */
public final class LightPlayAction extends Action {
	private TimedStateAction action;

	public LightPlayAction(final DogSession context) {
		super(Action.ACTION_TYPE_26, context);
		action = new TimedStateAction(context);
	}

	public final void update(final long deltaMs) {
		if (done)
			return;
		// Phase 0 arms the animation and phase 1 runs it until it is done.
		if (elapsed == 0) {
			action.reset(context, -1L, 1, DogSession.actionSlot41, -1, (byte) 0);
			elapsed = 1;
		} else if (elapsed == 1) {
			action.update(deltaMs);
			if (action.isDone())
				finish();
		}
	}

	public final boolean isBlocking() {
		return true;
	}
}
