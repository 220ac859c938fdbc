package unnamed;

/**
 * The stage-6 trick the dog knows once medal 5 is earned: one play of its animation.
 */
public final class DirectionAction extends Action {
	private TimedStateAction action;

	public DirectionAction(final DogSession context) {
		super(Action.ACTION_TYPE_12, context);
		action = new TimedStateAction(context);
	}

	public final void update(final long deltaMs) {
		if (done)
			return;
		// Phase 0 arms the animation and phase 1 runs it until it is done.
		if (elapsed == 0) {
			action.reset(context, -1L, 1, DogSession.actionSlot43, -1, (byte) 0);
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
