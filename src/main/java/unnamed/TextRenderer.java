/*
 * Lays out and draws text with the device's small monospace system font, treating text as arrays
 * of character codes. '^' is a line break and ' ' is a space. '&' followed by a digit places a
 * frame of a banner sprite inline, and measuring and drawing both skip that pair. The first
 * renderer constructed is kept as the shared instance, and getInstance constructs one when none
 * exists. encodeText and decodeText convert between strings and code arrays, with decodeText
 * turning '^' into '\n'.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextRenderer extends CyrillicText {
	private static TextRenderer instance = null;
	private Font font = null;

	public TextRenderer() {
		this.font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);

		// The inherited fields take the system font's line height and space width.
		this.lineHeight = (short) this.font.getHeight();
		this.spaceWidth = (short) this.font.charWidth(' ');

		// Only the first renderer created becomes the shared instance; later ones work but are not
		// stored.
		if (instance == null)
			instance = this;
	}

	/**
	 * When no instance exists, the new renderer stores itself in its constructor, so later calls
	 * return that same object.
	 */
	static TextRenderer getInstance() {
		if (instance == null)
			return new TextRenderer();
		else
			return instance;
	}

	@Override
	public final short[] shapeWord(short[] glyphs) {
		// With charset 1 the codes are returned unchanged. Otherwise they are decoded by
		// BitmapFont and re-encoded here, passing through normalizeCase.
		if (charset == 1)
			return glyphs;

		return encodeText(BitmapFont.getInstance().decodeText(glyphs));
	}

	@Override
	public final boolean isIconMarker(short ch) {
		// 38 is the code for '&'.
		if (ch == 38)
			return true;
		else
			return false;
	}

	@Override
	public final boolean isLineBreak(short ch) {
		// 94 is the code for '^'.
		if (ch == 94)
			return true;
		else
			return false;
	}

	@Override
	public final boolean isSpace(short ch) {
		// 32 is the code for ' '.
		if (ch == 32)
			return true;
		else
			return false;
	}

	@Override
	public final short measureChar(short[] chars, int startIndex, int endIndex) {
		// Widths are summed from startIndex to endIndex inclusive. For example, "a&1b" measures
		// width('a') + 0 + width('b').
		short width = 0;
		char ch;
		int index = startIndex;

		while (index <= endIndex) {
			short frame;

			// '&' and its banner digit measure nothing, as drawText draws no glyph for them; '^'
			// measures as a space width.
			if ((ch = (char) chars[index]) == '&' || ch == '^')
				if (ch == '&') {
					index++;
					frame = 0;
				} else {
					frame = this.spaceWidth;
				}
			else
				frame = (short) this.font.charWidth(ch);

			width += frame;
			index++;
		}

		return width;
	}

	@Override
	public final int charWidth(short ch) {
		// A space uses the stored space width and '^' has no width.
		if (ch == ' ')
			return this.spaceWidth;
		else if (ch == '^')
			return 0;
		else
			return this.font.charWidth((char) ch);
	}

	public final short[] encodeText(String text) {
		text = normalizeCase(text);
		short[] codePoints = new short[text.length()];
		int count = codePoints.length;

		for (int index = 0; index < count; index++)
			codePoints[index] = (short) text.charAt(index);

		return codePoints;
	}

	public final String decodeText(short[] codePoints) {
		StringBuffer text = new StringBuffer(codePoints.length);
		char ch;

		// Each '^' becomes '\n'; all other codes are copied as they are.
		for (int index = 0; index < codePoints.length; index++)
			if ((ch = (char) codePoints[index]) == '^')
				text.append('\n');
			else
				text.append(ch);

		return text.toString();
	}

	@Override
	public final void drawText(Graphics g, int x, int y, short[] glyphs, Sprite banner, Rect bounds, int startIndex, int endIndex) {
		char ch;
		int penX = x;

		g.setFont(this.font);
		g.setColor(0xffffff);

		StringBuffer lineBuffer = new StringBuffer();
		int index = startIndex;

		while (index <= endIndex) {
			int advance = 0;

			// Plain characters collect in lineBuffer and are drawn in one call. A '^' draws
			// nothing and does not move the pen.
			if ((ch = (char) glyphs[index]) == '^' || ch == '&') {
				// '&' followed by a digit draws that banner frame inline
				if (ch == '&') {
					// The text gathered so far is drawn at the current run start before the
					// banner, and the next run starts just after it.
					g.drawString(lineBuffer.toString(), x, y, 0);
					// penX is still the banner's left edge here, so the next run begins at that
					// edge plus the banner's width.
					x = penX + bounds.width;
					lineBuffer.delete(0, lineBuffer.length());

					index++;

					// The digit after '&' gives the frame index: for example '3' - '0' = 3.
					banner.frameIndex = glyphs[index] - '0';
					banner.position.x = penX;

					// A banner taller than the line is aligned to the line's bottom. A shorter one
					// is centred: lineHeight 12 and height 8 give y + 2.
					if (bounds.height > this.lineHeight)
						banner.position.y = (y + this.lineHeight) - bounds.height;
					else
						banner.position.y = y + ((this.lineHeight - bounds.height) >> 1);

					banner.draw(g);

					advance = bounds.width;
				}
			} else {
				lineBuffer.append(ch);
				advance = this.font.charWidth(ch);
			}

			penX += advance;
			index++;
		}

		// The last run, after the final banner or all of the text, is drawn here.
		g.drawString(lineBuffer.toString(), x, y, 0);
	}

	@Override
	public final void reset() {
		// Only the font reference is cleared; the static instance still points to this renderer.
		this.font = null;
	}
}
