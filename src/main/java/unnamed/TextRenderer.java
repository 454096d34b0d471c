package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text on the screen. The static part holds the font metrics and draws text
 * that may change colour: "\c" followed by 12 hex digits (6 of the outline,
 * 6 of the fill) switches the colour and takes no width. A long colour is
 * outline << 24 | fill. An instance is a scrolling text panel (see
 * BaseScreen.setTextPanel).
 */
public final class TextRenderer {

	public static final Font font = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

	public static final int fontHeight = font.getHeight();

	/** the distance from one line to the next */
	public static final int lineHeight = fontHeight + 2;

	/** the width of one CJK character */
	public static final int charWidth = Math.max(font.charWidth('\u4e2d'),
			font.charWidth('W'));

	/** the space left and right of a text that spans the screen */
	public static final int pad = 8;

	/** the side margin of dialogs, also the room kept for a two-char label */
	public static final int margin = charWidth;

	/** the top of the first line of a text column */
	public static final int firstLineY = 20;

	/** the room a box keeps below its text for the soft-key labels */
	public static final int labelGap = lineHeight;

	/** the colour the widgets start drawing in */
	public static final int color = 0xFFFFFF;

	/** the colour the screen is cleared with */
	public static final int backgroundColor = 0x000000;

	/** the space between a panel's border and its text */
	private static final int INSET = 4;

	/** the text, broken into lines */
	private String[] lines = new String[0];

	private int x;
	private int y;
	private int width;
	private int height;

	/** the first line shown */
	private int topLine;

	/** how many lines fit the panel */
	private int visibleLines;

	/** the border stands this far outside the panel */
	private int borderX;
	private int borderY;

	/** the colour of the border and the starting fill of the text */
	private int ink = color;

	/** the mark drawn where more text is above: offset from the middle, colour (null: none), size */
	private int upOffset;
	private Long upColor;
	private int upSize;

	/** the mark drawn where more text is below */
	private int downOffset;
	private Long downColor;
	private int downSize;

	/** where a pointer drag started, -1 for none */
	private int dragY = -1;

	/** Is there a colour code at index i? */
	private static boolean isCode(String text, int i) {
		// A code is exactly 14 chars: backslash, 'c', then 12 hex digits. "\c" that is not
		// followed by 12 hex digits is drawn as plain text.
		if (i + 14 > text.length() || text.charAt(i) != '\\'
				|| text.charAt(i + 1) != 'c') {
			return false;
		}
		for (int j = i + 2; j < i + 14; j++) {
			if (Character.digit(text.charAt(j), 16) < 0) {
				return false;
			}
		}
		return true;
	}

	private static long readCode(String text, int i) {
		return Long.parseLong(text.substring(i + 2, i + 14), 16);
	}

	/** The text without its colour codes */
	public static String stripColorCodes(String text) {
		if (text == null || text.indexOf('\\') < 0) {
			return text;
		}
		StringBuffer sb = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			if (isCode(text, i)) {
				// Together with the loop's i++, this skips all 14 chars of the code.
				i += 13;
			} else {
				sb.append(text.charAt(i));
			}
		}
		return sb.toString();
	}

	/** The width of the text in pixels, colour codes taking none */
	public static int measureWidth(String text) {
		if (text == null) {
			return 0;
		}
		return font.stringWidth(stripColorCodes(text));
	}

	/** The colour in force after the text, starting in the given one */
	private static long endColor(String text, long start) {
		if (text == null) {
			return start;
		}
		// The last code in the text wins.
		for (int i = text.indexOf('\\'); i >= 0; i = text.indexOf('\\', i + 1)) {
			if (isCode(text, i)) {
				start = readCode(text, i);
			}
		}
		return start;
	}

	/**
	 * Breaks the text into lines no wider than width: at each '\n', and where a
	 * line is full. CJK text breaks anywhere, other words at a space.
	 */
	public static String[] wrap(String text, int width) {
		Vector out = new Vector(4, 4);
		if (text == null) {
			return new String[0];
		}
		StringBuffer line = new StringBuffer();
		int lineWidth = 0;
		// where the line may break: after a space (dropped) or after a CJK char
		int cut = -1;
		int skip = 0;
		int length = text.length();
		for (int i = 0; i < length; i++) {
			char c = text.charAt(i);
			if (isCode(text, i)) {
				// Codes stay in the line so the colour carries into it, but they add no width.
				line.append(text.substring(i, i + 14));
				i += 13;
				continue;
			}
			// '\r' is dropped so "\r\n" breaks only once.
			if (c == '\r') {
				continue;
			}
			if (c == '\n') {
				out.addElement(line.toString());
				line.setLength(0);
				lineWidth = 0;
				cut = -1;
				continue;
			}
			int w = font.charWidth(c);
			// The lineWidth > 0 check puts a character wider than the whole width on an empty line
			// anyway, so every line holds at least one character.
			if (lineWidth + w > width && lineWidth > 0) {
				// A Latin character in the middle of a word moves the word after the last break
				// point to the new line. skip drops the space at cut; it is 0 after a CJK char.
				// cut > 0 ignores a break point at the very start. Example: "ab cd" overflowing at
				// 'd' emits "ab" and carries "c".
				if (c != ' ' && c < 0x2E80 && cut > 0) {
					// carry the unfinished word to the next line
					String all = line.toString();
					String tail = all.substring(Math.min(cut + skip, all.length()));
					out.addElement(all.substring(0, cut));
					line.setLength(0);
					line.append(tail);
					lineWidth = measureWidth(tail);
				} else {
					out.addElement(line.toString());
					line.setLength(0);
					lineWidth = 0;
				}
				cut = -1;
				// A space that overflows ends the line and is dropped.
				if (c == ' ') {
					continue;
				}
			}
			if (c == ' ') {
				cut = line.length();
				skip = 1;
			}
			line.append(c);
			lineWidth += w;
			// From U+2E80 up, text may break after any character.
			if (c >= 0x2E80) {
				cut = line.length();
				skip = 0;
			}
		}
		// Empty text gives one empty line, while a trailing '\n' adds no extra empty line.
		if (line.length() > 0 || out.isEmpty()) {
			out.addElement(line.toString());
		}
		String[] result = new String[out.size()];
		out.copyInto(result);
		return result;
	}

	/**
	 * Draws one line of text with its outline, y being its top. anchor:
	 * Graphics.HCENTER or 1 centres it on x, Graphics.RIGHT or 2 ends it at x
	 * (the menus' align byte: 0 left, 1 centre, 2 right), anything else starts it at x.
	 * Returns the colour the text ended in, for the next line to go on in.
	 */
	public static long drawText(Painter g, String text, int x, int y,
			long color, int anchor) {
		if (text == null) {
			return color;
		}
		// The numeric 2 is tested on its own because it shares no bit with Graphics.RIGHT.
		if ((anchor & Graphics.RIGHT) != 0 || anchor == 2) {
			x -= measureWidth(text);
		} else if ((anchor & Graphics.HCENTER) != 0) {
			x -= measureWidth(text) >> 1;
		}
		g.setFont(font);
		int start = 0;
		int length = text.length();
		// i runs up to length so the last segment gets drawn.
		for (int i = 0; i <= length; i++) {
			boolean code = i < length && isCode(text, i);
			if (i == length || code) {
				if (i > start) {
					String part = text.substring(start, i);
					drawOutlined(g, part, x, y, color);
					x += font.stringWidth(part);
				}
				if (code) {
					color = readCode(text, i);
					i += 13;
					start = i + 1;
				}
			}
		}
		return color;
	}

	/** The outline colour one pixel around, then the fill */
	private static void drawOutlined(Painter g, String s, int x, int y, long color) {
		int anchor = Graphics.TOP | Graphics.LEFT;
		// The outline is bits 24..47, drawn at four one-pixel offsets. The fill is drawn last, on
		// top.
		g.setColor((int) (color >> 24) & 0xFFFFFF);
		g.drawString(s, x - 1, y, anchor);
		g.drawString(s, x + 1, y, anchor);
		g.drawString(s, x, y - 1, anchor);
		g.drawString(s, x, y + 1, anchor);
		g.setColor((int) color & 0xFFFFFF);
		g.drawString(s, x, y, anchor);
	}

	/** Shows text in the box x, y, w, h, from its first line */
	public final void setText(String text, int x, int y, int w, int h) {
		this.x = x;
		this.y = y;
		this.width = w;
		this.height = h;
		// Text is wrapped INSET pixels inside each side; a 100 px panel wraps at 92.
		lines = wrap(text, w - (INSET << 1));
		// Example: h = 100 with lineHeight 18 gives 92 / 18 = 5 lines. At least one line is always
		// shown.
		visibleLines = (h - (INSET << 1)) / lineHeight;
		if (visibleLines < 1) {
			visibleLines = 1;
		}
		topLine = 0;
	}

	/**
	 * The border is drawn gapX, gapY pixels outside the panel, in colour, which
	 * is also the fill the text starts in.
	 */
	public final void setBorder(int gapX, int gapY, int colour) {
		borderX = gapX;
		borderY = gapY;
		ink = colour;
	}

	/**
	 * The scroll marks: the one shown while more text is above (moved upOffset
	 * pixels right of the panel's middle, upColour, null for none, upSize
	 * pixels high), and the one shown while more text is below.
	 */
	public final void setScrollMarks(int upOffset, Long upColour, int upSize,
			int downOffset, Long downColour, int downSize) {
		this.upOffset = upOffset;
		this.upColor = upColour;
		this.upSize = upSize;
		this.downOffset = downOffset;
		this.downColor = downColour;
		this.downSize = downSize;
	}

	/** Up/down (5/6, '2'/'8') scroll by a line; a pointer drag scrolls too */
	public final void handleKey(int key, int state) {
		if (state == 0) {
			if (key == 5 || key == '2') {
				scroll(-1);
			} else if (key == 6 || key == '8') {
				scroll(1);
			}
		} else if (state == 2) {
			// For pointer states the y coordinate arrives in the low 16 bits of key.
			dragY = key & 0xFFFF;
		} else if (state == 4 && dragY >= 0) {
			// Dragging upward scrolls forward by one line per full lineHeight moved. dragY only
			// advances by the part used, so the remainder carries over. Example: 100 to 60 at 18
			// gives 2 steps, and dragY becomes 64.
			int steps = (dragY - (key & 0xFFFF)) / lineHeight;
			if (steps != 0) {
				scroll(steps);
				dragY -= steps * lineHeight;
			}
		} else if (state == 3) {
			dragY = -1;
		}
	}

	private void scroll(int steps) {
		int last = this.lines.length - visibleLines;
		topLine += steps;
		if (topLine > last) {
			topLine = last;
		}
		if (topLine < 0) {
			topLine = 0;
		}
	}

	public final void paint(Painter g) {
		int left = x - borderX;
		int top = y - borderY;
		int right = x + width + borderX;
		int bottom = y + height + borderY;
		g.setColor(ink);
		// CanvasGraphics.fillRect draws the outline of the box
		g.drawRect(left, top, right - left, bottom - top);

		long colour = ink;
		// Codes on lines scrolled off the top are replayed, so the first visible line starts in
		// the right colour.
		for (int i = 0; i < topLine && i < lines.length; i++) {
			colour = endColor(lines[i], colour);
		}
		int row = y + INSET;
		for (int i = topLine; i < lines.length && i < topLine + visibleLines; i++) {
			colour = drawText(g, lines[i], x + INSET, row, colour, 0);
			row += lineHeight;
		}

		int middle = x + (width >> 1);
		if (topLine > 0 && upColor != null) {
			int cx = middle + upOffset;
			g.setColor((int) upColor.longValue() & 0xFFFFFF);
			// The mark points up from the top border; the one below points down from the bottom
			// border.
			g.fillTriangle(cx - upSize, top, cx + upSize, top, cx, top - upSize);
		}
		if (topLine + visibleLines < lines.length && downColor != null) {
			int cx = middle + downOffset;
			g.setColor((int) downColor.longValue() & 0xFFFFFF);
			g.fillTriangle(cx - downSize, bottom, cx + downSize, bottom, cx, bottom + downSize);
		}
	}
}
