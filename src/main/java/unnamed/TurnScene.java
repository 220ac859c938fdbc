/*
 * Walks the session to the nearer of two fixed tiles on row 11, then arcs it five tiles sideways
 * with ArcMove while paused is set. The inherited elapsed field is the phase: 0 while walking, 10
 * during the arc. When neither tile can be reached, the scene finishes in the constructor.
 */
package unnamed;

public final class TurnScene extends Action
{
	private PathWalker walker;
	private FixedVector target;
	private FixedVector destination;
	private ArcMove arcMove;
	private boolean shiftRight;

	public TurnScene(final DogSession session) {
		super(Action.ACTION_TYPE_53, session);
		// walk to whichever of the two spots has the shorter path
		final FixedVector vector;
		int range;
		// A length of -1 marks an unwalkable spot, or an unwalkable current position.
		if (!Game.isWalkable(vector = new FixedVector(1, 13, 11, 0, 0)) || !Game.isWalkable(session.position)) {
			range = -1;
		}
		else {
			final PathFinder pathFinder;
			(pathFinder = new PathFinder()).findPath(session.position, vector);
			range = pathFinder.path.size;
		}
		final FixedVector vector2;
		int range2;
		if (!Game.isWalkable(vector2 = new FixedVector(1, 18, 11, 0, 0)) || !Game.isWalkable(session.position)) {
			range2 = -1;
		}
		else {
			final PathFinder pathFinder2;
			(pathFinder2 = new PathFinder()).findPath(session.position, vector2);
			range2 = pathFinder2.path.size;
		}
		// Picks the smaller valid length, and a tie goes to the first spot. Lengths 7 and 4 give
		// 4, so the target is (18, 11) with shiftRight false.
		int range3 = range;
		if (range == -1) {
			range3 = range2;
		}
		else if (range2 != -1 && range > range2) {
			range3 = range2;
		}
		this.target = null;
		if (range3 != -1) {
			if (range3 == range) {
				this.target = vector;
				this.shiftRight = true;
			}
			else if (range3 == range2) {
				this.target = vector2;
				this.shiftRight = false;
			}
		}
		if (this.target == null) {
			this.finish();
			return;
		}
		this.walker = new PathWalker(session, this.target, session.getStatCap());
	}

	public final void update(final long elapsed) {
		if (this.done) {
			return;
		}
		if (this.elapsed == 0) {
			this.walker.update(elapsed);
			if (this.walker.isFinished()) {
				(this.destination = new FixedVector()).copyFrom(this.target);
				final FixedVector destination = this.destination;
				// 327680 is 5 << 16, five tiles, so the arc from x 13 ends at x 18 and from x 18
				// ends at x 13.
				destination.xFraction += (this.shiftRight ? 327680 : -327680);
				this.destination.normalize();
				this.paused = true;
				this.arcMove = new ArcMove(this.context, this.target, this.destination, 65536);
				this.elapsed = 10;
			}
		}
		else if (this.elapsed == 10) {
			this.arcMove.update(elapsed);
			if (this.arcMove.isFinished()) {
				this.paused = false;
				this.finish();
			}
		}
	}

	public final boolean isBlocking() {
		return this.elapsed == 0 && this.walker.isBlocking();
	}
}
