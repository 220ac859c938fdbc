package unnamed;

/**
 * Walks to the fishing spot below villager 53 and fishes there for ten seconds.
 */
public final class Fishing extends WalkBelowAction {
	public Fishing(final DogSession context) {
		super(ACTION_TYPE_52, context, Game.world.getVillager(53));
	}

	protected final void arrive() {
		// reset rather than configure, with a 10000 ms limit: the ten seconds of fishing.
		animator.reset(context, 10000L, -1, DogSession.actionSlot32, -1, (byte) 0);
	}
}
