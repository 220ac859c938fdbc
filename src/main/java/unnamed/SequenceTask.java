/*
 * Runs a fixed sequence of timed states on the session: an opening state, a repeated one, a random
 * number of randomly chosen states, then a closing state. A sound is restarted whenever it stops
 * during stages 1 to 4, and is stopped before the closing state. isBlocking follows the timer.
 */
package unnamed;

public final class SequenceTask extends Action {

    private TimedStateAction timer;
    private int repeats;

    public SequenceTask(DogSession ctx) {
        super(Action.ACTION_TYPE_39, ctx);
        this.timer = new TimedStateAction(ctx);
    }

    public final void update(long dt) {
        if (this.done) {
            return;
        }
        // The sound check runs before the stage logic, so it sees the stage left by the previous
        // call.
        if (this.elapsed > 0 && this.elapsed <= 4 && !SoundPlayer.isPlaying()) {
            ResourceCache.soundPlayer.play(Strings.SOUND_ID_N2, 1);
        }
        if (this.elapsed == 0) {
            this.timer.reset(this.context, -1L, 1, DogSession.ACTION_AA, -1, (byte) 0);
            this.elapsed++;
        } else if (this.elapsed == 1) {
            this.timer.update(dt);
            if (this.timer.isDone()) {
                this.timer.reset(this.context, -1L, Game.randomInt(6) + 7, DogSession.ACTION_AB, -1, (byte) 0);
                this.elapsed++;
            }
        } else if (this.elapsed == 2) {
            this.timer.update(dt);
            if (this.timer.isDone()) {
                // repeats is decremented in stage 3 before each choice, so its starting value is
                // the number of random states played: 2 gives stages 3, 4, 3, 4, then the closing
                // state.
                this.repeats = Game.randomInt(3) + 2;
                this.elapsed++;
            }
        } else if (this.elapsed == 3) {
            // Stage 3 only arms the timer; time is fed to it from the next call.
            int rnd = Game.randomInt(3);
            if (rnd == 0) {
                this.timer.reset(this.context, -1L, Game.randomInt(6) + 10, DogSession.ACTION_AC, -1, (byte) 0);
            } else if (rnd == 1) {
                this.timer.reset(this.context, -1L, Game.randomInt(6) + 10, DogSession.ACTION_AD, -1, (byte) 0);
            } else if (rnd == 2) {
                this.timer.reset(this.context, -1L, Game.randomInt(5) + 7, DogSession.ACTION_AE, -1, (byte) 0);
            }
            this.repeats--;
            this.elapsed++;
        } else if (this.elapsed == 4) {
            this.timer.update(dt);
            if (this.timer.isDone()) {
                if (this.repeats > 0) {
                    this.elapsed = 3;
                } else {
                    this.timer.reset(this.context, -1L, 1, DogSession.ACTION_AF, -1, (byte) 0);
                    ResourceCache.soundPlayer.stop();
                    this.elapsed++;
                }
            }
        } else if (this.elapsed == 5) {
            this.timer.update(dt);
            if (this.timer.isDone()) {
                this.finish();
            }
        }
    }

    public final boolean isBlocking() {
        return this.timer.isBlocking();
    }
}
