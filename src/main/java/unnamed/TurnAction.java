/*
 * Walks the dog to whichever of two fixed turning points has the shorter path, then turns it there
 * in three moves relative to the target. First a SlideTransition goes to offset 0 of the frame
 * shape. Then a turn animation plays, followed by an immediate jump to offset 1. Finally a
 * SlideTransition goes to offset 2. The left point runs states 10–13; the right point runs states
 * 20–23, which negate the offsets' x fractions and play the animation with transform 2. If neither
 * point can be reached, or the dog's own position is not walkable, the action finishes in the
 * constructor.
 */
package unnamed;

public final class TurnAction extends Action {

  private FixedVector target = null;
  private boolean clockwise = false;
  private PathWalker walker = null;
  private TimedStateAction mover = null;
  private SlideTransition turner = null;
  /**
   * Offsets are read at index 0, 1 and 2 during the turn, so the shape must hold at least three
   * FixedVectors.
   */
  private ObjectList tileArray = Game.buildFrameShape(0x01);

  public TurnAction(DogSession context) {
    super(Action.ACTION_TYPE_54, context);
    int pathLeft = -1;
    FixedVector left = new FixedVector(0x01, 0x06, 0x08, 0xFFFF, 0);
    // Both candidates also require the dog's current position to be walkable.
    if (Game.isWalkable(left) && Game.isWalkable(context.position)) {
      PathFinder pathFinder = new PathFinder();
      pathFinder.findPath(context.position, left);
      pathLeft = pathFinder.path.size;
    }
    int pathRight = -1;
    FixedVector right = new FixedVector(0x01, 0x0C, 0x08, 0, 0);
    if (Game.isWalkable(right) && Game.isWalkable(context.position)) {
      PathFinder pathFinder = new PathFinder();
      pathFinder.findPath(context.position, right);
      pathRight = pathFinder.path.size;
    }
    // The shorter path wins and a tie goes to the left point; left 7 and right 7 pick left and set
    // clockwise.
    int pathMin = pathLeft;
    if (pathMin == -1) pathMin = pathRight;
    else if (pathRight != -1 && pathLeft > pathRight) pathMin = pathRight;
    this.target = null;
    if (pathMin != -1) {
      if (pathMin == pathLeft) {
        this.target = left;
        this.clockwise = true;
      } else if (pathMin == pathRight) {
        this.target = right;
        this.clockwise = false;
      }
    }
    if (this.target == null) {
      finish();
      return;
    }
    this.walker = new PathWalker(context, this.target, context.getStatCap());
    this.mover = new TimedStateAction(context);
  }

  public void update(long delta) {
    if (done) return;
    if (elapsed == 0) {
      walker.update(delta);
      if (walker.isDone()) {
        if (this.clockwise) {
          elapsed = 10;
          return;
        } else {
          elapsed = 20;
          return;
        }
      }
    } else if (elapsed == 10) {
      // The offset takes the dog's current type before the target is added, turning it into an
      // absolute slide destination.
      FixedVector p = (FixedVector) this.tileArray.toArray()[0];
      p.type = context.position.type;
      p.add(this.target);
      this.turner = new SlideTransition(context, p);
      elapsed = 11;
      return;
    } else if (elapsed == 11) {
      this.turner.update(delta);
      if (this.turner.isDone()) {
        mover.configure(context, -1, 1, DogSession.actionSlotTurn, -1, (byte) 0);
        elapsed = 12;
        return;
      }
    } else if (elapsed == 12) {
      mover.update(delta);
      if (mover.isDone()) {
        FixedVector p1 = (FixedVector) this.tileArray.toArray()[1];
        // The position is rebuilt as target plus offset 1, so the dog jumps there rather than
        // sliding.
        context.position.copyFrom(this.target);
        context.position.add(p1);
        FixedVector p2 = (FixedVector) this.tileArray.toArray()[2];
        p2.type = context.position.type;
        p2.add(this.target);
        this.turner = new SlideTransition(context, p2);
        elapsed = 13;
        return;
      }
    } else if (elapsed == 13) {
      this.turner.update(delta);
      if (this.turner.isDone()) {
        finish();
        return;
      }
    } else if (elapsed == 20) {
      // mirrored offsets for the other side
      FixedVector p = (FixedVector) this.tileArray.toArray()[0];
      p.type = context.position.type;
      // Only the fraction part of x is negated; the integer x of the offset is added unchanged.
      p.xFraction = -p.xFraction;
      p.add(this.target);
      this.turner = new SlideTransition(context, p);
      elapsed = 21;
      return;
    } else if (elapsed == 21) {
      this.turner.update(delta);
      if (this.turner.isDone()) {
        // Transform 2 plays the turn animation mirrored for this side.
        mover.configure(context, -1, 1, DogSession.actionSlotTurn, -1, (byte) 2);
        elapsed = 22;
        return;
      }
    } else if (elapsed == 22) {
      mover.update(delta);
      if (mover.isDone()) {
        FixedVector p1 = (FixedVector) this.tileArray.toArray()[1];
        p1.xFraction = -p1.xFraction;
        context.position.copyFrom(this.target);
        context.position.add(p1);
        FixedVector p2 = (FixedVector) this.tileArray.toArray()[2];
        p2.type = context.position.type;
        p2.xFraction = -p2.xFraction;
        p2.add(this.target);
        this.turner = new SlideTransition(context, p2);
        elapsed = 23;
        return;
      }
    } else if (elapsed == 23) {
      this.turner.update(delta);
      if (this.turner.isDone()) {
        finish();
        return;
      }
    }
  }

  public boolean isBlocking() {
    // Only the walk to the turning point can block.
    if (elapsed == 0) return walker.isBlocking();
    else return false;
  }

}
