package unnamed;

/**
 * Base for a villager's own timed steps, the villager-side copy of Action: a subclass marks
 * completion through finish().
 */
public abstract class Action2 {
	/**
	 * The three values type takes for a villager's steps; only STATE_END is treated as the resting
	 * one.
	 */
	public static final byte STATE_START = 0;
	public static final byte STATE_RUN = 1;
	/**
	 * The resting step; only a villager resting in it can be approached (CharacterTask).
	 */
	public static final byte STATE_END = 2;

	/**
	 * Public and replaced by reset(), so one instance can change kind between steps.
	 */
	public byte type;
	/**
	 * Subclasses use phase as a step counter.
	 */
	protected int phase = 0;
	protected boolean finished = false;
	/**
	 * The villager the step belongs to.
	 */
	protected Villager villager;

	public Action2(final byte type, final Villager villager) {
		this.type = type;
		this.villager = villager;
	}

	/**
	 * Lets an instance be reused: state is cleared first, then its type and villager are replaced.
	 */
	public final void reset(final byte type, final Villager villager) {
		phase = 0;
		finished = false;
		this.type = type;
		this.villager = villager;
	}

	public final boolean isFinished() {
		return finished;
	}

	/**
	 * Besides reset(), this is the only setter of finished. isFinished() stays true until reset()
	 * clears it.
	 */
	protected final void finish() {
		finished = true;
	}

	public abstract void update(final long delta);
}
