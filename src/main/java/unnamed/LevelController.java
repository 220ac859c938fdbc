package unnamed;

public final class LevelController extends Action {

    private PathWalker walker;
    private TimedStateAction timedAction;

    public LevelController(DogSession context) {
        super(ACTION_TYPE_16, context);

        // Villager 51 is fetched again on every update; the constructor only marks it to restart
        // when its helper is in the paused state. A helper cleared by an earlier visit is replaced
        // by a paused idle step on the villager's next update, so it counts as paused.
        Villager agent = Game.world.getVillager(51);
        if (agent.helper == null || agent.helper.state == Timeline.pausedState) {
            agent.restart = true;
        }

        // move the target down until it can be stood on
        FixedVector targetBox = new FixedVector();
        targetBox.copyFrom(agent.position);
        // Increasing y moves the target down; with no walkable cell below, this loop never ends.
        while (!Game.isWalkable(targetBox)) {
            targetBox.y++;
        }

        walker = new PathWalker(context, targetBox, context.getStatCap()); // walkto
        timedAction = new TimedStateAction(context);
    }

    @Override
    public void update(long ticks) {
        if (done) return;
        Villager agent = Game.world.getVillager(51);

        // elapsed is used as a two-step phase counter: 0 walks to the target, 1 plays the end
        // animation.
        if (elapsed == 0) { // walk to target
            walker.update(ticks);
            if (walker.isDone()) {
                // The dog and the villager get opposite facings (0 and 2) so they end up facing
                // each other.
                timedAction.configure(context, -1L, 1, DogSession.ANIM_LEVEL_END, -1, agent.position.mirror ? (byte) 0 : (byte) 2);
                agent.helper = new TimedValueAction(-1L, 1, 2, (agent.position.mirror ? (byte) 2 : (byte) 0));
                elapsed = 1;
            }

        } else if (elapsed == 1) {
            timedAction.update(ticks);
            if (timedAction.isDone()) {
                agent.restart = false;
                agent.helper = null;
                super.context.dailyCount++;

                // The value is capped at 95000; adding 3000 past the cap is pulled back to exactly
                // 95000 by the second call.
                if (this.context.stats.power < 100000 - 5000) {
                    context.stats.setPower(3000, false);
                    if (context.stats.power > 100000 - 5000) context.stats.setPower(100000 - 5000, true);
                }

                finish();
            }
        }
    }

    @Override
    public boolean isBlocking() {
        if (this.elapsed == 0) {
            // A blocked walk cancels the villager's restart flag set in the constructor.
            boolean blocking = walker.isBlocking();
            if (blocking) Game.world.getVillager(51).restart = false;
            return blocking;
        }
        return false;
    }
}
