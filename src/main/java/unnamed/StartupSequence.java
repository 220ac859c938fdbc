package unnamed;

/**
 * Stretches: one play of its stretch animation.
 */
public final class StartupSequence extends OnePlayAction {
	public StartupSequence(final DogSession context) {
		// Type 43 marks the stretch; its animation comes from DogSession.actionSlot42.
		super(Action.ACTION_TYPE_43, context, DogSession.actionSlot42);
	}
}
