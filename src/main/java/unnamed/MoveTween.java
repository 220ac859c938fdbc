/*
 * Moves villager 51 by linear interpolation. The constructor fixes the start point, the 16.16
 * offsets and a duration taken from the Manhattan distance. Each update advances progress, clamped
 * to duration, and writes the interpolated position. At the end the target's position and pose are
 * copied over exactly.
 */
package unnamed;

/**
 * Walks villager 51 in a straight line to another spot, then takes that spot's pose.
 */
public final class MoveTween extends Timeline {
	private Villager villager = Game.world.getVillager(51);
	private AnimatedGridPosition target;
	private FixedVector start;
	private int deltaX;
	private int deltaY;
	private long duration;
	private long progress = 0L;

	public MoveTween(final AnimatedGridPosition target) {
		super(Timeline.doneState);
		this.target = target;
		start = (FixedVector) villager.position.copy();
		// Distances in 16.16 fixed point; 4096 per 30 ms is the dog's middle walking speed.
		deltaX = (target.x << 16) + target.xFraction - ((start.x << 16) + start.xFraction);
		deltaY = (target.y << 16) + target.yFraction - ((start.y << 16) + start.yFraction);
		// Example: three tiles along x is 196608, and 196608 / 4096 * 30 gives 1440 ms. The floor
		// of 1 keeps the division in update off zero when the start and target coincide.
		duration = Math.max(1L, (Math.abs(deltaX) + Math.abs(deltaY)) / 4096 * 30L);
		villager.sprite.playAnimation(1);
		villager.sprite.stop();
		// Transform 2 faces right.
		villager.sprite.transform = deltaX > 0 ? (byte) 2 : (byte) 0;
	}

	public final void update(final long delta) {
		if (finished)
			return;
		progress += delta;
		if (progress > duration)
			progress = duration;
		// Zeroing the tile fields puts the whole coordinate into the fractions before normalize()
		// is called.
		villager.position.x = 0;
		villager.position.y = 0;
		// deltaX * progress is computed as a long, so large offsets do not overflow before the
		// division.
		villager.position.xFraction = (int) ((start.x << 16) + start.xFraction + deltaX * progress / duration);
		villager.position.yFraction = (int) ((start.y << 16) + start.yFraction + deltaY * progress / duration);
		villager.position.normalize();
		if (progress == duration) {
			// Copying the target exactly removes any rounding left by the integer interpolation.
			villager.position.copyFrom(target);
			villager.sprite.playAnimation(target.animIndex);
			villager.sprite.stop();
			villager.sprite.transform = target.mirror ? (byte) 2 : (byte) 0;
			markFinished();
		}
	}
}
