/*
 * Plays a one-off reaction animation on a villager through a BlinkEffect, in two steps tracked by
 * phase. The first update maps the villager's animIndex to an animation (0 gives 4 or 6, 1 gives
 * 5, 2 gives 3, anything else -1) and starts the effect with the villager's mirror flag. For
 * animation 6 with allowTask set, it also queues a TimedStateAction on the dog session with the
 * opposite mirror flag. Later updates advance the effect until it ends.
 */
package unnamed;

public final class EncounterTask extends Action2 {
    private BlinkEffect sequence;

    public EncounterTask(Villager villager) {
        super(Action2.STATE_START, villager);
        this.sequence = new BlinkEffect(villager);
    }

    public final void update(long delta) {
        if (!this.finished) {
            if (this.phase == 0) {
                int animation = -1;
                if (this.villager.position.animIndex == 0) {
                    int roll;
                    // A roll of 0 picks animation 4; any other roll picks 6.
                    if ((roll = Game.randomInt(2)) == 0) {
                        animation = 4;
                    } else {
                        animation = 6;
                    }
                } else if (this.villager.position.animIndex == 1) {
                    animation = 5;
                } else if (this.villager.position.animIndex == 2) {
                    animation = 3;
                }

                this.sequence.start(this.villager, -1L, 1, animation, this.villager.position.mirror ? (byte) 2 : 0);
                if (animation == 6 && this.villager.allowTask) {
                    Game.dogSession.nextTask = new TimedStateAction(Game.dogSession, -1L, 1, DogSession.ACTION_SPECIAL, -1, this.villager.position.mirror ? (byte) 0 : (byte) 2);
                }

                this.phase = 1;
            } else if (this.phase == 1) {
                this.sequence.update(delta);
                if (this.sequence.isFinished()) {
                    // The effect is restarted on the animation of the villager's own animIndex
                    // before finish() marks the task done.
                    this.sequence.start(this.villager, -1L, 1, this.villager.position.animIndex, this.villager.position.mirror ? (byte) 2 : 0);
                    this.finish();
                }
            }

        }
    }
}
