package unnamed;

/**
 * Villager 50 at rest: holds its standing pose for a while, then finishes so the villager can
 * start the next one.
 */
public final class EncounterScene extends Action2 {
	private long remaining;

	public EncounterScene(final Villager villager) {
		// Created in the resting state, so the villager can be approached for the whole wait.
		super(Action2.STATE_END, villager);
		// 20 to 29 seconds, like the other idle villagers.
		remaining = (20 + Game.randomInt(10)) * 1000L;
	}

	public final void update(final long delta) {
		if (finished)
			return;
		// Phase 0 puts the villager in the standing pose its spot stores, held on its first frame.
		if (phase == 0) {
			// Phase 0 runs once, and the countdown below starts in the same call.
			villager.sprite.playAnimation(villager.position.animIndex);
			villager.sprite.stop();
			villager.sprite.transform = villager.position.mirror ? (byte) 2 : (byte) 0;
			phase = 1;
		}
		remaining -= delta;
		// remaining may go below zero. Any delta that reaches zero finishes the step.
		if (remaining <= 0)
			finish();
	}
}
