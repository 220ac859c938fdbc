/*
 * Runs a scripted lake scene for the dog session: walk to the lake position, wait until villager
 * 56 has no animation playing, then play matching lake and villager animations beside a state
 * action with no time limit. When that action finishes, every sprite's animation and frame are
 * cleared. elapsed is a step counter: 0 walks, 1 waits, 2 plays. The constructor runs one
 * zero-delta update and finishes at once when villager 39 is inactive. Only the walking step can
 * block.
 */
package unnamed;

public final class TransitionScene extends Action {
   private PathWalker walker;
   private TimedStateAction stateAction;
   private Villager mainVillager;
   private Villager otherVillager;

   public TransitionScene(DogSession session) {
      super(Action.ACTION_TYPE_33, session);
      this.walker = new PathWalker(session, Strings.lakePosition, session.getStatCap());
      this.stateAction = new TimedStateAction(session);
      this.mainVillager = Game.world.getVillager(39);
      this.otherVillager = Game.world.getVillager(56);
      this.update(0L);
      if(!this.mainVillager.active) {
         this.finish();
      }

   }

   public final void update(long delta) {
      if(!this.done) {
         if(this.elapsed == 0) {
            this.walker.update(delta);
            if(this.walker.isFinished()) {
               this.elapsed = 1;
            }
         } else if(this.elapsed == 1) {
            // wait until the other villager's current animation has ended
            if(this.otherVillager.sprite.animationIndex == -1) {
               // paused stays set for the whole animated step and is cleared just before
               // finishing.
               this.paused = true;
               Game.lakeSprite.playAnimation(1);
               Game.lakeSpriteAlt.playAnimation(2);
               this.mainVillager.sprite.playAnimation(3);
               this.mainVillager.sprite.stop();
               this.otherVillager.sprite.playAnimation(2);
               this.stateAction.reset(this.context, -1L, 1, DogSession.lakeAction, -1, (byte)0);
               this.elapsed = 2;
            }
         } else if(this.elapsed == 2) {
            Game.lakeSprite.update(delta);
            Game.lakeSpriteAlt.update(delta);
            this.stateAction.update(delta);
            if(this.stateAction.isFinished()) {
               this.paused = false;
               // Setting animation and frame to -1 returns each sprite to the no-animation state
               // that the wait step tests for.
               Game.lakeSprite.animationIndex = -1;
               Game.lakeSprite.frameIndex = -1;
               Game.lakeSpriteAlt.animationIndex = -1;
               Game.lakeSpriteAlt.frameIndex = -1;
               this.mainVillager.sprite.animationIndex = -1;
               this.mainVillager.sprite.frameIndex = -1;
               this.otherVillager.sprite.animationIndex = -1;
               this.otherVillager.sprite.frameIndex = -1;
               this.finish();
            }
         }

      }
   }

   public final boolean isBlocking() {
      return this.elapsed == 0?this.walker.isBlocking():false;
   }
}
