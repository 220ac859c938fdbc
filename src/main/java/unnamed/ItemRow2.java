/*
 * List row showing a name label, then an item frame from itemStyle placed after the name's first
 * line, and a value label beside that frame. Under the frame runs a row of highlightStyle marker
 * frames, one per set bit in the low 8 flag bits, and an icon label follows. itemStyle and
 * highlightStyle are static and must be set before the first row is built. Each paint moves and
 * re-frames these shared sprites.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemRow2 extends Component
{
    /**
     * Frame 0 bounds of highlightStyle, read once by the first constructor and then used for every
     * row's height and marker spacing.
     */
    private static Rect     sharedSlot;
    public static Sprite   highlightStyle;
    public static Sprite   itemStyle;
    private Rect            itemFrame;
    private int                index;
    private int                flags;
    private WrappedText nameLabel;
    private WrappedText valueLabel;
    private WrappedText  iconLabel;

    static
    {
        ItemRow2.sharedSlot = null;
        ItemRow2.highlightStyle = null;
        ItemRow2.itemStyle = null;
    }

    public ItemRow2( final WrappedText name, final WrappedText value, final int itemIndex, final int itemFlags, final WrappedText icon )
    {
        super( null );
        itemFrame = null;
        nameLabel = null;
        valueLabel = null;
        iconLabel = null;
        index = itemIndex;
        flags = itemFlags;
        nameLabel = name;
        valueLabel = value;
        iconLabel = icon;
        itemFrame = ItemRow2.itemStyle.getFrameBounds( itemIndex );
        if ( ItemRow2.sharedSlot == null )
            ItemRow2.sharedSlot = ItemRow2.highlightStyle.getFrameBounds( 0 );
        // Height is the item frame, a 2-pixel gap and one marker row: a 20-pixel frame with
        // 10-pixel markers gives 32.
        bounds.height = itemFrame.height + 2 + ItemRow2.sharedSlot.height;
        selected = true;
    }

    public final void layout( final int width )
    {
        bounds.width = width;
        nameLabel.layout( width );
        valueLabel.layout( width );
        iconLabel.layout( width );
    }

    public final void paint( final Graphics graphics, final int offsetX, final int offsetY )
    {
        final int left = bounds.x + offsetX;
        final int top = bounds.y + offsetY;
        final int slotWidth = itemFrame.width;
        final int slotHeight = itemFrame.height;
        // Centres vertically; subtraction binds before the shift, so a 32-pixel row and a 12-pixel
        // label give 10.
        nameLabel.draw( graphics, left, top + ( bounds.height - nameLabel.getHeight() >> 1 ), 1 );
        ItemRow2.itemStyle.frameIndex = index;
        ItemRow2.itemStyle.position.x = left + nameLabel.getLineWidth( 0 );
        ItemRow2.itemStyle.position.y = top;
        ItemRow2.itemStyle.draw( graphics );
        valueLabel.draw( graphics, ItemRow2.itemStyle.position.x + slotWidth + 2, top, 1 );
        ItemRow2.highlightStyle.position.y = top + slotHeight + 2;
        ItemRow2.highlightStyle.position.x = ItemRow2.itemStyle.position.x;
        // One marker per set bit of the flags
        for ( int n = 0; n < 8; ++n )
        {
            // Markers pack left to right with no gap for clear bits: flags 5 draws frames 0 and 2
            // side by side.
            if ( ( 1 & flags >> n ) == 0x1 )
            {
                ItemRow2.highlightStyle.frameIndex = n;
                ItemRow2.highlightStyle.draw( graphics );
                ItemRow2.highlightStyle.position.x += ItemRow2.sharedSlot.width + 2;
            }
        }
        iconLabel.draw( graphics, left, top + ( bounds.height - iconLabel.getHeight() >> 1 ), 2 );
    }

    final void paintOverlay( final Graphics graphics, final int offsetX, final int offsetY )
    {
        // The border sits one pixel outside the row on every side.
        SliderBorder.drawBorder( graphics, 0, bounds.x + offsetX - 1, bounds.y + offsetY - 1, bounds.width + 2, bounds.height + 2 );
    }
}
