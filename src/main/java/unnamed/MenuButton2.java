/*
 * A button component that draws a wrapped label inside a bordered box. A pointer tap inside its
 * bounds, or a held select or fire key, marks it pressed and repaints it with an outer frame.
 * handleTick then counts the time that frame is shown and, once more than 150 ms have passed,
 * clears the press and sends actionId to the listener. Because the event is raised from the tick,
 * a press is only reported while ticks keep arriving.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MenuButton2 extends Component {
	public WrappedText label = null;
	private int actionId = 0;
	private boolean pressed = false;
	private long pressMs = 0;

	/**
	 * The caption goes to the superclass and the int parameter is not read. Height is the larger
	 * of the label's first-line height and two corner sizes, e.g. max(12, 2 * 8) = 16. Width stays
	 * 0 until layout is called.
	 */
	public MenuButton2(WrappedText label, int unused, WrappedText caption, int actionId) {
		super(caption);
		this.label = label;
		this.actionId = actionId;
		this.bounds.height = Math.max(label.heightForLines(0, 0), BackgroundPainter.getCornerSize() << 1);
		this.bounds.width = 0;
		this.selected = true;
	}

	public final void layout(int width) {
		this.bounds.width = width;
	}

	public final void handleTick(Listener listener, long deltaMs) {
		if (this.pressed) {
			this.pressMs += deltaMs;

			// The comparison is strictly greater, so with 50 ms ticks the event fires on the
			// fourth tick (200 > 150), not the third (150). The counter is reset so the next press
			// starts from zero.
			if (this.pressMs > 150) {
				this.pressed = false;
				this.pressMs = 0;
				listener.handleEvent(this, this.actionId);
			}
		}
	}

	public final void handlePointer(Listener listener, int offsetX, int offsetY) {
		if (hitTest(Input.pointerDown, offsetX, offsetY)) {
			if (!this.pressed) {
				this.pressed = true;
				this.painted = true;
			}

			// The pointer event is consumed for any hit, even while already pressed, so no
			// component behind this one sees the same tap.
			Input.pointerDown.consume();
		}
	}

	public final void handleAction(Listener listener) {
		if (Input.selectHeld || Input.fireHeld) {
			this.pressed = true;
			this.painted = true;
			// Clearing the key states stops the same held key from pressing the button again on
			// the next call.
			Input.clearKeyStates();
		}
	}

	protected final void paint(Graphics g, int offsetX, int offsetY) {
		int x = this.bounds.x + offsetX;
		int y = this.bounds.y + offsetY;
		// The label is centred vertically. For example, a height of 20 with a 12-pixel line gives
		// (20 - 12) >> 1 = 4.
		int textOffset = (this.bounds.height - this.label.heightForLines(0, 0)) >> 1;

		BackgroundPainter.drawBorder(g, x, y, this.bounds.width, this.bounds.height);
		this.label.drawLines(g, x + BackgroundPainter.getCornerSize(), y + textOffset, 0, 0, 1);

		// The pressed frame is drawn one pixel outside the bounds on every side, so it surrounds
		// the normal border.
		if (this.pressed)
			SliderBorder.drawBorder(g, 0, (this.bounds.x + offsetX) - 1, (this.bounds.y + offsetY) - 1, this.bounds.width + 2, this.bounds.height + 2);
	}

	final void paintOverlay(Graphics g, int offsetX, int offsetY) {
		SliderBorder.drawBorder(g, 0, this.bounds.x + offsetX, this.bounds.y + offsetY, this.bounds.width, this.bounds.height);
	}
}
