package unnamed;

import javax.microedition.lcdui.Graphics;

// A row of item icons between two arrows; left/right or a tap picks one, and the row scrolls to
// keep the picked icon in view.
public final class ScrollList extends Component {
    /**
     * Static: measured from frame 33 by the first list created and shared by all.
     */
    private static int arrowWidth = -1;
    /**
     * icons and animated are parallel and always the same length.
     */
    private Sprite[] icons = new Sprite[0];
    private boolean[] animated = new boolean[0];
    private int changeEvent = 0;
    private int fireEvent = -1;
    private int selectedIndex = 0;
    private int firstVisible = 0;
    private int visibleCount = 1;
    private int cellWidth = 0;

    /**
     * changeEvent is sent to the listener whenever the selection changes; fireEvent (unless -1)
     * when select or fire is pressed on the list.
     */
    public ScrollList(int changeEvent, int fireEvent, WrappedText hint) {
        super(hint);
        this.changeEvent = changeEvent;
        this.fireEvent = fireEvent;
        if (arrowWidth == -1)
            arrowWidth = Game.ingameGuiSprite.getFrameBounds(33).width;
        this.selected = true;
    }

    /**
     * An animated icon is advanced every tick.
     */
    public final void addItem(Sprite icon, boolean animate) {
        // Each add copies both arrays, one slot larger.
        int n = this.icons.length;
        Sprite[] grownIcons = new Sprite[n + 1];
        boolean[] grownFlags = new boolean[n + 1];
        System.arraycopy(this.icons, 0, grownIcons, 0, n);
        System.arraycopy(this.animated, 0, grownFlags, 0, n);
        grownIcons[n] = icon;
        grownFlags[n] = animate;
        this.icons = grownIcons;
        this.animated = grownFlags;
    }

    public final int getSelected() {
        return this.selectedIndex;
    }

    public final void setSelected(int index) {
        // No range check and no event; select does both.
        this.selectedIndex = index;
        scrollToSelection();
        this.painted = true;
    }

    // Icons are measured by their animation when one plays, otherwise by their frame; an icon
    // with neither takes no room.
    private Rect iconBounds(int index) {
        Sprite icon = this.icons[index];
        if (icon.animationIndex >= 0)
            return icon.getAnimationBounds(icon.animationIndex, null);
        if (icon.frameIndex >= 0)
            return icon.getFrameBounds(icon.frameIndex);
        return new Rect();
    }

    // Width taken by one arrow and the border corner beside it.
    private int arrowSpace() {
        return BackgroundPainter.getCornerSize() + arrowWidth;
    }

    /**
     * Every cell is as big as the biggest icon plus a 2-pixel margin; as many cells as fit between
     * the arrows are shown.
     */
    public final void layout(int width) {
        this.bounds.width = width;
        int cellHeight = 0;
        this.cellWidth = 0;
        for (int i = 0; i < this.icons.length; ++i) {
            Rect r = iconBounds(i);
            // The 4 is a 2-pixel margin on each side: a 20-wide icon gives a 24-wide cell.
            this.cellWidth = Math.max(this.cellWidth, r.width + 4);
            cellHeight = Math.max(cellHeight, r.height + 4);
        }
        // At least one cell even when too narrow: width 176, arrow space 16 and cells 24 give (176
        // - 32) / 24 = 6.
        this.visibleCount = this.cellWidth == 0 ? 1 : Math.max(1, (width - (arrowSpace() << 1)) / this.cellWidth);
        this.bounds.height = Math.max(cellHeight, BackgroundPainter.getCornerSize() << 1);
        // visibleCount may have changed, so the window is fitted again.
        scrollToSelection();
    }

    private void scrollToSelection() {
        // Moves the window only as far as needed to show the selection.
        if (this.selectedIndex < this.firstVisible)
            this.firstVisible = this.selectedIndex;
        else if (this.selectedIndex >= this.firstVisible + this.visibleCount)
            this.firstVisible = this.selectedIndex - this.visibleCount + 1;
    }

    // Selects an index inside the list and reports the change; other indexes are ignored.
    private void select(Listener listener, int index) {
        // Ends do not wrap, and reselecting the current index sends no event.
        if (index >= 0 && index < this.icons.length && index != this.selectedIndex) {
            setSelected(index);
            listener.handleEvent(this, this.changeEvent);
        }
    }

    public final void handleAction(Listener listener) {
        if (Input.leftHeld) {
            Input.clearKeyStates();
            select(listener, this.selectedIndex - 1);
        } else if (Input.rightHeld) {
            Input.clearKeyStates();
            select(listener, this.selectedIndex + 1);
        } else if (this.fireEvent != -1 && (Input.fireHeld || Input.selectHeld)) {
            Input.clearKeyStates();
            listener.handleEvent(this, this.fireEvent);
        }
    }

    /**
     * A tap on an arrow steps the selection; a tap on an icon selects it.
     */
    public final void handlePointer(Listener listener, int offsetX, int offsetY) {
        if (hitTest(Input.pointerDown, offsetX, offsetY)) {
            Input.pointerDown.consume();
            int px = Input.pointerDown.point.x - offsetX - this.bounds.x;
            if (px < arrowSpace()) {
                select(listener, this.selectedIndex - 1);
            } else if (px >= this.bounds.width - arrowSpace()) {
                select(listener, this.selectedIndex + 1);
            } else if (this.cellWidth > 0) {
                // Cells are centred with the same offset paint uses; the two must stay in step.
                int cellsLeft = this.bounds.width - this.visibleCount * this.cellWidth >> 1;
                // Taps in the margin left of the first cell are ignored.
                if (px >= cellsLeft)
                    select(listener, this.firstVisible + (px - cellsLeft) / this.cellWidth);
            }
        }
    }

    public final void handleTick(Listener listener, long time) {
        for (int i = 0; i < this.icons.length; ++i) {
            if (this.animated[i])
                this.icons[i].update(time);
        }
    }

    protected final void paint(Graphics g, int left, int top) {
        int x = this.bounds.x + left;
        int y = this.bounds.y + top;
        // The same centring as handlePointer.
        int cellX = x + (this.bounds.width - this.visibleCount * this.cellWidth >> 1);
        for (int i = this.firstVisible; i < this.icons.length && i < this.firstVisible + this.visibleCount; ++i) {
            Rect r = iconBounds(i);
            // Centred in its cell; the bounds are relative to the sprite's base point.
            this.icons[i].position.x = cellX + (this.cellWidth - r.width >> 1) - r.x;
            this.icons[i].position.y = y + (this.bounds.height - r.height >> 1) - r.y;
            this.icons[i].draw(g);
            if (i == this.selectedIndex)
                SliderBorder.drawBorder(g, 0, cellX, y, this.cellWidth, this.bounds.height);
            cellX += this.cellWidth;
        }
        // Frame 34 marks an arrow with more icons beyond it, frame 33 an end of the list.
        Game.ingameGuiSprite.frameIndex = this.firstVisible > 0 ? 34 : 33;
        Game.ingameGuiSprite.transform = 0;
        Game.ingameGuiSprite.position.x = x + BackgroundPainter.getCornerSize();
        Game.ingameGuiSprite.position.y = y + (this.bounds.height >> 1);
        Game.ingameGuiSprite.draw(g);
        Game.ingameGuiSprite.frameIndex = this.firstVisible + this.visibleCount < this.icons.length ? 34 : 33;
        // Transform 2 mirrors the left arrow for the right side.
        Game.ingameGuiSprite.transform = 2;
        Game.ingameGuiSprite.position.x = x + this.bounds.width - BackgroundPainter.getCornerSize();
        Game.ingameGuiSprite.draw(g);
    }
}
