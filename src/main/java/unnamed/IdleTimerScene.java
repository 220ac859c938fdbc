package unnamed;

/**
 * Villager 51 standing still in the pose of its spot for a few seconds; a paused step, so the
 * villager walks on afterwards unless it is asked to stay.
 */
public final class IdleTimerScene extends Timeline {
	private Villager villager = Game.world.getVillager(51);
	private long remaining;

	public IdleTimerScene() {
		super(Timeline.pausedState);
		// 5 s plus randomInt(10) whole seconds, in ms; the 1000L makes the product a long.
		remaining = (5 + Game.randomInt(10)) * 1000L;
		villager.sprite.playAnimation(villager.position.animIndex);
		// Stopped right after starting, so the villager holds the pose of its spot.
		villager.sprite.stop();
		// Transform 2 mirrors the sprite, as for facing left in MapObject.
		villager.sprite.transform = villager.position.mirror ? (byte) 2 : (byte) 0;
	}

	public final void update(final long delta) {
		if (finished)
			return;
		remaining -= delta;
		if (remaining <= 0)
			markFinished();
	}
}
