package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The loading screen before a scene: kind 1 loads level stageId. It shows
 * "loading" for one frame, then creates the LevelScreen, makes it the current
 * scene and closes itself.
 * String: 170 "loading".
 */
public final class StageScene extends BaseScreen implements ScreenListener {

	private static final long TEXT_COLOR = 0x000000FFFFFFL;

	private int kind;
	private int stageId;

	/** set once the loading frame was painted */
	private boolean shown;

	/** set once the scene was created */
	private boolean done;

	public StageScene(int kind, int stageId) {
		this.kind = kind;
		this.stageId = stageId;
		setVisible(true);
	}

	public final void tick() {
		// Loading waits until "loading" has been painted once, because the load blocks the frame.
		// The done flag keeps it to a single load.
		if (!shown || done) {
			return;
		}
		// Set before loading, so a tick that comes during or after the load cannot start a second
		// one.
		done = true;
		if (kind == 1) {
			GameCore core = GameCore.getInstance();
			LevelScreen level = new LevelScreen();
			core.setCurrentScene(level);
			core.addChild(level);
			level.loadLevel(stageId);
		}
		// Closes for every kind; kinds other than 1 create nothing.
		close();
	}

	/** Keys wait until the level is there */
	public final void handleKey(int key, int state) {
	}

	public final void paint(Painter g) {
		g.setColor(TextRenderer.backgroundColor);
		// CanvasGraphics.drawRect fills the box
		g.fillRect(0, 0, 240, 320);
		TextRenderer.drawText(g, GameCore.getString(170), 120,
				160 - (TextRenderer.lineHeight >> 1), TEXT_COLOR, Graphics.HCENTER);
		shown = true;
		super.paint(g);
	}

	public final void release() {
		dispose();
	}
}
