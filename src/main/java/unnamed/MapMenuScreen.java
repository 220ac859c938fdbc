/*
 * Shows a small in-map popup panel with three icons (statistics scene, shop categories and a
 * villager action) and closes itself once one is chosen or it is dismissed. commit must run first:
 * it resets the cursor, builds the soft-key bar, fills the static tile rectangles that every later
 * method reads, then sizes the panel and centres it on screen. Without pointer input, onUpdate
 * moves a one-row cursor and the soft keys reach handleEvent. With pointer input, onUpdate
 * hit-tests taps against the icons and a close button. Both paths end in activateSelection, which
 * acts on selectedIndex and sets finished.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MapMenuScreen extends Tweener
  implements Listener {
	/**
	 * Stored in map coordinates; the paint and hit-test code subtracts the tile map's scroll and
	 * offset to get screen coordinates.
	 */
	private Rect panelRect = new Rect(50, 50, 200, 100);
	/**
	 * Static and filled only by commit, so painting or updating before the first commit would
	 * dereference null rectangles.
	 */
	private static Rect slotTile, frameTile, sideTile, spacerTile; 
	private static Rect cursorTile, closeTile;
	private Vector2i cursor = new Vector2i();
	/**
	 * -1 means nothing is chosen; 0 to 2 are the icons, in the order activateSelection handles
	 * them.
	 */
	private int selectedIndex = -1;
	private SoftKeyBar menu;
	/**
	 * Resets the cursor and selection so a reopened menu starts on the first icon with nothing
	 * pending.
	 */
	public final void commit() {
		this.cursor.x = 0;
		this.cursor.y = 0;
		this.selectedIndex = -1;
		this.menu = new SoftKeyBar(this);
		this.menu.setLeft(WrappedText.fromId(Strings.SELECT), 0);
		this.menu.setCenter(new WrappedText(-1), 0);
		this.menu.setRight(WrappedText.fromId(Strings.CLOSE), 
                       1);
		slotTile = Game.ingameGuiSprite.getFrameBounds(3);
		frameTile = Game.ingameGuiSprite.getFrameBounds(4);
		sideTile = Game.ingameGuiSprite.getFrameBounds(5);
		spacerTile = Game.ingameGuiSprite.getFrameBounds(6);
		closeTile = Game.ingameGuiSprite.getFrameBounds(42);
		cursorTile = Game.iconSprite.getFrameBounds(1);
		// Leaves room for three cursor-sized icons and four slot-width gaps: with a 24-pixel
		// cursor tile and 8-pixel slot tile the panel is 72 + 32 = 104 pixels wide.
		this.panelRect.width = cursorTile.width * 3 + (slotTile.width << 2);
		this.panelRect.height = cursorTile.height + (spacerTile.height << 1);
		this.panelRect.x = Game.tileMap.mapX + (Settings.screenRect.width >> 1) -
                       (this.panelRect.width >> 1);
		this.panelRect.y = Game.tileMap.mapY + (Settings.screenRect.height >> 1) -
                       (this.panelRect.height >> 1);
		// The panel's position in screen pixels; the next four checks shift it so that it lies
		// fully on screen.
		int realX = this.panelRect.x - Game.tileMap.mapX - Game.tileMap.offsetX;
		int realY = this.panelRect.y - Game.tileMap.mapY - Game.tileMap.offsetY;
		if (realX < 0) {
			this.panelRect.x -= realX;
		}
		if (realY < 0) {
			this.panelRect.y -= realY;
		}
		// Pushes the panel left so its last column is the last screen column: on a 176-pixel
		// screen with realX 100 and width 104, the right edge 203 exceeds 175, so x moves left by
		// 28.
		if ((realX + this.panelRect.width) - 1 >
          (Settings.screenRect.width - 1)) {
			this.panelRect.x -= (realX + this.panelRect.width) - 1 -
                          (Settings.screenRect.width - 1);
		}
		if ((realY + this.panelRect.height) - 1 >
          (Settings.screenRect.height - 1)) {
			this.panelRect.y -= (realY + this.panelRect.height) - 1 -
                          (Settings.screenRect.height - 1);
		}
		super.jumpTo(0);
	}
	protected final void onUpdate(long timeStep) {
		// Keys only drive the cursor when there is no pointer; pointer devices use the tap
		// handling below instead.
		if (!Settings.hasPointerInput) {
			if (Input.leftHeld) {
				// Each direction is applied once, and the key states are cleared so the same press
				// is not read again on the next update.
				Input.clearKeyStates();
				cursor.x--;
			} else if (Input.rightHeld) {
				Input.clearKeyStates();
				cursor.x++;
			}
			if (Input.upHeld) {
				Input.clearKeyStates();
				cursor.y--;
			} else if (Input.downHeld) {
				Input.clearKeyStates();
				cursor.y++;
			}
			// Wraps horizontally over three columns: moving left from column 0 gives column 2 and
			// one row up, and moving right from column 2 gives column 0 and one row down.
			while (cursor.x < 0) {
				cursor.x += 3;
				cursor.y--;
			}
			while (cursor.x > 2) {
				cursor.x -= 3;
				cursor.y++;
			}
			// These two loops bring the row back to 0 whatever happened above, so the cursor only
			// ever moves along the single row of three icons.
			while (cursor.y < 0) {
				cursor.y++;
			}
			while (cursor.y > 0) {
				cursor.y--;
			}
			this.menu.dispatchKey();
		}
		int realX = this.panelRect.x - Game.tileMap.mapX - Game.tileMap.offsetX;
		int realY = this.panelRect.y - Game.tileMap.mapY - Game.tileMap.offsetY;
		// Icon i covers cursor-tile-sized boxes starting at realX + slotTile.width + i ×
		// (slotTile.width + cursorTile.width) and at realY + spacerTile.height, which matches
		// where paintContents draws the icons.
		if (Input.pointerDown.pressed) {
			if ((Input.pointerDown.point.x >= (realX + slotTile.width)) &&
             (Input.pointerDown.point.x < ((realX + slotTile.width) +
            cursorTile.width)) &&
             (Input.pointerDown.point.y >= (realY + spacerTile.height)) &&
             (Input.pointerDown.point.y < ((realY + spacerTile.height) +
            cursorTile.height))) {
				Input.pointerDown.consume();
				this.selectedIndex = 0;
				activateSelection();
			} else if ((Input.pointerDown.point.x >=
                      ((((realX + slotTile.width) + slotTile.width) +
                      cursorTile.width))) &&
             (Input.pointerDown.point.x < ((((((realX + slotTile.width) +
                      cursorTile.width) + slotTile.width) + cursorTile.width)))
            ) && (Input.pointerDown.point.y >= (realY + spacerTile.height)) &&
             (Input.pointerDown.point.y < ((realY + spacerTile.height) +
            cursorTile.height))) {
				Input.pointerDown.consume();
				this.selectedIndex = 1;
				activateSelection();
			} else if ((Input.pointerDown.point.x >=
                      (((((realX + slotTile.width) + slotTile.width) +
                      cursorTile.width) + slotTile.width) + cursorTile.width))
                    && (Input.pointerDown.point.x < ((((((realX + slotTile.width
                      + cursorTile.width) + slotTile.width) + cursorTile.width)
                     + slotTile.width) + cursorTile.width))) &&
             (Input.pointerDown.point.y >= (realY + spacerTile.height)) &&
             (Input.pointerDown.point.y < ((realY + spacerTile.height) +
            cursorTile.height))) {
				Input.pointerDown.consume();
				this.selectedIndex = 2;
				activateSelection();
			} else if ((Input.pointerDown.point.x >= 3) &&
             (Input.pointerDown.point.x < (3 + closeTile.width)) &&
             (Input.pointerDown.point.y >= (
                Settings.screenRect.height - 3 - closeTile.height)) &&
             (Input.pointerDown.point.y < (Settings.screenRect.height - 3))) {
				Input.pointerDown.consume();
				this.finished = true;
			}
		}
		if (this.selectedIndex != -1) {
			activateSelection();
		}
	}
	protected final void paintContents(Graphics g) {
		int realX = this.panelRect.x - Game.tileMap.mapX - Game.tileMap.offsetX;
		int realY = this.panelRect.y - Game.tileMap.mapY - Game.tileMap.offsetY;
		int highlightRectX = 0;
		int highlightRectY = 0;
		{
			// Draws the same corner tile four times with different transforms to place the four
			// corners of the frame.
			int width = this.panelRect.width;
			int height = this.panelRect.height;			
			Game.ingameGuiSprite.frameIndex = 4;
			Game.ingameGuiSprite.position.x = (realX + frameTile.width) - 1;
			Game.ingameGuiSprite.position.y = realY;
			Game.ingameGuiSprite.transform = 5;
			Game.ingameGuiSprite.draw(g);
			Game.ingameGuiSprite.frameIndex = 4;
			Game.ingameGuiSprite.position.x = realX + width - 1;
			Game.ingameGuiSprite.position.y = realY + frameTile.height - 1;
			Game.ingameGuiSprite.transform = 3;
			Game.ingameGuiSprite.draw(g);
			Game.ingameGuiSprite.frameIndex = 4;
			Game.ingameGuiSprite.position.x = realX;
			Game.ingameGuiSprite.position.y = (realY + height) - frameTile.height
				;
			Game.ingameGuiSprite.transform = 0;
			Game.ingameGuiSprite.draw(g);
			Game.ingameGuiSprite.frameIndex = 4;
			Game.ingameGuiSprite.position.x = (realX + width) - frameTile.width;
			Game.ingameGuiSprite.position.y = (realY + height) - 1;
			Game.ingameGuiSprite.transform = 6;
			Game.ingameGuiSprite.draw(g);
			int tileCount;
			// Rounds up so the edge tiles cover the whole inner width: an inner width of 100 with
			// 16-pixel tiles gives 100 / 16 = 6, and since 96 < 100, the count becomes 7.
			tileCount = (width - (frameTile.width << 1)) / spacerTile.width;
			while ((tileCount * spacerTile.width) <
              (width - (frameTile.width << 1))) tileCount++;
			for (int tx = 0; tx < tileCount; tx++) {
				{
					Game.ingameGuiSprite.frameIndex = 6;
					Game.ingameGuiSprite.position.x = (realX + frameTile.width) +
                                            tx * spacerTile.width;
					// The last tile is pulled back to end exactly at the inner right edge,
					// overlapping its neighbour instead of running past the corner.
					if (tx == (tileCount - 1)) {
						Game.ingameGuiSprite.position.x = (realX + width) -
                                              frameTile.width - spacerTile.
                                                                  width;
					}
					Game.ingameGuiSprite.position.y = realY;
					Game.ingameGuiSprite.transform = 0;
					Game.ingameGuiSprite.draw(g);
					Game.ingameGuiSprite.frameIndex = 5;
					Game.ingameGuiSprite.position.x = (realX + frameTile.width) +
                                            tx * spacerTile.width;
					if (tx == (tileCount - 1)) {
						Game.ingameGuiSprite.position.x = (realX + width) -
                                              frameTile.width - spacerTile.
                                                                  width;
					}
					Game.ingameGuiSprite.position.y = (realY + height) -
                                          sideTile.height;
					Game.ingameGuiSprite.transform = 0;
					Game.ingameGuiSprite.draw(g);
				}
			}
			// The left and right edges use the same rounding and last-tile snapping, stepping down
			// by the slot tile's height.
			tileCount = (height - (frameTile.height << 1)) / slotTile.height;
			while ((tileCount * slotTile.height) <
              (height - (frameTile.height << 1))) tileCount++;
			for (int ty = 0; ty < tileCount; ty++) {
				{
					Game.ingameGuiSprite.frameIndex = 3;
					Game.ingameGuiSprite.position.x = realX;
					Game.ingameGuiSprite.position.y = (realY + frameTile.height)
                                            +
                                            ty * slotTile.height;
					if (ty == (tileCount - 1)) {
						Game.ingameGuiSprite.position.y = (realY + height) -
                                              frameTile.height - slotTile.
                                                                   height;
					}
					Game.ingameGuiSprite.transform = 0;
					Game.ingameGuiSprite.draw(g);
					Game.ingameGuiSprite.frameIndex = 3;
					Game.ingameGuiSprite.position.x = realX + width - 1;
					Game.ingameGuiSprite.position.y = (((realY + frameTile.height)
                                             + ty * slotTile.height) +
                                            slotTile.height) - 1;
					if (ty == (tileCount - 1)) {
						Game.ingameGuiSprite.position.y = (realY + height) - 1 -
                                              frameTile.height;
					}
					Game.ingameGuiSprite.transform = 3;
					Game.ingameGuiSprite.draw(g);
				}
			}
			// Fills the panel's interior inside the slot-width and spacer-height margins, behind
			// the icons.
			g.setColor(0xe3d389);
			g.fillRect(realX + slotTile.width, realY + spacerTile.height,
                  width - (slotTile.width << 1), height - (spacerTile.height <<
                  1));
		}
		Game.statisticsSprite.frameIndex = 1;
		Game.statisticsSprite.position.x = realX + slotTile.width;
		Game.statisticsSprite.position.y = realY + spacerTile.height;
		Game.statisticsSprite.transform = 0;
		Game.statisticsSprite.draw(g);
		// Records the position of whichever icon the cursor is on, so that the highlight border is
		// drawn there afterwards.
		if (this.cursor.x == 0) {
			highlightRectX = Game.statisticsSprite.position.x;
			highlightRectY = Game.statisticsSprite.position.y;
		}
		Game.ingameGuiSprite.frameIndex = 53;
		Game.ingameGuiSprite.position.x = (((realX + slotTile.width) +
                                      slotTile.width) + cursorTile.width);
		Game.ingameGuiSprite.position.y = realY + spacerTile.height;
		Game.ingameGuiSprite.transform = 0;
		Game.ingameGuiSprite.draw(g);
		if (this.cursor.x == 1) {
			highlightRectX = Game.ingameGuiSprite.position.x;
			highlightRectY = Game.ingameGuiSprite.position.y;
		}
		Game.ingameGuiSprite.frameIndex = 52;
		Game.ingameGuiSprite.position.x = ((((((realX + slotTile.width) +
                                        slotTile.width) + cursorTile.width) +
                                      slotTile.width) + cursorTile.width));
		Game.ingameGuiSprite.position.y = realY + spacerTile.height;
		Game.ingameGuiSprite.transform = 0;
		Game.ingameGuiSprite.draw(g);
		if (this.cursor.x == 2) {
			highlightRectX = Game.ingameGuiSprite.position.x;
			highlightRectY = Game.ingameGuiSprite.position.y;
		}
		// Pointer devices get only the close button; key devices get the highlight border and the
		// soft-key bar instead.
		if (Settings.hasPointerInput) {
			Game.ingameGuiSprite.frameIndex = 42;
			Game.ingameGuiSprite.position.x = 3;
			Game.ingameGuiSprite.position.y = (Settings.screenRect.height -
                                          closeTile.height - 3);
			Game.ingameGuiSprite.transform = 0;
			Game.ingameGuiSprite.draw(g);
		}
		if (!Settings.hasPointerInput) {
			SliderBorder.drawBorder(g, 0, highlightRectX, highlightRectY,
                              cursorTile.width, cursorTile.height);
		}
		if (!Settings.hasPointerInput) {
			this.menu.paint(g);
		}
	}
	public final void handleEvent(Object source, int type) {
		// Type 0 comes from the left and centre soft keys and type 1 from the right one, as
		// registered in commit. With a pointer, type 0 leaves selectedIndex at -1, so nothing is
		// activated.
		if (type == 0) {
			selectedIndex = -1;
			if (!Settings.hasPointerInput) {
				// The row is always 0 after onUpdate's clamping, so this works out to the cursor
				// column.
				selectedIndex = (cursor.x + cursor.y * 3);
			}
			if (selectedIndex != -1) {
				activateSelection();
			}
		} else if (type == 1) {
			Input.clearKeyStates();
			this.finished = true;
		}
	}
	/**
	 * Performs the chosen action and closes the menu for indexes 0 to 2. selectedIndex is cleared
	 * afterwards in every case, so a selection fires only once.
	 */
	private void activateSelection() {
		if (this.selectedIndex == 0) {
			Game.world.switchTo(Scenes.statsScene);
			this.finished = true;
		} else if (this.selectedIndex == 1) {
			Game.shopCategories.commit();
			this.finished = true;
		} else if (this.selectedIndex == 2) {
			// The third icon's action depends on Game.selectedLayer; any value other than 0 or 1
			// throws instead of closing the menu.
			if (Game.selectedLayer == 0) {
				Villager.goOut();
				this.finished = true;
			} else if (Game.selectedLayer == 1) {
				Villager.lieDown();
				this.finished = true;
			} else {
				throw new RuntimeException("Unknown camera map index: "+
                                     Game.selectedLayer+".");
			}
		}
		this.selectedIndex = -1;
	}
}
