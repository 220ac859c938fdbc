package unnamed;

import javax.microedition.lcdui.Graphics;

// A wrapped text box kept at least a given number of lines high, so the rows below it stay put
// when the text changes (item descriptions, the error report).
public final class Gauge extends Component {
    private WrappedText label = null;
    private int minLines = 1;
    private int align = 1;

    /**
     * The align code is that of WrappedText.draw: 0 centre, 1 left, 2 right.
     */
    public Gauge(WrappedText label, int minLines, int align) {
        super(null);
        this.label = label;
        this.minLines = minLines;
        this.align = align;
    }

    /**
     * Replaces the text; once laid out, the box is laid out again at its width.
     */
    public final void setLabel(WrappedText label) {
        this.label = label;
        // A width of 0 means the box was never laid out; the first layout call sets the width.
        if (this.bounds.width > 0)
            layout(this.bounds.width);
    }

    public final void layout(int width) {
        this.bounds.width = width;
        this.label.layout(width);
        // The box is never shorter than minLines lines, so a one-line text still reserves the room
        // of minLines and the rows below do not move.
        this.bounds.height = Math.max(this.label.getHeight(), this.label.heightForLines(0, this.minLines - 1));
    }

    protected final void paint(Graphics g, int left, int top) {
        this.label.draw(g, this.bounds.x + left, this.bounds.y + top, this.align);
    }
}
