package unnamed;

/**
 * The villager-62 twin of SlideAction: walks below villager 62, plays with it, then fills focus.
 */
public final class ArrivalScene extends WalkBelowAction {
	public ArrivalScene(final DogSession context) {
		super(Action.ACTION_TYPE_61, context, Game.world.getVillager(62));
	}

	protected final void arrive() {
		// No fixed duration (-1L), animation 7, slot 33, unmirrored.
		animator.configure(context, -1L, 7, DogSession.actionSlot33, -1, (byte) 0);
	}

	/**
	 * The true flag sets focus to 100000 outright instead of adding to it.
	 */
	protected final void played() {
		context.stats.setFocus(100000, true);
	}
}
