package unnamed;

import javax.microedition.lcdui.Graphics;

/** Menu button drawn from sprite frames. */
public final class MenuButton extends Component {
    /** Cached button sprite bounds (frame 30). */
    private static Rect buttonSprite = null;
    /** Button label text. */
    private WrappedText label = null;
    /** Action ID sent to listener when pressed. */
    private int actionId = 0;
    /** Whether the button is currently in pressed state. */
    private boolean pressed = false;
    /** Time elapsed since the press, used for auto-release. */
    private long pressTime = 0L;

    public MenuButton(WrappedText label, WrappedText caption, int actionId) {
        super(caption);
        this.label = label;
        this.actionId = actionId;
        if (buttonSprite == null)
            buttonSprite = Game.ingameGuiSprite.getFrameBounds(30);
        // Height comes from the center frame; width is set by layout() from the label.
        bounds.height = buttonSprite.height;
        layout(bounds.width);
        // A new button starts selected.
        selected = true;
    }

    /** Sets the button label and updates layout. */
    public final void setLabel(WrappedText label) {
        this.label = label;
        layout(bounds.width);
    }

    /** Sets the caption text and updates layout. */
    public final void setCaption(WrappedText caption) {
        super.softKeyLabel = caption;
        layout(bounds.width);
    }

    @Override
    public final void layout(int maxWidth) {
        // maxWidth is ignored; width is the first label line plus one end cap on each side.
        bounds.width = label.getLineWidth(0) + (buttonSprite.width << 1);
    }

    @Override
    public final void handleTick(Listener listener, long elapsed) {
        // The press is shown for more than 150 ms of ticks before the action fires, so the pressed
        // frames get painted first.
        if (pressed) {
            pressTime += elapsed;
            if (pressTime > 150L) {
                pressed = false;
                listener.handleEvent(this, actionId);
            }
        }
    }

    @Override
    public final void handlePointer(Listener listener, int pointerX, int pointerY) {
        if (hitTest(Input.pointerDown, pointerX, pointerY)) {
            // Repeated hits while pressed do not restart the timer.
            if (!pressed) {
                pressed = true;
                pressTime = 0L;
                this.painted = true;
            }
            Input.pointerDown.consume();
        }
    }

    @Override
    public final void handleAction(Listener listener) {
        if (Input.selectHeld || Input.fireHeld) {
            pressed = true;
            pressTime = 0L;
            this.painted = true;
            // Key states are cleared so the same held key does not press the button again on the
            // next tick.
            Input.clearKeyStates();
        }
    }

    @Override
    protected final void paint(Graphics g, int offsetX, int offsetY) {
        int paintX = bounds.x + offsetX;
        int paintY = bounds.y + offsetY;
        // Paint button background using sprite frames
        if (pressed)
            Game.ingameGuiSprite.frameIndex = 31;
        else
            Game.ingameGuiSprite.frameIndex = 29;
        Game.ingameGuiSprite.transform = 0;
        Game.ingameGuiSprite.position.x = paintX;
        Game.ingameGuiSprite.position.y = paintY;
        Game.ingameGuiSprite.draw(g);
        // Paint center tiles
        int centerTiles = (bounds.width - (buttonSprite.width << 1)) / buttonSprite.width + 1;
        if (pressed)
            Game.ingameGuiSprite.frameIndex = 32;
        else
            Game.ingameGuiSprite.frameIndex = 30;
        Game.ingameGuiSprite.position.x += buttonSprite.width;
        for (int i = 0; i < centerTiles - 1; i++) {
            Game.ingameGuiSprite.draw(g);
            Game.ingameGuiSprite.position.x += buttonSprite.width;
        }
        // Paint last center tile
        Game.ingameGuiSprite.position.x = paintX + bounds.width - buttonSprite.width - buttonSprite.width;
        Game.ingameGuiSprite.draw(g);
        // Paint right edge (mirrored)
        if (pressed)
            Game.ingameGuiSprite.frameIndex = 31;
        else
            Game.ingameGuiSprite.frameIndex = 29;
        Game.ingameGuiSprite.transform = 2;
        Game.ingameGuiSprite.position.x = paintX + bounds.width - 1;
        Game.ingameGuiSprite.draw(g);
        // Paint label text vertically centered
        label.drawLines(g, paintX + buttonSprite.width, paintY
                + (bounds.height - label.heightForLines(0, 0) >> 1), 0, 0, 1);
    }

    /** Paints the selection border around this button. */
    final void paintOverlay(Graphics g, int offsetX, int offsetY) {
        SliderBorder.drawBorder(g, 0, bounds.x + offsetX, bounds.y + offsetY, bounds.width, bounds.height);
    }

}
