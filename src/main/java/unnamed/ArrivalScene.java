package unnamed;

/**
 * The villager-62 twin of SlideAction: walks below villager 62, plays with it, then fills focus.
 */
public final class ArrivalScene extends Action {
	private Villager visitor = Game.world.getVillager(62);
	private PathWalker walker;
	private TimedStateAction animator;

	public ArrivalScene(final DogSession context) {
		super(Action.ACTION_TYPE_61, context);
		final FixedVector spot = new FixedVector();
		spot.copyFrom(visitor.position);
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
				animator.configure(context, -1L, 7, DogSession.actionSlot33, -1, (byte) 0);
				elapsed = 1;
			}
		} else if (elapsed == 1) {
			animator.update(delta);
			if (animator.isDone()) {
				context.stats.setFocus(100000, true);
				finish();
			}
		}
	}

	public final boolean isBlocking() {
		if (elapsed == 0)
			return walker.isBlocking();
		return false;
	}
}
