package unnamed;

/**
 * Plays with itself: one play of its toy animation.
 */
public final class LightPlayAction extends OnePlayAction {
	public LightPlayAction(final DogSession context) {
		super(Action.ACTION_TYPE_26, context, DogSession.actionSlot41);
	}
}
