/*
 * Walks the dog to the recharge target, plays the recharge animation through a TimedStateAction,
 * then ends. On completion villager 0x3F's lastTime is moved from -1 to 0; any other value is left
 * unchanged.
 */
package unnamed;

public final class RechargeAction extends Action {

  private Villager villager = Game.world.getVillager(0x3F);
  private PathWalker walker = null;
  private TimedStateAction mover = null;

  public RechargeAction(DogSession context) {
    super(Action.ACTION_TYPE_55, context);
    this.walker = new PathWalker(context, Strings.RECHARGE_WALK_TARGET, context.getStatCap());
    this.mover = new TimedStateAction(context);
  }

  public void update(long delta) {
    if (done) return;
    if (elapsed == 0) {
      this.walker.update(delta);
      if (walker.isDone()) {
        elapsed = 1;
        return;
      }
    } else if (elapsed == 1) {
      mover.configure(context, -1, 5, DogSession.actionSlotRecharge, -1, (byte) 0);
      elapsed = 2;
      return;
    } else if (elapsed == 2) {
      mover.update(delta);
      if (mover.isDone()) {
        if (this.villager.lastTime == -1) this.villager.lastTime = 0;
        finish();
        return;
      }
    }
  }

  public boolean isBlocking() {
    // Blocks only while walking; the animation stages never block.
    if (elapsed == 0) return this.walker.isBlocking();
    else return false;
  }

}
