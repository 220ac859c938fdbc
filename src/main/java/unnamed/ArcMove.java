package unnamed;

public final class ArcMove extends Action
{
	private PathWalker walker;
	private SlideTransition slide;
	private FixedVector end;
	private FixedVector midpoint;
	private FixedVector delta;

	/**
	 * Positions are tile plus 16.16 fraction, so tile << 16 + frac gives one linear value per
	 * axis, making the difference valid across tile borders.
	 */
	public ArcMove(final DogSession dogSession, final FixedVector start, final FixedVector end, final int speed) {
		super(Action.ACTION_TYPE_32, dogSession);
		this.end = end;
		this.delta = new FixedVector(start.layer, 0, 0, 0, 0);
        FixedVector vector = this.delta;
        vector.fracX = (end.tileX << 16) + end.fracX - ((start.tileX << 16) + start.fracX);
        vector = this.delta;
        vector.fracY = (end.tileY << 16) + end.fracY - ((start.tileY << 16) + start.fracY);
        // halfway between start and end, raised by one tile
        (this.midpoint = new FixedVector(start.layer, 0, 0, 0, 0)).fracX = (start.tileX << 16) + start.fracX + (this.delta.fracX >> 1);
        // Subtracting 65536 (one tile) lifts the midpoint; e.g. start y 10.0 and end y 10.0 give a
        // midpoint at 9.0.
        this.midpoint.fracY = (start.tileY << 16) + start.fracY + (this.delta.fracY >> 1) - 65536;
        this.midpoint.normalize();
        this.walker = new PathWalker(dogSession, start, dogSession.getStatCap());
        // Runs one update with zero time so the walk begins right after construction.
        this.update(0L);
	}
    
	public final void update(final long elapsed) {
		if (this.is_done) {
			return;
		}
		// First walks to start, then slides to the midpoint, then to end; each slide starts only
		// after the last one finished.
		if (this.state == 0) {
			this.walker.update(elapsed);
			if (this.walker.isFinished()) {
				this.slide = new SlideTransition(this.session, this.midpoint);
				this.state = 1;
			}
		}
		else if (this.state == 1) {
			this.slide.update(elapsed);
			if (this.slide.isFinished()) {
				this.slide = new SlideTransition(this.session, this.end);
				this.state = 2;
			}
		}
		else if (this.state == 2) {
			this.slide.update(elapsed);
			if (this.slide.isFinished()) {
				this.finish();
			}
		}
	}

	public final boolean isBlocking() {
		return this.state == 0 && this.walker.isBlocking();
	}
}
