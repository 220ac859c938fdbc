/*
 * Holds a changed flag and current and previous integer vectors; reset zeroes them in place and
 * keeps the same vector objects.
 */
package unnamed;

public final class Vitals
{
    public boolean changed = false;
    public Vector2i current = new Vector2i();
    public Vector2i previous = new Vector2i();

    public final void reset()
    {
        changed = false;
        current.x = 0;
        current.y = 0;
        previous.x = 0;
        previous.y = 0;
    }
}
