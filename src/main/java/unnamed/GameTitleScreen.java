package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The title picture, shown first and kept under the menus.
 *
 * The script's gameTitle(screen) returns a table; every field may be nil:
 *   image   = "I_Title.png"     picture drawn in the middle of the screen
 *   bgcolor = 0x000000          colour the screen is filled with first
 *   text    = "..."             title text; "\n" breaks a line, colour codes
 *                               are written "\\c" followed by 12 hex digits
 *   color   = 0xFFFFFF000000    colour of the text, outline * 0x1000000 + fill
 *   y       = 240               top of the text (default 240)
 * The text lines are centred. gameTitle may also add components to screen
 * with game.addComponent(screen, {...}).
 */
public final class GameTitleScreen extends BaseScreen implements ScreenListener {

	private Image image;
	private int background;
	private String[] lines = new String[0];
	private long color = 0x000000FFFFFFL;
	private int textY = 240;

	public final void setData(DataTable data) {
		if (data == null) {
			return;
		}
		String file = Values.toText(data.get("image"));
		if (file != null && !file.equals("")) {
			image = ImageCache.load(file);
		}
		Object value = data.get("bgcolor");
		if (value != null) {
			background = (int) Values.toLong(value).longValue();
		}
		String text = Values.toText(data.get("text"));
		if (text != null) {
			lines = TextRenderer.wrap(text, 224);
		}
		value = data.get("color");
		if (value != null) {
			color = Values.toLong(value).longValue();
		}
		value = data.get("y");
		if (value != null) {
			textY = (int) Values.toLong(value).longValue();
		}
	}

	public final void paint(Painter g) {
		g.setColor(background);
		// CanvasGraphics.drawRect fills the box
		g.drawRect(0, 0, 240, 320);
		if (image != null) {
			g.drawImage(image, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
		}
		long colour = color;
		int y = textY;
		for (int i = 0; i < lines.length; i++) {
			colour = TextRenderer.drawText(g, lines[i], 120, y, colour, Graphics.HCENTER);
			y += TextRenderer.lineHeight;
		}
		super.paint(g);
	}

	public final void update() {
		if (image != null) {
			ImageCache.release(image);
			image = null;
		}
		dispose();
	}
}
