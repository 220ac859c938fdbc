/*
 * Builds a dialog frame 176 pixels wide and centred on the screen, with an optional wrapped header
 * and up to two choices, each bound to an action id and the listener. On key-driven devices the
 * choices go to a SoftKeyBar, which update polls for key presses. With pointer input they become
 * two sprite-based MenuItems, and layout places them below the header. Every change to the header
 * or a pointer button reruns layout, which recomputes the height, the vertical placement and the
 * button positions from the shared cell size.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ActionPanel extends Painter {

  /**
   * Bounds of frame 20 of the in-game GUI sprite, loaded once by the first panel and shared by all
   * of them; its width is the padding unit for layout and painting.
   */
  private static Rect cellSize = null;

  private int alignMode = 0;
  private WrappedText header = null;
  private SoftKeyBar softKeys = null;
  private Listener listener = null;

  private Rect bounds = null;

  public ActionPanel(Listener listener, int alignMode) {
    this.listener = listener;
    this.bounds = new Rect(Settings.screenRect);
    this.alignMode = 0;
    if (!Settings.hasPointerInput) this.softKeys = new SoftKeyBar(listener);
    this.bounds.width = 176;
    // Centres the panel horizontally; a 240-pixel screen gives x = (240 - 176) >> 1 = 32.
    this.bounds.x = (Settings.screenRect.width - this.bounds.width) >> 1;
    if (cellSize == null) cellSize = Game.ingameGuiSprite.getFrameBounds(20);
  }

  // Pointer Input

  private MenuItem leftPanel = null;
  private MenuItem rightPanel = null;

  private void layout() {
    int cs = cellSize.width;
    // Base height is two cells on key devices and one and a half cells with pointer input; with a
    // 16-pixel cell that is 32 or 24 pixels.
    if (!Settings.hasPointerInput) this.bounds.height = cs << 1;
    else this.bounds.height = cs + (cs >> 1);
    if (this.header != null) {
      // The header wraps to the panel width less one cell of padding on each side.
      this.header.layout(this.bounds.width - (cellSize.width << 1));
      this.bounds.height += this.header.getHeight();
    }
    if (Settings.hasPointerInput) {
      // Only one row of buttons is added: half a cell of gap plus the left button's height, or the
      // right button's height when there is no left one.
      if (this.leftPanel != null) this.bounds.height += (cs >> 1) + this.leftPanel.bounds.height;
      else if (this.rightPanel != null) this.bounds.height += ((cs >> 1) + this.rightPanel.bounds.height);
    }
    this.bounds.y = 0;
    // Mode 0 centres the panel vertically. Mode 2 docks it at the bottom, or on key devices above
    // the soft key bar plus half its height. Any other mode keeps y at 0.
    if (this.alignMode == 0) this.bounds.y = (Settings.screenRect.height - this.bounds.height) >> 1;
    else if (this.alignMode == 2) {
      if (Settings.hasPointerInput) this.bounds.y = Settings.screenRect.height - this.bounds.height;
      else this.bounds.y = (Settings.screenRect.height - this.bounds.height - SoftKeyBar.cellHeight() - (SoftKeyBar.cellHeight() >> 1));
    }
    if (Settings.hasPointerInput) {
      if (this.leftPanel != null) {
        if (this.rightPanel == null) this.leftPanel.setPosition(this.bounds.x + ((this.bounds.width - this.leftPanel.bounds.width) >> 1), this.bounds.y + this.bounds.height - (cs >> 1) - this.leftPanel.bounds.height);
        else this.leftPanel.setPosition(this.bounds.x + ((this.bounds.width - this.leftPanel.bounds.width - this.rightPanel.bounds.width) / 3), this.bounds.y + this.bounds.height - (cs >> 1) - this.leftPanel.bounds.height);
      }
      if (this.rightPanel != null) {
        if (this.leftPanel == null) this.rightPanel.setPosition(this.bounds.x + ((this.bounds.width - this.rightPanel.bounds.width) >> 1), this.bounds.y + this.bounds.height - (cs >> 1) - this.rightPanel.bounds.height);
        else this.rightPanel.setPosition(this.bounds.x + this.leftPanel.bounds.width + ((((this.bounds.width - this.leftPanel.bounds.width - this.rightPanel.bounds.width)) << 1) / 3), this.bounds.y + this.bounds.height - (cs >> 1) - this.rightPanel.bounds.height);
      }
    }
  }

  public final void setHeader(WrappedText header) {
    this.header = header;
    layout();
  }

  public final void attachLeft(WrappedText text, int action) {
    if (!Settings.hasPointerInput) {
      this.softKeys.setLeft(text, action);
      // The centre key fires the same action as the left soft key.
      this.softKeys.setCenter(new WrappedText(-1), action);
    } else {
      this.leftPanel = new MenuItem(Game.ingameGuiSprite, 44, this.listener, action);
      layout();
    }
  }

  public final void attachRight(WrappedText text, int action) {
    if (!Settings.hasPointerInput) this.softKeys.setRight(text, action);
    else {
      this.rightPanel = new MenuItem(Game.ingameGuiSprite, 45, this.listener, action);
      layout();
    }
  }

  public final void update(long delta) {
    if (!Settings.hasPointerInput) this.softKeys.dispatchKey();
    else {
      if (this.leftPanel != null) this.leftPanel.update(delta);
      if (this.rightPanel != null) this.rightPanel.update(delta);
    }
  }

  public final void paintContents(Graphics g) {
    BackgroundPainter.drawFrame(g, this.bounds);
    // The header is inset by one cell both horizontally and vertically, matching the width it was
    // wrapped to.
    if (this.header != null) this.header.draw(g, this.bounds.x + cellSize.width, this.bounds.y + cellSize.width, 0);
    if (!Settings.hasPointerInput) this.softKeys.paint(g);
    else {
      if (this.leftPanel != null) this.leftPanel.paint(g);
      if (this.rightPanel != null) this.rightPanel.paint(g);
    }
  }

}
