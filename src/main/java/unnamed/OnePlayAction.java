// One play of a dog animation slot: the shared update of DirectionAction, StageSevenAction, LightPlayAction and StartupSequence.
package unnamed;

public class OnePlayAction extends Action {
	private TimedStateAction action;
	private final byte slot;

	public OnePlayAction(final byte type, final DogSession context, final byte slot) {
		super(type, context);
		this.slot = slot;
		action = new TimedStateAction(context);
	}

	public final void update(final long deltaMs) {
		if (done)
			return;
		// Phase 0 arms the animation and phase 1 runs it until it is done.
		if (elapsed == 0) {
			// Armed on the first update, not in the constructor.
			action.reset(context, -1L, 1, slot, -1, (byte) 0);
			elapsed = 1;
		} else if (elapsed == 1) {
			action.update(deltaMs);
			if (action.isDone())
				finish();
		}
	}

	public final boolean isBlocking() {
		// Always blocking, so nothing cuts the play short.
		return true;
	}
}
