package unnamed;

/**
 * The third villager-51 game, twin of SpawnAction and LevelController: walks below the villager,
 * plays with it face to face, then counts it and raises power.
 */
public final class Chopping extends WalkBelowAction {
	public Chopping(final DogSession context) {
		super(ACTION_TYPE_18, context, Game.world.getVillager(51));
		final Villager agent = Game.world.getVillager(51);
		// An idle villager is kept idle while the dog comes over.
		if (agent.helper != null && agent.helper.state == Timeline.pausedState) {
			// restart is cleared again in played(), and in isBlocking() whenever that reports
			// true.
			agent.restart = true;
		}
	}

	protected final void arrive() {
		final Villager agent = Game.world.getVillager(51);
		// Opposite facings, so the two face each other.
		animator.configure(context, -1L, 5, DogSession.actionSlot54, -1, agent.position.mirror ? (byte) 0 : (byte) 2);
		agent.helper = new TimedValueAction(-1L, 1, 4, agent.position.mirror ? (byte) 2 : (byte) 0);
	}

	protected final void played() {
		final Villager agent = Game.world.getVillager(51);
		agent.restart = false;
		agent.helper = null;
		// Counted once for each game played through to the end.
		context.dailyCount++;
		// Power rises by 3000 up to 95000.
		if (context.stats.power < 95000) {
			// False adds 3000. The true call below sets power back to the cap, so 94000 ends at
			// 95000, not 97000. At 95000 or above nothing changes.
			context.stats.setPower(3000, false);
			if (context.stats.power > 95000)
				context.stats.setPower(95000, true);
		}
	}

	public final boolean isBlocking() {
		final boolean blocking = super.isBlocking();
		// A walk that may be interrupted lets the villager go on with its own steps.
		if (blocking)
			Game.world.getVillager(51).restart = false;
		return blocking;
	}
}
