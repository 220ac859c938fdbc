/*
 * Moves the dog session's position from where it stands to a target over a time proportional to
 * the horizontal distance, while a TimedStateAction plays matching animations. The elapsed field
 * is a stage number: stage 0 snapshots the start and the offset, stages 10 to 12 serve upward
 * moves and stages 20 to 22 serve all others. Each configure step returns, so its animation starts
 * on the next call.
 */
package unnamed;

public final class SlideTransition extends Action {

  private TimedStateAction animator;

  private FixedVector from;
  private FixedVector to;
  private FixedVector delta;

  private long duration;
  private long progress;

  public SlideTransition(DogSession context, FixedVector target) {
    super(Action.ACTION_TYPE_31, context);

    animator = new TimedStateAction(context);
    to = target;

    update(0L);
  }

  public final void update(long timeElapsed) {
    if (done) return;

    if (elapsed == 0) {
      from = (FixedVector) context.position.copy();

      delta = new FixedVector(from.type, 0, 0, 0, 0);
      // Offsets are whole fixed-point values, with the integer part shifted up by 16 bits and the
      // fraction added.
      delta.xFraction = (to.x << 16) + to.xFraction - ((from.x << 16) + from.xFraction);
      delta.yFraction = (to.y << 16) + to.yFraction - ((from.y << 16) + from.yFraction);

      // Duration is 30 ms per quarter unit of horizontal distance, e.g. 2 units (131072) gives 8
      // quarters, 240 ms; a purely vertical move gets the 1 ms floor, so the division below is safe.
      duration = Math.max(1L, Math.abs(delta.xFraction) / 16384 * 30);
      progress = 0L;

      // Upward moves, with a negative y offset, play a lead-in animation before sliding; the
      // others slide first and play a closing animation after.
      elapsed = (delta.yFraction < 0) ? (short) 10 : 20;
    }

    if (elapsed == 10) {
      // Facing is 2 when moving right and 0 otherwise.
      animator.configure(context, -1L, 1, DogSession.actionSlot06, -1, (delta.xFraction > 0) ? (byte) 2 : (byte) 0);

      elapsed = 11;
      return;

    } else if (elapsed == 11) {
      animator.update(timeElapsed);

      if (animator.isFinished()) {
        animator.configure(context, -1L, -1, DogSession.actionSlot07, -1, (delta.xFraction > 0) ? (byte) 2 : (byte) 0);

        elapsed = 12;
        return;
      }

    } else if (elapsed == 12) {
      animator.update(timeElapsed);

      progress += timeElapsed;
      if (progress > duration) {
        progress = duration;
      }

      context.position.x = 0;
      context.position.y = 0;
      // Linear interpolation in long arithmetic: from x 1 (65536) with an offset of 131072 over
      // 240 ms, at 120 ms it gives 131072, which is x 2. Clamping progress makes the last step
      // land exactly on the target and lets the equality test end the stage.
      context.position.xFraction = (int)((((long) (from.x << 16) + from.xFraction) + (delta.xFraction * progress) / duration));
      context.position.yFraction = (int)((((long) (from.y << 16) + from.yFraction) + (delta.yFraction * progress) / duration));
      context.position.normalize();

      if (progress == duration) {
        finish();
      }
    } else {
      if (elapsed == 20) {
        animator.configure(context, -1L, -1, DogSession.actionSlot08, -1, (delta.xFraction > 0) ? (byte) 2 : (byte) 0);

        elapsed = 21;
        return;

      } else if (elapsed == 21) {
        animator.update(timeElapsed);

        progress += timeElapsed;
        if (progress > duration) {
          progress = duration;
        }

        context.position.x = 0;
        context.position.y = 0;
        context.position.xFraction = (int)((((long) (from.x << 16) + from.xFraction) + (delta.xFraction * progress) / duration));
        context.position.yFraction = (int)((((long) (from.y << 16) + from.yFraction) + (delta.yFraction * progress) / duration));
        context.position.normalize();

        if (progress == duration) {
          animator.configure(context, -1L, 1, DogSession.actionSlot09, -1, (delta.xFraction > 0) ? (byte) 2 : (byte) 0);

          elapsed = 22;
          return;
        }
      } else if (elapsed == 22) {
        animator.update(timeElapsed);

        if (animator.isFinished()) {
          finish();
        }
      }
    }
  }

  public final boolean isBlocking() {
    return false;
  }
}
