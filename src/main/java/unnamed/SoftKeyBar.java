/*
 * Draws a bar of tiled GUI frames along the bottom of the screen with up to three labels. It turns
 * held select, fire or soft keys into listener events that carry the action id set for that slot.
 * A slot is live only while its label is non-null.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SoftKeyBar {

  /**
   * Bounds of GUI frame 0x13, loaded by the first bar built and shared by all bars.
   */
  private static Rect cellSize = null;

  private WrappedText leftLabel = null;
  private WrappedText centerLabel = null;
  private WrappedText rightLabel = null;
  private int leftKey = -1;
  private int centerKey = -1;
  private int rightKey = -1;
  private int rightX = 0;
  private int barY = 0;
  private Listener listener = null;

  /**
   * Reads the shared bounds, so a SoftKeyBar must have been constructed before this is called;
   * ActionPanel calls it only on key devices, where it has built one.
   */
  public static int cellHeight() {
    return cellSize.height;
  }

  public SoftKeyBar(Listener listener) {
    this.listener = listener;
    if (cellSize == null) cellSize = Game.ingameGuiSprite.getFrameBounds(0x13);
    this.barY = Settings.screenRect.height - cellSize.height;
  }

  public void setLeft(WrappedText text, int action) {
    this.leftLabel = text;
    this.leftKey = action;
  }

  public int getLeftKey() {
    return this.leftKey;
  }

  public void setCenter(WrappedText text, int action) {
    this.centerLabel = text;
    this.centerKey = action;
    if (this.centerLabel != null) this.centerLabel.layout(Settings.screenRect.width);
  }

  public void setRight(WrappedText text, int action) {
    this.rightLabel = text;
    this.rightKey = action;
    // Right-aligns the first line with the same 3-pixel margin the left label uses; a 40-pixel
    // label on a 176-pixel screen starts at x = 133.
    if (this.rightLabel != null) this.rightX = Settings.screenRect.width - this.rightLabel.getLineWidth(0) - 3;
  }

  public void dispatchKey() {
    // At most one event is sent per call, checked in the order left, centre, right, and the key
    // states are cleared before the listener runs.
    if (Input.selectHeld && this.leftLabel != null) {
      Input.clearKeyStates();
      this.listener.handleEvent(this, this.leftKey);
    } else if (Input.fireHeld && this.centerLabel != null) {
      Input.clearKeyStates();
      this.listener.handleEvent(this, this.centerKey);
    } else if (Input.softKeyHeld && this.rightLabel != null) {
      Input.clearKeyStates();
      this.listener.handleEvent(this, this.rightKey);
    }
  }

  public void paint(Graphics g) {
    // Nothing, not even the background, is drawn when all three slots are empty.
    if (this.leftLabel == null && this.centerLabel == null && this.rightLabel == null) return;
    int cellH = cellSize.height;
    int cellW = cellSize.width;

    Game.ingameGuiSprite.transform = 0;
    Game.ingameGuiSprite.frameIndex = 0x13;
    Game.ingameGuiSprite.position.y = this.barY;
    // One extra tile covers the remainder: a 176-pixel screen with 16-pixel cells draws 12 tiles,
    // or 192 pixels.
    int cells = (Settings.screenRect.width / cellW) + 1;
    for (int i = 0; i < cells; ++i) {
      Game.ingameGuiSprite.position.x = i * cellW;
      Game.ingameGuiSprite.draw(g);
    }
    // Each label is centred vertically in the bar by half of the cell height left over.
    if (this.leftLabel != null) this.leftLabel.draw(g, 3, this.barY + ((cellH - this.leftLabel.heightForLines(0, 0)) >> 1), 1);
    if (this.centerLabel != null) this.centerLabel.draw(g, 0, this.barY + ((cellH - this.centerLabel.heightForLines(0, 0)) >> 1), 0);
    if (this.rightLabel != null) this.rightLabel.draw(g, this.rightX, this.barY + ((cellH - this.rightLabel.heightForLines(0, 0)) >> 1), 1);
  }

}
