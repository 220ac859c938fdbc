/*
 * Runs a short scene with villager 50, and only when that villager's task has reached STATE_END;
 * otherwise the constructor finishes the task at once. The inherited elapsed field serves as the
 * phase. In phase 0 the dog walks to a walkable tile beside the villager. In phase 1 it plays one
 * of two randomly chosen animations. When the animation ends, the villager may get a new
 * EncounterTask, dailyCount grows by one, power is raised while below 90000, and the task
 * finishes.
 */
package unnamed;

public final class CharacterTask extends Action {
	private Villager character = Game.world.getVillager(50);
	private PathWalker introTask;
	private TimedStateAction animTask;

	public CharacterTask(final DogSession context) {
		super(Action.ACTION_TYPE_3, context);

		if (this.character.task.type == Action2.STATE_END) {
			this.character.allowTask = true;
			FixedVector destination = new FixedVector();
			destination.copyFrom(this.character.position);
			// The target starts one tile to the side of the villager: x + 1 when the villager's
			// position is mirrored, x - 1 when it is not.
			destination.x += (this.character.position.mirror) ? 1 : -1;

			// The target moves down one row at a time until Game.isWalkable accepts it, so the
			// walk always aims at a tile that passes that check.
			while (!Game.isWalkable(destination))
				destination.y++;

			this.introTask = new PathWalker(context, destination, context.getStatCap());
			this.animTask = new TimedStateAction(context);
		} else
			this.finish();
	}

	public final boolean isBlocking() {
		if (this.elapsed == 0) {
			boolean blocking = this.introTask.isBlocking();

			// The villager's allowTask flag is set true in the constructor and cleared here as
			// soon as the walk reports it is blocking.
			if (blocking)
				this.character.allowTask = false;

			return blocking;
		} else
			return false;
	}

	public final void update(long deltaMs) {
		if (this.done)
			return;

		if (this.elapsed == 0) {
			this.introTask.update(deltaMs);

			if (this.introTask.isDone()) {
				int roll = Game.randomInt(2);

				// A roll of 0 picks slot 46 and a roll of 1 picks slot 47. The last argument faces
				// the animation: 0 when the villager is mirrored, 2 otherwise.
				this.animTask.reset(this.context, -1, 5, (roll == 0) ? DogSession.actionSlot46 : DogSession.actionSlot47, -1, (this.character.position.mirror) ? (byte) 0 : (byte) 2);
				this.elapsed = 1;
			}
		} else if (this.elapsed == 1) {
			this.animTask.update(deltaMs);

			if (this.animTask.isDone()) {
				int roll;

				// A roll of 0 changes nothing. A roll of 1 replaces the villager's task with an
				// EncounterTask, so each outcome has an even chance.
				if ((roll = Game.randomInt(2)) == 0) {
				} else if (roll == 1) {
					this.character.task = new EncounterTask(this.character);
				}

				// The action is reset to slot 04 just before finishing, which leaves that state
				// applied to the dog.
				this.animTask.reset(this.context, -1, -1, DogSession.actionSlot04, -1, (this.character.position.mirror) ? (byte) 0 : (byte) 2);
				this.character.allowTask = false;
				this.context.dailyCount++;

				// Power is only touched when it is below 90000. If the call with 3000 and false
				// leaves it above 90000, a second call with 90000 and true follows.
				if (this.context.stats.power < 90000) {
					this.context.stats.setPower(3000, false);

					if (this.context.stats.power > 90000)
						this.context.stats.setPower(90000, true);
				}

				this.finish();
			}
		}
	}
}
