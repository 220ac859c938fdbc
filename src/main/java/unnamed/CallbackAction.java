/*
 * Passes one stored tap position to the HUD on the first update, then finishes, so later updates
 * do nothing.
 */
package unnamed;

public final class CallbackAction extends Action {
	private int x, y;

	public CallbackAction (final DogSession context, final int x, final int y) {
		super(ACTION_TYPE_15, context);
		this.x = x;
		this.y = y;
	}

	public final void update(final long delta) {
		if (done) {
			/*
			 * Do nothing when done.
			 */
			return;
		}
		Game.hud.handleTap(x, y);
		finish();
	}

	public final boolean isBlocking() {
		return false;
	}
}
