/*
 * Plays one state action for the dog session, lasting duration (10000 ms), and finishes when it
 * ends. elapsed is a step counter: 0 arms the action and 1 advances it. isBlocking is true
 * throughout.
 */
package unnamed;

public final class TimedEffectScene extends Action {
   private TimedStateAction stateAction;
   private long duration = 10000L;

   public TimedEffectScene(DogSession session, long time) {
      super(Action.ACTION_TYPE_5, session);
      this.stateAction = new TimedStateAction(session);
   }

   public final void update(long delta) {
      if(!this.done) {
         if(this.elapsed == 0) {
            this.stateAction.reset(this.context, this.duration, -1, DogSession.actionSlot04, -1, (byte)0);
            this.elapsed = 1;
         } else if(this.elapsed == 1) {
            this.stateAction.update(delta);
            if(this.stateAction.isFinished()) {
               this.finish();
            }
         }

      }
   }

   public final boolean isBlocking() {
      return true;
   }
}
