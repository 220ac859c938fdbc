/*
 * A fixed-size button drawn as frame 44 of the in-game GUI sprite. When tapped, or activated with
 * select or fire, it flashes a border and reports event 6 to its listener once handleTick has let
 * the flash run.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FlashButton extends Component {

	/**
	 * Shared by all instances and looked up only on the first construction.
	 */
	private static Rect frameBounds = null;

	private int eventId = 0;
	private boolean flashing = false;
	private long flashElapsed = 0L;

	public FlashButton(WrappedText caption, int imageType) {
		super(caption);

		eventId = 6;

		if (frameBounds == null) {
			frameBounds = Game.ingameGuiSprite.getFrameBounds(44);
		}

		bounds.height = frameBounds.height;
		bounds.width = frameBounds.width;
		selected = true;
	}

	public final void layout(int parentWidth) {
	}

	// the press is reported once the flash has run for 150 ms
	public final void handleTick(Listener listener, long deltaTime) {
		if (flashing) {
			flashElapsed += deltaTime;

			// The comparison is strict, so with 50 ms ticks the event fires on the fourth tick, at
			// 200 ms.
			if (flashElapsed > 150L) {
				flashing = false;
				// eventId is always 6, set in the constructor.
				listener.handleEvent(this, eventId);
			}
		}
	}

	public final void handlePointer(Listener listener, int parentX, int parentY) {
		if (hitTest(Input.pointerDown, parentX, parentY)) {
			// A tap during a flash does not restart its timer, but the pointer event is consumed
			// either way.
			if (!flashing) {
				flashing = true;
				flashElapsed = 0L;

				painted = true;
			}
			Input.pointerDown.consume();
		}
	}

	public final void handleAction(Listener listener) {
		if (Input.selectHeld || Input.fireHeld) {
			flashing = true;
			flashElapsed = 0L;

			painted = true;
			// Clearing the keys stops a held key from restarting the flash on the next call.
			Input.clearKeyStates();
		}
	}

	protected final void paint(Graphics g, int parentX, int parentY) {
		Sprite sprite;

		int absX = bounds.x + parentX;
		int absY = bounds.y + parentY;

		(sprite = Game.ingameGuiSprite).frameIndex = 44;
		sprite.transform = 0;
		sprite.position.x = absX;
		sprite.position.y = absY;

		sprite.draw(g);

		if (flashing) {
			SliderBorder.drawBorder(g, 1, bounds.x + parentX, bounds.y
					+ parentY, bounds.width, bounds.height);
		}
	}

	final void paintOverlay(Graphics g, int parentX, int parentY) {
		SliderBorder.drawBorder(g, 0, bounds.x + parentX, bounds.y + parentY,
				bounds.width, bounds.height);
	}
}
