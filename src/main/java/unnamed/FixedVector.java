package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A 16.16-style position. The fraction fields hold units of 1/65536, and after add or normalize
 * they lie in 0..65535.
 */
public class FixedVector {
	/**
	 * Identifier carried along with the position; not changed by {@link #add(FixedVector)}.
	 */
	public int type = 0;

	/**
	 * Absolute position, as an integer, in the x-axis.
	 */
	public int x = 0;

	/**
	 * Absolute position, as an integer, in the y-axis.
	 */
	public int y = 0;

	/**
	 * Fractional offset from the absolute position in the x-axis.
	 */
	public int xFraction = 0;

	/**
	 * Fractional offset from the absolute position in the y-axis.
	 */
	public int yFraction = 0;

	/**
	 * Creates a new FixedVector with unspecified fields initialized to 0.
	 */
	public FixedVector() {
	}

	/**
	 * Creates a new FixedVector with specified type, unspecified position, and unspecified offset fields initialized to 0.
	 */
	public FixedVector(int type) {
		this.type = type;
		this.x = 0;
		this.y = 0;
		this.xFraction = 0;
		this.yFraction = 0;
	}

	/**
	 * Creates a new FixedVector with specified type and position, and unspecified offset field initialized to 0.
	 */
	public FixedVector(int type, int x, int y) {
		this.type = type;
		this.x = x;
		this.y = y;
		this.xFraction = 0;
		this.yFraction = 0;
	}

	/**
	 * Creates a new FixedVector with all fields specified.
	 */
	public FixedVector(int type, int x, int y, int xFraction, int yFraction) {
		this.type = type;
		this.x = x;
		this.y = y;
		this.xFraction = xFraction;
		this.yFraction = yFraction;
	}

	/**
	 * Copies all fields from another {@code FixedVector} into this instance.
	 */
	public final void copyFrom(FixedVector source) {
		this.type = source.type;
		this.x = source.x;
		this.y = source.y;
		this.xFraction = source.xFraction;
		this.yFraction = source.yFraction;
	}

	/**
	 * Adds another {@code FixedVector} to this one, carrying fractional overflow into the
	 * integer component and normalizing negative fractional parts.
	 */
	public final void add(FixedVector delta) {
		this.x += delta.x;
		this.y += delta.y;
		this.xFraction += delta.xFraction;
		this.yFraction += delta.yFraction;

		// Negative fractions borrow from the integer part first. For example, x=2 with fraction
		// -1000 becomes x=1 with fraction 64536.
		while (this.xFraction < 0) {
			this.xFraction += 65536;
			this.x--;
		}

		while (this.yFraction < 0) {
			this.yFraction += 65536;
			this.y--;
		}

		// Overflow carries into the integer part. For example, fraction 70000 becomes 4464 with x
		// increased by 1.
		while (this.xFraction >= 65536) {
			this.xFraction -= 65536;
			this.x++;
		}

		while (this.yFraction >= 65536) {
			this.yFraction -= 65536;
			this.y++;
		}
	}

	/**
	 * Computes the Manhattan distance between this vector and the other, using only absolute
	 * position components.
	 */
	public final int manhattanDistance(FixedVector other) {
		// Fractions are ignored, so points inside the same whole cell are at distance 0.
		return Math.abs(this.x - other.x) + Math.abs(this.y - other.y);
	}

	/**
	 * Normalizes fractional overflow of this vector by adjusting the integer components.
	 */
	public final void normalize() {
		while (this.xFraction < 0) {
			this.xFraction += 65536;
			this.x--;
		}

		while (this.yFraction < 0) {
			this.yFraction += 65536;
			this.y--;
		}

		while (this.xFraction >= 65536) {
			this.xFraction -= 65536;
			this.x++;
		}

		while (this.yFraction >= 65536) {
			this.yFraction -= 65536;
			this.y++;
		}
	}

	/**
	 * Creates a new {@code FixedVector} with the same field values as this instance.
	 */
	public Object copy() {
		FixedVector duplicate = new FixedVector();
		duplicate.type = this.type;
		duplicate.x = this.x;
		duplicate.y = this.y;
		duplicate.xFraction = this.xFraction;
		duplicate.yFraction = this.yFraction;
		return duplicate;
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();

		buffer.append("[#")
				.append(this.type)
				.append(", (")
				.append(this.x)
				.append(", ")
				.append(this.y)
				.append("), <")
				.append(this.xFraction)
				.append(", ")
				.append(this.yFraction)
				.append(">]");

		return buffer.toString();
	}

	/**
	 * The version byte is ignored. The field order must match write().
	 */
	public void read(DataInputStream in, byte version) throws IOException {
		this.type = in.readInt();
		this.x = in.readInt();
		this.y = in.readInt();
		this.xFraction = in.readInt();
		this.yFraction = in.readInt();
	}

	public void write(DataOutputStream out) throws IOException {
		out.writeInt(this.type);
		out.writeInt(this.x);
		out.writeInt(this.y);
		out.writeInt(this.xFraction);
		out.writeInt(this.yFraction);
	}
}
