/*
 * Runs a three-phase transition with elapsed as the phase number. Phase 0 starts the fade-out and
 * the door animations. Phase 1 waits for the fade-out, moves the session to targetPos and starts
 * the fade-in. Phase 2 waits for the fade-in and finishes. Every instance shares the static flags
 * and targetPos, so a second FadeAction replaces the first one's destination.
 */
package unnamed;

public final class FadeAction extends Action {
	private TimedStateAction animator;

	public static FixedVector sharedTilePos = new FixedVector();
	public static FixedVector targetPos;

	public static boolean fadingOut;
	public static boolean fadingIn;

	public FadeAction (final DogSession context, final FixedVector targetPos) {
		super(ACTION_TYPE_29, context);
		// Captures the starting position once, at construction.
		sharedTilePos.copyFrom(context.position);
		FadeAction.targetPos = targetPos;
		animator = new TimedStateAction(context);
	}

	public final void update(final long delta) {
		if (done) {
			/*
			 * Do nothing when done.
			 */
			return;
		}
		/*
		 * Start fading out.
		 */
		if (elapsed == 0) {
			animator.reset(context, -1L, 1, DogSession.actionSlot36, -1, (byte) 0);
			Game.doorSprite.playAnimation(3);
			Game.doorSpriteAlt.playAnimation(4);
			fadingOut = true;
			fadingIn = false;
			elapsed = 1;
			/*
			 * Fading out: once done, move to the target and fade in.
			 */
		} else if (elapsed == 1) {
			animator.update(delta);
			if (animator.isDone()) {
				context.position.copyFrom(targetPos);
				animator.reset(context, -1L, 1, DogSession.actionSlot37, -1, (byte) 0);
				fadingOut = false;
				fadingIn = true;
				elapsed = 2;
			}
			/*
			 * Fading in.
			 */
		} else if (elapsed == 2) {
			animator.update(delta);
			if (animator.isDone()) {
				finish();
				fadingOut = false;
				fadingIn = false;
			}
		}
	}

	public final boolean isBlocking() {
		return false;
	}
}
