// Walks to the first walkable cell at or below a world object, then plays there: the shared part of Fishing, ArrivalScene and Chopping.
package unnamed;

public abstract class WalkBelowAction extends Action {
	private PathWalker walker;
	protected TimedStateAction animator;

	protected WalkBelowAction(final byte type, final DogSession context, final Villager target) {
		super(type, context);
		// The spot works on a copy, so the search below never moves the target itself.
		final FixedVector spot = new FixedVector();
		spot.copyFrom(target.position);
		// There must be a walkable cell somewhere below the target, because this loop has no other
		// stop.
		while (!Game.isWalkable(spot)) {
			spot.y++;
		}
		walker = new PathWalker(context, spot, context.getStatCap());
		animator = new TimedStateAction(context);
	}

	/** Arrived: sets the animator up for the play. */
	protected abstract void arrive();

	/** The play has ended, just before the action finishes. */
	protected void played() {
	}

	public final void update(final long delta) {
		if (done)
			return;
		// elapsed serves as the phase: 0 while walking, 1 while playing.
		if (elapsed == 0) {
			walker.update(delta);
			if (walker.isDone()) {
				arrive();
				// arrive() sets the animator up before the phase switches, and the animator's
				// first update comes on the next frame.
				elapsed = 1;
			}
		} else if (elapsed == 1) {
			animator.update(delta);
			if (animator.isDone()) {
				played();
				finish();
			}
		}
	}

	public boolean isBlocking() {
		// While the walker is active this returns whatever the walker says; during the play it is
		// always false, whatever the animator says.
		return elapsed == 0 && walker.isBlocking();
	}
}
