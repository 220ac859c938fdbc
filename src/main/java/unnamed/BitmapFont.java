package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import phone.Midlet;

/**
 * Multi-page bitmap font; a glyph code holds the page in its high byte and the index within that
 * page in its low byte.
 */
public final class BitmapFont extends CyrillicText {

	private static BitmapFont instance = null;

	private byte currentPage = 0;

	private Image[] pageImages = null;
	private String[] pageChars = null;
	private short[][] glyphMetrics = null;

	public BitmapFont(byte fontType) {
		currentPage = 0;
		// At most three pages; loadPage beyond the third overflows these arrays.
		pageImages = new Image[3];
		pageChars = new String[3];
		glyphMetrics = new short[3][];

		if (instance == null)
			instance = this;
	}

	static BitmapFont getInstance() {
		return instance;
	}

	/**
	 * Pages must be loaded in order, each call fills the current slot and advances it.
	 */
	public final void loadPage(String resName) {
		try {
			byte cnt;
			StringBuffer tmp;
			DataInputStream in = new DataInputStream(
					Midlet.openResource(resName));

			// Page layout: char count, the chars, then per char a source x and width, then the
			// image bytes.
			cnt = in.readByte();

			tmp = new StringBuffer();
			for (int i = 0; i < cnt; ++i) {
				tmp.append(in.readChar());
			}
			pageChars[currentPage] = tmp.toString();

			System.gc();

			glyphMetrics[currentPage] = new short[(short) (cnt * 2)];
			for (int i = 0; i < cnt; ++i) {
				glyphMetrics[currentPage][(i * 2)] = in.readShort();
				glyphMetrics[currentPage][(i * 2) + 1] = in.readShort();
			}

			short buf_len;
			byte[] buf = new byte[buf_len = in.readShort()];

			in.readFully(buf);

			pageImages[currentPage] = ResourceCache.createImage(buf);

			// The first page's image height sets line height, and half of it is the width used for
			// spaces.
			if (currentPage == 0) {
				lineHeight = (short) pageImages[0].getHeight();
				super.spaceWidth = (short) (lineHeight >> 1);
			}

			in.close();
			System.gc();

			currentPage++;
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	public final short[] shapeWord(short[] word) {
		if (CyrillicText.charset == 0)
			return word;

		return encodeText(TextRenderer.getInstance().decodeText(word));
	}

	public final boolean isIconMarker(short c) {
		if (c == -3)
			return true;
		return false;
	}

	public final boolean isLineBreak(short c) {
		if (c == -2)
			return true;
		return false;
	}

	public final boolean isSpace(short c) {
		if (c == -1)
			return true;
		return false;
	}

	/**
	 * Control codes -1, -2 and -3 all count as one space width here, whereas charWidth gives a
	 * line break zero. The entry after an icon marker holds its frame, as in drawText, and is not
	 * measured.
	 */
	public final short measureChar(short[] array, int start, int end) {
		short width = 0;

		for (int i = start; i <= end; ++i) {
			short c, subWidth;

			/* is it a control char? */
			if ((c = array[i]) == -1 || c == -2 || c == -3) {
				subWidth = super.spaceWidth;
				if (c == -3)
					i++;
			}

			else
				/* if not, use font's global page id to retrieve char width */
				subWidth = glyphMetrics[(byte) (c >> 8)][((short) (c & 255) * 2) + 1];

			width += subWidth;
		}

		return width;
	}

	public final int charWidth(short c) {
		if (c == -1) {
			return super.spaceWidth;
		} else if (c == -2) {
			return 0;
		} else {
			return this.glyphMetrics[(byte) (c >> 8)][((short) (c & 255) * 2) + 1];
		}
	}

	// Converts an Unicode String to a (ShortArray) of char identification in
	// this font
	public final short[] encodeText(String unicodeText) {
		String texto = CyrillicText.normalizeCase(unicodeText);
		short[] ret = new short[texto.length()];

		for (int i = 0, len = ret.length; i < len; ++i) {
			char c = texto.charAt(i);

			if (c == '^') { /* '^' char = line break */
				ret[i] = -2;

				continue;

			} else if (c == '&') { /* '&' char = icon marker */
				ret[i] = -3;

				continue;
			}

			/* chars missing from the font become spaces */
			ret[i] = -1;

			/* locate current char within all font pages */
			int page = currentPage, idx = -1;
			// Searches the most recently loaded page first, so a char present on several pages
			// takes the last page's code.
			do {
				if (--page < 0)
					break;
			} while ((idx = pageChars[page].indexOf(c)) == -1);
			if (idx != -1)
				ret[i] = (short) (idx + (page << 8));
		}

		return ret;
	}

	public final String decodeText(short[] array) {
		StringBuffer buffer = new StringBuffer(array.length);

		for (int i = 0; i < array.length; ++i) {
			short c;

			if ((c = array[i]) == -3) { /* icon marker */
				buffer.append('&');

			} else if (c == -1) { /* space */
				buffer.append(' ');

			} else if (c == -2) { /* line break */
				buffer.append('\n');

			} else {
				/* high byte is the page, low byte the char within it */
				buffer.append(this.pageChars[(byte) (c >> 8)]
						.charAt((short) (c & 255)));
			}
		}

		return buffer.toString();
	}

	public final void drawText(Graphics g, int x, int y, short[] array,
			Sprite icon, Rect bounds, int start, int end) {
		int xx;

		xx = x;
		for (int i = start; i <= end; ++i) {
			short c;
			int subWidth;

			if ((c = array[i]) == -1) {
				subWidth = super.spaceWidth;

			} else if (c == -2) {
				subWidth = 0;

			} else if (c == -3) { /* icon: the next entry holds its frame */
				subWidth = 0;
				// The icon entry consumes the following array element as its frame, so an icon
				// marker must not be the last entry.
				i++;
				if (icon != null) {
					icon.frameIndex = array[i] - 271;
					icon.position.x = xx;
					// Icons taller than a line are aligned to the line bottom; shorter ones are
					// centred vertically.
					if (bounds.height > lineHeight) {
						icon.position.y = y + lineHeight - bounds.height;
					} else {
						icon.position.y = y + (lineHeight - bounds.height >> 1);
					}
					icon.draw(g);
					subWidth = bounds.width;
				}

			} else {
				short glyphIndex; /* glyph index within the page */
				byte pageIndex; /* Defines the page to draw the glyph */

				glyphIndex = (short) (c & 255);
				pageIndex = (byte) (c >> 8);

				byte transform = 0;
				short srcX = this.glyphMetrics[pageIndex][glyphIndex * 2];
				subWidth = this.glyphMetrics[pageIndex][glyphIndex * 2 + 1];
				GameCanvas2.drawImageRegion(g, pageImages[pageIndex], srcX, 0,
						subWidth, lineHeight, transform, xx, y, 0);
			}

			xx += subWidth;
		}

		return;
	}

	public final void reset() {
		return;
	}

	/**
	 * Rethrows any Throwable unchecked, so loadPage need not declare IOException.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable e)
			throws T {
		throw (T) e;
	}

}
