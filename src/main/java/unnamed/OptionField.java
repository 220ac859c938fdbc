package unnamed;

import javax.microedition.lcdui.Graphics;

// A bordered menu row showing a label and a value that is edited in the native TextInputScreen.
public final class OptionField extends Component {
    private WrappedText label = null;
    private WrappedText valueText = null;
    private String text = "";
    private String title = null;
    private int maxLength = 0;
    private byte inputType = 0;
    private TextInputScreen input = null;

    /**
     * The type is that of TextInputScreen: 1 letters and digits, 3 digits only. The hint is shown
     * on the left soft key while the row is selected.
     */
    public OptionField(WrappedText label, WrappedText valueText, String title, int maxLength, byte inputType, WrappedText hint) {
        super(hint);
        this.label = label;
        this.valueText = valueText;
        this.title = title;
        this.maxLength = maxLength;
        this.inputType = inputType;
        // The row is as tall as two border corners; both texts are centred inside it.
        this.bounds.height = BackgroundPainter.getCornerSize() << 1;
        this.selected = true;
    }

    public final String getText() {
        return this.text;
    }

    public final void setText(String text) {
        this.text = text;
        this.valueText.setText(text);
        this.painted = true;
    }

    public final void layout(int width) {
        this.bounds.width = width;
    }

    // Opens the input screen with the current value; the result is picked up in handleTick.
    private void edit() {
        // The input screen is created once, so the title, maximum length and type are fixed at the
        // first edit.
        if (this.input == null)
            this.input = new TextInputScreen(this.title, this.text, this.maxLength, this.inputType);
        // The current text is passed again on every edit, since setText may have changed it.
        this.input.setText(this.text);
        this.input.show();
    }

    public final void handleAction(Listener listener) {
        if (Input.selectHeld || Input.fireHeld) {
            // Clearing the key states stops the same press from reopening the screen on the next
            // tick.
            Input.clearKeyStates();
            edit();
        }
    }

    public final void handlePointer(Listener listener, int offsetX, int offsetY) {
        if (hitTest(Input.pointerDown, offsetX, offsetY)) {
            // Consumed so no other component acts on the same tap.
            Input.pointerDown.consume();
            edit();
        }
    }

    public final void handleTick(Listener listener, long time) {
        // Polled every tick; the value is applied on the first tick the screen reports ready.
        if (this.input != null && this.input.isReady())
            setText(this.input.takeResult());
    }

    protected final void paint(Graphics g, int left, int top) {
        int x = this.bounds.x + left;
        int y = this.bounds.y + top;
        int corner = BackgroundPainter.getCornerSize();
        BackgroundPainter.drawBorder(g, x, y, this.bounds.width, this.bounds.height);
        // Shift binds looser than minus, so the whole difference is halved: a height of 16 and
        // text 10 high gives 3.
        this.label.drawLines(g, x + corner, y + (this.bounds.height - this.label.heightForLines(0, 0) >> 1), 0, 0, 1);
        // The value is right-aligned against the inner border.
        this.valueText.drawLines(g, x + this.bounds.width - corner - this.valueText.getLineWidth(0),
                y + (this.bounds.height - this.valueText.heightForLines(0, 0) >> 1), 0, 0, 1);
    }

    final void paintOverlay(Graphics g, int offsetX, int offsetY) {
        SliderBorder.drawBorder(g, 0, this.bounds.x + offsetX, this.bounds.y + offsetY, this.bounds.width, this.bounds.height);
    }
}
