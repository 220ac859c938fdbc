/*
 * Scene with villager 11. Phase 0 moves straight to phase 1. In phase 1, if the villager is
 * summoned or not toggled, action 49 is started and this task ends. Otherwise the dog walks to
 * waitTaskSpot. Phases 2 and 3 loop random animations for 60000 ms, adjusting stats each full
 * minute. When that time runs out, phase 4 finishes the task. If the villager changes during phase
 * 3, power is changed by -2000 and phase 5 plays a closing animation before finishing.
 */
package unnamed;

public final class WaitForStateTask extends Action {
	private PathWalker introTask;
	private TimedStateAction actionTask;
	private long timeoutMs;
	private long accumulatorMs;

	public WaitForStateTask(DogSession context) {
		super(Action.ACTION_TYPE_62, context);
		this.introTask = new PathWalker(context, Strings.waitTaskSpot, context.getStatCap());
		this.actionTask = new TimedStateAction(context);
	}

	public final boolean isBlocking() {
		// Phase 0 always blocks, phase 1 blocks while the walk does, and phases 3 and above block
		// while the animation does. Phase 2 never blocks.
		if (this.elapsed == 0 || (this.elapsed == 1 && this.introTask.isBlocking()) || (this.elapsed >= 3 && this.actionTask.isBlocking()))
			return true;

		return false;
	}

	public final void update(long deltaMs) {
		if (this.done)
			return;

		// The villager is looked up on every update, so a change to it is seen on the next call.
		Villager target = Game.world.getVillager(11);

		if (this.elapsed == 0)
			this.elapsed = 1;
		else if (this.elapsed == 1) {
			if (target.summoned || !(target.toggled)) {
				// A replacement action is started before this one finishes.
				Game.dogSession.startAction(Action.ACTION_TYPE_49);
				this.finish();
			} else {
				this.introTask.update(deltaMs);

				if (this.introTask.isDone()) {
					this.elapsed = 2;
					// The 60000 ms timeout is set only here, so it keeps counting down across
					// animation loops and only decreases in phase 3.
					this.timeoutMs = 60000;
					this.accumulatorMs = 0;
				}
			}
		} else if (this.elapsed == 2) {
			int roll = Game.randomInt(100);
			byte action = -1;

			// Rolls 0-79 pick slot 38, 80-89 slot 39 and 90-99 slot 40 (80/10/10 percent).
			if (roll < 80)
				action = DogSession.actionSlot38;
			else if (roll < 90)
				action = DogSession.actionSlot39;
			else if (roll < 100)
				action = DogSession.actionSlot40;

			this.actionTask.reset(this.context, -1, 1, action, -1, (byte) 0);
			this.elapsed = 3;
		} else if (this.elapsed == 3) {
			// A change in the villager switches to the closing animation of phase 5 at once.
			if (target.summoned || !(target.toggled)) {
				Game.dogSession.stats.setPower(-2000, false);
				this.actionTask.reset(this.context, -1, 5, DogSession.actionSlot35, -1, (byte) 0);
				this.elapsed = 5;
				return;
			}

			this.accumulatorMs += deltaMs;

			// Each full minute lowers lightResist by 100 while it is above 60000, and calls
			// setPower with 1000 while power is below 50000. The leftover milliseconds carry over.
			while (this.accumulatorMs >= 60000) {
				this.accumulatorMs -= 60000;

				if (Game.dogSession.stats.lightResist > 60000)
					Game.dogSession.stats.addLightResist(-100, false);

				if (Game.dogSession.stats.power < 50000)
					Game.dogSession.stats.setPower(1000, false);
			}

			this.timeoutMs -= deltaMs;

			// A timeout only counts once timeoutMs goes below zero, so a value of exactly 0 keeps
			// the loop going.
			if (this.timeoutMs < 0)
				this.elapsed = 4;

			this.actionTask.update(deltaMs);

			if (this.actionTask.isDone())
				this.elapsed = 2;
		} else if (this.elapsed == 4)
			this.finish();
		else if (this.elapsed == 5) {
			this.actionTask.update(deltaMs);

			if (this.actionTask.isDone())
				this.finish();
		}
	}
}
