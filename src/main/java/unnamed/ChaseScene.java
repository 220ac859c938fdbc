package unnamed;

public final class ChaseScene extends Action
{
	private WalkAction walkAction;
	private IntroTask introTask;

	public ChaseScene(final DogSession session) {
		super(Action.ACTION_TYPE_10, session);
		// Every new scene raises this villager's thirdPlayCount, even when the scene later ends early.
		final Villager villager = Game.world.getVillager(31);
		++villager.thirdPlayCount;
	}

	public final void update(final long elapsed) {
		if (this.done) {
			return;
		}
		if (this.elapsed == 0) {
			this.walkAction = new WalkAction(this.context);
			this.elapsed = 1;
		}
		else if (this.elapsed == 1) {
			this.walkAction.update(elapsed);
			if (this.walkAction.isFinished()) {
				// Only villager 31 goes on to the second part; any other villager finishes after
				// walking.
				if (this.context.partner != Game.world.getVillager(31)) {
					this.finish();
					return;
				}
				// pick a random cell in the same row, 1 to 5 tiles away and off the map edges
				final FixedVector vector = new FixedVector(0);
				// Loops until a random cell fits: the same row, a different column at most 5 tiles
				// away, and column in 3 .. width - 4. It never exits if no such cell exists.
				do {
					Game.randomizeCell(vector);
				} while (vector.y != this.context.position.y || vector.x == this.context.position.x || Math.abs(vector.x - this.context.position.x) > 5 || vector.x <= 2 || vector.x >= Game.tileMap.mapCols - 3);
				this.introTask = new IntroTask(this.context, vector);
				this.elapsed = 2;
			}
		}
		else if (this.elapsed == 2) {
			this.introTask.update(elapsed);
			if (this.introTask.isFinished()) {
				this.finish();
			}
		}
	}

	public final boolean isBlocking() {
		// State 0 blocks because the walk has not been created yet.
		return this.elapsed == 0 || (this.elapsed == 1 && this.walkAction.isBlocking()) || (this.elapsed == 2 && this.introTask.isBlocking());
	}
}
