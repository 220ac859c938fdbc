// The dog's commands: a row of dog_commands icons, one a training slot; choosing an open one starts the training game.
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Opened through commit(); the Tweener base drives onUpdate and paintContents, and setting
 * finished closes the menu.
 */
public final class MenuScreen extends Tweener implements Listener {
    /** Number of training slots (DogSession.unlockedFlags / medalsEarned). */
    private static final int SLOTS = 6;
    private Rect frame = new Rect();
    /**
     * Bounds of frame 0 of the command sprite; every slot is given its width and height.
     */
    private Rect cell;
    /**
     * Highlighted slot, kept in 0..SLOTS-1 and reset to 0 on each commit.
     */
    private int cursor;
    private SoftKeyBar menu;

    public final void commit() {
        cursor = 0;
        menu = new SoftKeyBar(this);
        // The ids 0 and 1 given to the soft keys are the two events handleEvent tells apart.
        menu.setLeft(WrappedText.fromId(Strings.SELECT), 0);
        menu.setRight(WrappedText.fromId(Strings.CLOSE), 1);
        cell = Game.dogCommandSprite.getFrameBounds(0);
        int border = BackgroundPainter.getCornerSize();
        // Example: a 20-pixel cell and a 4-pixel corner give 6*20 + 8 = 128, centred at x =
        // (240-128)/2 = 56 on a 240-wide screen.
        frame.width = cell.width * SLOTS + (border << 1);
        frame.height = cell.height + (border << 1);
        frame.x = (Settings.screenRect.width - frame.width) >> 1;
        frame.y = (Settings.screenRect.height - frame.height) >> 1;
        jumpTo(0);
    }

    protected final void onUpdate(long dt) {
        if (!Settings.hasPointerInput) {
            if (Input.leftHeld) {
                Input.clearKeyStates();
                // Adding SLOTS-1 rather than subtracting 1 keeps the value non-negative, so 0
                // wraps to 5.
                cursor = (cursor + SLOTS - 1) % SLOTS;
            } else if (Input.rightHeld) {
                Input.clearKeyStates();
                cursor = (cursor + 1) % SLOTS;
            }
            // The soft keys are read only under key control, and the bar is painted only then as
            // well.
            menu.dispatchKey();
        }
        if (Input.pointerDown.pressed) {
            Vector2i point = Input.pointerDown.point;
            Input.pointerDown.consume();
            int border = BackgroundPainter.getCornerSize();
            // Example: a tap 45 pixels into the cell area with 20-pixel cells gives slot 2. A tap
            // a little left of the cells also divides to 0, so the x test on the next line is
            // needed.
            int slot = (point.x - frame.x - border) / cell.width;
            // Past the sixth cell the slot is 6 and fails the test; the y range spans the full
            // frame, borders included.
            if (point.x >= frame.x + border && slot < SLOTS && point.y >= frame.y && point.y < frame.y + frame.height) {
                cursor = slot;
                // A tap both moves the cursor and makes the choice; a locked slot leaves the menu
                // open.
                handleEvent(this, 0);
            } else {
                // Any tap outside the row closes the menu.
                finished = true;
            }
        }
    }

    /** 0: start the training of the chosen slot, when it is open; 1: close. */
    public final void handleEvent(Object source, int id) {
        if (id == 0) {
            // A locked slot does nothing, so the menu stays up.
            if (Game.dogSession.unlockedFlags[cursor]) {
                finished = true;
                Game.trainingGame.jumpTo(cursor);
            }
        } else {
            finished = true;
        }
    }

    protected final void paintContents(Graphics g) {
        BackgroundPainter.drawFrame(g, frame);
        int border = BackgroundPainter.getCornerSize();
        for (int i = 0; i < SLOTS; i++) {
            // The sprite is a shared Game object, so frame, transform and position are all set
            // again before each draw.
            Game.dogCommandSprite.frameIndex = i;
            Game.dogCommandSprite.transform = 0;
            // Subtracting cell.x and cell.y turns the frame's offset from the base point into a
            // position that puts the frame's corner at the cell's corner.
            Game.dogCommandSprite.position.x = frame.x + border + i * cell.width - cell.x;
            Game.dogCommandSprite.position.y = frame.y + border - cell.y;
            Game.dogCommandSprite.draw(g);
            // The highlight is drawn only under key control.
            if (!Settings.hasPointerInput && i == cursor) {
                SliderBorder.drawBorder(g, 0, frame.x + border + i * cell.width, frame.y + border, cell.width, cell.height);
            }
        }
        if (!Settings.hasPointerInput) {
            menu.paint(g);
        }
    }
}
