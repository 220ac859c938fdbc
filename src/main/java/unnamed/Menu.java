package unnamed;

import javax.microedition.lcdui.Graphics;

// Full-screen list menu: a centred column of text buttons built from string ids, with the
// MenuPanel-style back/exit button (soft key or sprite button) and a yes/no popup.
public final class Menu extends Painter {
    private Listener listener = null;
    /**
     * Starts empty and grows by one for each addItem.
     */
    private MenuButton2[] items = new MenuButton2[0];
    private int selectedIndex = 0;
    private long elapsed = 0;
    private ActionPanel popup = null;
    private SoftKeyBar softKeys = null;
    private MenuItem overlay = null;

    public Menu(Listener listener) {
        this.listener = listener;
        if (!Settings.hasPointerInput)
            this.softKeys = new SoftKeyBar(listener);
    }

    /**
     * Adds a button that reports actionId to the listener when chosen.
     */
    public final void addItem(int textId, int actionId) {
        MenuButton2[] grown = new MenuButton2[this.items.length + 1];
        System.arraycopy(this.items, 0, grown, 0, this.items.length);
        grown[this.items.length] = new MenuButton2(new WrappedText(textId), 0, null, actionId);
        this.items = grown;
        // The whole column is laid out again, so every button gets the width of the new widest
        // label.
        layoutItems();
    }

    /**
     * All buttons are as wide as the widest label plus two corners on each side, and the column is
     * centred on the screen with 5 pixels between buttons.
     */
    private void layoutItems() {
        int corner = BackgroundPainter.getCornerSize();
        int width = 0;
        int height = 0;
        for (int i = 0; i < this.items.length; ++i) {
            // The widest first line plus two corners on each side: a label of 80 pixels with a
            // corner of 6 gives 104.
            width = Math.max(width, this.items[i].label.getLineWidth(0) + (corner << 2));
            height += this.items[i].bounds.height + (i > 0 ? 5 : 0);
        }
        // The width never exceeds the screen less one corner on each side.
        width = Math.min(width, Settings.screenRect.width - (corner << 1));
        // The minus binds before the shift: a screen 320 high and a column 200 high give y 60.
        int y = Settings.screenRect.height - height >> 1;
        for (int i = 0; i < this.items.length; ++i) {
            this.items[i].layout(width);
            this.items[i].bounds.x = Settings.screenRect.width - width >> 1;
            this.items[i].bounds.y = y;
            y += this.items[i].bounds.height + 5;
        }
    }

    /**
     * The back (frame 42) or exit (frame 43) command: a sprite button in the bottom-left corner on
     * pointer devices, the right soft key otherwise.
     */
    public final void showOverlay(int textId, int frameIndex, int actionId) {
        if (Settings.hasPointerInput) {
            this.overlay = new MenuItem(Game.ingameGuiSprite, frameIndex, this.listener, actionId);
            // The button sits 3 pixels in from the left and bottom edges.
            this.overlay.setPosition(3, Settings.screenRect.height - this.overlay.bounds.height - 3);
        } else {
            // softKeys exists only on devices without pointer input, as set up in the constructor.
            this.softKeys.setRight(new WrappedText(textId), actionId);
        }
    }

    /**
     * Any existing popup is replaced; a button whose action is -1 is left out.
     */
    public final void showPopup(int messageId, int leftTextId, int leftAction, int rightTextId, int rightAction) {
        this.popup = new ActionPanel(this.listener, 0);
        if (leftAction != -1)
            this.popup.attachLeft(new WrappedText(leftTextId), leftAction);
        if (rightAction != -1)
            this.popup.attachRight(new WrappedText(rightTextId), rightAction);
        this.popup.setHeader(new WrappedText(messageId));
    }

    public final void hidePopup() {
        this.popup = null;
    }

    public final boolean isPopupHidden() {
        return this.popup == null;
    }

    /**
     * Closes any popup and selects the first button again.
     */
    public final void reset() {
        this.popup = null;
        this.selectedIndex = 0;
        this.elapsed = 0;
    }

    /**
     * An open popup takes all updates. Otherwise up/down move the selection (held keys repeat at
     * most every 250 ms) and the selected button reacts to select/fire; on pointer devices every
     * button reacts to taps.
     */
    public final void tick(long delta) {
        // While a popup is open the menu's buttons get no updates, not even handleTick.
        if (this.popup != null) {
            this.popup.update(delta);
            return;
        }
        if (Settings.hasPointerInput) {
            if (this.overlay != null)
                this.overlay.update(delta);
            for (int i = 0; i < this.items.length; ++i)
                this.items[i].handlePointer(this.listener, 0, 0);
            // Pointer state is cleared each tick so one gesture is not applied twice.
            Input.resetPointers();
        } else {
            this.elapsed += delta;
            // elapsed keeps growing while no key is held, so the first press after a pause moves
            // at once; a held key then repeats after more than 250 ms.
            if (Input.upHeld && this.elapsed > 250L) {
                if (this.selectedIndex > 0)
                    --this.selectedIndex;
                this.elapsed = 0;
            } else if (Input.downHeld && this.elapsed > 250L) {
                if (this.selectedIndex < this.items.length - 1)
                    ++this.selectedIndex;
                this.elapsed = 0;
            }
            // Guards an empty menu, where selectedIndex 0 has no button.
            if (this.selectedIndex < this.items.length)
                this.items[this.selectedIndex].handleAction(this.listener);
            this.softKeys.dispatchKey();
        }
        for (int i = 0; i < this.items.length; ++i)
            this.items[i].handleTick(this.listener, delta);
    }

    protected final void paintContents(Graphics g) {
        for (int i = 0; i < this.items.length; ++i) {
            this.items[i].render(g, 0, 0);
            // The selection highlight is drawn only for key devices, where a selection exists.
            if (i == this.selectedIndex && !Settings.hasPointerInput)
                this.items[i].paintOverlay(g, 0, 0);
        }
        if (Settings.hasPointerInput) {
            if (this.overlay != null)
                this.overlay.paint(g);
        } else {
            this.softKeys.paint(g);
        }
        if (this.popup != null) {
            // The popup is painted last, over a pattern that covers the menu.
            BackgroundPainter.fillPattern(g);
            this.popup.paint(g);
        }
    }
}
