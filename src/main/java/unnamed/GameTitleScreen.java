package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The title picture, shown first and kept under the menus.
 *
 * The script's gameTitle(screen) returns a table; every field may be nil:
 *   image   = "I_Title.png"     picture drawn in the middle of the screen
 *   text    = "..."             title text; "\n" breaks a line, colour codes
 *                               are written "\\c" followed by 12 hex digits
 * The screen is black, the text lines white, centred from y 240.
 * gameTitle may also add components to screen with game.addComponent(screen, {...}).
 */
public final class GameTitleScreen extends BaseScreen implements ScreenListener {

	private Image image;
	private String[] lines = new String[0];

	public final void setData(DataTable data) {
		if (data == null) {
			return;
		}
		String file = Values.toText(data.get("image"));
		if (file != null && !file.equals("")) {
			image = ImageCache.load(file);
		}
		String text = Values.toText(data.get("text"));
		if (text != null) {
			// 224 leaves 8 pixels on each side of the 240-wide screen.
			lines = TextRenderer.wrap(text, 224);
		}
	}

	public final void paint(Painter g) {
		g.setColor(0);
		// CanvasGraphics.drawRect fills the box
		g.fillRect(0, 0, 240, 320);
		if (image != null) {
			g.drawImage(image, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
		}
		// Each line starts in the colour returned by the previous one, so a colour code carries
		// over onto the following lines.
		long colour = 0x000000FFFFFFL;
		int y = 240;
		for (int i = 0; i < lines.length; i++) {
			colour = TextRenderer.drawText(g, lines[i], 120, y, colour, Graphics.HCENTER);
			y += TextRenderer.lineHeight;
		}
		// Drawn after the title, so added components appear over it.
		super.paint(g);
	}

	public final void release() {
		if (image != null) {
			// Gives back the use that load() added in setData.
			ImageCache.release(image);
			image = null;
		}
		dispose();
	}
}
