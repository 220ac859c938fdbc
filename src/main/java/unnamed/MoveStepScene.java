/*
 * Runs as a phase machine kept in elapsed: phase 0 picks a target or, while villager 32 is
 * altMoved, switches to phase 1, which plays a waiting animation and drops back to 0 once altMoved
 * clears. Phase 2 walks the dog with a PathWalker, phase 3 faces dog and villager the same way and
 * starts the pair animation, and phase 4 waits for it to end before counting and finishing. The
 * one animator is reconfigured for phases 1 and 3.
 */
package unnamed;

// The villager-32 twin of MoveToTileAction and WalkAction.
/**
 * Walks to the walkable tile beside villager 32 on the shorter path, picks it up as partner, and
 * counts it in weeklyCount.
 */
public final class MoveStepScene extends Action {

  /**
   * Fetched once at construction; each later phase reads this same reference.
   */
  private Villager villager = Game.world.getVillager(32);
  private PathWalker walker = null;
  private TimedStateAction animator = null;

  public MoveStepScene(DogSession context) {
    super(Action.ACTION_TYPE_57, context);
    this.animator = new TimedStateAction(context);
    // An inactive villager 32 finishes the action before it ever updates.
    if (!Game.world.getVillager(32).active) {
      finish();
    }
  }

  public void update(long delta) {
    if (done) return;
    // elapsed holds the phase number here, not a time.
    if (elapsed == 0) {
      if (this.villager.altMoved) {
        animator.configure(context, -1, -1, DogSession.actionSlot04, -1, (byte) 0);
        elapsed = 1;
        return;
      }
      // -1 marks a side that is not walkable; otherwise it holds the length of the path found to
      // that side.
      int pathLeft = -1;
      FixedVector left = new FixedVector(this.villager.position.type, this.villager.position.x - 1, this.villager.position.y);
      if (Game.isWalkable(left)) {
        PathFinder pathFinder = new PathFinder();
        pathFinder.findPath(context.position, left);
        pathLeft = pathFinder.path.size;
      }
      int pathRight = -1;
      FixedVector right = new FixedVector(this.villager.position.type, this.villager.position.x + 1, this.villager.position.y);
      if (Game.isWalkable(right)) {
        PathFinder pathFinder = new PathFinder();
        pathFinder.findPath(context.position, right);
        pathRight = pathFinder.path.size;
      }
      // Worked cases: left 7 and right 5 gives 5 (right); left -1 and right 4 gives 4 (right);
      // left 5 and right 5 gives 5, and the left test below comes first, so ties go left.
      int pathMin = pathLeft;
      if (pathMin == -1) pathMin = pathRight;
      else if (pathRight != -1 && pathLeft > pathRight) pathMin = pathRight;
      FixedVector target = null;
      if (pathMin != -1) {
        if (pathMin == pathLeft) target = left;
        else if (pathMin == pathRight) target = right;
      }
      // Neither side is walkable, so the action ends without touching weeklyCount.
      if (target == null) {
        finish();
        return;
      }
      // The fractions are copied so that the dog stops at the villager's sub-tile offset within
      // the neighbouring tile.
      target.yFraction = this.villager.position.yFraction;
      target.xFraction = this.villager.position.xFraction;
      this.walker = new PathWalker(context, target, context.getStatCap());
      elapsed = 2;
    } else if (elapsed == 1) {
      animator.update(delta);
      if (!this.villager.altMoved) {
        elapsed = 0;
        return;
      }
    } else if (elapsed == 2) {
      walker.update(delta);
      // Returning here lets phase 3 run on the next update, not in this one.
      if (walker.isDone()) {
        elapsed = 3;
        return;
      }
    } else if (elapsed == 3) {
      context.partner = this.villager;
      this.villager.altHidden = true;
      this.villager.sprite.playAnimation(4);
      int transform = (context.position.x >= this.villager.position.x) ? 0 : 2;
      animator.configure(context, -1, 1, DogSession.actionSlot27, DogSession.actionSlot28, (byte) transform);
      this.villager.sprite.transform = (byte) transform;
      elapsed = 4;
      return;
    } else if (elapsed == 4) {
      animator.update(delta);
      if (animator.isDone()) {
        // Counted only once the pair animation has run to its end.
        context.weeklyCount++;
        finish();
        return;
      }
    }
  }

  public boolean isBlocking() {
    // Phase 0 always blocks, phases 1 and 2 follow their inner action, and phases 3 and 4 never
    // block.
    return (elapsed == 0 || (elapsed == 1 && animator.isBlocking()) || (elapsed == 2 && walker.isBlocking()));
  }

}
