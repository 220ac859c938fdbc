/*
 * Runs a startup sequence as a state machine kept in the inherited elapsed field. Depending on
 * whether the food bowl was already seen, the dog either waits near villager 4 for up to 60
 * seconds or walks to a target. A timed action is then chosen depending on whether villager 30
 * holds a right slot. The slot branch ends by recording stats and possibly starting queued
 * dialogs.
 */
package unnamed;

public final class StartupScene extends Action {
	private Villager foodBowl;
	private Villager pendingSlot;
	private WaitAction delayTimer;
	private PathWalker walker; 
	private TimedStateAction sceneLoader;
	public StartupScene(DogSession session) {
		super(Action.ACTION_TYPE_23, session);
		foodBowl = Game.world.getVillager(4);
		pendingSlot = Game.world.getVillager(30);
		this.delayTimer = new WaitAction(session, 60000L);
		this.walker = new PathWalker(session, Strings.WALK_TARGET,
                                 session.getStatCap());
		this.sceneLoader = new TimedStateAction(session);
	}
	public final void update(long timeStep) {
		if (super.done) {
			return;
		}
		// States 0 through 4 force overlay sprite 4 on every update.
		if ((super.elapsed >= 0) && (super.elapsed <= 4)) {
			Game.dogSession.overlaySprite = 4;
		}
		// only the states that run to completion reach finish() below
		if (super.elapsed == 0) {
			if (!super.context.foodBowlShown) {
				super.elapsed = 1;
			} else {
				super.elapsed = 2;
			}
			return;
		} else if (super.elapsed == 1) {
			// Coming within Manhattan distance 5 of the bowl marks it as shown and skips to the
			// walk. Otherwise the 60-second wait runs, and when it ends the scene finishes without
			// walking.
			if (this.foodBowl.position.manhattanDistance(super.context.position) <
             5) {
				super.context.foodBowlShown = true;
			}
			if (super.context.foodBowlShown) {
				super.elapsed = 2;
				return;
			} else {
				this.delayTimer.update(timeStep);
				if (!this.delayTimer.isFinished()) {
					return;
				}
			}
		} else if (super.elapsed == 2) {
			this.walker.update(timeStep);
			if (this.walker.isFinished()) {
				super.elapsed = 3;
			}
			return;
		} else if (super.elapsed == 3) {
			// Branches on whether villager 30 has a right slot: without one, state 4 runs the
			// loader; with one, state 5 runs it.
			if (this.pendingSlot.rightSlot == -1) {
				this.sceneLoader.reset(super.context, -1L, 2,
                                      DogSession.TARGET_AW, -1, (byte)0);
				super.elapsed = 4;
			} else {
				this.sceneLoader.reset(super.context, -1L, 5, DogSession.TARGET_P, -1, (
                                byte)0);
				super.elapsed = 5;
			}
			return;
		} else if (super.elapsed == 4) {
			// If a slot appears while waiting, control returns to state 3 to reset the loader for
			// the slot branch. On completion, a cooldown is set before finishing.
			if (this.pendingSlot.rightSlot != -1) {
				super.elapsed = 3;
				return;
			} else {
				this.sceneLoader.update(timeStep);
				if (!this.sceneLoader.isFinished()) {
					return;
				}
				Game.dogSession.cooldownA = 600000L;
			}
		} else if (super.elapsed == 5) {
			this.sceneLoader.update(timeStep);
			if (this.sceneLoader.isFinished()) {
				super.elapsed = 6;
			}
			return;
		} else if (super.elapsed == 6) {
			// The slot is converted to a Stats entry and then cleared, so it is only recorded
			// once.
			if (this.pendingSlot.rightSlot != -1) {
				super.context.stats.add(new Stats(this.pendingSlot.rightSlot))
					;
				this.pendingSlot.rightSlot = -1;
			}
			if (Game.world.pendingFlag) {
				Game.world.pendingFlag = false;
				Game.dialogs.start(Strings.EVENT_ONE);
				Game.dialogs.start(Strings.EVENT_TWO);
				Game.focusOn(Strings.startupEventSpot);
			}
		} else {
			return;
		}
		super.finish();
	}
	public final boolean isBlocking() {
		return false;
	}
}
