/*
 * Wraps one TimedStateAction for the session. The first update configures it with actionSlot21,
 * and later updates forward to it until it finishes.
 */
package unnamed;

public final class SplashScene extends Action
{
	private TimedStateAction timedAction;

	public SplashScene(final DogSession dogSession) {
		super(Action.ACTION_TYPE_45, dogSession);
		this.timedAction = new TimedStateAction(dogSession);
	}

	public final void update(final long elapsed) {
		if (this.done) {
			return;
		}
		if (this.elapsed == 0) {
			this.timedAction.configure(this.context, -1L, 1, DogSession.actionSlot21, -1, (byte)0);
			this.elapsed = 1;
		}
		else if (this.elapsed == 1) {
			this.timedAction.update(elapsed);
			if (this.timedAction.isFinished()) {
				this.finish();
			}
		}
	}

	public final boolean isBlocking() {
		// Blocking follows the timed action in both phases, even before it is configured.
		return this.timedAction.isBlocking();
	}
}
