/*
 * A menu entry drawn as one frame of a shared sprite. A pointer press inside its bounds highlights
 * it. Once the highlight has lasted at least 150 ms of update time it is cleared and the callback
 * receives this item with targetIndex. The bounds start from the sprite frame's bounds and are
 * moved with setPosition.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MenuItem extends Painter {
	private Sprite owner = null;
	private int itemIndex = 0;
	private Listener callback = null;
	private int targetIndex = -1;
	public Rect bounds = null;
	private boolean highlighted = false;
	private long highlightMs = 0;

	public MenuItem(Sprite owner, int itemIndex, Listener callback, int targetIndex) {
		this.owner = owner;
		this.itemIndex = itemIndex;
		this.callback = callback;
		this.targetIndex = targetIndex;

		// The item keeps the rectangle returned for its frame and moves that same object in
		// setPosition.
		this.bounds = owner.getFrameBounds(itemIndex);
	}

	public final void highlight() {
		if (!this.highlighted)
			this.highlighted = true;
	}

	public final void setPosition(int x, int y) {
		this.bounds.x = x;
		this.bounds.y = y;
	}

	public final void update(long deltaMs) {
		if (this.highlighted) {
			this.highlightMs += deltaMs;

			// This check is inclusive, so with 50 ms updates the callback fires on the third
			// update (150 >= 150).
			if (this.highlightMs >= 150) {
				this.highlighted = false;
				this.highlightMs = 0;
				this.callback.handleEvent(this, this.targetIndex);
			}
		} else if (Settings.hasPointerInput && Input.pointerDown.pressed) {
			if (Stats.isInside(Input.pointerDown.point, this.bounds)) {
				highlight();
				Input.pointerDown.consume();
			}
		}
	}

	public final void paintContents(Graphics g) {
		int x = this.bounds.x;
		int y = this.bounds.y;

		// The owner sprite is shared, so its frame, transform and position are overwritten on
		// every paint before drawing.
		this.owner.frameIndex = this.itemIndex;
		this.owner.transform = 0;
		this.owner.position.x = x;
		this.owner.position.y = y;
		this.owner.draw(g);

		if (this.highlighted)
			SliderBorder.drawBorder(g, 1, this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height);
	}
}
