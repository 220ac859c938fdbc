package unnamed;

/**
 * The exhausted dog lies still until its speed is given back, then ends the recovery that
 * DogSession started when speed reached 0. Touching it meanwhile opens the interaction screen.
 */
public final class RecoveryAction extends Action {
	private TimedStateAction rest;

	public RecoveryAction(final DogSession context) {
		super(Action.ACTION_TYPE_4, context);
		rest = new TimedStateAction(context);
	}

	public final void update(final long delta) {
		if (done)
			return;
		if (elapsed == 0) {
			rest.reset(context, -1L, -1, DogSession.actionSlot31, -1, (byte) 0);
			elapsed = 1;
		}
		rest.update(delta);
		// Checked from the first update on, so speed already above 0 ends the recovery after one
		// rest update.
		if (context.stats.speed > 0) {
			// -1 marks that no recovery is running.
			context.recoveryMinutes = -1;
			finish();
		}
	}
}
