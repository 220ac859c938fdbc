package unnamed;

public final class ApproachAction extends Action
{

	private MoveToTileAction moveAction;
	private DoorOpenScene followAction;
	
	/**
	 * Raises playCount on world entry 0 each time one is created.
	 */
	public ApproachAction(DogSession context) {
		super(ACTION_TYPE_8, context);
		Villager owner = Game.world.getVillager(0);
		owner.playCount += 1;
	}

	public final void update(long delta) {
		if (this.done) {
			return;
		}

		// Phase 0 creates the move, phase 1 runs it, phase 2 runs the follow-up to the random
		// cell.
		if (elapsed == 0) {
			moveAction = new MoveToTileAction(context);
			elapsed = 1;
			return;
		} else if (elapsed == 1) {
			moveAction.update(delta);
			if (moveAction.isDone()) {
				Villager owner = Game.world.getVillager(0);
				// Ends early if the partner has changed from entry 0.
				if (context.partner != owner) {
					finish();
					return;
				}

				// Pick a cell on the same row, near but not at the current one and away from the edges
				FixedVector targetTile = new FixedVector(0);
				// Loops until a fitting cell is drawn, so the current row must have a cell within
				// 5 columns that is more than 2 columns from either edge.
				do {
					Game.randomizeCell(targetTile);
				} while (targetTile.y != context.position.y 
						|| targetTile.x == context.position.x 
						|| Math.abs(targetTile.x - context.position.x) > 5
						|| targetTile.x <= 2 
						|| targetTile.x >= Game.tileMap.mapCols - 3);

				followAction = new DoorOpenScene(context, targetTile);
				elapsed = 2;
				return;
			}
		} else if (elapsed == 2) {
			followAction.update(delta);
			if (followAction.isDone()) {
				finish();
			}
		}
	}

	

	public final boolean isBlocking() {
		// Phase 0 always blocks; later phases block only while their sub-action does.
		return elapsed == 0 || elapsed == 1 && moveAction.isBlocking() || elapsed == 2 && followAction.isBlocking();
	}
}
