package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Asks whether to play sound: left soft key yes, right soft key no.
 * Mode 0 comes at the start and goes on to the main menu; mode 1 comes from
 * the menus' sound entry and goes back to them.
 * Strings: 161 the question, 162 "yes", 163 "no".
 */
public final class TitleScene extends BaseScreen implements ScreenListener {

	private static final long TEXT_COLOR = 0x000000FFFFFFL;
	private static final long LABEL_COLOR = 0x663300ffff33L;

	private int mode;
	private String[] lines;
	private String yes;
	private String no;

	public TitleScene(int mode) {
		this.mode = mode;
		setVisible(true);
	}

	public final void init() {
		// 200 px keeps the text inside the 220 px box that runs from x 10 to 230.
		lines = TextRenderer.wrap(GameCore.getString(161), 200);
		yes = GameCore.getString(162);
		no = GameCore.getString(163);
	}

	public final void handleKey(int key, int state) {
		if (state != 0) {
			return;
		}
		// Key 0 is the left soft key and key 1 the right one.
		if (key == 0) {
			answer(true);
		} else if (key == 1) {
			answer(false);
		}
	}

	private void answer(boolean sound) {
		GameCore core = GameCore.getInstance();
		core.setSoundEnabled(sound);
		if (!sound) {
			core.getSoundManager().stop();
		} else if (mode != 0) {
			// in mode 0 showPopupMenu(0) starts the menu music
			core.getSoundManager().play(true);
		}
		close();
		if (mode == 0) {
			core.showPopupMenu(0);
		}
	}

	public final void paint(Painter g) {
		// The box holds the text plus one empty line above and one below, centred on 160. Example:
		// 2 lines at 18 give a height of 72 and a top of 124.
		int boxHeight = (lines.length + 2) * TextRenderer.lineHeight;
		int top = 160 - (boxHeight >> 1);
		g.fillTranslucentRect(10, top, 220, boxHeight, 0x102040, 80);
		long color = TEXT_COLOR;
		int y = top + TextRenderer.lineHeight;
		for (int i = 0; i < lines.length; i++) {
			color = TextRenderer.drawText(g, lines[i], 120, y, color, Graphics.HCENTER);
			y += TextRenderer.lineHeight;
		}
		// The labels sit on the bottom line, 2 px above the screen edge.
		int labelY = 320 - TextRenderer.lineHeight - 2;
		TextRenderer.drawText(g, yes, 8, labelY, LABEL_COLOR, Graphics.LEFT);
		TextRenderer.drawText(g, no, 232, labelY, LABEL_COLOR, Graphics.RIGHT);
		super.paint(g);
	}

	public final void release() {
		lines = null;
		dispose();
	}
}
