/*
 * Extends a grid position (layer type, cell coordinates and sub-cell fractions) with a mirror flag
 * and an animation index, and carries both extras through copying, text output and stream
 * serialization.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class AnimatedGridPosition extends FixedVector
{
    public boolean mirror;
    public int animIndex;
    
    public final void copyFrom(final AnimatedGridPosition other) {
        super.copyFrom(other);
        this.mirror = other.mirror;
        this.animIndex = other.animIndex;
    }
    
    public final Object copy() {
        return super.copy();
    }
    
    public final String toString() {
        return "[#" + this.type + ", (" + this.x + ", " + this.y + "), <" + this.xFraction + ", " + this.yFraction + ">, mirror = " + this.mirror + ", anim = " + this.animIndex + "]";
    }
    
    /**
     * Compares only the inherited layer, cell and fraction fields, so two places differing just in
     * mirror or animIndex count as the same.
     */
    public final boolean sameAs(final FixedVector other) {
        return this.type == other.type && this.x == other.x && this.y == other.y && this.xFraction == other.xFraction && this.yFraction == other.yFraction;
    }
    
    /**
     * The base fields come first, then mirror and animIndex, matching the order write uses; the
     * two must change together.
     */
    public final void read(final DataInputStream stream, final byte realmType) throws IOException {
        super.read(stream, realmType);
        this.mirror = stream.readBoolean();
        this.animIndex = stream.readInt();
    }
    
    public final void write(final DataOutputStream stream) throws IOException {
        super.write(stream);
        stream.writeBoolean(this.mirror);
        stream.writeInt(this.animIndex);
    }
}
