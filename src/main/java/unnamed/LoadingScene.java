/*
 * Runs a three-step scripted action for the dog session: walk to the home position, play a state
 * action with no time limit, then finish. elapsed is used as a step counter, not a time: 0 arms
 * the state action, 1 moves the walker until it finishes, 2 runs the state action until it
 * finishes, and 3 calls finish. isBlocking reports the blocking flag of whichever sub-step is
 * running.
 */
package unnamed;

public final class LoadingScene extends Action {
   private PathWalker walker;
   private TimedStateAction stateAction;

   public LoadingScene(DogSession session) {
      super(Action.ACTION_TYPE_51, session);
      this.walker = new PathWalker(session, Strings.homePosition, session.getStatCap());
      this.stateAction = new TimedStateAction(session);
   }

   public final void update(long delta) {
      if(!this.done) {
         if(this.elapsed == 0) {
            this.stateAction.reset(this.context, -1L, 2, DogSession.actionSlot35, -1, (byte)0);
            this.elapsed = 1;
         } else if(this.elapsed == 1) {
            this.walker.update(delta);
            if(this.walker.isFinished()) {
               this.elapsed = 2;
            }
         } else if(this.elapsed == 2) {
            this.stateAction.update(delta);
            if(this.stateAction.isFinished()) {
               this.elapsed = 3;
            }
         } else if(this.elapsed == 3) {
            this.finish();
         }

      }
   }

   public final boolean isBlocking() {
      return this.elapsed == 1 && this.walker.isBlocking() || this.elapsed == 2 && this.stateAction.isBlocking();
   }
}
