// The world's heads-up reaction: a smiley shown for a moment where the dog was touched.
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Hud {
    /** Time left to show the smiley, in ms. */
    private long showTime;
    private int x;
    private int y;

    /** The dog was touched at this screen point. */
    public final void handleTap(int x, int y) {
        this.x = x;
        this.y = y;
        // The smiley shows for 1000 ms counted down in update, and each tap restarts its animation
        // from the first frame.
        showTime = 1000;
        Game.smileySprite.playAnimation(0);
    }

    public final void update(long dt) {
        if (showTime > 0) {
            showTime -= dt;
            Game.smileySprite.update(dt);
        }
    }

    public final void paint(Graphics g) {
        if (showTime > 0) {
            // The smiley sprite is shared, so its position is set just before each draw.
            Game.smileySprite.position.x = x;
            Game.smileySprite.position.y = y;
            Game.smileySprite.draw(g);
        }
    }
}
