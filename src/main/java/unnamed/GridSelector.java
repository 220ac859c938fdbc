package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GridSelector extends Component {

    /** The map for the cell drawing. */
    private Sprite map = null;
    /**
     * The cell dimensions, that is the cell col and row sizes need to
     * be equal
     */
    private Rect cellBounds = null;
    /**
     * The IDs of the map frames to be drawn for the cells.
     */
    private int[] cellIds = null;
    /**
     * Number of rows and columns to be drawn.
     */
    private int rows = 0, cols = 0;
    /**
     * The ID of the cell currently selected. Values from 0 to rows*cols-1.
     */
    public int selectedIndex = 0;
    /** The event fired when a cell is selected/clicked. */
    private int fireCode = 0;
    /** The event fired when the selected cell is changed. */
    private int moveCode = 0;

    /**
     * Sets up the selector.
     * @param map The map holding the cell image data.
     * @param cellIds The map frame IDs for the cells.
     * @param rows Ignored, the selector always has two rows.
     * @param cols The number of columns to choose the cells from.
     * @param tooltip The text displayed when the selector is focued.
     * @param fireCode The event fired when the selector is clicked
     * @param moveCode The event code fired when the selected item is
     * changed.
     */
    public GridSelector(Sprite map, int[] cellIds, int rows, int cols,
                        WrappedText tooltip, int fireCode, int moveCode) {
        super(tooltip);

        this.map = map;

        // initialize cell bounds
        this.cellBounds = map.getFrameBounds(cellIds[0]);
        // Starts from frame 0 and grows to cover every frame, so each cell is drawn in the same
        // box: the smallest x and y, the largest width and height.
        for (int r = 0; r < cellIds.length; r++) {
            Rect frame = map.getFrameBounds(cellIds[r]);
            if (this.cellBounds.x > frame.x) {
                this.cellBounds.x = frame.x;
            }
            if (this.cellBounds.y > frame.y) {
                this.cellBounds.y = frame.y;
            }
            if (this.cellBounds.width < frame.width) {
                this.cellBounds.width = frame.width;
            }
            if (this.cellBounds.height < frame.height) {
                this.cellBounds.height = frame.height;
            }
        }

        this.cellIds = cellIds;
        // rows is always 2 whatever the caller passes, so cellIds must hold at least 2 * cols
        // entries or paint runs past the array.
        this.rows = 2;
        this.cols = cols;
        this.fireCode = fireCode;
        this.moveCode = moveCode;
        selected = true;
        enabled = true;
    }

    /**
     * Height is one and a half cell heights per row, plus a quarter
     * cell height of padding between rows.
     * @param width the new width
     */
    @Override
    public void layout(int width) {
        this.bounds.width = width;
        // Example: a 20 px cell with 2 rows gives (10 + 20) * 2 + 5 = 65 px.
        this.bounds.height = ((this.cellBounds.height >> 1) +
            this.cellBounds.height) * this.rows;
        if (this.rows > 1) {
            this.bounds.height += (this.cellBounds.height >> 2) * (this.rows - 1);
        }
    }

    /**
     * Touching a cell selects it, fires <b>moveCode</b> if the selection
     * changed and then <b>fireCode</b>. Touches on the padding are
     * consumed without an event.
     */
    @Override
    public void handlePointer(Listener eventReceiver, int x, int y) {
        if (super.hitTest(Input.pointerDown, x, y)) {
            int lX = Input.pointerDown.point.x - x;
            int lY = Input.pointerDown.point.y - y;
            int writtenWidth = this.cellBounds.width * this.cols;
            // Leftover width is split into cols + 1 equal gaps, one before each cell and one after
            // the last. A row wider than the bounds gives a negative padding.
            int padding = (this.bounds.width - writtenWidth) / (this.cols + 1);
            int selectedCell = -1;
            for (int i = 0; i < this.rows; i++) {
                for (int j = 0; j < this.cols; j++) {
                    int cellX = this.bounds.x + j * this.cellBounds.width +
                        (j + 1) * padding;
                    // Cell height is taken from cellBounds.width here, so hit testing assumes
                    // square cells. Rows are placed as paint places them.
                    int cellY = this.bounds.y + i * ((this.cellBounds.height >> 2) * 3 +
                        this.cellBounds.height) + (this.cellBounds.height >> 2);
                    if (lX >= cellX && lX <= cellX + this.cellBounds.width &&
                        lY >= cellY && lY <= cellY + this.cellBounds.width) {
                        selectedCell = i * this.cols + j;
                        // Setting i to rows ends the outer loop too, so the first matching cell
                        // wins.
                        i = this.rows;
                        break;
                    }
                }
            }
            if (selectedCell != -1) {
                if (selectedCell != this.selectedIndex) {
                    this.selectedIndex = selectedCell;
                    eventReceiver.handleEvent(this, this.moveCode);
                }
                eventReceiver.handleEvent(this, this.fireCode);
                this.painted = true;
            }
            // The touch is consumed even when it fell on padding and no cell was hit.
            Input.pointerDown.consume();
        }
    }

    /** Moves the selection with the arrow keys, fires on the action key. */
    @Override
    public void handleAction(Listener eventReceiver) {
        if (Input.leftHeld) {
            // Left and right move through the whole index range, so they wrap from the end of one
            // row to the start of the next.
            if (this.selectedIndex > 0) {
                this.selectedIndex--;
                eventReceiver.handleEvent(this, this.moveCode);
                this.painted = true;
            }
            Input.clearKeyStates();
        }
        if (Input.rightHeld) {
            if (this.selectedIndex < this.rows * this.cols - 1) {
                this.selectedIndex++;
                eventReceiver.handleEvent(this, this.moveCode);
                this.painted = true;
            }
            Input.clearKeyStates();
        }
        if (Input.upHeld) {
            // Up and down are allowed only when the target index stays inside the two rows.
            if (this.selectedIndex >= this.cols) {
                this.selectedIndex -= this.cols;
                eventReceiver.handleEvent(this, this.moveCode);
                this.painted = true;
            }
            Input.clearKeyStates();
        }
        if (Input.downHeld) {
            if (this.selectedIndex < (this.rows - 1) * this.cols) {
                this.selectedIndex += this.cols;
                eventReceiver.handleEvent(this, this.moveCode);
                this.painted = true;
            }
            Input.clearKeyStates();
        }
        // The user wants to fire the current element.
        if (Input.actionHeld) {
            eventReceiver.handleEvent(this, this.fireCode);
            Input.clearKeyStates(); // event consumed
        }
    }

    @Override
    public void paint(Graphics canvas, int x, int y) {
        int selectX = super.bounds.x + x;
        int selectY = super.bounds.y + y;
        int writtenWidth = this.cellBounds.width * this.cols;
        int padding = (super.bounds.width - writtenWidth) / (this.cols + 1);
        // margin is a quarter cell height. Each row strip is 2 * margin + height tall, and rows
        // are spaced 3 * margin + height apart, leaving one margin between strips.
        int margin = this.cellBounds.height >> 2;
        for (int r = 0; r < this.rows; r++) {
            BackgroundPainter.drawBorder(canvas, selectX,
                selectY + r * (margin * 3 + this.cellBounds.height),
                super.bounds.width, (margin << 1) +
                this.cellBounds.height);
            this.map.position.y = selectY +
                r * (margin * 3 + this.cellBounds.height) + margin;
            for (int c = 0; c < this.cols; c++) {
                this.map.frameIndex = this.cellIds[r * this.cols + c];
                this.map.position.x = selectX + c * this.cellBounds.width +
                    (c + 1) * padding;
                this.map.draw(canvas);
            }
        }

        canvas.setColor(0x00FFFFFF);
        int selectedRow = this.selectedIndex / this.cols;
        // Same as selectedIndex % cols.
        int selectedCol = this.selectedIndex - selectedRow * this.cols;
        // The highlight is 5 px outside the cell and cellBounds.width + 9 px on each side. Like
        // hit testing, it assumes square cells.
        SliderBorder.drawBorder(canvas, 0, selectX + selectedCol *
            this.cellBounds.width + (selectedCol + 1) * padding - 5,
            selectY + selectedRow * (margin * 3 + this.cellBounds.height) +
            margin - 5, this.cellBounds.width + 9, this.cellBounds.width + 9);
    }
}
