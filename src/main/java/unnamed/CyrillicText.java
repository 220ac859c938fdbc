/*
 * Abstract base for text encoders and renderers. Subclasses turn a String into an array of short
 * codes and back, tell which codes are spaces, line breaks or icon markers, measure a code range,
 * and draw it with an optional icon sprite. Each instance has its own lineHeight and spaceWidth,
 * both zero until a subclass sets them. The charset byte is static and shared by all subclasses
 * through setCharset. The one concrete helper, normalizeCase, lower-cases a String and then maps
 * the 33 capitals in the table to their small forms.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class CyrillicText
{
    // Upper-case Cyrillic letters and their lower-case forms
    private static char[][]       cyrillicLowerMap;
    /**
     * Static, so one setCharset call changes the value every instance sees; it starts at 0.
     */
    protected static byte         charset;
    public short                lineHeight;
    public short                spaceWidth;

    static
    {
        cyrillicLowerMap = new char[][] { { '\u0419', '\u0439' }, { '\u0426', '\u0446' }, { '\u0423', '\u0443' }, { '\u041A', '\u043A' }, { '\u0415', '\u0435' }, { '\u041D', '\u043D' }, { '\u0413', '\u0433' }, { '\u0428', '\u0448' }, { '\u0429', '\u0449' }, { '\u0417', '\u0437' }, { '\u0425', '\u0445' }, { '\u042A', '\u044A' }, { '\u0424', '\u0444' }, { '\u042B', '\u044B' }, { '\u0412', '\u0432' }, { '\u0410', '\u0430' }, { '\u041F', '\u043F' }, { '\u0420', '\u0440' }, { '\u041E', '\u043E' }, { '\u041B', '\u043B' }, { '\u0414', '\u0434' }, { '\u0416', '\u0436' }, { '\u042D', '\u044D' }, { '\u042F', '\u044F' }, { '\u0427', '\u0447' }, { '\u0421', '\u0441' }, { '\u041C', '\u043C' }, { '\u0418', '\u0438' }, { '\u0422', '\u0442' }, { '\u042C', '\u044C' }, { '\u0411', '\u0431' }, { '\u042E', '\u044E' }, { '\u0401', '\u0451' }, };
        CyrillicText.charset = 0;
    }

    public CyrillicText()
    {
        lineHeight = 0;
        spaceWidth = 0;
    }

    protected abstract short[] shapeWord( final short[] word );

    public abstract boolean isIconMarker( final short ch );

    public abstract boolean isLineBreak( final short ch );

    public abstract boolean isSpace( final short ch );

    public abstract short measureChar( final short[] text, final int start, final int end );

    public abstract int charWidth( final short ch );

    public abstract short[] encodeText( final String text );

    public abstract String decodeText( final short[] text );

    public abstract void drawText( final Graphics graphics, final int x, int y, final short[] text, final Sprite icon, final Rect iconBounds, final int start, final int end );

    public abstract void reset();

    public static void setCharset( final byte value )
    {
        CyrillicText.charset = value;
    }

    // Lower-cases the text, also mapping Cyrillic capitals that toLowerCase may leave unchanged
    public static String normalizeCase( final String text )
    {
        final String lowerCase;
        // A null text throws NullPointerException here. The loop appends one output char for each
        // char of the lower-cased string.
        final String s = lowerCase = text.toLowerCase();
        final StringBuffer sb = new StringBuffer( lowerCase.length() );
        for ( int i = 0; i < s.length(); ++i )
        {
            char original;
            char mapped = original = s.charAt( i );
            for ( int n = 0; n < CyrillicText.cyrillicLowerMap.length; ++n )
            {
                if ( original == CyrillicText.cyrillicLowerMap[n][0] )
                {
                    mapped = CyrillicText.cyrillicLowerMap[n][1];
                    break;
                }
            }
            sb.append( mapped );
        }
        return sb.toString();
    }
}
