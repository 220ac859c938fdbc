/*
 * Base type for UI elements that are sized by layout and drawn by paint at a caller-given offset,
 * and that may react to action, tick and pointer input. render calls paint and then clears
 * painted.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Component
{
	public int layoutFlags = 4;
	boolean painted = false;
	public Rect bounds = new Rect();
	public boolean selected = false;
	public boolean enabled = false;
	public boolean onScreen = false;
	public WrappedText softKeyLabel = null;
	
	public Component(WrappedText softKeyLabel) {
		this.softKeyLabel = softKeyLabel;
	}

	public void onEnter() {
		
	}

	public void onExit() {
		
	}

	public int getY() {
		return this.bounds.y;
	}
	
	public int getBottom() {
		return this.bounds.y + this.bounds.height;
	}

	/**
	 * Subclasses override these two, since the base answers false for both.
	 */
	public boolean isActive() {
		return false;
	}

	public boolean isSelectable() {
		return false;
	}
	public abstract void layout(int maxWidth);

	protected abstract void paint(Graphics g, int left, int top);

	public void handleAction(Listener listener) {
	}

	public void handleTick(Listener listener, long time) {
	}

	public void handlePointer(Listener listener, int x, int y) {
	}
	
	/**
	 * True only for a pressed pointer whose point, less the x and y offset, lies within bounds;
	 * the edges count, so a width of 10 matches 11 columns.
	 */
	protected final boolean hitTest(PointerEvent p, int x, int y) {
		if (p.pressed && p.point.x - x >= this.bounds.x 
				&& p.point.x - x <= this.bounds.x + this.bounds.width
				&& p.point.y - y >= this.bounds.y 
				&& p.point.y - y <= this.bounds.y + this.bounds.height) {
			return true;
		}
		return false;
	}

	final void render(Graphics g, int scrollX, int scrollY) {
		this.paint(g, scrollX, scrollY);
		this.painted = false;
	}

	void paintOverlay(Graphics g, int x, int y) {
		
	}
}
