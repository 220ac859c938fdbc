/*
 * Measures and draws one row holding two texts. layout gives both texts the full row width and
 * uses the taller one as the row height. paint draws both texts from the row's corner, shifted by
 * the caller's offset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// A one-row caption/value pair: the caption on the left, the value right-aligned.
public final class SliderLabels extends Component {
    private WrappedText caption = null;
    private WrappedText value = null;

    public SliderLabels(WrappedText caption, WrappedText value) {
        super(null);
        this.caption = caption;
        this.value = value;
    }

    public final void layout(int width) {
        this.bounds.width = width;
        this.caption.layout(width);
        this.value.layout(width);
        // Both texts share one line, so the height is the larger of the two, not their sum:
        // heights 12 and 16 give a row of 16.
        this.bounds.height = Math.max(this.caption.getHeight(), this.value.getHeight());
    }

    protected final void paint(Graphics g, int left, int top) {
        this.caption.draw(g, this.bounds.x + left, this.bounds.y + top, 1);
        this.value.draw(g, this.bounds.x + left, this.bounds.y + top, 2);
    }
}
