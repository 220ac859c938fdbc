/*
 * Shows a 4 by 5 grid of square cells drawn from consecutive frames of a sprite sheet, and tracks
 * one selection as a linear index (row * 5 + col), with -1 meaning none. Layout, painting, hit
 * testing and the row helpers all derive the same gap from the component width, so cells and the
 * spaces between them always line up. Pointer hits, left and right keys, and the row moves in
 * onEnter and onExit change the selection, and select or a pointer hit reports the component to
 * the listener.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GridMenu extends Component
{
    private Sprite sheet;
    /**
     * Bounds of frame 0; its width serves as both the width and the height of every cell.
     */
    private Rect cellSprite;
    private int rows;
    private int cols;
    public int selectedIndex;
    /**
     * Passed to the listener with every event; the constructor sets it to 16.
     */
    private int padding;
    
    public GridMenu(final Sprite sheet, final int x, final int y, final WrappedText text, final int commandId) {
        super(text);
        this.sheet = null;
        this.cellSprite = null;
        this.rows = 0;
        this.cols = 0;
        this.selectedIndex = -1;
        this.padding = 0;
        this.rows = 4;
        this.cols = 5;
        this.sheet = sheet;
        this.cellSprite = sheet.getFrameBounds(0);
        this.padding = 16;
        this.selected = true;
        this.enabled = true;
    }
    
   
    /**
     * The gap is the leftover width split over cols + 1 spaces. With width 240 and cells 32 wide,
     * the gap is 80/6 = 13 and the height is 4*32 + 5*13 = 193.
     */
    public final void layout(final int width) {
        this.bounds.width = width;
        final int gap = (this.bounds.width - this.cellSprite.width * this.cols) / (this.cols + 1);
        this.bounds.height = this.rows * this.cellSprite.width + (this.rows + 1) * gap;
    }
    
    
    /**
     * Moves up a row; from the first row the selection is cleared to -1, and from no selection it
     * jumps to the last cell, 19.
     */
    public final void onEnter() {
        if (this.selectedIndex >= 0 && this.selectedIndex < this.rows * this.cols) {
            if (this.selectedIndex >= this.cols) {
                this.selectedIndex -= this.cols;
            }
            else {
                this.selectedIndex = -1;
            }
        }
        else {
            this.selectedIndex = this.rows * this.cols - 1;
        }
         this.painted = true;
    }
    
    /**
     * Moves down a row; from the last row the index passes 19, which onEnter and the key handlers
     * then treat as no selection.
     */
    public final void onExit() {
        if (this.selectedIndex >= 0 && this.selectedIndex < this.rows * this.cols) {
            this.selectedIndex += this.cols;
        }
        else {
            this.selectedIndex = 0;
        }
       this.painted = true;
    }
    
    /**
     * Top edge of the selected row. An index of -1 divides to row 0, so it gives the first row's
     * top.
     */
    public final int getY() {
        final int gap = (this.bounds.width - this.cellSprite.width * this.cols) / (this.cols + 1);
        int y = this.bounds.y + gap;
        for (int row = this.selectedIndex / this.cols, i = 0; i < row; ++i) {
            y += this.cellSprite.width + gap;
        }
        return y;
    }

    /**
     * One row step past getY, which is the bottom of the selected cell plus one gap.
     */
    public final int getBottom() {
        final int gap = (this.bounds.width - this.cellSprite.width * this.cols) / (this.cols + 1);
        int y = this.bounds.y + gap;
        for (int row = this.selectedIndex / this.cols, i = 0; i <= row; ++i) {
            y += this.cellSprite.width + gap;
        }
        return y;
    }
    

    /**
     * True for indexes 5..19, which is any row but the first.
     */
    public final boolean isActive() {
        return this.selectedIndex >= this.cols && this.selectedIndex <= this.rows * this.cols - 1;
    }

    /**
     * True for indexes 0..14, which is any row but the last.
     */
    public final boolean isSelectable() {
        return this.selectedIndex >= 0 && this.selectedIndex <= (this.rows - 1) * this.cols - 1;
    }

    /**
     * Pointer points are shifted by the screen offset into the same space as bounds. The event is
     * consumed whenever the component is hit, even if the point falls in a gap.
     */
    public final void handlePointer(final Listener listener, final int screenX, final int screenY) {
        if (this.hitTest(Input.pointerDown, screenX, screenY)) {
            final int index = this.indexAt(Input.pointerDown.point.x - screenX, Input.pointerDown.point.y - screenY);
            if (index != -1) {
                this.selectedIndex = index;
                listener.handleEvent(this, this.padding);
            }
            Input.pointerDown.consume();
        }
        if (this.hitTest(Input.pointerDrag, screenX, screenY)) {
            final int index = this.indexAt(Input.pointerDrag.point.x - screenX, Input.pointerDrag.point.y - screenY);
            if (index != -1) {
                this.selectedIndex = index;
                listener.handleEvent(this, this.padding);
            }
            Input.pointerDrag.consume();
        }
    }
    
    /**
     * Left stops at index 0 and right stops at 19. Key states are cleared after each handled key,
     * even when the index did not move, and select reports an event whatever the selection is.
     */
    public final void handleAction(final Listener listener) {
        if (Input.leftHeld) {
            if (this.selectedIndex > 0 && this.selectedIndex < this.rows * this.cols) {
                --this.selectedIndex;
               this.painted = true;
            }
            Input.clearKeyStates();
        }
        if (Input.rightHeld) {
            if (this.selectedIndex >= 0 && this.selectedIndex < this.rows * this.cols - 1) {
                ++this.selectedIndex;
               this.painted = true;
            }
            Input.clearKeyStates();
        }
        if (Input.selectHeld) {
            listener.handleEvent(this, this.padding);
            Input.clearKeyStates();
        }
    }
    
    public final void paint(final Graphics g, final int offsetX, final int offsetY) {
        final int cellWidth = this.cellSprite.width;
        final int gap = (this.bounds.width - cellWidth * this.cols) / (this.cols + 1);
        for (int row = 0; row < this.rows; ++row) {
            for (int col = 0; col < this.cols; ++col) {
                // The +1 skips frame 0, so cells draw frames 1..20.
                this.sheet.frameIndex = row * this.cols + col + 1;
                this.sheet.position.x = this.bounds.x + offsetX + col * cellWidth + (col + 1) * gap;
                this.sheet.position.y = this.bounds.y + offsetY + row * cellWidth + (row + 1) * gap;
                this.sheet.draw(g);
            }
        }
    }
    
    /**
     * Draws two white outlines one and two pixels outside the selected cell; drawRect covers
     * width+1 pixels, so cellWidth+1 starting at -1 spans exactly one pixel beyond each side.
     */
    final void paintOverlay(final Graphics g, final int offsetX, final int offsetY) {
        final int baseX = this.bounds.x + offsetX;
        final int baseY = this.bounds.y + offsetY;
        final int row = this.selectedIndex / this.cols;
        final int col = this.selectedIndex - row * this.cols;
        final int cellWidth = this.cellSprite.width;
        final int gap = (this.bounds.width - cellWidth * this.cols) / (this.cols + 1);
        g.setColor(16777215);
        g.drawRect(baseX + col * cellWidth + (col + 1) * gap - 1, baseY + row * cellWidth + (row + 1) * gap - 1, cellWidth + 1, cellWidth + 1);
        g.drawRect(baseX + col * cellWidth + (col + 1) * gap - 2, baseY + row * cellWidth + (row + 1) * gap - 2, cellWidth + 3, cellWidth + 3);
    }
    
    /**
     * @param px X coordinate with the drawing offset removed
     * @param py Y coordinate with the drawing offset removed
     * @return linear index of the hit cell, or -1 if nothing hit
     */
    private int indexAt(final int px, final int py) {
        final int cellWidth = this.cellSprite.width;
        final int gap = (this.bounds.width - cellWidth * this.cols) / (this.cols + 1);
        for (int row = 0; row < this.rows; ++row) {
            for (int col = 0; col < this.cols; ++col) {
                final int cellX = this.bounds.x + col * cellWidth + (col + 1) * gap;
                final int cellY = this.bounds.y + row * cellWidth + (row + 1) * gap;
                // Edges count as inside, and a point in a gap matches no cell.
                if (px >= cellX && px <= cellX + cellWidth && py >= cellY && py <= cellY + cellWidth) {
                    return row * this.cols + col;
                }
            }
        }
        return -1;
    }
}
