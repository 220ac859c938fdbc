/*
 * Tables indexed by a style number in SliderBorder: top and bottom corner frames and edge colour.
 */
package unnamed;

public final class SliderFrameIds
{
    public static final int[] frameIdsStart;
    public static final int[] frameIdsEnd;
    public static final int[] frameColors;
    
    static {
        frameIdsStart = new int[] { 10, 12 };
        frameIdsEnd = new int[] { 11, 13 };
        frameColors = new int[] { 16777215, 16777215 };
    }
}
