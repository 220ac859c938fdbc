/*
 * Shows a 3 by 3 grid of shop icons over a menu panel and opens the item shop for the icon chosen.
 * commit must run first: it builds the soft-key bar and the panel and computes the grid origin and
 * spacing that onUpdate and paintContents both use. Without pointer input, the arrow keys move a
 * wrapping cursor and the soft keys reach handleEvent. With a pointer, a tap picks a cell and a
 * tap outside the grid sets finished. Both routes end in commitSelection, which opens
 * Game.itemShop with the chosen index and clears the selection.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Clock extends Tweener implements Listener {

    /**
     * Maps a grid position (column plus row times 3) to the icon frame and the index passed to the
     * item shop. Painting and hit testing use the same mapping, so the chosen index matches the
     * icon shown.
     */
    private static int[] gridOrder = new int[]{0, 1, 3, 2, 5, 6, 8, 4, 7};
    private Vector2i origin = new Vector2i();
    private Vector2i cellSize = new Vector2i();
    private Vector2i cellGap = new Vector2i();
    private Vector2i cursor = new Vector2i();
    /**
     * -1 means nothing is chosen. Any other value is consumed by commitSelection during the same
     * update.
     */
    private int selectedIndex = -1;
    private SoftKeyBar menu;
    private MenuPanel overlay;

    public final void commit() {
        this.cursor.x = 0;
        this.cursor.y = 0;
        this.selectedIndex = -1;

        this.menu = new SoftKeyBar(this);

        this.menu.setLeft(WrappedText.fromId(Strings.leftSoftKeyText), 0);
        this.menu.setCenter(new WrappedText(-1), 0);
        this.menu.setRight(WrappedText.fromId(Strings.rightSoftKeyText), 1);

        this.overlay = new MenuPanel(this, WrappedText.fromId(Strings.menuTitle));
        this.overlay.showOverlay(Strings.overlayTitle, 42, 1);

        int centerX = Settings.screenRect.width >> 1;
        int centerY = Settings.screenRect.height >> 1;
        this.cellSize.x = Game.iconShopSprite.getFrameBounds(0).width;
        this.cellSize.y = Game.iconShopSprite.getFrameBounds(0).height;
        this.cellGap.x = this.cellSize.x * 16 / 100;
        this.cellGap.y = this.cellSize.y * 16 / 100;
        // origin is the centre of the top-left cell, with the grid of 3 cells and 2 gaps centred
        // on the screen. Example: a screen width of 240 and a cell width of 40 give a gap of 6 and
        // origin.x = 120 + (6 - 138) / 2 + 20 = 74, so the grid spans 54 to 186.
        this.origin.x = centerX + (this.cellGap.x - (this.cellSize.x + this.cellGap.x) * 3) / 2 + this.cellSize.x / 2;
        this.origin.y = centerY + (this.cellGap.y - (this.cellSize.y + this.cellGap.y) * 3) / 2 + this.cellSize.y / 2;

        super.jumpTo(0);
    }

    protected final void onUpdate(long delta) {
        if (!Settings.hasPointerInput) {
            if (Input.leftHeld) {
                Input.clearKeyStates();
                this.cursor.x--;
            } else if (Input.rightHeld) {
                Input.clearKeyStates();
                this.cursor.x++;
            }

            if (Input.upHeld) {
                Input.clearKeyStates();
                this.cursor.y--;
            } else if (Input.downHeld) {
                Input.clearKeyStates();
                this.cursor.y++;
            }

            // Moving off either side wraps into the previous or next row, and then rows wrap top
            // to bottom. From (0,0), a left press gives x of -1, then 2, and y of -1, then 2: the
            // bottom-right cell.
            while (this.cursor.x < 0) {
                this.cursor.x += 3;
                this.cursor.y--;
            }
            while (this.cursor.x > 2) {
                this.cursor.x -= 3;
                this.cursor.y++;
            }

            while (this.cursor.y < 0) {
                this.cursor.y += 3;
            }
            while (this.cursor.y > 2) {
                this.cursor.y -= 3;
            }

            this.menu.dispatchKey();
        }

        if (Input.pointerDown.pressed) {
            Vector2i point = Input.pointerDown.point;
            boolean hit = false;
            for (int j = 0; j < 3; j++) {
                for (int k = 0; k < 3; k++) {
                    int x = this.origin.x + (this.cellSize.x + this.cellGap.x) * j;
                    int y = this.origin.y + (this.cellSize.y + this.cellGap.y) * k;
                    Rect rect = Game.iconShopSprite.getFrameBounds(0);
                    // Each cell's frame bounds are offset from the cell centre. A tap inside none
                    // of the nine cells closes the picker.
                    if (point.x >= x + rect.x && point.x < x + rect.x + rect.width && point.y >= y + rect.y && point.y < y + rect.y + rect.height) {
                        hit = true;
                        this.selectedIndex = Clock.gridOrder[j + k * 3];
                    }
                }
            }
            if (!hit) {
                super.finished = true;
            }
            Input.pointerDown.consume();
        }

        if (this.selectedIndex != -1) {
            this.commitSelection();
        }

        this.overlay.tick(delta);
    }

    protected final void paintContents(Graphics g) {
        // paint the overlay
        this.overlay.paint(g);

        // paint the selection grid
        for (int j = 0; j < 3; j++) {
            for (int k = 0; k < 3; k++) {
                int cell = Clock.gridOrder[j + k * 3];

                Game.iconShopSprite.frameIndex = cell;
                Game.iconShopSprite.position.x = this.origin.x + (this.cellSize.x + this.cellGap.x) * j;
                Game.iconShopSprite.position.y = this.origin.y + (this.cellSize.y + this.cellGap.y) * k;
                Game.iconShopSprite.draw(g);

                if (!Settings.hasPointerInput) {
                    if (this.cursor.x == j && this.cursor.y == k) {
                        // The border starts half a cell up and left of the sprite position, plus
                        // one pixel, so it frames the cell drawn centred there.
                        SliderBorder.drawBorder(g, 0, Game.iconShopSprite.position.x - (this.cellSize.x >> 1) + 1, Game.iconShopSprite.position.y - (this.cellSize.y >> 1) + 1, this.cellSize.x, this.cellSize.y);
                    }
                }
            }
        }

        // paint the menu
        if (!Settings.hasPointerInput) {
            this.menu.paint(g);
        }
    }

    // click on menu item, or back key
    @Override
    public final void handleEvent(Object source, int param) {
        if (param == 0) {
            this.selectedIndex = -1;
            if (!Settings.hasPointerInput) {
                // Only key mode picks the cursor cell. With pointer input, selectedIndex stays -1
                // and this event does nothing.
                int index = this.cursor.x + this.cursor.y * 3;
                this.selectedIndex = Clock.gridOrder[index];
            }
            if (this.selectedIndex != -1) {
                this.commitSelection();
                return;
            }
        } else if (param == 1) {
            super.finished = true;
            return;
        }
    }

    // apply the selection
    private void commitSelection() {
        Game.itemShop.open(this.selectedIndex);

        this.selectedIndex = -1;
    }
}
