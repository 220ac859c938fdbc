package unnamed;

public final class ChaseScene extends Action
{
	private WalkAction walkAction;
	private IntroTask introTask;

	public ChaseScene(final DogSession session) {
		super(Action.ACTION_TYPE_10, session);
		// Every new scene raises this villager's chaseCount, even when the scene later ends early.
		final Villager villager = Game.villagers.get(31);
		++villager.chaseCount;
	}

	public final void update(final long elapsed) {
		if (this.is_done) {
			return;
		}
		if (this.state == 0) {
			this.walkAction = new WalkAction(this.session);
			this.state = 1;
		}
		else if (this.state == 1) {
			this.walkAction.update(elapsed);
			if (this.walkAction.isFinished()) {
				// Only villager 31 goes on to the second part; any other villager finishes after
				// walking.
				if (this.session.villager != Game.villagers.get(31)) {
					this.finish();
					return;
				}
				// pick a random cell in the same row, 1 to 5 tiles away and off the map edges
				final FixedVector vector = new FixedVector(0);
				// Loops until a random cell fits: the same row, a different column at most 5 tiles
				// away, and column in 3 .. width - 4. It never exits if no such cell exists.
				do {
					Game.randomizeCell(vector);
				} while (vector.tileY != this.session.position.tileY || vector.tileX == this.session.position.tileX || Math.abs(vector.tileX - this.session.position.tileX) > 5 || vector.tileX <= 2 || vector.tileX >= Game.map.width - 3);
				this.introTask = new IntroTask(this.session, vector);
				this.state = 2;
			}
		}
		else if (this.state == 2) {
			this.introTask.update(elapsed);
			if (this.introTask.isFinished()) {
				this.finish();
			}
		}
	}

	public final boolean isBlocking() {
		// State 0 blocks because the walk has not been created yet.
		return this.state == 0 || (this.state == 1 && this.walkAction.isBlocking()) || (this.state == 2 && this.introTask.isBlocking());
	}
}
