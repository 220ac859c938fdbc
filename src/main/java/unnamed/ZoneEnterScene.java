/*
 * Walks the session to the nearer of two spots at Strings.zonePosition offset by −2 or +2 in x and
 * +2 in y, slides to zonePosition, plays the zone animation, slides out to the other spot, then
 * adjusts power. update steps through states 0 to 3 held in elapsed, and each state's helper must
 * report done before the next state starts. If neither spot can be reached by path, the
 * constructor finishes the scene at once. Only the walking state can block.
 */
package unnamed;

/** Scene for entering a special zone. */
public final class ZoneEnterScene extends Action {
    private FixedVector primaryZone;
    private FixedVector secondaryZone;
    private PathWalker walker;
    private SlideTransition transition;
    private TimedStateAction animator;

    public ZoneEnterScene(DogSession session) {
        super(ACTION_TYPE_35, session);
        walker = new PathWalker(session, Strings.zonePosition, session.getStatCap());
        transition = new SlideTransition(session, Strings.zonePosition);
        animator = new TimedStateAction(session);
        PathFinder pathFinder;
        // −1 means no path was tried because either end is not walkable; otherwise the value is
        // the found path's size.
        int dist1 = -1;
        FixedVector zone1;
        if (Game.isWalkable(zone1 = new FixedVector(0, Strings.zonePosition.x - 2, Strings.zonePosition.y + 2, 0, 0)) && Game.isWalkable(session.position)) {
            pathFinder = new PathFinder();
            pathFinder.findPath(session.position, zone1);
            dist1 = pathFinder.path.size;
        }
        int dist2 = -1;
        FixedVector zone2;
        if (Game.isWalkable(zone2 = new FixedVector(0, Strings.zonePosition.x + 2, Strings.zonePosition.y + 2, 0, 0)) && Game.isWalkable(session.position)) {
            pathFinder = new PathFinder();
            pathFinder.findPath(session.position, zone2);
            dist2 = pathFinder.path.size;
        }
        // The shorter known path wins, e.g. dist1 5 and dist2 3 choose the second spot; if only
        // one is known it is used.
        int best = dist1;
        if (dist1 == -1) {
            best = dist2;
        } else if (dist2 != -1 && dist1 > dist2) {
            best = dist2;
        }
        primaryZone = null;
        secondaryZone = null;
        if (best != -1) {
            // On equal lengths the first spot wins. The other spot becomes the exit target even if
            // it was not walkable.
            if (best == dist1) {
                primaryZone = zone1;
                secondaryZone = zone2;
            } else if (best == dist2) {
                primaryZone = zone2;
                secondaryZone = zone1;
            }
        }
        if (primaryZone == null) {
            finish();
            return;
        }
        // The walker was built toward zonePosition and is retargeted here to the chosen spot.
        walker.setTarget(primaryZone, session.getStatCap());
    }

    @Override
    public final void update(long now) {
        if (done)
            return;
        if (elapsed == 0) {
            walker.update(now);
            if (walker.isDone()) {
                // A fresh transition is built from the current context, which replaces the one
                // made in the constructor.
                transition = new SlideTransition(context, Strings.zonePosition);
                elapsed = 1;
                return;
            }
        } else if (elapsed == 1) {
            transition.update(now);
            if (transition.isDone()) {
                animator.reset(context, -1L, 10, DogSession.zoneEnterAction, -1, (byte) 0);
                elapsed = 2;
                return;
            }
        } else if (elapsed == 2) {
            animator.update(now);
            if (animator.isDone()) {
                // The exit slide goes to the spot that was not walked to.
                transition = new SlideTransition(context, secondaryZone);
                elapsed = 3;
                return;
            }
        } else if (elapsed == 3) {
            transition.update(now);
            if (transition.isDone()) {
                // Power at or below 79000 is set to 1000, values from 79001 to 79999 are raised to
                // 80000, and 80000 or more is left unchanged.
                if (super.context.stats.power <= 79000)
                    super.context.stats.setPower(1000, false);
                else if (super.context.stats.power < 80000)
                    super.context.stats.setPower(80000, true);
                finish();
            }
        }
    }

    @Override
    public final boolean isBlocking() {
        // Only the walk phase passes on the walker's blocking state; every later phase is
        // non-blocking.
        if (elapsed == 0)
            return walker.isBlocking();
        return false;
    }
}
