package unnamed;

/**
 * Plays one animation slot on the dog, and a second one on the sprite drawn over it, until the
 * time or the number of plays runs out.
 */
public final class TimedStateAction extends Action {
	/**
	 * -1 means no time limit; the count runs down to 0.
	 */
	private long remaining = -1;
	/**
	 * -1 means no play limit: the animation loops instead of playing once.
	 */
	private int repeats = -1;
	private int slot = -1;
	private int overlaySlot = -1;
	private byte transform = 0;

	/**
	 * This constructor starts nothing. The limits and slots stay -1 until reset or configure runs.
	 */
	public TimedStateAction(final DogSession context) {
		super(Action.ACTION_TYPE_0, context);
	}

	public TimedStateAction(final DogSession context, final long durationMs, final int repeats, final int slot, final int overlaySlot, final byte transform) {
		this(context);
		reset(context, durationMs, repeats, slot, overlaySlot, transform);
	}

	/**
	 * Same as reset, but returns this so the step can be handed on at once.
	 */
	public final TimedStateAction configure(final DogSession context, final long durationMs, final int repeats, final int slot, final int overlaySlot, final byte transform) {
		reset(context, durationMs, repeats, slot, overlaySlot, transform);
		return this;
	}

	/**
	 * Clears the state and starts the animations at once, so a caller that never updates this
	 * step still leaves the dog in the new pose. With -1 for both limits it runs until the caller
	 * moves on.
	 */
	public final void reset(final DogSession context, final long durationMs, final int repeats, final int slot, final int overlaySlot, final byte transform) {
		// The base state is cleared with this step's own type, so a reused step keeps
		// ACTION_TYPE_0.
		reset(type, context);
		this.remaining = durationMs;
		this.repeats = repeats;
		this.slot = slot;
		this.overlaySlot = overlaySlot;
		this.transform = transform;
		play();
	}

	private void play() {
		Game.dogSprite.playAnimation(slot);
		if (repeats == -1)
			Game.dogSprite.stop();
		Game.dogSprite.transform = transform;
		// A second slot of -1 blanks the overlay, as the walk steps do.
		if (overlaySlot == -1) {
			Game.dogOverlaySprite.frameIndex = -1;
			Game.dogOverlaySprite.animationIndex = -1;
		} else {
			Game.dogOverlaySprite.playAnimation(overlaySlot);
			if (repeats == -1)
				Game.dogOverlaySprite.stop();
			Game.dogOverlaySprite.transform = transform;
		}
	}

	public final void update(final long delta) {
		if (done)
			return;
		// Puts the pose back if something else changed the animation, its looping or its facing.
		if (Game.dogSprite.animationIndex != slot || (repeats == -1) != Game.dogSprite.isStopped()
				|| Game.dogSprite.transform != transform)
			play();
		// Each completed play uses up one repeat; the animation restarts while repeats remain.
		if (repeats > 0 && Game.dogSprite.isFinished()) {
			// When the count reaches 0 there is no replay, and the step finishes in this same
			// update.
			repeats--;
			if (repeats > 0)
				play();
		}
		// A limit of -1 is never counted down. For example, 500 ms with deltas of 300 leaves 200,
		// then -100 clamped to 0.
		if (remaining > 0) {
			remaining -= delta;
			// The clamp lets the == 0 test below catch an overshoot; without it a negative budget
			// would never finish the step.
			if (remaining < 0)
				remaining = 0;
		}
		// A limit passed as 0 ends the step on its first update.
		if (remaining == 0 || repeats == 0)
			finish();
	}

	/**
	 * A pose can always be cut short by a queued request.
	 */
	public final boolean isBlocking() {
		return true;
	}
}
