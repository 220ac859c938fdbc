// In-game message queue: messages, hints and notices shown one at a time over the world, each dismissed by a key or a tap.
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Dialogs {
    /** Queued texts (WrappedText), the first one is shown. */
    private ObjectList queue = new ObjectList((byte) 3, (byte) 5, 4);
    private Rect frame = new Rect();
    private boolean laidOut;
    /**
     * False for the first update after a text reaches the front. That update only clears input.
     */
    private boolean armed;

    /** A message: a text id, or a text with its icons (a medal). */
    public final void showMessage(int textId) {
        showMessage(new WrappedText(textId));
    }

    public final void showMessage(WrappedText text) {
        queue.add(text);
    }

    /** A hint shown once by its caller. */
    public final void showHint(int textId) {
        showMessage(textId);
    }

    /** A notice of a mini-game or a purchase. */
    public final void showNotice(int textId) {
        showMessage(textId);
    }

    /** A notice started by an event of the dog (bowls, fridge, training). */
    public final void start(int textId) {
        showMessage(textId);
    }

    public final boolean isShowing() {
        return queue.size > 0;
    }

    /** Any key or tap dismisses the shown text; the next one follows. */
    public final void update(long dt) {
        if (queue.size == 0) {
            return;
        }
        // Keys and taps from before the text appeared do not dismiss it.
        if (!armed) {
            armed = true;
            Input.clear();
            return;
        }
        // Input.clear() keeps this press from also reaching the world or dismissing the next text
        // in the same frame.
        if (Input.pointerDown.pressed || Input.anyKeyPressed || Input.keyPressed || Input.fireHeld || Input.selectHeld || Input.softKeyHeld
                || Input.actionHeld || Input.upHeld || Input.downHeld || Input.leftHeld || Input.rightHeld) {
            Input.clear();
            queue.removeAt(0);
            // The next text gets its own layout and its own arming update.
            laidOut = false;
            armed = false;
        }
    }

    public final void paint(Graphics g) {
        if (queue.size == 0) {
            return;
        }
        WrappedText text = (WrappedText) queue.toArray()[0];
        int border = BackgroundPainter.getCornerSize();
        // Laid out once per text. The frame is four fifths of the screen wide and centred, with
        // text drawn two corner sizes in. On a 240-wide screen with border 4: frame 192 wide at x
        // 24, text wrapped to 176.
        if (!laidOut) {
            laidOut = true;
            frame.width = Settings.screenRect.width * 4 / 5;
            text.layout(frame.width - (border << 2));
            frame.height = text.getHeight() + (border << 2);
            frame.x = Settings.screenRect.x + ((Settings.screenRect.width - frame.width) >> 1);
            frame.y = Settings.screenRect.y + ((Settings.screenRect.height - frame.height) >> 1);
        }
        BackgroundPainter.drawFrame(g, frame);
        text.draw(g, frame.x + (border << 1), frame.y + (border << 1), 0);
    }
}
