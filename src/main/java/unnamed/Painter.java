/*
 * Painter is the drawing interface the scenes paint through, such as MapScene and Projectile. It
 * mirrors the lcdui Graphics calls for color, font, clip, shapes, strings and image regions. It
 * also adds a translucent rectangle fill that takes a separate alpha and a call to reset the clip.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public interface Painter {
	
	void setFont(Font font);

	void setColor(int color);

	void drawImage(Image image, int x, int y, int anchor);

	void drawRect(int x, int y, int width, int height);

	void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight);

	void fillRect(int x, int y, int width, int height);

	void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight);

	void drawString(String str, int x, int y, int anchor);

	void drawLine(int x1, int y1, int x2, int y2);

	void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3);

	void fillTranslucentRect(int x, int y, int width, int height, int color, int alpha);

	void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle);

	void setClip(int x, int y, int width, int height);

	void resetClip();

	void drawRegion(Image image, int srcX, int srcY, int width, int height, int transform, int destX, int destY, int anchor);
}
