/*
 * Walks the session to a tile beside villager 31, pairs with it, plays a shared animation and adds
 * one to weeklyCount. The phases in elapsed are: 0 picks a destination or starts waiting, 1 idles
 * while the villager's thirdMoved is set, 2 follows the path, 3 links the partner and starts the
 * animation, 4 waits for the animation to end. If the villager is inactive at construction, the
 * action is done before its first update.
 */
package unnamed;

public final class WalkAction extends Action {
	private Villager unit = Game.world.getVillager(31);
	private PathWalker pathMover;
	private TimedStateAction animator;

	public WalkAction (final DogSession context) {
		super(ACTION_TYPE_58, context);
		animator = new TimedStateAction(context);
		if (!Game.world.getVillager(31).active) {
			finish();
		}
	}

	public final void update(final long delta) {
		if (done) {
			/*
			 * Do nothing when done.
			 */
			return;
		}
		/*
		 * Start: wait while the unit is busy, otherwise walk up to it.
		 */
		if (elapsed == 0) {
			if (unit.thirdMoved) {
				animator.reset(context, -1L, -1, DogSession.actionSlot04, -1, (byte) 0);
				elapsed = 1;
			} else {
				/*
				 * Pick the cheaper reachable tile to the left or right of the unit.
				 */
				int leftWeight = -1;
				// A weight of -1 marks a side that is not walkable; otherwise the weight is the
				// size of the found path.
				final FixedVector leftDestination = new FixedVector(unit.position.type, unit.position.x - 1, unit.position.y);
				if (Game.isWalkable(leftDestination)) {
					final PathFinder pathFinder = new PathFinder();
					pathFinder.findPath(context.position, leftDestination);
					leftWeight = pathFinder.path.size;
				}
				int rightWeight = -1;
				final FixedVector rightDestination = new FixedVector(unit.position.type, unit.position.x + 1, unit.position.y);
				if (Game.isWalkable(rightDestination)) {
					final PathFinder pathFinder = new PathFinder();
					pathFinder.findPath(context.position, rightDestination);
					rightWeight = pathFinder.path.size;
				}
				// Ties go to the left tile, which is replaced only by a strictly smaller right
				// weight. Left 7 and right 5 picks right; left 5 and right 5 picks left.
				int minimumWeight = leftWeight;
				if (leftWeight == -1) {
					minimumWeight = rightWeight;
				} else if (rightWeight != -1 && leftWeight > rightWeight) {
					minimumWeight = rightWeight;
				}
				FixedVector result = null;
				if (minimumWeight != -1) {
					if (minimumWeight == leftWeight) {
						result = leftDestination;
					} else if (minimumWeight == rightWeight) {
						result = rightDestination;
					}
				}
				/*
				 * Can't get there?
				 */
				if (result == null) {
					finish();
					/*
					 * Okay.
					 */
				} else {
					// Copies the villager's sub-tile offset so the session stops level with it.
					result.xFraction = unit.position.xFraction;
					result.yFraction = unit.position.yFraction;
					pathMover = new PathWalker(context, result, context.getStatCap());
					elapsed = 2;
				}
			}
			/*
			 * Reactivated?
			 */
		} else if (elapsed == 1) {
			animator.update(delta);
			if (!unit.thirdMoved) {
				elapsed = 0;
			}
			/*
			 * Approached?
			 */
		} else if (elapsed == 2) {
			pathMover.update(delta);
			if (pathMover.isDone()) {
				elapsed = 3;
			}
			/*
			 * Arrived: pair up with the unit and face it.
			 */
		} else if (elapsed == 3) {
			context.partner = unit;
			unit.thirdHidden = true;
			unit.sprite.playAnimation(4);
			// Uses transform 0 when the session is at or right of the villager and 2 when it is to
			// the left; the villager's sprite gets the same value.
			final byte transform = context.position.x >= unit.position.x ? (byte) 0 : 2;
			animator.reset(context, -1L, 1, DogSession.actionSlot27, DogSession.actionSlot28, transform);
			unit.sprite.transform = transform;
			elapsed = 4;
			/*
			 * Wait for the animation to end.
			 */
		} else if (elapsed == 4) {
			animator.update(delta);
			if (animator.isDone()) {
				++context.weeklyCount;
				finish();
			}
		}
	}

	public final boolean isBlocking() {
		// Always blocks in phase 0. In phases 1 and 2 it blocks only while the inner animator or
		// walker blocks, and in phases 3 and 4 it never blocks.
		return (elapsed == 0 || (elapsed == 1 && animator.isBlocking()) || (elapsed == 2 && pathMover.isBlocking()));
	}
}
