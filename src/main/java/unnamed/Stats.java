/*
 * Holds a stat block and merges modifier blocks into it. Each numeric stat has a paired Absolute
 * flag. add(other) copies a value from other where its flag is set and sums it where the flag is
 * clear. clamp() then pulls every stat into MIN..MAX and sets any kind outside 0..3 back to 0. The
 * traitsIndex constructor builds modifier blocks from fixed presets, and the single-stat methods
 * clamp in the same way.
 */
package unnamed;

public class Stats {
	public final static int MIN = 0;
	/**
	 * getScore depends on this bound: 100000 * 80 + 100000 * 20 = 10,000,000, which fits easily in
	 * an int.
	 */
	public final static int MAX = 100000;

	public int power = 0;
	public boolean powerAbsolute = false;
	public int speed = 0;
	public boolean speedAbsolute = false;
	public int fireResist = 0;
	public boolean fireResistAbsolute = false;
	public int waterResist = 0;
	public boolean waterResistAbsolute = false;
	public int earthResist = 0;
	public boolean earthResistAbsolute = false;
	public int windResist = 0;
	public boolean windResistAbsolute = false;
	public int lightResist = 0;
	public boolean lightResistAbsolute = false;
	public int darkResist = 0;
	public boolean darkResistAbsolute = false;
	public int luck = 0;
	public boolean luckAbsolute = false;
	public int charm = 0;
	public boolean charmAbsolute = false;
	public int wisdom = 0;
	public boolean wisdomAbsolute = false;
	public int focus = 0;
	public boolean focusAbsolute = false;
	/**
	 * Stored as a byte, so a summed kind can wrap; clamp turns any result outside 0..3 into 0, so
	 * 2 plus 3 becomes 0.
	 */
	public byte kind = 0;
	public boolean kindAbsolute = false;

	public Stats () {
	}

	/**
	 * Starts from all-zero, non-absolute values, which add() treats as no change, then applies the
	 * preset for traitsIndex; an index with no preset stays neutral. This constructor does not
	 * clamp, so a preset can hold negative values that subtract when added. For example,
	 * fireResist 30000 plus preset 200's -60000 gives -30000, which clamp raises to 0.
	 */
	public Stats(final int traitsIndex) {
		power = 0;
		powerAbsolute = false;
		speed = 0;
		speedAbsolute = false;
		fireResist = 0;
		fireResistAbsolute = false;
		waterResist = 0;
		waterResistAbsolute = false;
		earthResist = 0;
		earthResistAbsolute = false;
		windResist = 0;
		windResistAbsolute = false;
		lightResist = 0;
		lightResistAbsolute = false;
		darkResist = 0;
		darkResistAbsolute = false;
		luck = 0;
		luckAbsolute = false;
		charm = 0;
		charmAbsolute = false;
		wisdom = 0;
		wisdomAbsolute = false;
		focus = 0;
		focusAbsolute = false;
		kind = 0;
		kindAbsolute = false;
		if (traitsIndex == 1) {
			power = 50000;
			speed = 100000;
			fireResist = 70000;
			waterResist = 70000;
			lightResist = 50000;
			luck = 80000;
			wisdom = 100000;
			focus = 100000;
		} else if (traitsIndex == 100) {
			fireResist = 0;
			waterResist = -50000;
		} else if (traitsIndex == 101) {
			fireResist = -5000;
			waterResist = -45000;
		} else if (traitsIndex == 102) {
			fireResist = 5000;
			waterResist = -60000;
		} else if (traitsIndex == 200) {
			fireResist = -60000;
			waterResist = 0;
		} else if (traitsIndex == 201) {
			fireResist = -50000;
			waterResist = 5000;
		} else if (traitsIndex == 202) {
			fireResist = -30000;
			waterResist = 0;
		} else if (traitsIndex == 203) {
			fireResist = -40000;
			waterResist = 0;
		} else if (traitsIndex == 204) {
			fireResist = -40000;
			waterResist = 0;
		} else if (traitsIndex == 300) {
			kind = 0;
			kindAbsolute = true;
			lightResist = 75000;
			lightResistAbsolute = true;
			darkResist = 25000;
			darkResistAbsolute = true;
		} else if (traitsIndex == 301) {
			kind = 1;
			kindAbsolute = true;
			lightResist = 25000;
			lightResistAbsolute = true;
			darkResist = 75000;
			darkResistAbsolute = true;
		} else if (traitsIndex == 302) {
			kind = 2;
			kindAbsolute = true;
			lightResist = 25000;
			lightResistAbsolute = true;
			darkResist = 25000;
			darkResistAbsolute = true;
		} else if (traitsIndex == 303) {
			kind = 3;
			kindAbsolute = true;
			lightResist = 75000;
			lightResistAbsolute = true;
			darkResist = 75000;
			darkResistAbsolute = true;
		} else if (traitsIndex == 450) {
			lightResist = 10000;
			lightResistAbsolute = true;
		} else if (traitsIndex == 451) {
			lightResist = 95000;
			lightResistAbsolute = true;
		} else if (traitsIndex == 452) {
			luck = 100000;
			luckAbsolute = true;
		} else if (traitsIndex == 453) {
			speed = 100000;
			speedAbsolute = true;
		}
	}

	/**
	 * Clamps once, at the end, so a sum can go out of range before it is cut back: luck 90000 plus
	 * 30000 is 120000 and ends at 100000.
	 */
	public final void add (final Stats stats) {
		if (stats.powerAbsolute) {
			power = stats.power;
		} else {
			power += stats.power;
		}
		if (stats.speedAbsolute) {
			speed = stats.speed;
		} else {
			speed += stats.speed;
		}
		if (stats.fireResistAbsolute) {
			fireResist = stats.fireResist;
		} else {
			fireResist += stats.fireResist;
		}
		if (stats.waterResistAbsolute) {
			waterResist = stats.waterResist;
		} else {
			waterResist += stats.waterResist;
		}
		if (stats.earthResistAbsolute) {
			earthResist = stats.earthResist;
		} else {
			earthResist += stats.earthResist;
		}
		if (stats.windResistAbsolute) {
			windResist = stats.windResist;
		} else {
			windResist += stats.windResist;
		}
		if (stats.lightResistAbsolute) {
			lightResist = stats.lightResist;
		} else {
			lightResist += stats.lightResist;
		}
		if (stats.darkResistAbsolute) {
			darkResist = stats.darkResist;
		} else {
			darkResist += stats.darkResist;
		}
		if (stats.luckAbsolute) {
			luck = stats.luck;
		} else {
			luck += stats.luck;
		}
		if (stats.charmAbsolute) {
			charm = stats.charm;
		} else {
			charm += stats.charm;
		}
		if (stats.wisdomAbsolute) {
			wisdom = stats.wisdom;
		} else {
			wisdom += stats.wisdom;
		}
		if (stats.focusAbsolute) {
			focus = stats.focus;
		} else {
			focus += stats.focus;
		}
		if (stats.kindAbsolute) {
			kind = stats.kind;
		} else {
			kind += stats.kind;
		}
		clamp();
	}

	/**
	 * Runs after every change made through this class's methods. A numeric stat can leave
	 * 0..100000 only if a field is assigned directly.
	 */
	private final void clamp () {
		if (power < MIN) {
			power = MIN;
		}
		if (power > MAX) {
			power = MAX;
		}
		if (speed < MIN) {
			speed = MIN;
		}
		if (speed > MAX) {
			speed = MAX;
		}
		if (fireResist < MIN) {
			fireResist = MIN;
		}
		if (fireResist > MAX) {
			fireResist = MAX;
		}
		if (waterResist < MIN) {
			waterResist = MIN;
		}
		if (waterResist > MAX) {
			waterResist = MAX;
		}
		if (earthResist < MIN) {
			earthResist = MIN;
		}
		if (earthResist > MAX) {
			earthResist = MAX;
		}
		if (windResist < MIN) {
			windResist = MIN;
		}
		if (windResist > MAX) {
			windResist = MAX;
		}
		if (lightResist < MIN) {
			lightResist = MIN;
		}
		if (lightResist > MAX) {
			lightResist = MAX;
		}
		if (darkResist < MIN) {
			darkResist = MIN;
		}
		if (darkResist > MAX) {
			darkResist = MAX;
		}
		if (luck < MIN) {
			luck = MIN;
		}
		if (luck > MAX) {
			luck = MAX;
		}
		if (charm < MIN) {
			charm = MIN;
		}
		if (charm > MAX) {
			charm = MAX;
		}
		if (wisdom < MIN) {
			wisdom = MIN;
		}
		if (wisdom > MAX) {
			wisdom = MAX;
		}
		if (focus < MIN) {
			focus = MIN;
		}
		if (focus > MAX) {
			focus = MAX;
		}
		if (kind != 0 && kind != 1 && kind != 2 && kind != 3) {
			kind = 0;
		}
	}

	/**
	 * With absolute set, delta replaces power instead of being added to it. The result is clamped
	 * either way, so setPower(-5, true) leaves 0.
	 */
	public final void setPower(final int delta, final boolean absolute) {
		if (absolute) {
			power = delta;
		} else {
			power += delta;
		}
		clamp();
	}

	/**
	 * Adds delta, then clamps: speed 99000 plus 5000 ends at 100000.
	 */
	public final void addSpeed(final int delta, final boolean absolute) {
		speed += delta;
		clamp();
	}

	public final void addFireResist(final int delta, final boolean absolute) {
		fireResist += delta;
		clamp();
	}

	public final void addWaterResist(final int delta, final boolean absolute) {
		waterResist += delta;
		clamp();
	}

	public final void addEarthResist(final int delta, final boolean absolute) {
		earthResist += delta;
		clamp();
	}

	public final void addWindResist(final int delta, final boolean absolute) {
		windResist += delta;
		clamp();
	}

	public final void addLightResist(final int delta, final boolean absolute) {
		lightResist += delta;
		clamp();
	}

	public final void addDarkResist(final int delta, final boolean absolute) {
		darkResist += delta;
		clamp();
	}

	public final void setWisdom(final int delta, final boolean absolute) {
		if (absolute) {
			wisdom = delta;
		} else {
			wisdom += delta;
		}
		clamp();
	}

	public final void setFocus(final int delta, final boolean absolute) {
		if (absolute) {
			focus = delta;
		} else {
			focus += delta;
		}
		clamp();
	}

	/**
	 * Weights wisdom 80 and focus 20, using integer division. Wisdom 100000 and focus 50000 give
	 * (8,000,000 + 1,000,000) / 100 = 90000.
	 */
	public final int getScore() {
		return (wisdom * 80 + focus * 20) / 100;
	}

	/**
	 * Uses a half-open test: the left and top edges count as inside, the right and bottom edges do
	 * not. With x 10 and width 5, x values 10 to 14 pass and 15 fails.
	 */
	public static boolean isInside(final Vector2i point, final Rect rect) {
		if (point.x >= rect.x && point.x < rect.x + rect.width && point.y >= rect.y && point.y < rect.y + rect.height) {
			return true;
		}
		return false;
	}
}
