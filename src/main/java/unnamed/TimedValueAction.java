package unnamed;

/**
 * Keeps villager 51's sprite locked to one animation and transform until the repeat count or the
 * time budget runs out, like BlinkEffect does for a villager's own task.
 */
public final class TimedValueAction extends Timeline {
	/**
	 * Villager 51 is looked up once, when the step is built; the step keeps that villager
	 * afterwards.
	 */
	private Villager villager = Game.world.getVillager(51);
	private long remaining;
	private int repeats;
	private int animation;
	private byte transform;

	public TimedValueAction(final long durationMs, final int repeats, final int animation, final byte transform) {
		// doneState means that once this step ends, the villager rests rather than walks on.
		super(Timeline.doneState);
		this.remaining = durationMs;
		this.repeats = repeats;
		this.animation = animation;
		this.transform = transform;
		villager.sprite.playAnimation(animation);
		if (repeats == -1)
			villager.sprite.stop();
		villager.sprite.transform = transform;
	}

	public final void update(final long delta) {
		if (finished)
			return;
		if (villager.sprite.animationIndex != animation || (repeats == -1) != villager.sprite.isStopped()
				|| villager.sprite.transform != transform) {
			villager.sprite.playAnimation(animation);
			if (repeats == -1)
				villager.sprite.stop();
			villager.sprite.transform = transform;
		}
		// Each completed play uses up one repeat, and the animation restarts while repeats remain.
		if (repeats > 0 && villager.sprite.isFinished()) {
			repeats--;
			// repeats is positive here, so no stop is needed, and the transform stays as it was
			// set.
			if (repeats > 0)
				villager.sprite.playAnimation(animation);
		}
		if (remaining > 0) {
			remaining -= delta;
			if (remaining < 0)
				remaining = 0;
		}
		// Either limit reaching 0 ends the step. A limit of -1 never counts down, so -1 for both
		// runs until replaced.
		if (remaining == 0 || repeats == 0)
			markFinished();
	}
}
