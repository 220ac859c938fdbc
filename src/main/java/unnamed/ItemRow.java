/*
 * Lays out and draws one row: a sprite title at the left, centred vertically, with two wrapped
 * texts stacked in the space to its right, 5 pixels past the title.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemRow extends Component
{
	private Sprite title = null;
	private Rect titleBounds = null;
	private WrappedText leftItem = null;
	private WrappedText rightItem = null;
	private int align = 0;
	
	public ItemRow(String text, int width, WrappedText leftItem,
					WrappedText rightItem, int align) {
		super(null);
		this.title = new Sprite(text, (String)Strings.spriteImages.get(text));
		// The frame is set before titleBounds is read, because layout and paint size everything
		// from that frame's bounds.
		this.title.frameIndex = 2;
		this.titleBounds = this.title.getFrameBounds(this.title.frameIndex);
		this.leftItem = leftItem;
		this.rightItem = rightItem;
		this.align = 1;
	}

	public final void layout(int maxWidth) {
		this.bounds.width = maxWidth;
		// Both texts wrap to the width left after the title and the 5-pixel gap, e.g. 176 - 40 - 5
		// = 131.
		this.leftItem.layout(maxWidth - this.titleBounds.width - 5);
		this.rightItem.layout(maxWidth - this.titleBounds.width - 5);
		// The row is as tall as the two texts together or the title, whichever is larger.
		this.bounds.height = Math.max(this.leftItem.getHeight()
								+ this.rightItem.getHeight(), this.titleBounds.height);
	}

	public final void paint(Graphics g, int left, int top) {
		// With a row of 40 and a title of 20, (40 - 20) >> 1 gives 10.
		int topOffset = this.bounds.height - this.titleBounds.height >> 1;
		int leftOffset = this.bounds.height >> 1;
		this.title.position.x = this.bounds.x + left;
		this.title.position.y = this.bounds.y + topOffset + top;
		this.title.draw(g);
		// The first text ends at the vertical middle, the second starts there
		this.leftItem.draw(g, left + this.bounds.x + this.titleBounds.width + 5, 
										top + this.bounds.y + leftOffset - this.leftItem.getHeight(), this.align);
		this.rightItem.draw(g, left + this.bounds.x + this.titleBounds.width + 5, 
									 top + this.bounds.y + leftOffset, this.align);
	}
}
