package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The text on hint. OK/Cancel
 * 
 */
public final class TextPopup extends BaseScreen implements ScreenListener {

	/** 边距 */
	private static int margin = 8;

	/** 方块的大小 */
	private static int tileSize = 8;

	/** 内部的边界 */
	private static int inset = 4;

	/** 四个角的资源 */
	private int[] cornerAnims = { 23, 24, 25, 26 };

	/** 四条边的资源 */
	private int[] edgeAnims = { 27, 28, 29, 30 };

	/** 四个角的图像 */
	private int cornerFrame;

	/** 四条边的图像 */
	private int edgeFrame;

	/** 系统资源 */
	private SpriteSet sprite;

	/** 文本 */
	private String[] lines;

	/** 文本颜色 */
	private int textColor;

	/** “确定”按钮标签 */
	private String leftLabel = null;

	/** “取消”按钮标签 */
	private String rightLabel = null;

	/** 左边距 */
	private int left;

	/** 上边距 */
	private int top;

	/** X 坐标偏移（进入时窗口逐渐展开的动画） */
	private int offsetX;

	/** 窗口高度 */
	private int boxHeight;

	/** 窗口自动关闭的倒计时器 */
	private int countdown;

	/** 菜单项索引指针（用于设置按钮后回传给父界面） */
	private int focusIndex;

	/**
	 * Create the popup menu
	 * 
	 * @param left
	 *            The x coordinate of box
	 * @param top
	 *            The y coordinate of box (ignored, the box is placed at 106)
	 * @param text
	 *            The text to display, automatically wrapped to several
	 *            lines
	 * @param leftLabel
	 *            The label of left button
	 * @param rightLabel
	 *            the label of right button
	 * @param textColor
	 *            Uniform text color
	 */
	public TextPopup(int left, int top, String text, String leftLabel,
			String rightLabel, int textColor) {

		this.left = left;
		// The top argument is ignored; every popup is placed at y 106.
		this.top = 106;
		this.leftLabel = leftLabel;
		this.rightLabel = rightLabel;
		this.textColor = textColor;
		// Text width leaves left on both sides plus four insets; e.g. left 20 gives 240 - 40 - 16
		// = 184 pixels.
		this.lines = TextRenderer.wrap(text,
				240 - (left << 1) - (inset << 2));
		// paint decrements before testing, so starting at 0 means the first frame sees -1 and the
		// popup does not time out. A start value of N would close it on the Nth paint.
		this.countdown = 0;
		this.sprite = SpriteSet.load("I_System.xani"); //$NON-NLS-1$
		this.cornerFrame = sprite.getFirstFrame(cornerAnims[0], 0);
		this.edgeFrame = sprite.getFirstFrame(edgeAnims[0], 0);
		// The box starts collapsed and offsetX drops by 20 each paint until it reaches left; e.g.
		// left 8 is reached after six paints (128, 108, 88, 68, 48, 28, 8).
		offsetX = 128;

	}

	/**
	 * Set the index of menu item
	 * 
	 * @param index
	 *            The index
	 */
	public final void setFocusIndex(int index) {
		this.focusIndex = index;
	}

	/**
	 * Process the key press
	 * 
	 * @see ScreenListener#handleKey(int, int)
	 * @param key
	 *            The device code
	 * @param state
	 *            The press state of the key
	 */
	public final void handleKey(int key, int state) {

		// States 1, 3 and 4 are ignored.
		if (state != 1 && state != 3 && state != 4) {

			// With no buttons, any key closes the popup without sending an event.
			if (leftLabel == null && rightLabel == null) {
				// No buttons, close on any key
				close();

			} else {

				switch (key) {

				case 0:
					// Pack the focus index together with the key
					if (leftLabel != null) {

						// The event payload packs focusIndex into the high 16 bits and the key
						// into the low 16 (& binds before |); e.g. index 3 with key 1 gives
						// 0x30001. A key acts only if its button has a label.
						key = ((focusIndex << 16) | key
								& 0xffff);
						// Respond left button as "OK"
						sendEvent(1, this, new Integer(key));
						close();
					}
					break;

				case 1:
					// Pack the focus index together with the key
					if (rightLabel != null) {

						key = ((focusIndex << 16) | key
								& 0xffff);
						// Respond right button as "Cancel"
						sendEvent(1, this, new Integer(key));
						close();
					}
					break;
				}
			}

		}

	}

	/**
	 * Show the popup window
	 * 
	 * @see ScreenListener#paint(Painter)
	 */
	public final void paint(Painter painter) {

		// Check if time out
		this.countdown--;
		// A timed-out popup closes before anything is drawn in this frame.
		if (countdown == 0) {

			close();
			return;
		}

		super.paint(painter);

		// Slide the box open from the sides
		if (offsetX - 20 < left) {
			// Clamp so offsetX lands exactly on left; text and labels are drawn only once it does.
			offsetX = left;
		} else {
			offsetX -= 20;
		}

		// Draw the body of rectangle
		boxHeight = (lines.length + 1) * TextRenderer.lineHeight;
		if (leftLabel != null || rightLabel != null)
			boxHeight += TextRenderer.labelGap;

		painter.fillTranslucentRect(offsetX + 4, top + 4, 240 - (offsetX << 1) - 8,
				boxHeight - 8, 1058110, 70);

		// Paint the four border
		int rows = 0;
		int columns = 0;
		// Ceiling of the width between the corners over tileSize; e.g. offsetX 8 gives 208 / 8 =
		// 26 tiles. At offsetX 128 the width is negative, so no edge tiles are drawn.
		if ((240 - (offsetX << 1) - (margin << 1)) % tileSize == 0) {
			columns = (240 - (offsetX << 1) - (margin << 1))
					/ tileSize;
		} else {
			columns = (240 - (offsetX << 1) - (margin << 1))
					/ tileSize + 1;
		}

		for (int i = 0; i < columns; i++) {
			// top border
			sprite.paintFrame(painter, offsetX + margin + i * tileSize, top,
					edgeAnims[0], edgeFrame, 0, false);
			// bottom border
			sprite.paintFrame(painter, offsetX + margin + i * tileSize, top
					+ boxHeight, edgeAnims[1], edgeFrame, 0, false);
		}

		// Same rounding up for the side tiles along boxHeight.
		if ((boxHeight - (margin << 1)) % tileSize == 0) {
			rows = (boxHeight - (margin << 1)) / tileSize;

		} else {
			rows = (boxHeight - (margin << 1)) / tileSize + 1;
		}

		for (int i = 0; i < rows; i++) {
			// left border
			sprite.paintFrame(painter, offsetX, top + margin + i * tileSize,
					edgeAnims[2], edgeFrame, 0, false);
			// right border
			sprite.paintFrame(painter, 240 - offsetX, top + margin + i
					* tileSize, edgeAnims[3], edgeFrame, 0, false);

		}

		// Paint the four corner
		sprite.paintFrame(painter, offsetX, top, cornerAnims[0], cornerFrame, 0,
				false);
		sprite.paintFrame(painter, 240 - offsetX, top, cornerAnims[1],
				cornerFrame, 0, false);
		sprite.paintFrame(painter, offsetX, top + boxHeight, cornerAnims[2],
				cornerFrame, 0, false);
		sprite.paintFrame(painter, 240 - offsetX, top + boxHeight,
				cornerAnims[3], cornerFrame, 0, false);

		if (offsetX == left) {

			// Draw the text
			long color = textColor;
			// A single line is centred at x 120, half of the 240 width. Several lines are left
			// aligned, and the returned color carries from one line to the next.
			if (lines.length == 1) {
				TextRenderer.drawText(painter, lines[0], 120,
						top + (TextRenderer.lineHeight >> 1), color, Graphics.HCENTER);

			} else {

				for (int i = 0; i < lines.length; i++) {

					color = TextRenderer.drawText(painter, lines[i],
							left + 8,
							top + (i * TextRenderer.lineHeight)
									+ (TextRenderer.lineHeight >> 1), color,
							0);

				}
			}

			// Draw the button label
			if (leftLabel != null) {

				// Labels sit at the bottom of the box, the left one left aligned and the right one
				// right aligned, with extra high bits ORed into textColor.
				TextRenderer.drawText(painter, leftLabel,
						left + 8, top + boxHeight
								- TextRenderer.lineHeight - inset, textColor
								| 0xff0000000000L, Graphics.LEFT);
			}

			if (rightLabel != null) {

				TextRenderer.drawText(painter, rightLabel,
						240 - left - 8, top + boxHeight
								- TextRenderer.lineHeight - inset, textColor
								| 0xff0000000000L, Graphics.RIGHT);
			}

		}

	}

	/**
	 * Release the popup
	 */
	public final void release() {
		dispose();
	}

}
