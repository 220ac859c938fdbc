/*
 * Walks the dog session along a path to a target, then has villager 32 play an animation with a
 * random facing while a timed action runs, and finally releases the partner and restores the
 * villager. The elapsed field holds the stage (0 walking, 1 setup, 2 waiting), and stages fall
 * through within one update call.
 */
package unnamed;

public final class IntroAnimation extends Action {

	private Villager villager;

	private PathWalker walker;
	private TimedStateAction fader;

	public IntroAnimation(DogSession context, FixedVector target) {
		super(Action.ACTION_TYPE_21, context);

		villager = Game.world.getVillager(32);
		walker = new PathWalker(context, target, context.getStatCap());
		fader = new TimedStateAction(context);

		if (!Game.world.getVillager(32).active)
			finish();

		update(0L);
	}

	public final void update(long deltaTime) {
		if (done)
			return;

		int value;

		if (elapsed == 0) {
			walker.update(deltaTime);

			if (walker.isFinished()) {
				elapsed = 1;
			}
		}

		if (elapsed == 1) {
			villager.sprite.playAnimation(5);

			// The same random value, 0 or 2, drives both the timed action and the villager's
			// sprite transform.
			value = (Game.randomInt(2) == 0) ? 0 : 2;
			fader.configure(context, -1L, 1, DogSession.actionSlot29,
					DogSession.actionSlot30, (byte) value);
			villager.sprite.transform = (byte) value;

			elapsed = 2;
		}

		if (elapsed == 2) {
			fader.update(deltaTime);

			if (fader.isFinished()) {
				context.partner = null;

				villager.altHidden = false;
				villager.position.x += (Game.dogSprite.transform == 0) ? -1 : 1;
				villager.sprite.playAnimation(0);

				finish();
			}
		}
	}

	public final boolean isBlocking() {
		return false;
	}
}
