package unnamed;

/**
 * The third villager-51 game, twin of SpawnAction and LevelController: walks below the villager,
 * plays with it face to face, then counts it and raises power.
 */
public final class Chopping extends Action {
	private PathWalker walker;
	private TimedStateAction animator;

	public Chopping(final DogSession context) {
		super(ACTION_TYPE_18, context);
		final Villager agent = Game.world.getVillager(51);
		// An idle villager is kept idle while the dog comes over.
		if (agent.helper != null && agent.helper.state == Timeline.pausedState) {
			agent.restart = true;
		}
		// Move the target down until it can be stood on.
		final FixedVector targetBox = new FixedVector();
		targetBox.copyFrom(agent.position);
		while (!Game.isWalkable(targetBox)) {
			targetBox.y++;
		}
		walker = new PathWalker(context, targetBox, context.getStatCap());
		animator = new TimedStateAction(context);
	}

	public final void update(final long delta) {
		if (done)
			return;
		final Villager agent = Game.world.getVillager(51);
		if (elapsed == 0) {
			walker.update(delta);
			if (walker.isDone()) {
				// Opposite facings, so the two face each other.
				animator.configure(context, -1L, 5, DogSession.actionSlot54, -1, agent.position.mirror ? (byte) 0 : (byte) 2);
				agent.helper = new TimedValueAction(-1L, 1, 4, agent.position.mirror ? (byte) 2 : (byte) 0);
				elapsed = 1;
			}
		} else if (elapsed == 1) {
			animator.update(delta);
			if (animator.isDone()) {
				agent.restart = false;
				agent.helper = null;
				context.dailyCount++;
				// Power rises by 3000 up to 95000.
				if (context.stats.power < 95000) {
					context.stats.setPower(3000, false);
					if (context.stats.power > 95000)
						context.stats.setPower(95000, true);
				}
				finish();
			}
		}
	}

	public final boolean isBlocking() {
		if (elapsed == 0) {
			final boolean blocking = walker.isBlocking();
			// A walk that may be interrupted lets the villager go on with its own steps.
			if (blocking)
				Game.world.getVillager(51).restart = false;
			return blocking;
		}
		return false;
	}
}
