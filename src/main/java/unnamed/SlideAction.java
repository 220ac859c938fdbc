/*
 * Walks the dog to the slide, moves it up by 65536 fraction units with a SpeedMoveAction, plays
 * the slide animation, moves it back down the same distance, and then sets wisdom to 100000. The
 * switch villager's sprite plays animation 2 when the climb starts and 3 when the descent starts.
 * Both moves are purely vertical, so SpeedMoveAction takes its vertical branch for any stat-cap
 * speed, and only the downward move can roll its random pause.
 */
package unnamed;

public final class SlideAction extends Action {

  private Villager switchTile = Game.world.getVillager(0x10);
  private PathWalker walker = null;
  private SpeedMoveAction slider = null;
  private TimedStateAction mover = null;

  public SlideAction(DogSession context) {
    super(Action.ACTION_TYPE_46, context);
    this.walker = new PathWalker(context, Strings.SLIDE_WALK_TARGET, context.getStatCap());
    this.slider = new SpeedMoveAction(context);
    this.mover = new TimedStateAction(context);
  }

  public void update(long delta) {
    if (done) return;
    // The session overlay sprite is forced to 5 on every frame while the dog is walking or
    // climbing.
    if (elapsed >= 0 && elapsed <= 1) Game.dogSession.overlaySprite = 5;
    if (elapsed == 0) {
      walker.update(delta);
      if (walker.isDone()) {
        slider.start(new Vector2i(0, 65536), new Vector2i(0, -1), context.getStatCap());
        switchTile.sprite.playAnimation(0x02);
        elapsed = 1;
        return;
      }
    } else if (elapsed == 1) {
      slider.update(delta);
      if (slider.isDone()) {
        mover.configure(context, -1, 7, DogSession.actionSlotSlide, -1, (byte) 0);
        elapsed = 2;
        return;
      }
    } else if (elapsed == 2) {
      mover.update(delta);
      if (mover.isDone()) {
        slider.start(new Vector2i(0, 65536), new Vector2i(0, 1), context.getStatCap());
        switchTile.sprite.playAnimation(0x03);
        elapsed = 3;
        return;
      }
    } else if (elapsed == 3) {
      slider.update(delta);
      if (slider.isDone()) {
        context.stats.setWisdom(100000, true);
        finish();
        return;
      }
    }
  }

  public boolean isBlocking() {
    if (elapsed == 0) return walker.isBlocking();
    else return false;
  }

}
