/*
 * Scene involving villagers 5 and 30. Phase 0 skips the approach when drinkBowlShown is already
 * set. Phase 1 waits until the dog comes within distance 4 of villager 5, or until a 60000 ms wait
 * ends. Phase 2 walks to playerStateSpot. Phase 3 chooses between two animations depending on
 * villager 30's leftSlot. Phase 4 sets cooldownB when its animation ends. Phases 5 and 6 play an
 * animation, then move the slot's value into the dog's stats and handle a pending restart. Every
 * path that reaches the bottom of update finishes the task.
 */
package unnamed;

public final class PlayerStateTask extends Action {
	private Villager lowStat = Game.world.getVillager(5);
	private Villager highStat = Game.world.getVillager(30);
	private WaitAction waitTask;
	private PathWalker dialogTask;
	private TimedStateAction actionTask;

	public PlayerStateTask(DogSession context) {
		super(Action.ACTION_TYPE_19, context);
		this.waitTask = new WaitAction(context, 60000);
		this.dialogTask = new PathWalker(context, Strings.playerStateSpot, context.getStatCap());
		this.actionTask = new TimedStateAction(context);
	}

	public final boolean isBlocking() {
		return false;
	}

	public final void update(long deltaMs) {
		if (this.done)
			return;

		if (this.elapsed >= 0 && this.elapsed <= 4)
			Game.dogSession.overlaySprite = 4;

		if (this.elapsed == 0) {
			// If drinkBowlShown is already set, the proximity wait is skipped and the task goes
			// straight to the walk.
			if (!this.context.drinkBowlShown)
				this.elapsed = 1;
			else
				this.elapsed = 2;

			return;
		} else if (this.elapsed == 1) {
			// The Manhattan distance must be below 5, so a dog 3 tiles across and 1 down (distance
			// 4) counts as near.
			if (this.lowStat.position.manhattanDistance(this.context.position) < 5) {
				this.context.drinkBowlShown = true;
			}

			if (this.context.drinkBowlShown) {
				this.elapsed = 2;
				return;
			} else {
				this.waitTask.update(deltaMs);

				// If the 60000 ms wait ends before the dog comes near, control falls through to
				// finish() and the walk is not performed.
				if (!this.waitTask.isDone())
					return;
			}
		} else if (this.elapsed == 2) {
			this.dialogTask.update(deltaMs);

			if (this.dialogTask.isDone())
				this.elapsed = 3;

			return;
		} else if (this.elapsed == 3) {
			// A leftSlot of -1 plays slot 51 with 2 and goes to phase 4. Any other value plays
			// slot 16 with 5 and goes to phase 5.
			if (this.highStat.leftSlot == -1) {
				this.actionTask.reset(this.context, -1, 2, DogSession.actionSlot51, -1, (byte) 0);
				this.elapsed = 4;
			} else {
				this.actionTask.reset(this.context, -1, 5, DogSession.actionSlot16, -1, (byte) 0);
				this.elapsed = 5;
			}

			return;
		} else if (this.elapsed == 4) {
			// If leftSlot is filled while the phase 4 animation runs, the task returns to phase 3,
			// which then switches to the slot 16 branch.
			if (this.highStat.leftSlot != -1) {
				this.elapsed = 3;
				return;
			} else {
				this.actionTask.update(deltaMs);

				if (!this.actionTask.isDone())
					return;

				Game.dogSession.cooldownB = 600000;
			}
		} else if (this.elapsed == 5) {
			this.actionTask.update(deltaMs);

			if (this.actionTask.isDone())
				this.elapsed = 6;

			return;
		} else if (this.elapsed == 6) {
			if (this.highStat.leftSlot != -1) {
				// The slot's value is added to the dog's stats and then cleared to -1, so it
				// cannot be added twice.
				this.context.stats.add(new Stats(this.highStat.leftSlot));
				this.highStat.leftSlot = -1;
			}

			// A pending restart is consumed here: the flag is cleared, the restart dialog starts
			// and the view moves to restartSpot.
			if (Game.world.restartPending) {
				Game.world.restartPending = false;
				Game.dialogs.start(Strings.restartTimerId);
				Game.focusOn(Strings.restartSpot);
			}
		} else {
			return;
		}

		// This line is only reached from phase 1 after the wait ends, from phase 4 after its
		// animation, and from phase 6.
		this.finish();
	}
}
