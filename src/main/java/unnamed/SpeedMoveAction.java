/*
 * Moves the dog's position in fraction units along a direction at a fixed speed until a given
 * distance is used up. Along the way it picks animations for the dog, its overlay and any partner
 * villager. start runs one update immediately, so the animations are set on the same frame.
 * elapsed 0 decides whether to pause, 1 plays the pause and 2 moves. The action reports blocking
 * in every state.
 */
package unnamed;

public final class SpeedMoveAction extends Action {

  /**
   * Distance still to cover on each axis; the caller's vector is stored and decremented in place,
   * so it is used up by the move.
   */
  private Vector2i remainingSteps = null;
  /**
   * Each component multiplies the per-axis step, so the sign picks the direction and unit
   * components move exactly one step.
   */
  private Vector2i direction = null;
  /**
   * Fraction units per 30 units of delta. The values 3276, 4096 and 6553 pick the animation set;
   * any other value throws on a horizontal move without a partner.
   */
  private int speed;
  private TimedStateAction mover = null;

  public SpeedMoveAction(DogSession context) {
    super(Action.ACTION_TYPE_28, context);
    this.mover = new TimedStateAction(context);
  }

  public void start(Vector2i remainingSteps, Vector2i direction, int speed) {
    clearState();
    this.remainingSteps = remainingSteps;
    this.direction = direction;
    this.speed = speed;
    update(0);
  }

  public void update(long delta) {
    if (done) return;
    if (elapsed == 0) {
      // Only downward moves can pause. Upward and horizontal moves go straight to state 2 through
      // a nested update(0), which sets the animations this frame without moving.
      if (this.direction.y <= 0) {
        elapsed = 2;
        update(0);
        return;
      }
      // The pause happens only when Game.randomInt(100) returns 0.
      int chance = Game.randomInt(100);
      if (chance != 0) {
        elapsed = 2;
        update(0);
        return;
      }
      mover.configure(context, -1, 1, DogSession.actionSlotPause, -1, (byte) 0);
      elapsed = 1;
    } else if (elapsed == 1) {
      mover.update(delta);
      // After the pause the move begins on the next update.
      if (mover.isDone()) {
        elapsed = 2;
        return;
      }
    } else if (elapsed == 2) {
      // The move sound starts only when nothing is playing, so it is not restarted every frame;
      // speed 6553 picks the fast sound and every other speed picks the slow one.
      if (!SoundPlayer.isPlaying()) {
        if (speed == 6553) ResourceCache.soundPlayer.play(Strings.SOUND_SPEED_FAST, 1);
        else ResourceCache.soundPlayer.play(Strings.SOUND_SPEED_SLOW, 1);
      }
      // Mirrors the dog (transform 2) only for moves to the right along x; every other direction
      // uses transform 0. Partner sprites copy the dog's transform.
      boolean flip = this.direction.x > 0 && this.direction.y == 0;
      if (flip) {
        if (Game.dogSprite.transform != 2) Game.dogSprite.transform = 2;
      } else {
        if (Game.dogSprite.transform != 0) Game.dogSprite.transform = 0;
      }
      if (this.direction.y == 0) {
        if (this.speed == 3276 && context.partner == null) {
          // Each animation is restarted only when it differs from the current one, so a running
          // cycle is not reset every frame.
          if (Game.dogSprite.animationIndex != DogSession.actionSlotSlowSide) {
            Game.dogSprite.playAnimation(DogSession.actionSlotSlowSide);
            Game.dogSprite.stop();
          }
          // The overlay sprite is cleared whenever the dog moves without a partner.
          Game.dogOverlaySprite.frameIndex = -1;
          Game.dogOverlaySprite.animationIndex = -1;
        } else if (this.speed == 6553 && context.partner == null) {
          if (context.task.isType(Action.ACTION_TYPE_14)) {
            if (Game.dogSprite.animationIndex != DogSession.actionSlotTaskWalk) {
              Game.dogSprite.playAnimation(DogSession.actionSlotTaskWalk);
              Game.dogSprite.stop();
            }
          } else {
            if (Game.dogSprite.animationIndex != DogSession.actionSlot03) {
              Game.dogSprite.playAnimation(DogSession.actionSlot03);
              Game.dogSprite.stop();
            }
          }
          Game.dogOverlaySprite.frameIndex = -1;
          Game.dogOverlaySprite.animationIndex = -1;
        } else if (this.speed == 4096 || context.partner != null) {
          if (context.partner == null) {
            if (context.task.isType(Action.ACTION_TYPE_14)) {
              if (Game.dogSprite.animationIndex != DogSession.actionSlotTaskWalk) {
                Game.dogSprite.playAnimation(DogSession.actionSlotTaskWalk);
                Game.dogSprite.stop();
              }
            } else {
              if (Game.dogSprite.animationIndex != DogSession.actionSlot00) {
                Game.dogSprite.playAnimation(DogSession.actionSlot00);
                Game.dogSprite.stop();
              }
            }
            Game.dogOverlaySprite.frameIndex = -1;
            Game.dogOverlaySprite.animationIndex = -1;
          } else {
            if (Game.dogSprite.animationIndex != DogSession.actionSlot23) {
              Game.dogSprite.playAnimation(DogSession.actionSlot23);
              Game.dogSprite.stop();
            }
            if (Game.dogOverlaySprite.animationIndex != DogSession.actionSlot24) {
              Game.dogOverlaySprite.playAnimation(DogSession.actionSlot24);
              Game.dogOverlaySprite.stop();
            }
            // Each of the partner's three hidden flags independently switches its sprite to
            // animation 1, facing the dog's way.
            if (context.partner.hidden && context.partner.sprite.animationIndex != 1) {
              context.partner.sprite.playAnimation(1);
              context.partner.sprite.transform = Game.dogSprite.transform;
            }
            if (context.partner.altHidden && context.partner.sprite.animationIndex != 1) {
              context.partner.sprite.playAnimation(1);
              context.partner.sprite.transform = Game.dogSprite.transform;
            }
            if (context.partner.thirdHidden && context.partner.sprite.animationIndex != 1) {
              context.partner.sprite.playAnimation(1);
              context.partner.sprite.transform = Game.dogSprite.transform;
            }
          }
        } else throw new RuntimeException("Unknown speed " + this.speed);
      } else if (this.direction.x == 0) {
        if (this.direction.y < 0) {
          if (this.speed == 3276 && context.partner == null) {
            if (Game.dogSprite.animationIndex != DogSession.actionSlotSlowUp) {
              Game.dogSprite.playAnimation(DogSession.actionSlotSlowUp);
              Game.dogSprite.stop();
            }
            Game.dogOverlaySprite.frameIndex = -1;
            Game.dogOverlaySprite.animationIndex = -1;
          } else {
            if (Game.dogSprite.animationIndex != DogSession.actionSlot02) {
              Game.dogSprite.playAnimation(DogSession.actionSlot02);
              Game.dogSprite.stop();
            }
            Game.dogOverlaySprite.frameIndex = -1;
            Game.dogOverlaySprite.animationIndex = -1;
            // Moving up with a partner blanks the partner's sprite for each hidden flag that is
            // set.
            if (context.partner != null) {
              Game.dogOverlaySprite.frameIndex = -1;
              Game.dogOverlaySprite.animationIndex = -1;
              if (context.partner.hidden) {
                context.partner.sprite.animationIndex = -1;
                context.partner.sprite.frameIndex = -1;
              }
              if (context.partner.altHidden) {
                context.partner.sprite.animationIndex = -1;
                context.partner.sprite.frameIndex = -1;
              }
              if (context.partner.thirdHidden) {
                context.partner.sprite.animationIndex = -1;
                context.partner.sprite.frameIndex = -1;
              }
            }
          }
        } else if (this.direction.y > 0) {
          if (this.speed == 3276 && context.partner == null) {
            if (Game.dogSprite.animationIndex != DogSession.actionSlotSlowDown) {
              Game.dogSprite.playAnimation(DogSession.actionSlotSlowDown);
              Game.dogSprite.stop();
            }
            Game.dogOverlaySprite.frameIndex = -1;
            Game.dogOverlaySprite.animationIndex = -1;
          } else {
            if (context.partner == null) {
              if (Game.dogSprite.animationIndex != DogSession.actionSlot01) {
                Game.dogSprite.playAnimation(DogSession.actionSlot01);
                Game.dogSprite.stop();
              }
              Game.dogOverlaySprite.frameIndex = -1;
              Game.dogOverlaySprite.animationIndex = -1;
            } else {
              if (Game.dogSprite.animationIndex != DogSession.actionSlot25) {
                Game.dogSprite.playAnimation(DogSession.actionSlot25);
                Game.dogSprite.stop();
              }
              if (Game.dogOverlaySprite.animationIndex != DogSession.actionSlot26) {
                Game.dogOverlaySprite.playAnimation(DogSession.actionSlot26);
                Game.dogOverlaySprite.stop();
              }
              if (context.partner.hidden && context.partner.sprite.animationIndex != 2) {
                context.partner.sprite.playAnimation(2);
                context.partner.sprite.transform = Game.dogSprite.transform;
              }
              if (context.partner.altHidden && context.partner.sprite.animationIndex != 2) {
                context.partner.sprite.playAnimation(2);
                context.partner.sprite.transform = Game.dogSprite.transform;
              }
              if (context.partner.thirdHidden && context.partner.sprite.animationIndex != 2) {
                context.partner.sprite.playAnimation(2);
                context.partner.sprite.transform = Game.dogSprite.transform;
              }
            }
          }
        }
      }
      // The step scales with delta: speed 6553 and delta 30 give 6553 per axis. Both axes use the
      // same step but are clamped separately, so an axis whose remainder is 0 stays put while the
      // other moves.
      int dx = (int) ((this.speed * delta) / 30);
      int dy = (int) ((this.speed * delta) / 30);
      if (dx > this.remainingSteps.x) dx = this.remainingSteps.x;
      if (dy > this.remainingSteps.y) dy = this.remainingSteps.y;
      context.position.xFraction += (dx * this.direction.x);
      context.position.yFraction += (dy * this.direction.y);
      context.position.normalize();
      this.remainingSteps.x -= dx;
      this.remainingSteps.y -= dy;
      // Finishes only when both remainders reach zero. A distance of 65536 at 6553 per 30-unit
      // frame takes ten full steps (65530) and a clamped eleventh step of 6.
      if (this.remainingSteps.x == 0 && this.remainingSteps.y == 0) {
        finish();
        return;
      }
    }
  }

  /**
   * Always blocking, including during the pause.
   */
  public boolean isBlocking() {
    return true;
  }

}
