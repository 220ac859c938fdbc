/*
 * Sends the session to a fixed spot and keeps it busy there for about a minute, using the
 * inherited elapsed field as a phase. Phase 0 walks with a PathWalker until it arrives, then
 * starts a 60000 ms budget. Phase 1 picks an animation, and phase 2 plays it through a
 * TimedStateAction while adjusting stats once per full minute. Phase 2 returns to 1 when the
 * animation ends and moves to 3 when the budget runs out; phase 3 finishes. isBlocking defers to
 * the walker only while walking.
 */
package unnamed;

public final class TimedActivity extends Action {
    private PathWalker walker;
    private TimedStateAction animator;
    private long timeLeft;
    private long elapsedMs;

    public TimedActivity(DogSession session) {
        super(Action.ACTION_TIMED, session);
        this.walker = new PathWalker(session, Strings.timedActivitySpot, session.getStatCap());
        this.animator = new TimedStateAction(session);
    }
 
    public final void update(long delta) {
        if(!this.done) {
            if(this.elapsed == 0) {
                this.walker.update(delta);
                if(this.walker.hasArrived()) {
                    this.elapsed = 1;
                    this.timeLeft = 60000L;
                    this.elapsedMs = 0L;
                }

            } else {
                byte action;
                if(this.elapsed == 1) {
                    int roll;
                    action = -1;
                    // A roll below 98 picks the A action for the session's sex; any other roll
                    // picks B.
                    if((roll = Game.randomInt(100)) < 98) {
                        action = this.context.isMale?DogSession.ACTION_MALE_A:DogSession.ACTION_FEMALE_A;
                    } else if(roll < 100) {
                        action = this.context.isMale?DogSession.ACTION_MALE_B:DogSession.ACTION_FEMALE_B;
                    }

                    this.animator.reset(this.context, -1L, 1, action, -1, (byte)0);
                    this.elapsed = 2;
                } else if(this.elapsed == 2) {
                    this.elapsedMs += delta;

                    // once per minute of activity
                    while(this.elapsedMs >= 60000L) {
                        // The remainder is kept, so an accumulated 61000 ms applies the stat
                        // changes once and carries 1000 ms forward.
                        this.elapsedMs -= 60000L;
                        if(Game.dogSession.stats.lightResist > 30000) {
                            Game.dogSession.stats.addLightResist(-100, false);
                        }

                        if(Game.dogSession.stats.power < 50000) {
                            Game.dogSession.stats.setPower(1000, false);
                        }
                    }

                    this.animator.update(delta);
                    if(this.animator.isDone()) {
                        this.elapsed = 1;
                    }

                    // The budget is checked after the animation update, so phase 3 wins even when
                    // the animation has just ended on this tick.
                    if((this.timeLeft -= delta) < 0L) {
                        this.elapsed = 3;
                    }

                } else {
                    if(this.elapsed == 3) {
                        this.finish();
                    }

                }
            }
        }
    }
 
    public final boolean isBlocking() {
        if(this.elapsed == 0) {
            return this.walker.isBlocking();
        } else {
            return true;
        }
    }
}
