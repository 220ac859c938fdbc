package unnamed;

public final class ChaseAction extends Action
{

	private MoveStepScene pathFollower;
	private IntroAnimation stepAction;
	
	/**
	 * Raises altPlayCount on world entry 32 each time one is created.
	 */
	public ChaseAction(DogSession context) {
		super(ACTION_TYPE_9, context);
		Villager owner = Game.world.getVillager(32);
		owner.altPlayCount += 1;
	}

	public final void update(long delta) {
		if (done) {
			return;
		}

		// Phase 0 creates the follower, phase 1 runs it, phase 2 runs the step to the random cell.
		if (elapsed == 0) {
			pathFollower = new MoveStepScene(context);
			elapsed = 1;
			return;
		} else if (elapsed == 1) {
			pathFollower.update(delta);
			if (pathFollower.isDone()) {
				Villager owner = Game.world.getVillager(32);
				// Ends early if the partner has changed from entry 32.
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

				stepAction = new IntroAnimation(context, targetTile);
				elapsed = 2;
				return;
			}
		} else if (elapsed == 2) {
			stepAction.update(delta);
			if (stepAction.isDone()) {
				finish();
			}
		}
	}

	public final boolean isBlocking() {
		// Phase 0 always blocks; later phases block only while their sub-action does.
		return elapsed == 0 || elapsed == 1 && pathFollower.isBlocking() || elapsed == 2 && stepAction.isBlocking();
	}
}
