/*
 * Mutable integer 2D vector: set, add and reset change it in place, lengthSquared returns a long,
 * toString gives a form like "(3, -4)", and read and write store it as two ints.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Vector2i {
   public int x = 0;
   public int y = 0;

   static {
      new Vector2i(0, 0);
   }

   public Vector2i() {
   }

   public Vector2i(int x, int y) {
      this.x = x;
      this.y = y;
   }

   public final void set(Vector2i other) {
      this.x = other.x;
      this.y = other.y;
   }

   /**
    * Changes this vector in place; other is left unchanged.
    */
   public final void add(Vector2i other) {
      this.x += other.x;
      this.y += other.y;
   }

   /**
    * The sum is computed in long, so components above about 46340 (whose squares pass
    * Integer.MAX_VALUE) do not overflow it.
    */
   public final long lengthSquared() {
      int dx = this.x;
      int dy = this.y;
      return (long)dx * dx + (long)dy * dy;
   }

   public final void reset() {
      this.x = 0;
      this.y = 0;
   }

   public final String toString() {
      StringBuffer buffer = new StringBuffer();
      buffer.append("(");
      buffer.append(this.x);
      buffer.append(", ");
      buffer.append(this.y);
      buffer.append(")");
      return buffer.toString();
   }

   /**
    * Reads x then y as big-endian ints, the same order write uses. If fewer than eight bytes
    * remain it throws EOFException, and x may already have changed.
    */
   public final void read(DataInputStream stream) throws IOException {
      this.x = stream.readInt();
      this.y = stream.readInt();
   }

   public final void write(DataOutputStream stream) throws IOException {
      stream.writeInt(this.x);
      stream.writeInt(this.y);
   }
}
