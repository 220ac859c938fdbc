/*
 * Scripted move sequence. The dog walks to moveSequenceSpot, steps up one tile and right one tile,
 * and plays an animation chosen by isMale. It then steps left and down the same distances, which
 * brings it back to where the walk ended. Finally windResist is changed by -50000. The elapsed
 * field runs through phases 0 to 5, one per step, and overlaySprite is held at 7 during phases 0
 * to 2.
 */
package unnamed;

public final class MoveSequenceTask extends Action {
	private PathWalker introTask;
	private SpeedMoveAction pathTask;
	private TimedStateAction animTask;
	/**
	 * Step lengths in whole tiles for each axis. They are shifted into the 16.16 form when each
	 * move starts.
	 */
	private static final Vector2i stepVector = new Vector2i(1, 1);

	public MoveSequenceTask(DogSession context) {
		super(Action.ACTION_TYPE_60, context);
		this.introTask = new PathWalker(context, Strings.moveSequenceSpot, context.getStatCap());
		this.pathTask = new SpeedMoveAction(context);
		this.animTask = new TimedStateAction(context);
	}

	/**
	 * Only the opening walk can block; the moves and the animation never do.
	 */
	public final boolean isBlocking() {
		if (this.elapsed == 0 && this.introTask.isBlocking())
			return true;

		return false;
	}

	public final void update(long deltaMs) {
		if (this.done)
			return;

		if (this.elapsed >= 0 && this.elapsed <= 2)
			Game.dogSession.overlaySprite = 7;

		// distances are passed in 16.16 fixed point
		if (this.elapsed == 0) {
			this.introTask.update(deltaMs);

			if (this.introTask.isDone()) {
				// 1 << 16 = 65536, which is exactly one whole tile. The direction (0, -1) moves it
				// upward.
				this.pathTask.start(new Vector2i(0, stepVector.y << 16), new Vector2i(0, -1), this.context.getStatCap());
				this.elapsed = 1;
			}
		} else if (this.elapsed == 1) {
			this.pathTask.update(deltaMs);

			if (this.pathTask.isDone()) {
				this.pathTask.start(new Vector2i(stepVector.x << 16, 0), new Vector2i(1, 0), this.context.getStatCap());
				this.elapsed = 2;
			}
		} else if (this.elapsed == 2) {
			this.pathTask.update(deltaMs);

			if (this.pathTask.isDone()) {
				// isMale selects slot 49, otherwise slot 50. Each is played with facing 2.
				this.animTask.reset(this.context, -1, 1, this.context.isMale ? DogSession.actionSlot49 : DogSession.actionSlot50, -1, (byte) 2);
				this.elapsed = 3;
			}
		} else if (this.elapsed == 3) {
			this.animTask.update(deltaMs);

			if (this.animTask.isDone()) {
				// The last two moves repeat the first two with their directions reversed: left,
				// then down.
				this.pathTask.start(new Vector2i(stepVector.x << 16, 0), new Vector2i(-1, 0), this.context.getStatCap());
				this.elapsed = 4;
			}
		} else if (this.elapsed == 4) {
			this.pathTask.update(deltaMs);

			if (this.pathTask.isDone()) {
				this.pathTask.start(new Vector2i(0, stepVector.y << 16), new Vector2i(0, 1), this.context.getStatCap());
				this.elapsed = 5;
			}
		} else if (this.elapsed == 5) {
			this.pathTask.update(deltaMs);

			if (this.pathTask.isDone()) {
				this.context.stats.addWindResist(-50000, false);
				this.finish();
			}
		}
	}
}
