package unnamed;

// One kind of pointer event for the current frame: whether it happened, where, and how far the pointer moved.
public final class PointerEvent {
    public boolean pressed;
    public Vector2i point = new Vector2i();
    public Vector2i delta = new Vector2i();

    /**
     * Marks the event handled, so no other component acts on it this frame.
     */
    public final void consume() {
        // Only pressed is cleared; point and delta keep their values.
        this.pressed = false;
    }
}
