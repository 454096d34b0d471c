package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A page of text from the menus: category 0 help, 1 about. Up/down scroll it,
 * the right soft key or fire goes back to the menu.
 * Strings: 164 help title, 165 help text, 166 about title, 167 about text.
 */
public final class MenuScene extends BaseScreen implements ScreenListener {

	private static final int BACKGROUND = 0x1A2A4A;
	private static final long TITLE_COLOR = 0xF6FF00FF00CDL;
	private static final long LABEL_COLOR = 0x663300ffff33L;

	private int category;
	private String title;
	private TextRenderer panel;

	public MenuScene(int category) {
		this.category = category;
		setVisible(true);
	}

	public final void init() {
		// Any category other than 0 shows the about strings; the text id is always the title id
		// plus one.
		int first = category == 0 ? 164 : 166;
		title = GameCore.getString(first);
		int top = TextRenderer.lineHeight + 12;
		panel = new TextRenderer();
		// The panel height leaves room at the bottom for the label line and the same 12-pixel gap
		// used under the title.
		panel.setText(GameCore.getString(first + 1), 16, top, 208,
				320 - top - TextRenderer.lineHeight - 12);
		panel.setBorder(4, 4, 0xFFFFFF);
		panel.setScrollMarks(0, new Long(0xFFA200L), 4, 0, new Long(0xFFA200L), 4);
		setTextPanel(panel);
	}

	public final void handleKey(int key, int state) {
		// Only state 0 of keys 1, 2 and '5' closes the page; every other key or state goes to the
		// panel.
		if (state == 0 && (key == 1 || key == 2 || key == '5')) {
			close();
			return;
		}
		panel.handleKey(key, state);
	}

	public final void paint(Painter g) {
		g.setColor(BACKGROUND);
		// CanvasGraphics.drawRect fills the box
		g.fillRect(0, 0, 240, 320);
		TextRenderer.drawText(g, title, 120, 4, TITLE_COLOR, Graphics.HCENTER);
		// Drawn before the label, so the label stays on top of the panel.
		super.paint(g);
		// Right-aligned 8 pixels from the right edge, on the bottom line.
		TextRenderer.drawText(g, GameCore.getString(4), 232,
				320 - TextRenderer.lineHeight - 2, LABEL_COLOR, Graphics.RIGHT);
	}

	public final void release() {
		setTextPanel(null);
		panel = null;
		dispose();
	}
}
