/*
 * Scene at randomEventSpot. After the walk, the dog loops random animations from one of two sets,
 * chosen once per task. While they loop, two timers alternate. After a random delay below 45000
 * ms, a smiley animation and one of seven marker animations start. After a further 15000 ms both
 * sprites are cleared and a new delay is rolled. Each full minute in phase 2 lowers earthResist by
 * 500, and an earthResist of 0 sets phase 3, which finishes the task. nextEventMs and cooldownMs
 * use -1 to mean not counting, so only one of them counts at a time.
 */
package unnamed;

public final class RandomEventTask extends Action {
	private PathWalker introTask;
	private TimedStateAction effectTask;
	private byte variant;
	private long accumulatorMs;
	private long nextEventMs;
	private long cooldownMs;
	private static long initialDelayMs = 45000;
	private static long eventIntervalMs = 15000;

	public RandomEventTask(DogSession context) {
		super(Action.ACTION_TYPE_50, context);
		this.introTask = new PathWalker(context, Strings.randomEventSpot, context.getStatCap());
		this.effectTask = new TimedStateAction(context);
		this.variant = (byte) Game.randomInt(2);
		// The first delay is drawn from 0 up to 45000 ms, and cooldownMs starts idle at -1.
		this.nextEventMs = Game.randomInt((int) initialDelayMs);
		this.cooldownMs = -1;
		Game.dogMarkerSprite.animationIndex = -1;
		Game.dogMarkerSprite.frameIndex = -1;
		Game.smileySprite.animationIndex = -1;
		Game.smileySprite.frameIndex = -1;
	}

	public final boolean isBlocking() {
		if (this.elapsed == 0)
			return this.introTask.isBlocking();

		return false;
	}

	public final void update(long deltaMs) {
		if (this.done)
			return;

		// overlaySprite is only set during the walk.
		if (this.elapsed == 0)
			Game.dogSession.overlaySprite = 6;

		Game.dogMarkerSprite.update(deltaMs);
		Game.smileySprite.update(deltaMs);

		if (this.elapsed == 0) {
			this.introTask.update(deltaMs);

			if (this.introTask.isDone()) {
				this.accumulatorMs = 0;
				this.elapsed = 1;
			}
		} else if (this.elapsed == 1) {
			// For variant 0, rolls 0-79 pick slot 10, 80-89 slot 11 and 90-99 slot 12 (80/10/10
			// percent). For variant 1, rolls 0-89 pick slot 13 and 90-99 slot 14.
			int roll = Game.randomInt(100);
			byte animSlot = -1;

			if (this.variant == 0) {
				if (roll < 80)
					animSlot = DogSession.actionSlot10;
				else if (roll < 90)
					animSlot = DogSession.actionSlot11;
				else if (roll < 100)
					animSlot = DogSession.actionSlot12;
			} else if (this.variant == 1) {
				if (roll < 90)
					animSlot = DogSession.actionSlot13;
				else if (roll < 100)
					animSlot = DogSession.actionSlot14;
			}

			this.effectTask.reset(this.context, -1, 1, animSlot, -1, (byte) 0);
			this.elapsed = 2;
		} else if (this.elapsed == 2) {
			// The sound is restarted whenever nothing is playing, so it repeats for as long as
			// phase 2 lasts.
			if (!SoundPlayer.isPlaying())
				ResourceCache.soundPlayer.play(Strings.randomEventSound, 1);

			// Countdowns are clamped at 0 so that reaching exactly 0 triggers the event. For
			// example, 30 ms left with a 50 ms tick gives -20, which is clamped to 0.
			if (this.nextEventMs != -1) {
				this.nextEventMs -= deltaMs;

				if (this.nextEventMs < 0)
					this.nextEventMs = 0;
			}

			if (this.cooldownMs != -1) {
				this.cooldownMs -= deltaMs;

				if (this.cooldownMs < 0)
					this.cooldownMs = 0;
			}

			// When the delay ends, the delay is switched off (-1) and the 15000 ms display time
			// starts counting.
			if (this.nextEventMs == 0) {
				this.nextEventMs = -1;
				this.cooldownMs = eventIntervalMs;
				Game.smileySprite.playAnimation(8);
				// Each roll from 0 to 6 maps to one of seven marker slots.
				int roll = Game.randomInt(7);
				byte marker = -1;

				if (roll == 0)
					marker = DogSession.actionSlot21;
				else if (roll == 1)
					marker = DogSession.actionSlot34;
				else if (roll == 2)
					marker = DogSession.actionSlot36;
				else if (roll == 3)
					marker = DogSession.actionSlot44;
				else if (roll == 4)
					marker = DogSession.actionSlot48;
				else if (roll == 5)
					marker = DogSession.actionSlot45;
				else if (roll == 6)
					marker = DogSession.actionSlot37;

				Game.dogMarkerSprite.playAnimation(marker);
				Game.dogMarkerSprite.stop();
			}

			// When the display time ends, a new delay below 45000 ms is rolled and both sprites
			// return to -1 animation and frame.
			if (this.cooldownMs == 0) {
				this.nextEventMs = Game.randomInt((int) initialDelayMs);
				this.cooldownMs = -1;
				Game.dogMarkerSprite.animationIndex = -1;
				Game.dogMarkerSprite.frameIndex = -1;
				Game.smileySprite.animationIndex = -1;
				Game.smileySprite.frameIndex = -1;
			}

			this.accumulatorMs += deltaMs;

			// Only whole minutes are consumed and the remainder carries over. For example, 61000
			// ms lowers earthResist once and keeps 1000.
			while (this.accumulatorMs >= 60 * 1000) {
				this.accumulatorMs -= 60 * 1000;
				Game.dogSession.stats.addEarthResist(-500, false);
			}

			// Only an earthResist of exactly 0 sets phase 3.
			if (Game.dogSession.stats.earthResist == 0)
				this.elapsed = 3;

			this.effectTask.update(deltaMs);

			// When an animation ends, phase 1 rolls the next one. The timers are fields, so they
			// carry over.
			if (this.effectTask.isDone())
				this.elapsed = 1;
		} else if (this.elapsed == 3)
			this.finish();
	}
}
