/*
 * Provides a single-row control that steps through a fixed array of options with left and right
 * arrows, optionally showing a label on the left. A key press or a tap only sets movingLeft or
 * movingRight. handleTick then waits for more than 150 ms of hold time, which keeps the pressed
 * arrow frame visible. It then moves the index by one with wrap-around, notifies the handler with
 * callbackId and clears the flag. Each press therefore gives exactly one step, and new input is
 * ignored while a step is pending.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class OptionSelector extends Component {
	/**
	 * Shared by all instances and read from the sprite once, by the first constructor to run.
	 */
	private static int arrowWidth = -1;
	private WrappedText label = null;
	private WrappedText[] options = null;
	private int index = 0;
	private int callbackId = 0;
	private boolean movingLeft = false;
	private boolean movingRight = false;
	/**
	 * Time accumulated since the current arrow press; compared against 150 ms in handleTick.
	 */
	private long holdTimeMs = 0L;
	private int maxOptionWidth = 0;
	public OptionSelector(WrappedText label, WrappedText[] options,
                            WrappedText text, int index, int callbackId) {
		super(text);
		this.label = label;
		this.options = options;
		this.index = index;
		this.callbackId = callbackId;
		if (arrowWidth == -1) {
			arrowWidth = Game.ingameGuiSprite.getFrameBounds(33).width;
		}
		// The height is twice the background corner size, so the border corners meet with no
		// middle section.
		this.bounds.height = (BackgroundPainter.getCornerSize() << 1);
		super.selected = true;
	}
	public final int getIndex() {
		return this.index;
	}
	public final void setIndex(int index) {
		this.index = index;
		super.painted = true;
	}
	public final void layout(int width) {
		this.bounds.width = width;
		// Without a label, options wrap to the full control width. With a label, options are first
		// laid out on the screen width to measure their widest first line, then laid out again to
		// that width, so the value column has a fixed width.
		if (label == null) {
			for (int i = 0; i < options.length; i++) {
				options[i].layout(this.bounds.width);
			}
		} else {
			for (int i = 0; i < options.length; i++) {
				options[i].layout(Settings.screenRect.width);
			}
			this.maxOptionWidth = 0;
			for (int i = 0; i < options.length; i++) {
				if (options[i].getLineWidth(0) > this.maxOptionWidth) {
					this.maxOptionWidth = options[i].getLineWidth(0);
				}
			}
			for (int i = 0; i < options.length; i++) {
				options[i].layout(this.maxOptionWidth);
			}
		}
	}
	public final void handlePointer(Listener handler, int offsetX, int offsetY) {
		// x position dividing the left and right arrow hit areas
		int half;
		// With a label, the split is the centre of the value column. For x 0, width 200, corner 4,
		// arrow width 10 and maxOptionWidth 40, it is 200 − 4 − 15 − 20 = 161.
		if (label == null) {
			half = (this.bounds.x + (this.bounds.width >> 1));
		} else {
			half = ((((this.bounds.x + this.bounds.width) -
                      BackgroundPainter.getCornerSize() - (arrowWidth * 3
                     / 2))) - (this.maxOptionWidth >> 1));
		}
		// Both press and drag are checked, and each consumes its event; while a step is pending,
		// further taps are dropped.
		if (!this.movingLeft && !this.movingRight) {
			if (hitTest(Input.pointerDown, offsetX, offsetY)) {
				if ((Input.pointerDown.point.x - offsetX) < half) {
					this.movingLeft = true;
					this.holdTimeMs = 0L;
					super.painted = true;
				} else {
					this.movingRight = true;
					this.holdTimeMs = 0L;
					super.painted = true;
				}
				Input.pointerDown.consume();
			}
			if (hitTest(Input.pointerDrag, offsetX, offsetY)) {
				if ((Input.pointerDrag.point.x - offsetX) < half) {
					this.movingLeft = true;
					this.holdTimeMs = 0L;
					super.painted = true;
				} else {
					this.movingRight = true;
					this.holdTimeMs = 0L;
					super.painted = true;
				}
				Input.pointerDrag.consume();
			}
		}
	}
	public final void handleAction(Listener handler) {
		if (!this.movingLeft && !this.movingRight) {
			if (Input.rightHeld) {
				this.movingRight = true;
				this.holdTimeMs = 0L;
				Input.clearKeyStates();
			} else if (Input.leftHeld) {
				this.movingLeft = true;
				this.holdTimeMs = 0L;
				Input.clearKeyStates();
			}
		}
	}
	public final void handleTick(Listener handler, long timeStep) {
		if (this.movingLeft || this.movingRight) {
			this.holdTimeMs += timeStep;
			// The step wraps around: with three options, moving left from index 0 gives 2, and
			// moving right from 2 gives 0.
			if (this.holdTimeMs > 150L) {
				if (this.movingLeft) {
					this.movingLeft = false;
					this.index--;
					if (this.index < 0) {
						this.index = options.length - 1;
					}
					handler.handleEvent(this, this.callbackId);
					super.painted = true;
				} else if (this.movingRight) {
					this.movingRight = false;
					this.index++;
					if (this.index >= options.length) {
						this.index = 0;
					}
					handler.handleEvent(this, this.callbackId);
					super.painted = true;
				}
			}
		}
	}
	protected final void paint(Graphics g, int offsetX, int offsetY) {
		int realX = this.bounds.x + offsetX;
		int realY = this.bounds.y + offsetY;
		// Centres the current option's text vertically inside the bounds.
		int yOffset = (((this.bounds.height - options[this.index].
                       heightForLines(0, 0)))) >> 1;
		BackgroundPainter.drawBorder(g, realX, realY, this.bounds.width,
                               this.bounds.height);
		int contentPaddingX = BackgroundPainter.getCornerSize();
		if (label != null) {
			label.drawLines(g, realX + contentPaddingX, realY + yOffset, 0,
                      0, 1);
		}
		// Frame 34 is used while that arrow's step is pending, and frame 33 otherwise.
		Game.ingameGuiSprite.frameIndex = (movingLeft ? 34 : 33);
		Game.ingameGuiSprite.transform = 0;
		if (label == null) {
			Game.ingameGuiSprite.position.x = ((realX + (this.bounds.width >>
                                             4)));
		} else {
			// With a label, the left arrow sits three arrow widths plus the value column width in
			// from the right padding. The text starts one and a half arrow widths in, between the
			// two arrows.
			Game.ingameGuiSprite.position.x = (((realX + this.bounds.width) -
                                          contentPaddingX - (arrowWidth * 3) -
                                          this.maxOptionWidth));
		}
		Game.ingameGuiSprite.position.y = (realY + (this.bounds.height >> 1))
			;
		Game.ingameGuiSprite.draw(g);
		Game.ingameGuiSprite.frameIndex = (movingRight ? 34 : 33);
		Game.ingameGuiSprite.transform = 2;
		Game.ingameGuiSprite.position.x = ((realX + this.bounds.width -
                                      contentPaddingX));
		Game.ingameGuiSprite.draw(g);
		if (label == null) {
			options[this.index].drawLines(g, realX, realY + yOffset, 0, 0,
                                0);
		} else {
			options[this.index].drawLines(g,
                                ((realX + this.bounds.width - contentPaddingX - (
                                  arrowWidth * 3 / 2) -
                                this.maxOptionWidth)),
                                realY + yOffset, 0, 0, 0);
		}
	}
	/**
	 * Draws a border around the whole control.
	 */
	final void paintOverlay(Graphics g, int offsetX, int offsetY) {
		int realX = this.bounds.x + offsetX;
		int realY = this.bounds.y + offsetY;
		SliderBorder.drawBorder(g, 0, realX, realY, this.bounds.width,
                          this.bounds.height);
	}
}
