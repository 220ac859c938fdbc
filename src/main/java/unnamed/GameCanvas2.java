/*
 * Full-screen LCDUI canvas that records its size and centre in Settings when built. It passes
 * paint to Game.gameCanvas and key and pointer events to Input, and pauses or resumes the Midlet
 * as it is hidden or shown. Painting is skipped while paused or not running, exceptions go to
 * handleError, and paintPending is cleared whether the frame was drawn, skipped or failed. Two
 * static helpers draw a pixel block and an image region.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import phone.Midlet;

public final class GameCanvas2 extends Canvas
{
    public static boolean paintPending;
    /**
     * Chooses whether drawPixels builds an image or just fills a black square.
     */
    public static boolean hasBitmap;

    static
    {
        GameCanvas2.paintPending = false;
        GameCanvas2.hasBitmap = false;
    }

    public GameCanvas2()
    {
        this.setFullScreenMode( true );
        Settings.screenRect.width = this.getWidth();
        Settings.screenRect.height = this.getHeight();
        // Centre by halving, rounded down: a 240 by 320 screen gives 120, 160.
        Settings.screenCenter.x = Settings.screenRect.width >> 1;
        Settings.screenCenter.y = Settings.screenRect.height >> 1;
    }

    protected final void paint( final Graphics graphics )
    {
        try
        {
            if ( Midlet.paused || !Midlet.running )
                return;
            Game.gameCanvas.paint( graphics );
        }
        catch ( Exception e )
        {
            Game.gameCanvas.handleError( e );
        }
        finally
        {
            GameCanvas2.paintPending = false;
        }
    }

    protected final void keyPressed( final int keyCode )
    {
        Input.setKeyState( keyCode, true );
    }

    protected final void keyReleased( final int keyCode )
    {
        Input.setKeyState( keyCode, false );
    }

    protected final void pointerPressed( final int x, final int y )
    {
        Input.pointerPressed( x, y );
    }

    protected final void pointerDragged( final int x, final int y )
    {
        Input.dragTo( x, y );
    }

    protected final void pointerReleased( final int x, final int y )
    {
        Input.pointerReleased( x, y );
    }

    protected final void hideNotify()
    {
        Midlet.pause();
    }

    protected final void showNotify()
    {
        Midlet.resume();
    }

    // Draws a 32x32 pixel block, or a black square when bitmaps are off
    public static void drawPixels( final Graphics graphics, final int[] pixels, final int offset, final int scanLength, final int x, final int y, final int width, final int height, final boolean processAlpha )
    {
        // pixels must hold at least 1024 values, as createRGBImage reads 32 rows of 32.
        if ( GameCanvas2.hasBitmap )
            // Drawn as an image: MicroEmulator's drawRGB neither clips nor blends alpha.
            graphics.drawImage( Image.createRGBImage( pixels, 32, 32, true ), x, y, 0 );
        else
        {
            graphics.setColor( 0 );
            graphics.fillRect( x, y, 32, 32 );
        }
    }

    public static void drawImageRegion( final Graphics graphics, final Image image, final int srcX, final int srcY, final int width, final int height, final int transform, final int x, final int y, final int anchor )
    {
        // Draws with anchor 0, which LCDUI treats as top-left.
        graphics.drawRegion( image, srcX, srcY, width, height, transform, x, y, 0 );
    }
}
