package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A window the scripts draw: game.addComponent(parent, {x=, y=, width=, height=, win_type=, win=, id=, align=}).
 * <ul>
 * <li>x, y, width, height: the box on the screen;</li>
 * <li>win_type: 0 a plain filled box with a border, 1 a translucent box framed with the
 * I_System.xani corner (23..26) and edge (27..30) tiles;</li>
 * <li>win: the content, a string (wrapped to the box, colour codes allowed); nil for an empty box;</li>
 * <li>id: a number the script keeps for its own use (default 0);</li>
 * <li>align: 0 left (default), 1 centre, 2 right.</li>
 * </ul>
 * It takes no keys (they go to the parent) and is not modal.
 */
public final class WindowComponent extends BaseScreen implements ScreenListener {

	/** space between the box and its text */
	private static final int PAD = 8;

	private static final int FILL_COLOR = 1718661;
	private static final int BORDER_COLOR = 0xFFFFFF;
	private static final long TEXT_COLOR = 0xFFFFFFL;

	/** corners: top left, top right, bottom left, bottom right */
	private static final int[] CORNER_TILES = { 23, 24, 25, 26 };

	/** edges: top, bottom, left, right */
	private static final int[] EDGE_TILES = { 27, 28, 29, 30 };

	private int x;
	private int y;
	private int width;
	private int height;
	private int winType;
	private int align;
	private String[] lines;

	private SpriteSet sprite;
	private int cornerFrame;
	private int edgeFrame;

	public WindowComponent(int x, int y, int width, int height, int winType, Object win, int id, int align) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.winType = winType;
		this.align = align;

		if (win != null) {
			// Text wraps to the box less PAD on each side, never below 1. A 100-wide box wraps at
			// 84; a 10-wide box wraps at max(1, -6) = 1.
			lines = TextRenderer.wrap(Values.toText(win), Math.max(1, width - (PAD << 1)));
		}

		// Only win_type 1 loads the sheet. If it fails to load, sprite stays null and paint falls
		// back to the plain box.
		if (winType == 1) {
			sprite = SpriteSet.load("I_System.xani");
			if (sprite != null) {
				// Frames are looked up once, from the first corner and edge tiles, and reused for
				// all four of each.
				cornerFrame = sprite.getFirstFrame(CORNER_TILES[0], 0);
				edgeFrame = sprite.getFirstFrame(EDGE_TILES[0], 0);
			}
		}
	}

	public final void paint(Painter painter) {
		super.paint(painter);
		if (winType == 1 && sprite != null) {
			paintFramed(painter);
		} else {
			// drawRect fills, fillRect outlines (see CanvasGraphics)
			painter.setColor(FILL_COLOR);
			painter.fillRect(x, y, width, height);
			painter.setColor(BORDER_COLOR);
			painter.drawRect(x, y, width - 1, height - 1);
		}
		paintLines(painter);
	}

	/** The tiled frame, laid out as PopupDialog lays its own */
	private void paintFramed(Painter painter) {
		// The translucent centre is inset 4 on every side. It is skipped when either side is 8 or
		// less, where its size would be zero or negative.
		if (width > 8 && height > 8) {
			painter.fillTranslucentRect(x + 4, y + 4, width - 8, height - 8, 1058110, 70);
		}
		int right = x + width;
		int bottom = y + height;
		// Edges are tiled every 8 pixels, and one more tile at right - 8 or bottom - 8 covers any
		// remainder. A 20-wide box gets tiles at 0, 8 and 12.
		for (int i = 0, n = width >> 3; i < n; i++) {
			sprite.paintFrame(painter, x + (i << 3), y, EDGE_TILES[0], edgeFrame, 0, false);
			sprite.paintFrame(painter, x + (i << 3), bottom, EDGE_TILES[1], edgeFrame, 0, false);
		}
		sprite.paintFrame(painter, right - 8, y, EDGE_TILES[0], edgeFrame, 0, false);
		sprite.paintFrame(painter, right - 8, bottom, EDGE_TILES[1], edgeFrame, 0, false);
		for (int i = 0, n = height >> 3; i < n; i++) {
			sprite.paintFrame(painter, x, y + (i << 3), EDGE_TILES[2], edgeFrame, 0, false);
			sprite.paintFrame(painter, right, y + (i << 3), EDGE_TILES[3], edgeFrame, 0, false);
		}
		sprite.paintFrame(painter, x, bottom - 8, EDGE_TILES[2], edgeFrame, 0, false);
		sprite.paintFrame(painter, right, bottom - 8, EDGE_TILES[3], edgeFrame, 0, false);
		// Corners go last so they cover the ends of the edge tiles.
		sprite.paintFrame(painter, x, y, CORNER_TILES[0], cornerFrame, 0, false);
		sprite.paintFrame(painter, right, y, CORNER_TILES[1], cornerFrame, 0, false);
		sprite.paintFrame(painter, x, bottom, CORNER_TILES[2], cornerFrame, 0, false);
		sprite.paintFrame(painter, right, bottom, CORNER_TILES[3], cornerFrame, 0, false);
	}

	private void paintLines(Painter painter) {
		if (lines == null) {
			return;
		}
		int textX;
		int anchor;
		if (align == 1) {
			// Centred text anchors at the middle of the box. Right-aligned text anchors PAD inside
			// the right border.
			textX = x + (width >> 1);
			anchor = Graphics.HCENTER;
		} else if (align == 2) {
			textX = x + width - PAD;
			anchor = Graphics.RIGHT;
		} else {
			textX = x + PAD;
			anchor = 0;
		}
		// as many lines as fit, at least one
		int lineHeight = Math.max(1, TextRenderer.lineHeight);
		// Height 60 with 14-pixel lines gives (60 - 16) / 14 = 3 lines. The floor of 1 on
		// lineHeight keeps this division defined.
		int fit = Math.max(1, (height - (PAD << 1)) / lineHeight);
		int count = Math.min(lines.length, fit);
		// The colour drawText returns is passed to the next line, so a colour code inside one
		// wrapped line carries into the lines after it.
		long color = TEXT_COLOR;
		for (int i = 0; i < count; i++) {
			color = TextRenderer.drawText(painter, lines[i], textX, y + PAD + i * lineHeight, color, anchor);
		}
	}

	/**
	 * Nulling sprite releases it only once and sends any later paint down the plain-box path. With
	 * lines null, no text is drawn.
	 */
	public final void release() {
		if (sprite != null) {
			sprite.release();
			sprite = null;
		}
		lines = null;
		dispose();
	}
}
