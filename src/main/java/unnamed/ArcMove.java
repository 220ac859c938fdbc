/*
 * Moves the session along an arc in three phases, using the inherited elapsed field as the phase
 * number. A PathWalker first brings it to the start point. One SlideTransition then carries it to
 * a raised midpoint, a second one carries it to the end, and finish is called.
 */
package unnamed;

public final class ArcMove extends Action
{
	private PathWalker walker;
	private SlideTransition slide;
	private FixedVector end;
	private FixedVector midpoint;
	private FixedVector delta;

	public ArcMove(final DogSession dogSession, final FixedVector start, final FixedVector end, final int speed) {
		super(Action.ACTION_TYPE_32, dogSession);
		this.end = end;
		this.delta = new FixedVector(start.type, 0, 0, 0, 0);
        FixedVector vector = this.delta;
        // Points are combined into 16.16 fixed point as (tile << 16) + fraction, so the whole
        // difference is held in the fraction field; start x 13 and end x 18 give 5 << 16 = 327680.
        vector.xFraction = (end.x << 16) + end.xFraction - ((start.x << 16) + start.xFraction);
        vector = this.delta;
        vector.yFraction = (end.y << 16) + end.yFraction - ((start.y << 16) + start.yFraction);
        // halfway between start and end, raised by one tile
        (this.midpoint = new FixedVector(start.type, 0, 0, 0, 0)).xFraction = (start.x << 16) + start.xFraction + (this.delta.xFraction >> 1);
        // Midpoint x is start plus half of delta, e.g. 13 tiles + 163840 = 13.5 tiles. normalize
        // is called after the whole value has been stored in the fraction fields.
        this.midpoint.yFraction = (start.y << 16) + start.yFraction + (this.delta.yFraction >> 1) - 65536;
        this.midpoint.normalize();
        this.walker = new PathWalker(dogSession, start, dogSession.getStatCap());
        // Runs the first walker step at once, with zero elapsed time.
        this.update(0L);
	}
    
	public final void update(final long elapsed) {
		if (this.done) {
			return;
		}
		if (this.elapsed == 0) {
			this.walker.update(elapsed);
			if (this.walker.isFinished()) {
				this.slide = new SlideTransition(this.context, this.midpoint);
				this.elapsed = 1;
			}
		}
		else if (this.elapsed == 1) {
			this.slide.update(elapsed);
			if (this.slide.isFinished()) {
				this.slide = new SlideTransition(this.context, this.end);
				this.elapsed = 2;
			}
		}
		else if (this.elapsed == 2) {
			this.slide.update(elapsed);
			if (this.slide.isFinished()) {
				this.finish();
			}
		}
	}

	public final boolean isBlocking() {
		// Only the walking phase can block; the slides never do.
		return this.elapsed == 0 && this.walker.isBlocking();
	}
}
