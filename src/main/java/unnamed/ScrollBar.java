/*
 * Horizontal gauge drawn from ingameGuiSprite frames. Frames 35 and 36 form each end of the track
 * and 37 repeats between them; 38 and 39 do the same for the fill, and the right end is drawn
 * mirrored. The fill is clipped to percent of the inner width, and the caller's clip is restored.
 * Screen bounds are captured on the first paint and reused, and every tile is stepped by the width
 * of frame 37.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollBar extends Component
{
    private Rect leftCap;
    private Rect barBounds;
    private Rect bodyTile;
    public int                percent;

    public ScrollBar( final int initial )
    {
        super( null );
        leftCap = null;
        barBounds = null;
        percent = 0;
        percent = initial;
        leftCap = Game.ingameGuiSprite.getFrameBounds( 35 );
        bodyTile = Game.ingameGuiSprite.getFrameBounds( 37 );
    }

    public final void layout( final int width )
    {
        bounds.width = width;
        bounds.height = leftCap.height;
    }

    public final void paint( final Graphics g, final int offsetX, final int offsetY )
    {
        // Cached on first paint, so later changes to offsets, bounds or width do not move or
        // resize the bar.
        if ( barBounds == null )
        {
            barBounds = new Rect();
            barBounds.x = offsetX + bounds.x;
            barBounds.y = offsetY + bounds.y;
            barBounds.width = bounds.width;
            barBounds.height = leftCap.height;
        }
        final int tileWidth = bodyTile.width;
        // Inner width divided by tile width: a width of 100 with 10-pixel tiles gives (100 - 20) /
        // 10 = 8. The next test adds one only when the count is below 1.
        int tiles = ( barBounds.width - ( tileWidth << 1 ) ) / tileWidth;
        if ( tileWidth * tiles < bodyTile.width )
            ++tiles;
        // Track: left cap, middle tiles, right cap (mirrored)
        Game.ingameGuiSprite.frameIndex = 35;
        // The shared sprite still has the mirror transform from the previous paint, so it must be
        // reset here.
        Game.ingameGuiSprite.transform = 0;
        Game.ingameGuiSprite.position.x = barBounds.x;
        Game.ingameGuiSprite.position.y = barBounds.y;
        Game.ingameGuiSprite.draw( g );
        Game.ingameGuiSprite.frameIndex = 36;
        final Sprite ingameGuiSprite = Game.ingameGuiSprite;
        final Vector2i position = ingameGuiSprite.position;
        position.x += tileWidth;
        Game.ingameGuiSprite.draw( g );
        Game.ingameGuiSprite.frameIndex = 37;
        for ( int i = 0; i < tiles - 1; ++i )
        {
            final Sprite ingameGuiSprite2 = Game.ingameGuiSprite;
            final Vector2i position2 = ingameGuiSprite2.position;
            position2.x += tileWidth;
            Game.ingameGuiSprite.draw( g );
        }
        // The last frame-37 tile is aligned three tiles from the right edge, 70 in the example, so
        // it can overlap tiles drawn by the loop.
        Game.ingameGuiSprite.position.x = barBounds.x + barBounds.width - tileWidth * 3;
        Game.ingameGuiSprite.draw( g );
        Game.ingameGuiSprite.frameIndex = 35;
        Game.ingameGuiSprite.transform = 2;
        Game.ingameGuiSprite.position.x = barBounds.x + barBounds.width - 1;
        Game.ingameGuiSprite.draw( g );
        Game.ingameGuiSprite.frameIndex = 36;
        final Sprite ingameGuiSprite3 = Game.ingameGuiSprite;
        final Vector2i position3 = ingameGuiSprite3.position;
        position3.x -= tileWidth;
        Game.ingameGuiSprite.draw( g );
        // Fill, clipped to the current percentage
        final int fillWidth = ( barBounds.width - ( tileWidth << 1 ) ) * percent / 100;
        final int clipX = g.getClipX();
        final int clipY = g.getClipY();
        final int clipWidth = g.getClipWidth();
        final int clipHeight = g.getClipHeight();
        g.setClip( barBounds.x + tileWidth, barBounds.y, fillWidth, barBounds.height );
        Game.ingameGuiSprite.frameIndex = 38;
        Game.ingameGuiSprite.transform = 0;
        Game.ingameGuiSprite.position.x = barBounds.x + tileWidth;
        Game.ingameGuiSprite.draw( g );
        Game.ingameGuiSprite.frameIndex = 39;
        for ( int j = 0; j < tiles - 1; ++j )
        {
            final Sprite ingameGuiSprite4 = Game.ingameGuiSprite;
            final Vector2i position4 = ingameGuiSprite4.position;
            position4.x += tileWidth;
            Game.ingameGuiSprite.draw( g );
        }
        Game.ingameGuiSprite.position.x = barBounds.x + barBounds.width - tileWidth * 3;
        Game.ingameGuiSprite.draw( g );
        Game.ingameGuiSprite.frameIndex = 38;
        Game.ingameGuiSprite.transform = 2;
        Game.ingameGuiSprite.position.x = barBounds.x + barBounds.width - tileWidth - 1;
        Game.ingameGuiSprite.draw( g );
        // Restores the caller's clip so that drawing after the bar is not cut to the fill.
        g.setClip( clipX, clipY, clipWidth, clipHeight );
    }
}
