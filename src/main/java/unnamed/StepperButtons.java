package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Two arrow buttons around a centred animated sprite.
 */
public final class StepperButtons extends Component {

    /**
     * Bounds of frame 33 of the in-game GUI sprite, the arrow frame.
     */
    private static Rect arrowSprite = null;

    /** Event triggered when the right button is pressed. */
    private int leftEvent = 0;
    /** Event triggered when the left button is pressed. */
    private int rightEvent = 0;
    /**
     * Flag indicating if the left arrows was hit this step. If it is true,
     * the <b>rightEvent</b> event is fired.
     */
    private boolean leftPressed = false;
    /**
     * Flag indicating if the right arrows was hit this step. If it is true,
     * the <b>leftEvent</b> event is fired.
     */
    private boolean rightPressed = false;
    /**
     * Time since an arrow was pressed; the event fires after 150 ms.
     */
    private long holdTime = 0L;
    /**
     * Rectange holding the bounds of the centre sprite for the current
     * animation. Cached for rendering.
     */
    private Rect iconBounds = new Rect();
    /** The animation whose bounds are cached in iconBounds. */
    private int cachedAnimation = -1;

    public StepperButtons(int leftEventId, int rightEventId) {
        super(null);
        this.leftEvent = leftEventId;
        this.rightEvent = rightEventId;
        selected = false;
        if (arrowSprite == null) {
            arrowSprite = Game.ingameGuiSprite.getFrameBounds(33);
        }
    }

    /**
     * The height is the biggest of the current height, the centre sprite
     * height plus 8, and three arrow heights.
     */
    public void measure() {
        Rect dogBounds = Game.dogSprite.getAnimationBounds(Game.dogSprite.animationIndex, null);
        int h = dogBounds.height + 8;
        if (h > this.bounds.height) {
            this.bounds.height = h;
        }

        // The height is at least three arrow heights, so the arrows fit vertically.
        h = arrowSprite.height * 3;
        this.bounds.height = Math.max(h, this.bounds.height);
        selected = true;
        super.painted = true;
    }

    /** Uses the given width, height is determined in measure(). */
    public void layout(int width) {
        this.bounds.width = width;
    }

    /**
     * A touch presses an arrow only while neither arrow is pressed. The
     * touch position decides which arrow.
     */
    public void handlePointer(Listener eventReceiver, int x, int y) {
        if (!this.leftPressed && !this.rightPressed) {
            if (super.hitTest(Input.pointerDown, x, y)) {
                // This repeats the outer check and is always true here.
                if (!this.leftPressed && !this.rightPressed) {
                    int lX = Input.pointerDown.point.x - x;
                    // lX is taken relative to x, then compared with bounds.x plus half the width,
                    // so the centre line decides left or right.
                    if (lX > this.bounds.x + (this.bounds.width >> 1)) {
                        this.pressRight();
                    } else {
                        this.pressLeft();
                    }
                }
                Input.pointerDown.consume();
            }
        }
    }

    /**
     * Marks the left arrow as pressed and restarts the hold timer.
     */
    private void pressLeft() {
        // Pressing again while already pressed does not restart the timer.
        if (!this.leftPressed) {
            this.leftPressed = true;
            this.holdTime = 0L;
        }
    }

    private void pressRight() {
        if (!this.rightPressed) {
            this.rightPressed = true;
            this.holdTime = 0L;
        }
    }

    public void handleAction(Listener eventReceiver) {
        if (Input.rightHeld) {
            this.pressRight();
            super.painted = true;
            Input.clearKeyStates();
        } else if (Input.leftHeld) {
            this.pressLeft();
            super.painted = true;
            Input.clearKeyStates();
        }
    }

    /**
     * Checks the state of the buttons and fires the event if they are
     * pressed and the time elapsed is greater than the limit.
     */
    public void handleTick(Listener eventReceiver, long elapsed) {
        // Fires once after more than 150 ms, then clears the flag, so holding an arrow gives one
        // event per press, not a repeat.
        Game.dogSprite.update(elapsed);
        if (this.leftPressed || this.rightPressed) {
            this.holdTime += elapsed;
            if (this.holdTime > 150L) {
                // A right press fires leftEvent and a left press fires rightEvent, matching the
                // field comments. Right is checked first if both are set.
                if (this.rightPressed) {
                    this.rightPressed = false;
                    eventReceiver.handleEvent(this, this.leftEvent);
                    super.painted = true;
                } else if (this.leftPressed) {
                    this.leftPressed = false;
                    eventReceiver.handleEvent(this, this.rightEvent);
                    super.painted = true;
                }
            }
        }
    }

    /**
     * Draws the arrow buttons and the centre sprite. When a button is
     * pressed it drawn in 'down' state.
     */
    protected void paint(Graphics canvas, int x, int y) {
        int l, t;
        // Animation bounds are fetched again only when the animation changes.
        if (this.cachedAnimation != Game.dogSprite.animationIndex) {
            this.cachedAnimation = Game.dogSprite.animationIndex;
            Game.dogSprite.getAnimationBounds(Game.dogSprite.animationIndex, this.iconBounds);
        }

        l = super.bounds.x + x;
        t = super.bounds.y + y;

        // The centre sprite is forced to the idle animation and stopped, so it shows a still
        // frame.
        if (Game.dogSprite.animationIndex != DogSession.ANIM_IDLE) {
            Game.dogSprite.playAnimation(DogSession.ANIM_IDLE);
            Game.dogSprite.stop();
        }

        // Centres the animation's bounding box in the component rather than the sprite's origin.
        Game.dogSprite.position.x = l + (super.bounds.width >> 1) -
        (this.iconBounds.x + (this.iconBounds.width >> 1));
        Game.dogSprite.position.y = t + (super.bounds.height >> 1) -
            (this.iconBounds.y + (this.iconBounds.height >> 1));
        Game.dogSprite.draw(canvas);
        if (this.leftPressed) {
            Game.ingameGuiSprite.frameIndex = 34;
        } else {
            Game.ingameGuiSprite.frameIndex = 33;
        }
        Game.ingameGuiSprite.transform = 0;
        Game.ingameGuiSprite.position.x = l + 2;
        Game.ingameGuiSprite.position.y = t + (super.bounds.height >> 1);
        Game.ingameGuiSprite.draw(canvas);
        if (this.rightPressed) {
            Game.ingameGuiSprite.frameIndex = 34;
        } else {
            Game.ingameGuiSprite.frameIndex = 33;
        }
        // Transform 2 mirrors the same arrow frame for the right button. Frame 34 is the pressed
        // frame.
        Game.ingameGuiSprite.transform = 2;
        Game.ingameGuiSprite.position.x = l + super.bounds.width - 2;
        Game.ingameGuiSprite.draw(canvas);
    }

    final void paintOverlay(Graphics canvas, int x, int y) {
        SliderBorder.drawBorder(canvas, 0, super.bounds.x + x - 1,
            super.bounds.y + y - 1, super.bounds.width + 2,
            super.bounds.height + 2);
    }
}
