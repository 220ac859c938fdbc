package unnamed;

/**
 * Runs for at least two minutes of game time, and ends only when the approach ends a cycle after
 * that budget is spent.
 */
public final class MeterDecayTask extends Action {
	private ApproachAction approach = new ApproachAction(context);
	private long remainingMs = 2 * 60 * 1000;
	private long minuteAccumulator = 0;

	public MeterDecayTask(DogSession context) {
		super(Action.ACTION_TYPE_40, context);
	}

	public final boolean isBlocking() {
		return approach.isBlocking();
	}

	public final void update(long deltaMs) {
		if (done)
			return;

		// The budget can go negative. Finishing waits for the approach cycle to complete, so the task
		// never stops mid-cycle.
		remainingMs -= deltaMs;
		approach.update(deltaMs);

		if (approach.isDone()) {
			approach.reset();

			if (remainingMs <= 0)
				finish();
		}

		minuteAccumulator += deltaMs;

		// Each whole minute that has passed raises both stats by 1000. A large delta applies
		// several raises in one call.
		while (minuteAccumulator >= 60 * 1000) {
			minuteAccumulator -= 60 * 1000;

			// The check runs before the add, so the stat can pass 90000 by up to 999.
			if (Game.dogSession.stats.lightResist < 90000)
				Game.dogSession.stats.addLightResist(1000, false);

			if (Game.dogSession.stats.power < 80000)
				Game.dogSession.stats.setPower(1000, false);
		}
	}
}
