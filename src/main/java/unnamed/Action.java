/*
 * Base class for steps that run on a DogSession. A subclass is built with a one-byte type id and a
 * session, and update(delta) is called on it until it calls finish(); isDone() then reports true.
 * The subclasses here use elapsed as a phase number that update switches on, and they return early
 * once done is set. Static getPriority ranks a type id through Strings.priorityTable, and
 * reset(type, context) lets one instance be reused for another step.
 */
package unnamed;

public abstract class Action {
	/**
	 * Read only by the static initializers below. Java runs them in textual order, so
	 * ACTION_TYPE_0 gets 0 and each later constant gets one more, up to 63. Inserting or removing
	 * a constant in the middle renumbers every constant after it.
	 */
	private static byte nextTypeId = 0;

	/**
	 * Special; no type id yet.
	 */
	public static final byte ACTION_NONE = -1;

	public static final byte ACTION_TYPE_0 = nextTypeId++;
	public static final byte ACTION_TYPE_1 = nextTypeId++;
	public static final byte ACTION_TYPE_2 = nextTypeId++;
	public static final byte ACTION_TYPE_3 = nextTypeId++;
	public static final byte ACTION_TYPE_4 = nextTypeId++;

	public static final byte ACTION_TYPE_5 = nextTypeId++;
	public static final byte ACTION_TYPE_6 = nextTypeId++;
	public static final byte ACTION_TYPE_7 = nextTypeId++;
	public static final byte ACTION_TYPE_8 = nextTypeId++;
	public static final byte ACTION_TYPE_9 = nextTypeId++;

	public static final byte ACTION_TYPE_10 = nextTypeId++;
	public static final byte ACTION_TYPE_11 = nextTypeId++;
	public static final byte ACTION_TYPE_12 = nextTypeId++;
	public static final byte ACTION_TYPE_13 = nextTypeId++;
	public static final byte ACTION_TYPE_14 = nextTypeId++;

	public static final byte ACTION_TYPE_15 = nextTypeId++;
	public static final byte ACTION_TYPE_16 = nextTypeId++;
	public static final byte ACTION_TYPE_17 = nextTypeId++;
	public static final byte ACTION_TYPE_18 = nextTypeId++;
	public static final byte ACTION_TYPE_19 = nextTypeId++;

	public static final byte ACTION_TYPE_20 = nextTypeId++;
	public static final byte ACTION_TYPE_21 = nextTypeId++;
	public static final byte ACTION_TYPE_22 = nextTypeId++;
	public static final byte ACTION_TYPE_23 = nextTypeId++;

	public static final byte ACTION_TYPE_24 = nextTypeId++;

	public static final byte ACTION_TYPE_25 = nextTypeId++;
	public static final byte ACTION_TYPE_26 = nextTypeId++;
	public static final byte ACTION_TYPE_27 = nextTypeId++;
	public static final byte ACTION_TYPE_28 = nextTypeId++;

	public static final byte ACTION_TYPE_29 = nextTypeId++;
	public static final byte ACTION_TYPE_30 = nextTypeId++;
	public static final byte ACTION_TYPE_31 = nextTypeId++;
	public static final byte ACTION_TYPE_32 = nextTypeId++;
	public static final byte ACTION_TYPE_33 = nextTypeId++;

	public static final byte ACTION_TYPE_34 = nextTypeId++;
	public static final byte ACTION_TYPE_35 = nextTypeId++;
	public static final byte ACTION_TYPE_36 = nextTypeId++;
	public static final byte ACTION_TYPE_37 = nextTypeId++;
	public static final byte ACTION_TYPE_38 = nextTypeId++;

	public static final byte ACTION_TYPE_39 = nextTypeId++;
	public static final byte ACTION_TYPE_40 = nextTypeId++;
	public static final byte ACTION_TYPE_41 = nextTypeId++;

	public static final byte ACTION_TYPE_42 = nextTypeId++;

	public static final byte ACTION_TYPE_43 = nextTypeId++;
	public static final byte ACTION_TYPE_44 = nextTypeId++;
	public static final byte ACTION_TYPE_45 = nextTypeId++;
	public static final byte ACTION_TYPE_46 = nextTypeId++;
	public static final byte ACTION_TYPE_47 = nextTypeId++;

	public static final byte ACTION_TYPE_48 = nextTypeId++;
	public static final byte ACTION_TYPE_49 = nextTypeId++;
	public static final byte ACTION_TYPE_50 = nextTypeId++;
	public static final byte ACTION_TYPE_51 = nextTypeId++;

	public static final byte ACTION_TYPE_52 = nextTypeId++;

	public static final byte ACTION_TYPE_53 = nextTypeId++;

	public static final byte ACTION_TYPE_54 = nextTypeId++;

	public static final byte ACTION_TYPE_55 = nextTypeId++;

	public static final byte ACTION_TYPE_56 = nextTypeId++;
	public static final byte ACTION_TYPE_57 = nextTypeId++;
	public static final byte ACTION_TYPE_58 = nextTypeId++;
	public static final byte ACTION_TYPE_59 = nextTypeId++;
	public static final byte ACTION_TYPE_60 = nextTypeId++;

	public static final byte ACTION_TYPE_61 = nextTypeId++;
	public static final byte ACTION_TYPE_62 = nextTypeId++;
	/**
	 * A byte counter wraps from 127 to -128. More than 128 ids would therefore turn negative, and
	 * the sequence would in time reach -1, the value of ACTION_NONE.
	 */
	public static final byte ACTION_TYPE_63 = nextTypeId++;

	/**
	 * Second names some subclasses use for the ids above.
	 */
	public static final byte ACTION_TIMED = ACTION_TYPE_24;
	/**
	 * Ids are compared by value, so an action built with an alias also matches isType and findType
	 * for the original constant; ACTION_TIMED and ACTION_TYPE_24 are both 24.
	 */
	public static final byte ACTION_TYPE_R = ACTION_TYPE_42;
	public static final byte loadStepType = ACTION_TYPE_25;
	public static final byte tutorialStepType = ACTION_TYPE_34;
	public static final byte waitStepType = ACTION_TYPE_47;
	public static final byte delayStepType = ACTION_TYPE_2;

	public byte type = ACTION_NONE;
	/**
	 * Subclasses use this as a phase number, not a time. It is 0 on a new or cleared action, which
	 * makes update start again from its first phase.
	 */
	protected int elapsed = 0;
	protected boolean done = false;
	protected DogSession context;
	public boolean paused, keepAlive;

	public Action (final byte type, final DogSession context) {
		this.type = type;
		this.context = context;
	}

	/**
	 * Clears elapsed and done before retagging, so a reused instance starts at phase 0 instead of
	 * staying finished.
	 */
	public final void reset(final byte type, final DogSession context) {
		clearState();
		this.type = type;
		this.context = context;
	}

	public final void clearState() {
		elapsed = 0;
		done = false;
	}

	public final boolean isDone() {
		return done;
	}

	/**
	 * Gives the same result as isDone; both read done.
	 */
	public final boolean isFinished() {
		return done;
	}

	/**
	 * Clears the state but keeps the type and context, so the action can run again.
	 */
	public final void reset() {
		clearState();
	}

	/**
	 * Once set, done stays true until clearState or one of the reset methods runs.
	 */
	protected final void finish() {
		done = true;
	}

	public abstract void update(final long delta);

	/**
	 * Looks the id up in Strings.priorityTable. ACTION_TYPE_15 also gains the session's luck
	 * divided by 100 with integer division, so luck 45678 adds 456. An id missing from the table
	 * throws a RuntimeException that names the id and its Strings.actionNames entry.
	 */
	public static int getPriority(final byte actionType) {
		if (Strings.priorityTable.containsKey(actionType)) {
			int result = Strings.priorityTable.get(actionType);
			if (actionType == Action.ACTION_TYPE_15) {
				result += Game.dogSession.stats.luck / 100;
			}
			return result;
		} else {
			throw new RuntimeException("Action priority not set up, actionType = " + actionType + ", " + Strings.actionNames.getObject(actionType) + ".");
		}
	}

	/**
	 * @return true if the current action is of the specified type.
	 */
	public boolean isType(final byte type) {
		if (this.type == type) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @return a reference to itself if this action is of the specified type.
	 */
	public Action findType(final byte type) {
		if (this.type == type) {
			return this;
		} else {
			return null;
		}
	}

	/**
	 * Subclasses override this; WalkAction's answer changes with its phase.
	 */
	public boolean isBlocking() {
		return false;
	}
}
