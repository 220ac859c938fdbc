/*
 * Keeps the dog wandering between random cells for a given time, then finishes. The countdown runs
 * on every update, including while walking, but is checked only before a new cell is chosen, so a
 * walk in progress is completed before the action can end. One FixedVector is refilled by
 * Game.randomizeCell and handed back to the walker each round.
 */
package unnamed;

public final class WaitAction extends Action {

  private PathWalker walker = null;
  private long remainingTime = -1;
  private FixedVector pathPoint = new FixedVector();

  public WaitAction(DogSession context, long duration) {
    super(Action.ACTION_TYPE_63, context);
    this.remainingTime = duration;
    this.walker = new PathWalker(context, this.pathPoint, context.getStatCap());
  }

  public void update(long delta) {
    if (done) return;
    this.remainingTime -= delta;
    if (elapsed == 0) {
      if (this.remainingTime <= 0) {
        finish();
        return;
      }
      Game.randomizeCell(this.pathPoint);
      this.walker.setTarget(this.pathPoint, context.getStatCap());
      elapsed = 1;
      return;
    } else if (elapsed == 1) {
      this.walker.update(delta);
      if (this.walker.isDone()) {
        elapsed = 0;
        return;
      }
    }
  }

  public boolean isBlocking() {
    // Blocking follows the walker in both states.
    return this.walker.isBlocking();
  }

}
