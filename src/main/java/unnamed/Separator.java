/*
 * A horizontal rule two pixels high with no caption. layout sets its width, and paint draws it as
 * two stacked lines in one colour.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Separator extends Component {
	public Separator() {
		super(null);
		this.bounds.height = 2;
	}

	public final void layout(int width) {
		this.bounds.width = width;
	}

	protected final void paint(Graphics g, int offsetX, int offsetY) {
		g.setColor(0x7799aa);
		// The two lines at y and y + 1 fill the two-pixel height. Each spans from x to x + width.
		g.drawLine(this.bounds.x + offsetX, this.bounds.y + offsetY, (this.bounds.x + offsetX) + this.bounds.width, this.bounds.y + offsetY);
		g.drawLine(this.bounds.x + offsetX, (this.bounds.y + offsetY) + 1, (this.bounds.x + offsetX) + this.bounds.width, (this.bounds.y + offsetY) + 1);
	}
}
