package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

// A text held as font glyphs and wrapped into lines: every label, button and dialog text.
public final class WrappedText {
    /**
     * One shared instance per string id and per number; both caches are dropped when the string
     * table or the font is replaced (a language change).
     */
    private static WrappedText[] idCache = null;
    /**
     * Keyed by Integer. Entries are never removed one by one, only cleared all together by
     * checkCaches.
     */
    private static Hashtable numberCache = new Hashtable();
    private static short[][] cachedStrings = null;
    private static CyrillicText cachedFont = null;

    private CyrillicText font;
    private short[] text;

    /**
     * Drawn for '&' markers; the glyph after the marker holds the frame. Every icon is taken as
     * wide and high as frame 0.
     */
    private Sprite icon = null;
    private Rect iconRect = null;

    /**
     * The width given to layout, or -1 while the text keeps its default one-line-per-'^' layout.
     */
    private int wrapWidth = -1;
    private int width = 0;
    private int lineCount = 0;
    private int[] lineStart = new int[1];
    private int[] lineEnd = new int[1];
    private int[] lineWidth = new int[1];

    public WrappedText() {
        this(ResourceCache.stringTable, (String) null, null);
    }

    public WrappedText(String value) {
        this(ResourceCache.stringTable, value, null);
    }

    public WrappedText(String value, String iconFile) {
        this(ResourceCache.stringTable, value, iconFile);
    }

    /**
     * Id -1 gives an empty text.
     */
    public WrappedText(int stringId) {
        this(stringId, null);
    }

    public WrappedText(int stringId, String iconFile) {
        this(ResourceCache.stringTable, (String) null, iconFile);
        // Entries of ResourceCache.strings are already glyphs, so they go through shapeWord
        // instead of encode.
        if (stringId != -1) {
            this.text = font.shapeWord(ResourceCache.strings[stringId]);
            relayout();
        }
    }

    public WrappedText(CyrillicText font, String value, String iconFile) {
        this.font = font;
        this.text = encode(value);
        if (iconFile != null)
            this.icon = new Sprite(iconFile, (String) Strings.spriteImages.get(iconFile));
        relayout();
    }

    /**
     * The shared text of a string id.
     */
    public static WrappedText fromId(int stringId) {
        checkCaches();
        // Sized to the string table in use, so an id outside that table throws here.
        if (idCache == null)
            idCache = new WrappedText[ResourceCache.strings.length];
        if (idCache[stringId] == null)
            idCache[stringId] = new WrappedText(stringId);
        return idCache[stringId];
    }

    /**
     * The shared text of a number, e.g. 120 gives "120".
     */
    public static WrappedText fromIntCached(int value) {
        checkCaches();
        Integer key = new Integer(value);
        WrappedText result = (WrappedText) numberCache.get(key);
        if (result == null) {
            result = new WrappedText(String.valueOf(value));
            numberCache.put(key, result);
        }
        return result;
    }

    private static void checkCaches() {
        // Compared by reference: a table or font swapped for a new object drops the caches, but
        // one changed in place does not.
        if (cachedStrings != ResourceCache.strings || cachedFont != ResourceCache.stringTable) {
            cachedStrings = ResourceCache.strings;
            cachedFont = ResourceCache.stringTable;
            idCache = null;
            numberCache.clear();
        }
    }

    // '\n' (what toString gives for a line break) is read back as the '^' break code.
    private short[] encode(String value) {
        if (value == null || value.length() == 0)
            return new short[0];
        return font.encodeText(value.replace('\n', '^'));
    }

    /**
     * Replaces the text.
     */
    public void setText(String value) {
        this.text = encode(value);
        relayout();
    }

    public void append(String value) {
        appendGlyphs(encode(value));
    }

    public void append(WrappedText other) {
        // Glyph codes are shared only under the same font; otherwise the text goes through a
        // string and is encoded again.
        appendGlyphs(font == other.font ? other.text : encode(other.toString()));
    }

    /**
     * Appends glyphs of the string table (as ResourceCache.strings holds them).
     */
    public void append(short[] glyphs) {
        appendGlyphs(font.shapeWord(glyphs));
    }

    private void appendGlyphs(short[] glyphs) {
        // A new array on every append, so an array handed in, such as another text's glyphs, is
        // never written to.
        short[] joined = new short[text.length + glyphs.length];
        System.arraycopy(text, 0, joined, 0, text.length);
        System.arraycopy(glyphs, 0, joined, text.length, glyphs.length);
        this.text = joined;
        relayout();
    }

    /**
     * Appends the value and then a line break.
     */
    public void appendLine(String value) {
        append(value + "^");
    }

    public String toString() {
        return font.decodeText(text);
    }

    /**
     * Wraps the text into lines no wider than maxWidth, breaking at spaces (a word longer than a
     * line is cut) and always at '^'. Alignment centres or right-aligns within maxWidth.
     */
    public void layout(int maxWidth) {
        this.wrapWidth = maxWidth;
        wrap(maxWidth);
        // The width is maxWidth even when every line is narrower, so alignment in drawLines uses
        // the full given width.
        this.width = maxWidth;
    }

    private void relayout() {
        // After layout has been called once, every change to the text is wrapped again at that
        // width.
        if (wrapWidth >= 0) {
            layout(wrapWidth);
            return;
        }
        // Until laid out, each '^' part is one line and the text is as wide as its widest line.
        wrap(Integer.MAX_VALUE);
        this.width = 0;
        for (int i = 0; i < lineCount; ++i)
            this.width = Math.max(this.width, lineWidth[i]);
    }

    private void wrap(int maxWidth) {
        lineCount = 0;
        final int n = text.length;
        int start = 0;
        while (start <= n) {
            int end, next;
            int used = 0;
            int breakAt = -1;
            int i = start;
            while (true) {
                if (i >= n) {
                    end = n - 1;
                    next = n + 1;
                    break;
                }
                final short c = text[i];
                if (font.isLineBreak(c)) {
                    end = i - 1;
                    next = i + 1;
                    break;
                }
                if (font.isSpace(c))
                    breakAt = i;
                final int w = glyphWidth(i);
                // i > start keeps at least one glyph on every line, so a glyph wider than maxWidth
                // still moves the loop on.
                if (used + w > maxWidth && i > start) {
                    // A space at the very start of the line is not used as a break point.
                    if (breakAt > start) {
                        // The space at the break is dropped.
                        end = breakAt - 1;
                        next = breakAt + 1;
                    } else {
                        end = i - 1;
                        // The glyph that did not fit starts the next line.
                        next = i;
                    }
                    break;
                }
                used += w;
                // An icon marker and its frame glyph stay together.
                i += font.isIconMarker(c) ? 2 : 1;
            }
            addLine(start, end);
            start = next;
        }
    }

    private void addLine(int start, int end) {
        // Capacity starts at 1 and doubles, and all three arrays grow together so they keep the
        // same index.
        if (lineCount == lineStart.length) {
            lineStart = grow(lineStart);
            lineEnd = grow(lineEnd);
            lineWidth = grow(lineWidth);
        }
        lineStart[lineCount] = start;
        lineEnd[lineCount] = end;
        int w = 0;
        // Steps over icon frames the same way as wrap, so this width matches the width wrap
        // measured.
        for (int i = start; i <= end; i += font.isIconMarker(text[i]) ? 2 : 1)
            w += glyphWidth(i);
        lineWidth[lineCount] = w;
        lineCount++;
    }

    private static int[] grow(int[] a) {
        int[] b = new int[a.length * 2];
        System.arraycopy(a, 0, b, 0, a.length);
        return b;
    }

    private int glyphWidth(int i) {
        if (font.isIconMarker(text[i]))
            return icon == null ? 0 : getIconRect().width;
        return font.charWidth(text[i]);
    }

    private Rect getIconRect() {
        if (iconRect == null)
            iconRect = icon.getFrameBounds(0);
        return iconRect;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        // lineCount is at least 1 after wrap, so even an empty text is one line high.
        return heightForLines(0, lineCount - 1);
    }

    public int heightForLines(int first, int last) {
        return (last - first + 1) * font.lineHeight;
    }

    public int getLineWidth(int line) {
        return lineWidth[line];
    }

    /**
     * Draws every line; x is the left of the laid-out width.
     */
    public void draw(Graphics g, int x, int y, int align) {
        drawLines(g, x, y, 0, lineCount - 1, align);
    }

    /**
     * Draws lines first..last one under another. Align 0 centres each line in the laid-out width,
     * 1 puts it at x and 2 right-aligns it.
     */
    public void drawLines(Graphics g, int x, int y, int first, int last, int align) {
        // Only last is clamped; first must already be a valid line.
        if (last >= lineCount)
            last = lineCount - 1;
        for (int line = first; line <= last; ++line) {
            int lineX = x;
            if (align == 0)
                lineX += width - lineWidth[line] >> 1;
            else if (align == 2)
                lineX += width - lineWidth[line];
            // An empty line draws nothing but still moves y down one line.
            if (lineEnd[line] >= lineStart[line])
                font.drawText(g, lineX, y, text, icon, icon == null ? null : getIconRect(), lineStart[line], lineEnd[line]);
            y += font.lineHeight;
        }
    }
}
