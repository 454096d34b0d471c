package unnamed;

/**
 * Screen transitions and lasting window effects.
 * <ul>
 * <li>19 opening: black cells covering the screen shrink away, then it closes itself;</li>
 * <li>20 closing: black cells grow until they cover the screen, then it closes itself;</li>
 * <li>21 and 22 (setWinEffect, with setFadeTicks): a light cycle bright -> dark -> shade, drawn
 * over the band between startY and endY (21) or over the screen outside that band (22); they
 * last until removed.</li>
 * </ul>
 * The parent hears the end of a transition as sendEvent(0, cell, Integer(0)).
 * Transitions are modal (visible) and swallow keys while they run.
 */
public final class CellScreen extends BaseScreen implements ScreenListener {

	private static final byte OPEN = 19;
	private static final byte CLOSE = 20;
	private static final byte BAND = 21;

	/** frames a transition runs */
	private static final int FRAMES = 12;

	/** side of one cell */
	private static final int CELL = 40;

	private static final int BRIGHT_COLOR = 0xFFFFFF;
	private static final int BRIGHT_ALPHA = 40;
	private static final int DARK_COLOR = 0x000000;
	private static final int DARK_ALPHA = 60;

	private byte kind;

	/** frames since start (transitions) or since the cycle began (window effects) */
	private int tick;

	private int startY;
	private int endY;
	private int brightTicks;
	private int darkTicks;
	private int shadeTicks;

	public CellScreen(byte kind) {
		this.kind = kind;
		// Only transitions take the ticks; window effects 21/22 let the widgets below keep
		// running.
		setVisible(isTransition());
	}

	/** Settings of the window effects 21/22: band and the frames of each phase */
	public final void setFadeTicks(int startY, int endY, int brightTicks, int darkTicks, int shadeTicks) {
		// A reversed band is swapped: (200, 100) covers rows 100 to 200.
		if (startY > endY) {
			int t = startY;
			startY = endY;
			endY = t;
		}
		this.startY = startY;
		this.endY = endY;
		// Negative lengths count as 0; all three at 0 switches the effect off.
		this.brightTicks = Math.max(0, brightTicks);
		this.darkTicks = Math.max(0, darkTicks);
		this.shadeTicks = Math.max(0, shadeTicks);
		this.tick = 0;
	}

	private boolean isTransition() {
		return kind == OPEN || kind == CLOSE;
	}

	public final void tick() {
		// close() ran when tick reached FRAMES; later ticks do nothing.
		if (isTransition() && !isClosed()) {
			tick++;
			if (tick >= FRAMES) {
				close();
			}
		}
	}

	public final void handleKey(int key, int state) {
		if (isTransition()) {
			return; // keys wait for the transition to end
		}
		super.handleKey(key, state);
	}

	public final void paint(Painter painter) {
		if (isTransition()) {
			paintCells(painter);
		} else {
			paintWindow(painter);
		}
	}

	private void paintCells(Painter painter) {
		int size;
		if (kind == OPEN) {
			// Example: OPEN goes 40, 20, 3 at ticks 0, 6, 11; CLOSE goes 3, 20, 40 at ticks 0, 5,
			// 11.
			size = CELL * (FRAMES - tick) / FRAMES;
		} else {
			size = CELL * (tick + 1) / FRAMES;
		}
		if (size <= 0) {
			return;
		}
		// A paint after the last tick gives CLOSE 40 * 13 / 12 = 43; the clamp keeps each cell
		// inside its square.
		if (size > CELL) {
			size = CELL;
		}
		painter.setColor(0x000000);
		// Centres each cell in its square; the 240x320 screen holds 6 by 8 squares.
		int inset = (CELL - size) >> 1;
		for (int y = 0; y < 320; y += CELL) {
			for (int x = 0; x < 240; x += CELL) {
				painter.fillRect(x + inset, y + inset, size, size);
			}
		}
	}

	private void paintWindow(Painter painter) {
		int cycle = brightTicks + darkTicks + shadeTicks;
		if (cycle <= 0) {
			return;
		}
		int phase = tick % cycle;
		// The cycle advances per paint, not per tick; tick stays within 1..cycle.
		tick = phase + 1;

		int color;
		int alpha;
		if (phase < brightTicks) {
			color = BRIGHT_COLOR;
			alpha = BRIGHT_ALPHA;
		} else if (phase < brightTicks + darkTicks) {
			color = DARK_COLOR;
			alpha = DARK_ALPHA;
		} else {
			// shade: the dark fades back to normal
			int step = phase - brightTicks - darkTicks;
			color = DARK_COLOR;
			// shadeTicks is above 0 here, as phase lies past bright + dark inside the cycle.
			// Example: shadeTicks 4 gives alpha 60, 45, 30, 15.
			alpha = DARK_ALPHA * (shadeTicks - step) / shadeTicks;
		}
		if (alpha <= 0) {
			return;
		}

		int top = Math.min(320, Math.max(0, startY));
		int bottom = Math.max(top, Math.min(320, endY));
		if (kind == BAND) {
			fill(painter, 0, top, 240, bottom - top, color, alpha);
		} else {
			// Any kind other than 21 shades above and below the band.
			fill(painter, 0, 0, 240, top, color, alpha);
			fill(painter, 0, bottom, 240, 320 - bottom, color, alpha);
		}
	}

	private static void fill(Painter painter, int x, int y, int w, int h, int color, int alpha) {
		if (w > 0 && h > 0) {
			painter.fillTranslucentRect(x, y, w, h, color, alpha);
		}
	}

	public final void release() {
		dispose();
	}
}
