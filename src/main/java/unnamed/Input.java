package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Key and pointer state. GameCanvas2 feeds raw events from the UI thread; processPointer turns the
 * pointer events into this frame's PointerEvents once per frame on the game thread. Held flags stay
 * set while a key is down; Pressed flags mark that a key went down. Both last until released or
 * cleared by the code that consumed them.
 */
public final class Input {
    public static PointerEvent pointerDown = new PointerEvent();
    public static PointerEvent pointerDrag = new PointerEvent();
    public static PointerEvent pointerUp = new PointerEvent();
    public static PointerEvent pointerCancel = new PointerEvent();

    public static boolean upHeld;
    public static boolean downHeld;
    public static boolean leftHeld;
    public static boolean rightHeld;
    public static boolean fireHeld;
    public static boolean selectHeld;
    public static boolean softKeyHeld;
    public static boolean actionHeld;

    public static boolean upPressed;
    public static boolean downPressed;
    public static boolean leftPressed;
    public static boolean rightPressed;
    public static boolean firePressed;
    public static boolean exitPressed;
    public static boolean keyPressed;
    public static boolean anyKeyPressed;
    public static int lastKeyCode;

    public static boolean doubleTap;
    public static boolean doubleClick;
    public static boolean pointerActive;
    public static Vector2i pressPoint = new Vector2i();

    private static Canvas canvas;
    /**
     * Guards the fields shared between the UI thread's event calls and processPointer on the game
     * thread.
     */
    private static final Object lock = new Object();
    private static boolean queuedPress;
    private static boolean queuedRelease;
    private static boolean held;
    private static boolean moved;
    private static int pointerX;
    private static int pointerY;
    private static int pressX;
    private static int pressY;
    private static int releaseX;
    private static int releaseY;
    private static long lastTapTime;
    private static int lastTapX;
    private static int lastTapY;
    private static long lastFireTime;

    /** Drags shorter than this many pixels still count as a tap. */
    private static final int TAP_SLOP = 12;
    /** Two taps or two fire presses within this many milliseconds make a double one. */
    private static final long DOUBLE_TIME = 400L;

    public static void setCanvas(Canvas target) {
        canvas = target;
    }

    public static void setKeyState(int keyCode, boolean down) {
        synchronized (lock) {
            // Soft keys and the delete key are tested before game actions, so they never also move
            // the cursor.
            if (keyCode == Settings.softkey1 || keyCode == Settings.softkey11) {
                selectHeld = down;
            } else if (keyCode == Settings.softkey2 || keyCode == Settings.softkey22 || keyCode == Settings.deleteKey) {
                softKeyHeld = down;
                // The Pressed flags are only ever set here, never cleared on release; they last
                // until clearKeyStates.
                exitPressed |= down;
            } else if (keyCode == Settings.softkey3) {
                actionHeld = down;
                firePressed |= down;
            } else {
                int action = 0;
                if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
                    if (down) {
                        // Every digit is recorded, including those that also act as arrows.
                        lastKeyCode = keyCode;
                        keyPressed = true;
                    }
                    // Only the digits that double as arrows and fire move the cursor.
                    if (keyCode == Canvas.KEY_NUM2 || keyCode == Canvas.KEY_NUM4 || keyCode == Canvas.KEY_NUM5
                            || keyCode == Canvas.KEY_NUM6 || keyCode == Canvas.KEY_NUM8) {
                        action = gameAction(keyCode);
                    }
                } else {
                    action = gameAction(keyCode);
                }
                switch (action) {
                    case Canvas.UP:
                        upHeld = down;
                        upPressed |= down;
                        break;
                    case Canvas.DOWN:
                        downHeld = down;
                        downPressed |= down;
                        break;
                    case Canvas.LEFT:
                        leftHeld = down;
                        leftPressed |= down;
                        break;
                    case Canvas.RIGHT:
                        rightHeld = down;
                        rightPressed |= down;
                        break;
                    case Canvas.FIRE:
                        fireHeld = down;
                        // Fire also counts as the action key, like soft key 3.
                        actionHeld = down;
                        firePressed |= down;
                        if (down) {
                            long now = System.currentTimeMillis();
                            // Recomputed on every fire press: presses 300 ms apart give true, 500
                            // ms apart false.
                            doubleClick = now - lastFireTime < DOUBLE_TIME;
                            lastFireTime = now;
                        }
                        break;
                    default:
                        break;
                }
            }
            // Any key counts here, soft keys included.
            anyKeyPressed |= down;
        }
    }

    private static int gameAction(int keyCode) {
        // Before setCanvas no key maps to a game action; 0 matches no case in setKeyState.
        if (canvas == null) {
            return 0;
        }
        try {
            // getGameAction throws IllegalArgumentException for a key code that is not valid on
            // the device.
            return canvas.getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    public static void pointerPressed(int x, int y) {
        synchronized (lock) {
            queuedPress = true;
            held = true;
            // A press moves both the press point and the current point, so a release delta is
            // measured from here.
            pressX = pointerX = x;
            pressY = pointerY = y;
        }
    }

    public static void dragTo(int x, int y) {
        synchronized (lock) {
            // moved accumulates over all drag calls until processPointer clears it, so a drag back
            // to the start still counts.
            moved |= x != pointerX || y != pointerY;
            pointerX = x;
            pointerY = y;
        }
    }

    public static void pointerReleased(int x, int y) {
        synchronized (lock) {
            queuedRelease = true;
            held = false;
            releaseX = pointerX = x;
            releaseY = pointerY = y;
        }
    }

    /**
     * Turns the events queued since the last frame into this frame's PointerEvents. A press gives
     * pointerDown; pointerDrag follows the held pointer and is pressed on the frames after the press
     * in which it moved, so a tap acts once; a release gives pointerUp, or
     * pointerCancel when the pointer was dragged away, both with the drag's delta in pointerUp.
     */
    public static void processPointer() {
        synchronized (lock) {
            // Last frame's events are cleared first, so each event is pressed for exactly one
            // frame.
            resetPointers();
            doubleTap = false;
            if (queuedPress) {
                queuedPress = false;
                long now = System.currentTimeMillis();
                // A double tap needs 400 ms and less than 24 px on each axis from the previous
                // press.
                doubleTap = now - lastTapTime < DOUBLE_TIME && Math.abs(pressX - lastTapX) < TAP_SLOP * 2
                        && Math.abs(pressY - lastTapY) < TAP_SLOP * 2;
                lastTapTime = now;
                lastTapX = pressX;
                lastTapY = pressY;
                set(pointerDown, pressX, pressY);
            }
            // On the release frame pointerDrag still reports the final point.
            if (held || queuedRelease) {
                set(pointerDrag, pointerX, pointerY);
                // Never pressed on the press frame itself, so a tap does not also act as a drag.
                pointerDrag.pressed = moved && !pointerDown.pressed;
            }
            moved = false;
            pointerActive = held;
            pressPoint.x = pointerX;
            pressPoint.y = pointerY;
            // A press and a release queued in the same frame both come out in this one call.
            if (queuedRelease) {
                queuedRelease = false;
                // The delta is kept in pointerUp even for a cancel: press at (100, 50) and release
                // at (108, 55) gives (8, 5), a tap; release at (130, 50) gives 30, a cancel.
                pointerUp.delta.x = releaseX - pressX;
                pointerUp.delta.y = releaseY - pressY;
                if (Math.abs(pointerUp.delta.x) < TAP_SLOP && Math.abs(pointerUp.delta.y) < TAP_SLOP) {
                    set(pointerUp, releaseX, releaseY);
                } else {
                    set(pointerCancel, releaseX, releaseY);
                }
            }
        }
    }

    private static void set(PointerEvent event, int x, int y) {
        event.pressed = true;
        event.point.x = x;
        event.point.y = y;
    }

    /** Clears every key flag, so a consumed key acts again only when pressed anew. */
    public static void clearKeyStates() {
        // lastKeyCode and doubleClick are left as they are.
        upHeld = downHeld = leftHeld = rightHeld = fireHeld = selectHeld = softKeyHeld = actionHeld = false;
        upPressed = downPressed = leftPressed = rightPressed = firePressed = exitPressed = false;
        keyPressed = anyKeyPressed = false;
    }

    /** Clears the pointer events of this frame. */
    public static void resetPointers() {
        pointerDown.pressed = false;
        pointerDrag.pressed = false;
        pointerUp.pressed = false;
        pointerCancel.pressed = false;
    }

    /** Clears the keys and the pointer events, as a screen change does. */
    public static void clear() {
        clearKeyStates();
        resetPointers();
    }
}
