/*
 * Moves the session's position in a straight line to a target, over a time that grows with the
 * horizontal distance only, while a TimedStateAction plays alongside. update is a small state
 * machine keyed on elapsed: state 0 records the start and the delta and starts the animation, and
 * state 11 interpolates each tick until the time runs out. The constructor calls update(0) itself,
 * so the start position is captured when the scene is created. The scene never blocks.
 */
package unnamed;

/** Scene that moves the player to a target position over time. */
public final class PlayerMoveScene extends Action {
    private TimedStateAction animator;
    private FixedVector startPos;
    private FixedVector targetPos;
    private FixedVector deltaPos;
    private long duration;
    private long progress;

    public PlayerMoveScene(DogSession session, FixedVector target) {
        super(ACTION_TYPE_44, session);
        animator = new TimedStateAction(session);
        targetPos = target;
        update(0L);
    }

    @Override
    public final void update(long now) {
        if (done)
            return;
        if (elapsed == 0) {
            startPos = (FixedVector) super.context.position.copy();
            deltaPos = new FixedVector(startPos.type, 0, 0, 0, 0);
            // Positions are combined into 16.16 fixed point, whole << 16 plus fraction, so the
            // delta includes sub-unit parts.
            deltaPos.xFraction = (targetPos.x << 16) + targetPos.xFraction - ((startPos.x << 16) + startPos.xFraction);
            deltaPos.yFraction = (targetPos.y << 16) + targetPos.yFraction - ((startPos.y << 16) + startPos.yFraction);
            // At least 1 ms so the interpolation below never divides by zero
            duration = Math.max(1L, Math.abs(deltaPos.xFraction) / 6553 * 30);
            progress = 0L;
            // The direction byte is 2 for movement toward positive x, and 0 otherwise, including
            // no horizontal movement.
            animator.reset(context, -1L, 1, DogSession.actionSlot03, -1, deltaPos.xFraction > 0 ? (byte) 2 : (byte) 0);
            elapsed = 11;
            return;
        }
        if (elapsed == 11) {
            animator.update(now);
            progress += now;
            if (progress > duration)
                progress = duration;
            // The whole parts are zeroed and the full 16.16 value is written to the fraction
            // fields before normalize() is called.
            super.context.position.x = 0;
            super.context.position.y = 0;
            // Multiplying before dividing, in long because progress is long, keeps precision, e.g.
            // delta 131072 at 300 of 600 ms gives 65536.
            super.context.position.xFraction = (int) ((startPos.x << 16) + startPos.xFraction + deltaPos.xFraction * progress / duration);
            super.context.position.yFraction = (int) ((startPos.y << 16) + startPos.yFraction + deltaPos.yFraction * progress / duration);
            super.context.position.normalize();
            // progress was clamped above, so this holds on the tick that reaches or passes
            // duration, and the position lands exactly on the target.
            if (progress == duration) {
                finish();
            }
        }
    }

    @Override
    public final boolean isBlocking() {
        return false;
    }
}
