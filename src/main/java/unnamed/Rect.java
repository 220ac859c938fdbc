/*
 * Holds four public int fields and writes them as four ints, or 16 bytes. readFrom reads them back
 * in the same order, so a Rect written and then read comes out equal.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// A mutable int rectangle; painters and hit tests read its fields directly.
public final class Rect {
    public int x;
    public int y;
    public int width;
    public int height;

    public Rect() {
    }

    /**
     * Copies the values, so later changes to the other Rect do not show here.
     */
    public Rect(Rect other) {
        this(other.x, other.y, other.width, other.height);
    }

    public Rect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * The field order must stay the same as in writeTo.
     */
    public final void readFrom(DataInputStream in) throws IOException {
        this.x = in.readInt();
        this.y = in.readInt();
        this.width = in.readInt();
        this.height = in.readInt();
    }

    public final void writeTo(DataOutputStream out) throws IOException {
        out.writeInt(this.x);
        out.writeInt(this.y);
        out.writeInt(this.width);
        out.writeInt(this.height);
    }
}
