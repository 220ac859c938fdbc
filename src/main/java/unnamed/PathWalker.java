package unnamed;

/**
 * Walks the dog to a target cell along PathFinder's route, one straight leg per axis. A hop
 * between the two ends of a link or bridge (the house/yard door) is made as a door fade.
 */
public final class PathWalker extends Action {
	private FixedVector target;
	private int speed;
	private PathFinder finder = new PathFinder();
	/**
	 * Index in the route of the cell being walked to.
	 */
	private int waypoint;
	private SpeedMoveAction walk;
	private Action leg;

	public PathWalker(final DogSession context, final FixedVector target, final int speed) {
		super(Action.ACTION_TYPE_1, context);
		this.target = target;
		this.speed = speed;
		walk = new SpeedMoveAction(context);
	}

	/**
	 * Starts over towards a new target. The route is worked out on the next update, so the target
	 * may still be changed until then.
	 */
	public final void setTarget(final FixedVector target, final int speed) {
		clearState();
		this.target = target;
		this.speed = speed;
		leg = null;
	}

	public final boolean hasArrived() {
		return done;
	}

	public final void update(final long delta) {
		if (done)
			return;
		if (elapsed == 0) {
			// The route is computed once per target, from where the dog stands then.
			finder.findPath(context.position, target);
			waypoint = 0;
			leg = null;
			elapsed = 1;
		}
		if (leg != null) {
			leg.update(delta);
			if (!leg.isDone())
				return;
			leg = null;
		}
		// The route starts at the dog's own cell, so the first leg only lines up the fractions.
		while (waypoint < finder.path.size) {
			final FixedVector next = (FixedVector) finder.path.toArray()[waypoint];
			final FixedVector position = context.position;
			// A layer change or a link or bridge between consecutive cells fades instead of
			// walking; waypoint > 0 keeps the index from going to -1.
			if (next.type != position.type || waypoint > 0
					&& (Game.isLinked((FixedVector) finder.path.toArray()[waypoint - 1], next)
							|| Game.isBridged((FixedVector) finder.path.toArray()[waypoint - 1], next))) {
				// Advanced before the fade, so the walk resumes at the following cell.
				waypoint++;
				leg = new FadeAction(context, next);
				// update(0) starts the fade in this same tick.
				leg.update(0);
				return;
			}
			// Distances in 16.16 fixed point; x is walked before y.
			final int dx = (next.x << 16) + next.xFraction - ((position.x << 16) + position.xFraction);
			final int dy = (next.y << 16) + next.yFraction - ((position.y << 16) + position.yFraction);
			// The same walk object is reused; after each leg the loop recomputes dx and dy from
			// the new position, giving an x leg, then a y leg.
			if (dx != 0) {
				walk.start(new Vector2i(Math.abs(dx), 0), new Vector2i(dx > 0 ? 1 : -1, 0), speed);
				leg = walk;
				return;
			}
			if (dy != 0) {
				walk.start(new Vector2i(0, Math.abs(dy)), new Vector2i(0, dy > 0 ? 1 : -1), speed);
				leg = walk;
				return;
			}
			waypoint++;
		}
		// An empty route finishes at once.
		finish();
	}

	/**
	 * Follows the running leg: a walk may be cut short, a door fade may not.
	 */
	public final boolean isBlocking() {
		return leg == null || leg.isBlocking();
	}
}
