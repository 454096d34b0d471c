package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The pause screen, shown when the canvas was hidden: any key goes back to
 * the game (GameCore then restarts the music when sound is on).
 * Strings: 168 "paused", 169 "press any key".
 */
public final class StartScreen extends BaseScreen implements ScreenListener {

	private static final long TEXT_COLOR = 0x000000FFFFFFL;

	public StartScreen() {
		setVisible(true);
	}

	public final void handleKey(int key, int state) {
		// a key or the pointer pressed
		if (state == 0 || state == 2) {
			close();
		}
	}

	public final void paint(Painter g) {
		g.setColor(TextRenderer.backgroundColor);
		// CanvasGraphics.drawRect fills the box
		g.fillRect(0, 0, 240, 320);
		// Two lines go one line apart around the middle at 160. With lineHeight 18 they sit at 142
		// and 178.
		int y = 160 - TextRenderer.lineHeight;
		TextRenderer.drawText(g, GameCore.getString(168), 120, y, TEXT_COLOR, Graphics.HCENTER);
		TextRenderer.drawText(g, GameCore.getString(169), 120,
				y + (TextRenderer.lineHeight << 1), TEXT_COLOR, Graphics.HCENTER);
		super.paint(g);
	}

	public final void release() {
		dispose();
	}
}
