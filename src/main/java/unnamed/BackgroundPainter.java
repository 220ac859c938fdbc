/*
 * Paints menu chrome with the shared Game.ingameGuiSprite: a tiled strip with black below it, a
 * translucent darkening overlay, and two styles of bordered box with a solid interior. Each method
 * sets frameIndex, transform and position on that one shared sprite before each draw. The sprite
 * is left in whatever state the last draw needed, so any other user must set those fields again.
 * Frame sizes are read from the sprite on first use and cached in static fields, so the sprite
 * must be loaded before the first call.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** Helper for painting menu backgrounds. */
public final class BackgroundPainter {
    /** Cached background sprite bounds (frame 14). */
    private static Rect tileSprite = null;
    /** Cached frame sprite bounds (frame 20). */
    private static Rect frameSprite = null;
    /** Cached border corner size (frame 25). */
    private static int cornerSize = -1;
    /** Cached ARGB pixel buffer for 32×32 fill. */
    private static int[] fillBuffer = null;

    /** Fills the screen with tiled background sprites. */
    public final static void fillBackground(Graphics g) {
        // The strip uses frame 14 and starts at the top-left corner; only x advances, so exactly
        // one row of tiles is drawn.
        Game.ingameGuiSprite.frameIndex = 14;
        Game.ingameGuiSprite.transform = 0;
        Game.ingameGuiSprite.position.x = 0;
        Game.ingameGuiSprite.position.y = 0;
        if (tileSprite == null)
            tileSprite = Game.ingameGuiSprite.getFrameBounds(14);
        // One extra tile covers the partial remainder, e.g. width 240 and tile width 64 give
        // 240/64 + 1 = 4 tiles, spanning 256 px.
        int tileCount = Settings.screenRect.width / tileSprite.width + 1;
        for (int col = 0; col < tileCount; col++) {
            Game.ingameGuiSprite.draw(g);
            Game.ingameGuiSprite.position.x += tileSprite.width;
        }
        int remainder;
        // Anything below the tile row is painted black, e.g. height 320 and tile height 64 leave
        // 256 px; a tile taller than the screen skips the fill.
        if ((remainder = Settings.screenRect.height - tileSprite.height) > 0) {
            g.setColor(0);
            // The fill starts right below the tile row.
            g.fillRect(0, tileSprite.height, Settings.screenRect.width, remainder);
        }
    }

    /** Darkens the screen with a translucent black overlay drawn in 32×32 tiles. */
    public static final void fillPattern(Graphics g) {
        // The buffer holds 32×32 = 1024 pixels and is built once. Each pixel is ARGB 0x80000000,
        // which is black with alpha 0x80.
        if (fillBuffer == null) {
            fillBuffer = new int[1024];
            int i = 1024;
            while (--i >= 0)
                fillBuffer[i] = 0x80000000;
        }
        // One extra row and column cover the partial edge, e.g. height 320 gives 320/32 + 1 = 11
        // rows, the last partly off-screen; tiles are drawn from the last cell back to (0,0), at
        // index << 5, which is index × 32.
        int tileRows = Settings.screenRect.height / 32 + 1;
        while (--tileRows >= 0) {
            int tileCols = Settings.screenRect.width / 32 + 1;
            while (--tileCols >= 0)
                GameCanvas2.drawPixels(g, fillBuffer, 0, 32, tileCols << 5, tileRows << 5, 32, 32, true);
        }
    }

    /** Draws a framed box with sprite borders and colored interior. */
    public final static void drawFrame(Graphics g, Rect bounds) {
        // The width of frame 20 is the step on both axes, for the corner pieces and for the edge
        // pieces.
        if (frameSprite == null)
            frameSprite = Game.ingameGuiSprite.getFrameBounds(20);
        int frameSize = frameSprite.width;
        // Edge pieces fill the span between the corners: the loop draws count − 1 of them, and one
        // more is pinned against the far corner. For width 100 and a step of 16, (100 − 32)/16 + 1
        // = 5, so 4 pieces cover x+16 to x+80 and the last one sits at x+68, overlapping instead
        // of overrunning.
        int hTiles = (bounds.width - (frameSize << 1)) / frameSize + 1;
        int vTiles = (bounds.height - (frameSize << 1)) / frameSize + 1;
        // Top-left corner
        Game.ingameGuiSprite.frameIndex = 20;
        Game.ingameGuiSprite.transform = 0;
        Game.ingameGuiSprite.position.x = bounds.x;
        Game.ingameGuiSprite.position.y = bounds.y;
        Game.ingameGuiSprite.draw(g);
        // Top-right corner (mirrored)
        Game.ingameGuiSprite.transform = 2;
        // Right-hand pieces are drawn with transform 2 at the rightmost column, bounds.x + width −
        // 1, not at width − frameSize like the bottom pieces.
        Game.ingameGuiSprite.position.x = bounds.x + bounds.width - 1;
        Game.ingameGuiSprite.draw(g);
        // Bottom-left corner
        Game.ingameGuiSprite.frameIndex = 22;
        Game.ingameGuiSprite.transform = 0;
        Game.ingameGuiSprite.position.x = bounds.x;
        Game.ingameGuiSprite.position.y = bounds.y + bounds.height - frameSize;
        Game.ingameGuiSprite.draw(g);
        // Bottom-right corner (mirrored)
        Game.ingameGuiSprite.transform = 2;
        Game.ingameGuiSprite.position.x = bounds.x + bounds.width - 1;
        Game.ingameGuiSprite.draw(g);
        // Horizontal border segments (top and bottom)
        Game.ingameGuiSprite.transform = 0;
        Game.ingameGuiSprite.position.x = bounds.x + frameSize;
        // Each step draws frame 23 on the top edge and frame 24 on the bottom edge at the same x.
        for (int col = 0; col < hTiles - 1; col++) {
            Game.ingameGuiSprite.frameIndex = 23;
            Game.ingameGuiSprite.position.y = bounds.y;
            Game.ingameGuiSprite.draw(g);
            Game.ingameGuiSprite.frameIndex = 24;
            Game.ingameGuiSprite.position.y = bounds.y + bounds.height - frameSize;
            Game.ingameGuiSprite.draw(g);
            Game.ingameGuiSprite.position.x += frameSize;
        }
        // Last horizontal segment
        Game.ingameGuiSprite.frameIndex = 23;
        Game.ingameGuiSprite.position.y = bounds.y;
        // Pinning the last piece to the right corner closes any gap when the inner width is not a
        // multiple of frameSize.
        Game.ingameGuiSprite.position.x = bounds.x + bounds.width - (frameSize << 1);
        Game.ingameGuiSprite.draw(g);
        Game.ingameGuiSprite.frameIndex = 24;
        Game.ingameGuiSprite.position.y = bounds.y + bounds.height - frameSize;
        Game.ingameGuiSprite.draw(g);
        // Vertical border segments (left and right)
        Game.ingameGuiSprite.frameIndex = 21;
        // Frame 21 serves both sides: transform 0 on the left and transform 2 on the right,
        // advancing only y.
        Game.ingameGuiSprite.position.y = bounds.y + frameSize;
        for (int row = 0; row < vTiles - 1; row++) {
            Game.ingameGuiSprite.transform = 0;
            Game.ingameGuiSprite.position.x = bounds.x;
            Game.ingameGuiSprite.draw(g);
            Game.ingameGuiSprite.transform = 2;
            Game.ingameGuiSprite.position.x = bounds.x + bounds.width - 1;
            Game.ingameGuiSprite.draw(g);
            Game.ingameGuiSprite.position.y += frameSize;
        }
        // Last vertical segment
        Game.ingameGuiSprite.transform = 0;
        Game.ingameGuiSprite.position.x = bounds.x;
        // The same pinning on the vertical axis, against the bottom corners.
        Game.ingameGuiSprite.position.y = bounds.y + bounds.height - (frameSize << 1);
        Game.ingameGuiSprite.draw(g);
        Game.ingameGuiSprite.transform = 2;
        Game.ingameGuiSprite.position.x = bounds.x + bounds.width - 1;
        Game.ingameGuiSprite.draw(g);
        // Interior fill
        g.setColor(0xE3D389);
        // The interior excludes a band of frameSize on every side, so it never paints over the
        // border pieces.
        g.fillRect(bounds.x + frameSize, bounds.y + frameSize, bounds.width - (frameSize << 1), bounds.height - (frameSize << 1));
    }

    /** Returns the border corner size in pixels. */
    public static int getCornerSize() {
        // −1 marks the size as not yet read. drawBorder fills this cache too, so either call may
        // be the first.
        if (cornerSize == -1)
            cornerSize = Game.ingameGuiSprite.getFrameBounds(25).width;
        return cornerSize;
    }

    /** Draws a bordered rectangle with corner sprites and colored interior. */
    public static final void drawBorder(Graphics g, int x, int y, int width, int height) {
        if (cornerSize == -1)
            cornerSize = Game.ingameGuiSprite.getFrameBounds(25).width;
        // Top-left corner
        Game.ingameGuiSprite.frameIndex = 25;
        Game.ingameGuiSprite.transform = 0;
        Game.ingameGuiSprite.position.x = x;
        Game.ingameGuiSprite.position.y = y;
        Game.ingameGuiSprite.draw(g);
        // Bottom-left corner
        Game.ingameGuiSprite.frameIndex = 26;
        // The bottom corners go at y + height − 1, the last row of the box, which differs from
        // drawFrame's height − frameSize.
        Game.ingameGuiSprite.position.y += height - 1;
        Game.ingameGuiSprite.draw(g);
        // Top-right corner (mirrored)
        Game.ingameGuiSprite.frameIndex = 25;
        Game.ingameGuiSprite.transform = 2;
        Game.ingameGuiSprite.position.x = x + width - 1;
        Game.ingameGuiSprite.position.y = y;
        Game.ingameGuiSprite.draw(g);
        // Bottom-right corner (mirrored)
        Game.ingameGuiSprite.frameIndex = 26;
        Game.ingameGuiSprite.position.y += height - 1;
        Game.ingameGuiSprite.draw(g);
        // Interior fill
        g.setColor(0x749BA1);
        // Two overlapping rectangles form a cross that leaves the four cornerSize squares for the
        // corner sprites. With cornerSize 4, the first covers x+4 to x+width−4 at full height and
        // the second covers full width from y+4 to y+height−4.
        g.fillRect(x + cornerSize, y, width - (cornerSize << 1), height);
        g.fillRect(x, y + cornerSize, width, height - (cornerSize << 1));
    }
}
