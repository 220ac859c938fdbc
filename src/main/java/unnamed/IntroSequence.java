package unnamed;

/**
 * The stage-8 trick the dog knows once medal 5 is earned: it runs to three random cells in turn,
 * with the trick's own walk (SpeedMoveAction picks it while this type runs).
 */
public final class IntroSequence extends Action {
	private PathWalker walker;
	private FixedVector cell = new FixedVector(0);

	public IntroSequence(final DogSession context) {
		super(Action.ACTION_TYPE_14, context);
		walker = new PathWalker(context, cell, context.getStatCap());
	}

	public final void update(final long delta) {
		if (done)
			return;
		// Even phases pick the next cell, odd phases walk to it.
		if (elapsed % 2 == 0) {
			// Phases 0, 2 and 4 pick a cell and 1, 3 and 5 walk to it; phase 6 means three cells
			// were reached.
			if (elapsed == 6) {
				finish();
				return;
			}
			// The cell takes the dog's current cell type before it is randomized.
			cell.type = context.position.type;
			Game.randomizeCell(cell);
			walker.setTarget(cell, context.getStatCap());
			// Picking takes one frame; the walk starts on the next update.
			elapsed++;
		} else {
			walker.update(delta);
			if (walker.isDone())
				elapsed++;
		}
	}

	public final boolean isBlocking() {
		return walker.isBlocking();
	}
}
