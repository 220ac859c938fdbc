package unnamed;

public final class SpawnAction extends Action
{
	/**
	 * Set when the object is created, from world entry 51.
	 */
	private Villager target = Game.world.getVillager(51);
	private PathWalker spawner;
	private TimedStateAction effect;
	
	public SpawnAction(DogSession context) {
		super(ACTION_TYPE_17, context);
		// A helper cleared by an earlier visit is replaced by a paused idle step on the villager's
		// next update, so it counts as paused.
		if (this.target.helper == null || this.target.helper.state == Timeline.pausedState) {
			target.restart = true;
		}
		// Move down from the target until a walkable cell is found
		FixedVector spawnPosition = new FixedVector();
		spawnPosition.copyFrom(this.target.position);
		// Assumes a walkable cell exists below the target; otherwise y keeps growing.
		while (!Game.isWalkable(spawnPosition)) {
			spawnPosition.y += 1;
		}
		spawner = new PathWalker(context, spawnPosition, context.getStatCap());
		effect = new TimedStateAction(context);
	}

	public final void update(long delta) {
		if (done) {
			return;
		}
		if (elapsed == 0) {
			spawner.update(delta);
			if (spawner.isDone()) {
				int slot = Game.randomInt(2) == 0 ? DogSession.actionSlot45 : DogSession.actionSlot46;
				// The facing bytes are mirrored between context and target so the two face each
				// other.
				this.effect.reset(this.context, -1L, 5, slot, -1, this.target.position.mirror ? (byte) 0 : (byte) 2);
				this.target.helper = new TimedValueAction(-1L, 1, 3, this.target.position.mirror ? (byte) 2 : (byte) 0);
				elapsed = 1;
				return;
			}
		} else if (elapsed == 1) {
			effect.update(delta);
			if (effect.isDone()) {
				target.restart = false;
				target.helper = null;
				this.context.dailyCount += 1;
				// Raise the stat by 3000, capped at 95000
				if (this.context.stats.power < 95000) {
					this.context.stats.setPower(3000, false);
					if (this.context.stats.power > 95000) {
						this.context.stats.setPower(95000, true);
					}
				}
				finish();
			}
		}
	}

	public final boolean isBlocking() {
		if (this.elapsed == 0) {
			boolean blocking = spawner.isBlocking();
			if (blocking) {
				// A blocked spawner clears the target's restart flag as a side effect of this
				// query.
				this.target.restart = false;
			}
			return blocking;
		}
		return false;
	}
}
