package unnamed;

/**
 * The stage-6 trick the dog knows once medal 5 is earned: one play of its animation.
 */
public final class DirectionAction extends OnePlayAction {
	public DirectionAction(final DogSession context) {
		// Type 12 playing slot 43, which OnePlayAction runs through once.
		super(Action.ACTION_TYPE_12, context, DogSession.actionSlot43);
	}
}
