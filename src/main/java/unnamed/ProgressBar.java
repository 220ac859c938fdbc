/*
 * Draws a vertical scroll bar over a thin black track, using frames 7, 8 and 9 of the shared
 * in-game GUI sprite, and reports the frame width. Frame 8's bounds are read once and cached. A
 * draw leaves the sprite's transform, position and frame changed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ProgressBar {

    private static Rect barMetrics = null;

    public static final int barWidth() {
        if (barMetrics == null) {
            barMetrics = Game.ingameGuiSprite.getFrameBounds(8);
        }
        return barMetrics.width;
    }

    public static void drawScrollBar(Graphics graphics, int originX, int originY, int maxValue, int barHeight, int currentValue) {
        if (ProgressBar.barMetrics == null) {
            ProgressBar.barMetrics = Game.ingameGuiSprite.getFrameBounds(8);
        }
        int frameWidth = ProgressBar.barMetrics.width;
        int topHeight = ProgressBar.barMetrics.height;
        int tileHeight = ProgressBar.barMetrics.height;
        int bottomHeight = ProgressBar.barMetrics.height;
        
        Game.ingameGuiSprite.transform = 0;
        Game.ingameGuiSprite.position.x = originX;
        graphics.setColor(0);
        graphics.fillRect(Game.ingameGuiSprite.position.x + (frameWidth >> 1) - 1, originY, 2, barHeight);
        
        // Thumb height is barHeight scaled by barHeight/maxValue in whole percent, e.g. 200 *
        // (20000/400 = 50) / 100 = 100. It is never below three frame heights, and a maxValue of 0
        // throws ArithmeticException.
        int scaledHeight = barHeight * (barHeight * 100 / maxValue) / 100;
        int minHeight = topHeight + tileHeight + bottomHeight;
        if (scaledHeight < minHeight) {
            scaledHeight = minHeight;
        }
        
        // currentValue is a percentage of the free travel: with barHeight 200, a thumb of 100 and
        // value 50, the thumb starts 50 pixels down.
        int fillOffset = (barHeight - scaledHeight) * currentValue / 100;
        Game.ingameGuiSprite.frameIndex = 7;
        Game.ingameGuiSprite.position.y = originY + fillOffset;
        Game.ingameGuiSprite.draw(graphics);
        
        // Middle tiles are rounded up, and one extra tile is drawn flush above the bottom cap.
        int tileCount = (scaledHeight - minHeight) / tileHeight;
        if ((scaledHeight - minHeight) % tileHeight != 0) {
            tileCount++;
        }
        
        Game.ingameGuiSprite.frameIndex = 8;
        for (int i = 0; i < tileCount; i++) {
            Game.ingameGuiSprite.position.y = originY + fillOffset + topHeight + i * tileHeight;
            Game.ingameGuiSprite.draw(graphics);
        }
        
        Game.ingameGuiSprite.position.y = originY + fillOffset + scaledHeight - bottomHeight - tileHeight;
        Game.ingameGuiSprite.draw(graphics);
        
        Game.ingameGuiSprite.frameIndex = 9;
        Game.ingameGuiSprite.position.y = originY + fillOffset + scaledHeight - bottomHeight;
        Game.ingameGuiSprite.draw(graphics);
    }
}
