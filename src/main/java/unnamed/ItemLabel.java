/*
 * A component that shows a WrappedText in a fixed color and takes its size from the text.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemLabel extends Component {

	public WrappedText text = null;

	private int color = 0;

	public ItemLabel(WrappedText text, int color) {
		super(null);
		this.text = text;
		this.color = color;
	}

	public final void setText(String s) {
		text.setText(s);
	}

	/**
	 * Bounds stay stale after setText until layout runs again.
	 */
	public final void layout(int width) {
		text.layout(width);

		bounds.width = text.getWidth();
		bounds.height = text.getHeight();
	}

	public final void paint(Graphics g, int parentX, int parentY) {
		text.draw(g, bounds.x + parentX, bounds.y + parentY, color);
	}
}
