package unnamed;

/**
 * The stage-7 trick the dog knows once medal 5 is earned: one play of its animation.
 */
public final class StageSevenAction extends OnePlayAction {
	public StageSevenAction(final DogSession context) {
		// Type 13 marks this trick; its animation comes from DogSession.actionSlot52.
		super(Action.ACTION_TYPE_13, context, DogSession.actionSlot52);
	}
}
