package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Map menu: a centered panel with three choices in one row (statistics, a frame 53 icon, a frame
 * 52 icon) plus a close button in pointer mode. Choosing any of them closes the screen.
 */
public final class MapMenuScreen extends GameScreen
  implements Listener {
	private Rect panelRect = new Rect(50, 50, 200, 100);
	private static Rect slotTile, frameTile, sideTile, spacerTile; 
	private static Rect cursorTile, closeTile;
	private Vector2i cursor = new Vector2i();
	private int selectedIndex = -1;
	private SoftKeyBar menu;
	/**
	 * Rebuilds the soft keys, caches the tile bounds and positions the panel. Run this before the
	 * first update or paint, because the static tiles are null until then.
	 */
	public final void commit() {
		this.cursor.x = 0;
		this.cursor.y = 0;
		this.selectedIndex = -1;
		this.menu = new SoftKeyBar(this);
		this.menu.setLeft(WrappedText.fromNumberCached(Strings.SELECT), 0);
		this.menu.setCenter(new WrappedText(-1), 0);
		this.menu.setRight(WrappedText.fromNumberCached(Strings.CLOSE), 
                       1);
		slotTile = game.ingameGuiSprite.getFrameBounds(3);
		frameTile = game.ingameGuiSprite.getFrameBounds(4);
		sideTile = game.ingameGuiSprite.getFrameBounds(5);
		spacerTile = game.ingameGuiSprite.getFrameBounds(6);
		closeTile = game.ingameGuiSprite.getFrameBounds(42);
		cursorTile = game.iconSprite.getFrameBounds(1);
		// Three cursor-sized cells with four slot-width gaps between and around them. For example,
		// 24px cells and 8px slots give 3*24 + 4*8 = 104.
		this.panelRect.width = cursorTile.width * 3 + (slotTile.width << 2);
		this.panelRect.height = cursorTile.height + (spacerTile.height << 1);
		// Panel coordinates are world coordinates: camera position plus half the screen, minus
		// half the panel, which centers it on screen.
		this.panelRect.x = game.camera.x + (settings.screenRect.width >> 1) -
                       (this.panelRect.width >> 1);
		this.panelRect.y = game.camera.y + (settings.screenRect.height >> 1) -
                       (this.panelRect.height >> 1);
		// Screen-space position of the panel. The checks below shift the panel back inside the
		// screen on each side it crosses.
		int realX = this.panelRect.x - game.camera.x - game.camera.offsetX;
		int realY = this.panelRect.y - game.camera.y - game.camera.offsetY;
		if (realX < 0) {
			this.panelRect.x -= realX;
		}
		if (realY < 0) {
			this.panelRect.y -= realY;
		}
		// Right-edge overflow. If the panel's last pixel passes the screen's last pixel, move it
		// left by the difference.
		if ((realX + this.panelRect.width) - 1 >
          (settings.screenRect.width - 1)) {
			this.panelRect.x -= (realX + this.panelRect.width) - 1 -
                          (settings.screenRect.width - 1);
		}
		if ((realY + this.panelRect.height) - 1 >
          (settings.screenRect.height - 1)) {
			this.panelRect.y -= (realY + this.panelRect.height) - 1 -
                          (settings.screenRect.height - 1);
		}
		super.setState(0);
	}
	protected final void onUpdate(long timeStep) {
		// Key navigation only runs without a pointer. Clearing key states makes each press move
		// the cursor by one step instead of repeating every frame.
		if (!settings.hasPointerInput) {
			if (input.leftHeld) {
				input.clearKeyStates();
				cursor.x--;
			} else if (input.rightHeld) {
				input.clearKeyStates();
				cursor.x++;
			}
			if (input.upHeld) {
				input.clearKeyStates();
				cursor.y--;
			} else if (input.downHeld) {
				input.clearKeyStates();
				cursor.y++;
			}
			// Wraps x into 0..2, carrying into y. The y loops then pin y to 0, so the grid is
			// effectively a single row.
			while (cursor.x < 0) {
				cursor.x += 3;
				cursor.y--;
			}
			while (cursor.x > 2) {
				cursor.x -= 3;
				cursor.y++;
			}
			while (cursor.y < 0) {
				cursor.y++;
			}
			while (cursor.y > 0) {
				cursor.y--;
			}
			this.menu.dispatchKey();
		}
		// Hit areas match where paintContents draws the three icons. Cell n starts at realX + slot
		// + n*(slot + cursor).
		int realX = this.panelRect.x - game.camera.x - game.camera.offsetX;
		int realY = this.panelRect.y - game.camera.y - game.camera.offsetY;
		if (input.pointerDown.pressed) {
			if ((input.pointerDown.point.x >= (realX + slotTile.width)) &&
             (input.pointerDown.point.x < ((realX + slotTile.width) +
            cursorTile.width)) &&
             (input.pointerDown.point.y >= (realY + slotTile.height)) &&
             (input.pointerDown.point.y < ((realY + slotTile.height) +
            cursorTile.height))) {
				input.pointerDown.consume();
				this.selectedIndex = 0;
				activateSelection();
			} else if ((input.pointerDown.point.x >=
                      ((((realX + slotTile.width) + slotTile.width) +
                      cursorTile.width))) &&
             (input.pointerDown.point.x < ((((((realX + slotTile.width) +
                      cursorTile.width) + slotTile.width) + cursorTile.width)))
            ) && (input.pointerDown.point.y >= (realY + slotTile.height)) &&
             (input.pointerDown.point.y < ((realY + slotTile.height) +
            cursorTile.height))) {
				input.pointerDown.consume();
				this.selectedIndex = 1;
				activateSelection();
			} else if ((input.pointerDown.point.x >=
                      (((((realX + slotTile.width) + slotTile.width) +
                      cursorTile.width) + slotTile.width) + cursorTile.width))
                    && (input.pointerDown.point.x < ((((((realX + slotTile.width
                      + cursorTile.width) + slotTile.width) + cursorTile.width)
                     + slotTile.width) + cursorTile.width))) &&
             (input.pointerDown.point.y >= (realY + slotTile.height)) &&
             (input.pointerDown.point.y < ((realY + slotTile.height) +
            cursorTile.height))) {
				input.pointerDown.consume();
				this.selectedIndex = 2;
				activateSelection();
			} else if ((input.pointerDown.point.x >= 3) &&
             (input.pointerDown.point.x < (3 + closeTile.width)) &&
             (input.pointerDown.point.y >= (
                settings.screenRect.height - 3 - closeTile.height)) &&
             (input.pointerDown.point.y < (settings.screenRect.height - 3))) {
				input.pointerDown.consume();
				MapMenuScreen self;
				self = this;
				self.exitRequested = true;
			}
		}
		// Covers a selection that was set but not yet acted on. activateSelection always resets it
		// to -1.
		if (this.selectedIndex != -1) {
			activateSelection();
		}
	}
	/**
	 * Draws the framed panel, the three icons, and either the close button (pointer mode) or the
	 * cursor border and soft keys (key mode).
	 */
	protected final void paintContents(Graphics g) {
		int realX = this.panelRect.x - game.camera.x - game.camera.offsetX;
		int realY = this.panelRect.y - game.camera.y - game.camera.offsetY;
		int highlightRectX = 0;
		int highlightRectY = 0;
		{
			int width = this.panelRect.width;
			int height = this.panelRect.height;			
			Graphics g2 = g;
			// Corner pieces come from frame 4, with a transform per corner so one tile serves all
			// four.
			game.ingameGuiSprite.frameIndex = 4;
			game.ingameGuiSprite.position.x = (realX + frameTile.width) - 1;
			game.ingameGuiSprite.position.y = realY;
			game.ingameGuiSprite.transform = 5;
			game.ingameGuiSprite.draw(g2);
			game.ingameGuiSprite.frameIndex = 4;
			game.ingameGuiSprite.position.x = realX + width - 1;
			game.ingameGuiSprite.position.y = realY + frameTile.height - 1;
			game.ingameGuiSprite.transform = 3;
			game.ingameGuiSprite.draw(g2);
			game.ingameGuiSprite.frameIndex = 4;
			game.ingameGuiSprite.position.x = realX;
			game.ingameGuiSprite.position.y = (realY + height) - frameTile.height
				;
			game.ingameGuiSprite.transform = 0;
			game.ingameGuiSprite.draw(g2);
			game.ingameGuiSprite.frameIndex = 4;
			game.ingameGuiSprite.position.x = (realX + width) - frameTile.width;
			game.ingameGuiSprite.position.y = (realY + height) - 1;
			game.ingameGuiSprite.transform = 6;
			game.ingameGuiSprite.draw(g2);
			int tileCount;
			// Rounds up so the edge strip covers the whole span. The last tile is pinned flush to
			// the far corner, so any overlap happens inside the strip rather than past it.
			tileCount = (width - (frameTile.width << 1)) / spacerTile.width;
			while ((tileCount * spacerTile.width) <
              (width - (frameTile.width << 1))) tileCount++;
			for (int tx = 0; tx < tileCount; tx++) {
				{
					game.ingameGuiSprite.frameIndex = 6;
					game.ingameGuiSprite.position.x = (realX + frameTile.width) +
                                            tx * spacerTile.width;
					if (tx == (tileCount - 1)) {
						game.ingameGuiSprite.position.x = (realX + width) -
                                              frameTile.width - spacerTile.
                                                                  width;
					}
					game.ingameGuiSprite.position.y = realY;
					game.ingameGuiSprite.transform = 0;
					game.ingameGuiSprite.draw(g2);
					game.ingameGuiSprite.frameIndex = 5;
					game.ingameGuiSprite.position.x = (realX + frameTile.width) +
                                            tx * spacerTile.width;
					if (tx == (tileCount - 1)) {
						game.ingameGuiSprite.position.x = (realX + width) -
                                              frameTile.width - spacerTile.
                                                                  width;
					}
					game.ingameGuiSprite.position.y = (realY + height) -
                                          sideTile.height;
					game.ingameGuiSprite.transform = 0;
					game.ingameGuiSprite.draw(g2);
				}
			}
			tileCount = (height - (frameTile.height << 1)) / slotTile.height;
			while ((tileCount * slotTile.height) <
              (height - (frameTile.height << 1))) tileCount++;
			for (int ty = 0; ty < tileCount; ty++) {
				{
					game.ingameGuiSprite.frameIndex = 3;
					game.ingameGuiSprite.position.x = realX;
					game.ingameGuiSprite.position.y = (realY + frameTile.height)
                                            +
                                            ty * slotTile.height;
					if (ty == (tileCount - 1)) {
						game.ingameGuiSprite.position.y = (realY + height) -
                                              frameTile.height - slotTile.
                                                                   height;
					}
					game.ingameGuiSprite.transform = 0;
					game.ingameGuiSprite.draw(g2);
					game.ingameGuiSprite.frameIndex = 3;
					game.ingameGuiSprite.position.x = realX + width - 1;
					game.ingameGuiSprite.position.y = (((realY + frameTile.height)
                                             + ty * slotTile.height) +
                                            slotTile.height) - 1;
					if (ty == (tileCount - 1)) {
						game.ingameGuiSprite.position.y = (realY + height) - 1 -
                                              frameTile.height;
					}
					game.ingameGuiSprite.transform = 3;
					game.ingameGuiSprite.draw(g2);
				}
			}
			// The fill is inset by one slot width horizontally and one spacer height vertically,
			// to sit inside the border tiles.
			g2.setColor(0xe3d389);
			g2.fillRect(realX + slotTile.width, realY + spacerTile.height,
                  width - (slotTile.width << 1), height - (spacerTile.height <<
                  1));
		}
		game.statisticsSprite.frameIndex = 1;
		game.statisticsSprite.position.x = realX + slotTile.width;
		game.statisticsSprite.position.y = realY + spacerTile.height;
		game.statisticsSprite.transform = 0;
		game.statisticsSprite.draw(g);
		// Remembers the top-left of the icon under the cursor so the highlight border can be drawn
		// over it later.
		if (this.cursor.x == 0) {
			highlightRectX = game.statisticsSprite.position.x;
			highlightRectY = game.statisticsSprite.position.y;
		}
		game.ingameGuiSprite.frameIndex = 53;
		game.ingameGuiSprite.position.x = (((realX + slotTile.width) +
                                      slotTile.width) + cursorTile.width);
		game.ingameGuiSprite.position.y = realY + spacerTile.height;
		game.ingameGuiSprite.transform = 0;
		game.ingameGuiSprite.draw(g);
		if (this.cursor.x == 1) {
			highlightRectX = game.ingameGuiSprite.position.x;
			highlightRectY = game.ingameGuiSprite.position.y;
		}
		game.ingameGuiSprite.frameIndex = 52;
		game.ingameGuiSprite.position.x = ((((((realX + slotTile.width) +
                                        slotTile.width) + cursorTile.width) +
                                      slotTile.width) + cursorTile.width));
		game.ingameGuiSprite.position.y = realY + spacerTile.height;
		game.ingameGuiSprite.transform = 0;
		game.ingameGuiSprite.draw(g);
		if (this.cursor.x == 2) {
			highlightRectX = game.ingameGuiSprite.position.x;
			highlightRectY = game.ingameGuiSprite.position.y;
		}
		if (settings.hasPointerInput) {
			game.ingameGuiSprite.frameIndex = 42;
			game.ingameGuiSprite.position.x = 3;
			game.ingameGuiSprite.position.y = (settings.screenRect.height -
                                          closeTile.height - 3);
			game.ingameGuiSprite.transform = 0;
			game.ingameGuiSprite.draw(g);
		}
		if (!settings.hasPointerInput) {
			SliderBorder.drawBorder(g, 0, highlightRectX, highlightRectY,
                              cursorTile.width, cursorTile.height);
		}
		if (!settings.hasPointerInput) {
			this.menu.paint(g);
		}
	}
	/**
	 * Soft-key callback: type 0 is the left "select" key, type 1 is the right "close" key.
	 */
	public final void handleEvent(Object source, int type) {
		if (type == 0) {
			selectedIndex = -1;
			if (!settings.hasPointerInput) {
				// With y pinned to 0 this is just cursor.x, giving 0..2.
				selectedIndex = (cursor.x + cursor.y * 3);
			}
			if (selectedIndex != -1) {
				activateSelection();
			}
		} else if (type == 1) {
			input.clearKeyStates();
			MapMenuScreen self;
			self = this;
			self.exitRequested = true;
		}
	}
	/**
	 * Runs the chosen action and requests exit. Index 2 branches on the selected layer and throws
	 * for any layer other than 0 or 1.
	 */
	private void activateSelection() {
		if (this.selectedIndex == 0) {
			game.world.setScene(Scenes.iconOptionsScene);
			MapMenuScreen self;
			self = this;
			self.exitRequested = true;
		} else if (this.selectedIndex == 1) {
			game.playerStats.clamp();
			MapMenuScreen self;
			self = this;
			self.exitRequested = true;
		} else if (this.selectedIndex == 2) {
			if (game.selectedLayer == 0) {
				Villager.commit();
				MapMenuScreen self;
				self = this;
				self.exitRequested = true;
			} else if (game.selectedLayer == 1) {
				Villager.lieDown();
				MapMenuScreen self;
				self = this;
				self.exitRequested = true;
			} else {
				throw new RuntimeException("Unknown camera map index: "+
                                     game.selectedLayer+".");
			}
		}
		this.selectedIndex = -1;
	}
}
