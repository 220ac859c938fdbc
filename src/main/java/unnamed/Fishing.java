package unnamed;

/**
 * Walks to the fishing spot below villager 53 and fishes there for ten seconds.
 */
public final class Fishing extends Action {
	private PathWalker walker;
	private TimedStateAction animator;

	public Fishing(final DogSession context) {
		super(ACTION_TYPE_52, context);
		final FixedVector spot = new FixedVector();
		spot.copyFrom(Game.world.getVillager(53).position);
		while (!Game.isWalkable(spot)) {
			spot.y++;
		}
		walker = new PathWalker(context, spot, context.getStatCap());
		animator = new TimedStateAction(context);
	}

	public final void update(final long delta) {
		if (done)
			return;
		if (elapsed == 0) {
			walker.update(delta);
			if (walker.isDone()) {
				animator.reset(context, 10000L, -1, DogSession.actionSlot32, -1, (byte) 0);
				elapsed = 1;
			}
		} else if (elapsed == 1) {
			animator.update(delta);
			if (animator.isDone())
				finish();
		}
	}

	public final boolean isBlocking() {
		return elapsed == 0 && walker.isBlocking();
	}
}
