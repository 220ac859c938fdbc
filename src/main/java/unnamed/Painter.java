/*
 * Base for drawable parts: paint simply forwards to the subclass's paintContents.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Painter {

  protected abstract void paintContents(Graphics g);

  public void paint(Graphics g) {
    this.paintContents(g);
  }

}
