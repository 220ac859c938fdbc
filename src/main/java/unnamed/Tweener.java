/*
 * Holds an int that subclasses animate in onUpdate. setTarget queues a value that update applies
 * before calling onUpdate, so changed and previousValue describe the new value for exactly that
 * call.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

abstract public class Tweener extends Painter {
  protected abstract void onUpdate(long dt);
  
  public int currentValue = 0;
  public int previousValue = 0;

  private int targetValue = 0;
  public boolean changed = false;

  private boolean targetPending = false;
  public boolean finished = true;

  public final void update(long dt) {
    if (this.targetPending) {
        this.targetPending = false;
        this.apply();
    }
    this.onUpdate(dt);
    if (this.changed) {
        this.changed = false;
    }
  }

  public final void setTarget(int val) {
    this.targetValue = val;
    this.targetPending = true;
  }

  private void apply() {
    this.previousValue = this.currentValue;
    this.currentValue = this.targetValue;
    this.changed = true;
  }

  /**
   * Applies the value at once but leaves the target pending, so the next update applies it again:
   * starting from 3, jumpTo(7) gives previous 3, then previous 7 with changed set again.
   */
  public void jumpTo(int val) {
    this.finished = false;
    this.setTarget(val);
    this.apply();
  }

  /** Init/open hook for subclasses. */
  public void commit() {
  }

  /** Pause hook for subclasses. */
  public void pause() {
  }

  public final void paint(Graphics g) {
    this.paintContents(g);
  }
}
