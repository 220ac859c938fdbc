/*
 * A checkbox row for a menu: a bordered box with its label on the left and a tick frame drawn on
 * the right. Pointer hits and select or fire keys toggle checked and report eventId to the given
 * Listener. Every change, including setChecked, sets painted.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CheckItem extends Component
{
	private WrappedText label;
	public boolean checked;
	private int eventId;

	public CheckItem(final WrappedText label, final boolean checked, final WrappedText wrappedText, final int eventId) {
		super(wrappedText);
		this.label = null;
		this.checked = false;
		this.eventId = -1;
		this.label = label;
		this.checked = checked;
		this.eventId = eventId;
		// Height is two corner sizes, enough for the border drawn in paint.
		this.bounds.height = BackgroundPainter.getCornerSize() << 1;
		super.selected = true;
	}

	public final void setChecked(final boolean checked) {
		this.checked = checked;
		super.painted = true;
	}

	public final void layout(final int width) {
		this.bounds.width = width;
	}

	public final void handlePointer(final Listener listener, final int n, final int n2) {
		if (this.hitTest(Input.pointerDown, n, n2)) {
			this.checked = !this.checked;
			listener.handleEvent(this, this.eventId);
			super.painted = true;
			// Consuming the pointer event keeps other components from handling the same tap.
			Input.pointerDown.consume();
		}
	}

	public final void handleAction(final Listener listener) {
		if (Input.selectHeld || Input.fireHeld) {
			this.checked = !this.checked;
			listener.handleEvent(this, this.eventId);
			super.painted = true;
			// Key states are cleared after the toggle; without it selectHeld or fireHeld could
			// still be set on the next call and toggle again.
			Input.clearKeyStates();
		}
	}

	protected final void paint(final Graphics graphics, final int n, final int n2) {
		final int x = this.bounds.x + n;
		final int y = this.bounds.y + n2;
		BackgroundPainter.drawBorder(graphics, x, y, this.bounds.width, this.bounds.height);
		// The label is centred vertically: a height of 16 and a label of 10 give an offset of (16
		// - 10) >> 1 = 3.
		this.label.drawLines(graphics, x + BackgroundPainter.getCornerSize(), y + (this.bounds.height - this.label.heightForLines(0, 0) >> 1), 0, 0, 1);
		Game.ingameGuiSprite.transform = 0;
		if (this.checked) {
			// Frame 41 is the ticked box and frame 40 the empty one, drawn by the shared
			// ingameGuiSprite.
			Game.ingameGuiSprite.frameIndex = 41;
		}
		else {
			Game.ingameGuiSprite.frameIndex = 40;
		}
		Game.ingameGuiSprite.position.x = x + this.bounds.width - (BackgroundPainter.getCornerSize() << 1);
		Game.ingameGuiSprite.position.y = y + (this.bounds.height >> 1);
		Game.ingameGuiSprite.draw(graphics);
	}

	final void paintOverlay(final Graphics graphics, final int n, final int n2) {
		SliderBorder.drawBorder(graphics, 0, this.bounds.x + n, this.bounds.y + n2, this.bounds.width, this.bounds.height);
	}
}
