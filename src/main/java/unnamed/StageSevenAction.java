package unnamed;

/**
 * The stage-7 trick the dog knows once medal 5 is earned: one play of its animation.
 */
public final class StageSevenAction extends Action {
	private TimedStateAction action;

	public StageSevenAction(final DogSession context) {
		super(Action.ACTION_TYPE_13, context);
		action = new TimedStateAction(context);
	}

	public final void update(final long deltaMs) {
		if (done)
			return;
		// Phase 0 arms the animation and phase 1 runs it until it is done.
		if (elapsed == 0) {
			action.reset(context, -1L, 1, DogSession.actionSlot52, -1, (byte) 0);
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
