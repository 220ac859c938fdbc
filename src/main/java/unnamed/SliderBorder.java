/*
 * Draws a framed rectangle in two styles: corner frames from the in-game GUI sprite at the four
 * corners (the right pair drawn with transform 2), joined by 2-pixel edges in the style's colour.
 * Corner width is measured once and cached in borderWidth, where -1 means not yet measured; every
 * later call reuses the width of whichever style was drawn first.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SliderBorder
{
    private static int borderWidth;
    
    static {
        SliderBorder.borderWidth = -1;
    }
    
    public static void drawBorder(final Graphics g, final int frameIndex, final int x, final int y, final int width, final int height) {
        if (SliderBorder.borderWidth == -1) {
            SliderBorder.borderWidth = Game.ingameGuiSprite.getFrameBounds(SliderFrameIds.frameIdsStart[frameIndex]).width;
        }
        Game.ingameGuiSprite.frameIndex = SliderFrameIds.frameIdsStart[frameIndex];
        Game.ingameGuiSprite.transform = 0;
        Game.ingameGuiSprite.position.x = x;
        Game.ingameGuiSprite.position.y = y;
        Game.ingameGuiSprite.draw(g);
        Game.ingameGuiSprite.frameIndex = SliderFrameIds.frameIdsEnd[frameIndex];
        Game.ingameGuiSprite.position.y = y + height - 1;
        Game.ingameGuiSprite.draw(g);
        Game.ingameGuiSprite.frameIndex = SliderFrameIds.frameIdsStart[frameIndex];
        Game.ingameGuiSprite.transform = 2;
        Game.ingameGuiSprite.position.x = x + width - 1;
        Game.ingameGuiSprite.position.y = y;
        Game.ingameGuiSprite.draw(g);
        Game.ingameGuiSprite.frameIndex = SliderFrameIds.frameIdsEnd[frameIndex];
        Game.ingameGuiSprite.position.y = y + height - 1;
        Game.ingameGuiSprite.draw(g);
        g.setColor(SliderFrameIds.frameColors[frameIndex]);
        // Each edge runs between the corners, so its length is width or height minus two corner
        // widths.
        g.fillRect(x + SliderBorder.borderWidth, y, width - (SliderBorder.borderWidth << 1), 2);
        g.fillRect(x + width - 2, y + SliderBorder.borderWidth, 2, height - (SliderBorder.borderWidth << 1));
        g.fillRect(x + SliderBorder.borderWidth, y + height - 2, width - (SliderBorder.borderWidth << 1), 2);
        g.fillRect(x, y + SliderBorder.borderWidth, 2, height - (SliderBorder.borderWidth << 1));
    }
}
