package unnamed;

/**
 * 对话框
 * 
 */
public final class ChatPanel extends BaseScreen implements ScreenListener {

	/** 四个角（来自系统资源） */
	private int[] cornerAnims = { 23, 24, 25, 26 };

	/** 四条边（来自系统资源） */
	private int[] edgeAnims = { 27, 28, 29, 30 };

	/** 四个角（来自系统资源） */
	private int cornerFrame;

	/** 四条边（来自系统资源） */
	private int edgeFrame;

	/** 文本 */
	private String[] lines;

	/** 可见行数 */
	private int visibleLines;

	/** 当前显示的第一行 */
	private int firstLine;

	/** 窗口高度 */
	private int panelHeight;

	/** 逐字出现的文本滚动偏移量 */
	private int scrollOffset = 20;

	/** 文本颜色 */
	private long textColor = 0x00f6ff00L;

	/** 系统资源 */
	private SpriteSet sprite;

	/** 在角色上方 */
	private int yOffset;

	/** 说话的角色，为空时只显示叙述文本 */
	private Actor speaker;

	/**
	 * 构建对话框
	 * 
	 * @param actor
	 *            说话的角色
	 * @param text
	 *            对话内容
	 */
	public ChatPanel(Actor actor, String text) {
		setClosed(false);

		// Two lines of text by default
		this.visibleLines = 2;
		// Computed before the narration case adds a line, so every panel is four line heights
		// tall; narration uses the name row for its third text line.
		this.panelHeight = TextRenderer.lineHeight * (visibleLines + 2);

		// Load the system resource
		this.sprite = SpriteSet.load("I_System.xani"); //$NON-NLS-1$
		this.cornerFrame = sprite.getFirstFrame(cornerAnims[0], 0);
		this.edgeFrame = sprite.getFirstFrame(edgeAnims[0], 0);

		// Get player info
		GameCore core = GameCore.getInstance();
		GameProgress progress = core.getPlayerData();

		// A player speaker keeps yOffset 0; any other actor lifts the whole panel by 32 pixels.
		this.speaker = actor;
		// No actor, display the text only
		if (actor == null) {

			// 3行
			visibleLines++;

			// Has actor, display the name and dialog.
		} else if (actor != progress.getStats()) {

			// Not player? Raise the panel
			this.yOffset = 32;

		}

		// 处理文本内容
		String content = Random.format(text, "@player", progress.getStats() //$NON-NLS-1$
				.getName());
		// This wrap width must match totalWidth in handleKey and paint, or paging and the reveal
		// will not line up with the wrapped lines.
		int width = 240 - (TextRenderer.pad << 1);
		this.lines = TextRenderer.wrap(content, width);
		this.firstLine = 0;

	}

	/**
	 * 处理玩家按键
	 * 
	 * @param key
	 *            逻辑键标识
	 * @param state
	 *            按键状态
	 */
	public final void handleKey(int key, int state) {

		// States 1, 3 and 4 are ignored; state 2 is then treated as key 53, so it advances like
		// keys 2 and 53.
		if (state == 1 || state == 3 || state == 4) {
			return;
		}

		// Process event
		if (state == 2) {
			key = 53;
		}

		switch (key) {

		case 2:
		case 53:

			// Slow display the text by pixel
			int totalWidth = 240 - (TextRenderer.pad << 1);
			// Pixels to reveal on this page: a full page while more lines follow, else the full
			// lines before the last plus the last line's measured width. Example: totalWidth 200
			// with one 80-pixel line left gives 80.
			int pageWidth = (firstLine + visibleLines) < lines.length ? totalWidth * visibleLines
					: totalWidth
							* (lines.length - firstLine - 1)
							+ TextRenderer
									.measureWidth(lines[lines.length - 1]);
			// The first press finishes the reveal at once; only a press after it is complete turns
			// the page.
			if (scrollOffset < pageWidth) {
				scrollOffset = pageWidth;
				return;

			} else {
				// Restart the reveal for the next page.
				scrollOffset = 0;
			}

			firstLine += visibleLines;

			// Not visible now
			if (firstLine >= lines.length) {

				// Notify the current scene
				LevelScreen scene;
				// The scene hears event 6 first, then the global event is sent, then the panel
				// closes.
				if ((scene = GameCore.getInstance().getCurrentScene()) != null) {
					scene.notifyScript(6, this, null);
				}

				// Notify other listener
				GameCore.getInstance().sendEvent(6, this, null);

				close();

			}

			break;

		}

	}

	/**
	 * 绘制对话框
	 * 
	 * @see ScreenListener#paint(Painter)
	 */
	public final void paint(Painter painter) {

		// The frame is anchored to the screen bottom: its bottom edge is at y 320 minus yOffset,
		// and its top is panelHeight above that.
		super.paint(painter);

		// Draw the background center
		painter.fillTranslucentRect(4, 320 - panelHeight - yOffset + 4, 232, panelHeight - 8, 1058110, 70);

		/*****************************************************************************
		 * 这里绘制边框
		 ****************************************************************************/
		for (int i = 0; i < 28; i++) {

			// top border
			sprite.paintFrame(painter, (i + 1) << 3,
					320 - panelHeight - yOffset, edgeAnims[0],
					edgeFrame, 0, false);

			// bottom border
			sprite.paintFrame(painter, (i + 1) << 3, 320 - yOffset,
					edgeAnims[1], edgeFrame, 0, false);

		}

		sprite.paintFrame(painter, 224,
				320 - panelHeight - yOffset, edgeAnims[0], edgeFrame, 0,
				false);
		sprite.paintFrame(painter, 224, 320 - yOffset,
				edgeAnims[1], edgeFrame, 0, false);

		// Number of 8-pixel side tiles between the top and bottom corners; e.g. panelHeight 64
		// gives 6.
		int count = (panelHeight - 16) >> 3;
		for (int i = 0; i < count; i++) {

			// Left border
			sprite.paintFrame(painter, 0, 320 - panelHeight + ((i + 1) << 3)
					- yOffset, edgeAnims[2], edgeFrame, 0, false);

			// Right border
			sprite.paintFrame(painter, 240, 320 - panelHeight
					+ ((i + 1) << 3) - yOffset, edgeAnims[3], edgeFrame, 0, false);
		}

		// Fills the side tile just above the bottom corner, even when panelHeight - 16 is not a
		// multiple of 8.
		sprite.paintFrame(painter, 0, 304 - yOffset, edgeAnims[2],
				edgeFrame, 0, false);
		sprite.paintFrame(painter, 240, 304 - yOffset,
				edgeAnims[3], edgeFrame, 0, false);

		/*****************************************************************************
		 * 这里绘制边角
		 ****************************************************************************/
		sprite.paintFrame(painter, 0, 320 - panelHeight - yOffset,
				cornerAnims[0], cornerFrame, 0, false);

		sprite.paintFrame(painter, 240, 320 - panelHeight
				- yOffset, cornerAnims[1], cornerFrame, 0, false);

		sprite.paintFrame(painter, 0, 320 - yOffset, cornerAnims[2],
				cornerFrame, 0, false);

		sprite.paintFrame(painter, 240, 320 - yOffset,
				cornerAnims[3], cornerFrame, 0, false);

		// The baseline of text
		int row = 320 - panelHeight + (TextRenderer.lineHeight >> 1) - yOffset;

		// Mark that is a dialog
		if (speaker != null) {

			// Paint the name of character
			if (speaker.getKind() < CharacterSelectScreen.characterColors.length) {

				// The name uses its per-kind color, with high bits set, only when the kind indexes
				// into the color table; otherwise it uses the current textColor.
				TextRenderer.drawText(painter, speaker.getName() + "："
						, TextRenderer.pad, row, 0xffffff000000L
						| CharacterSelectScreen.characterColors[speaker.getKind()],
						0);
			} else {

				TextRenderer.drawText(painter, speaker.getName() + "："
						, TextRenderer.pad, row, textColor, 0);
			}

			// The text starts one row lower when a name is shown.
			row += TextRenderer.lineHeight;
		}

		/*****************************************************************************
		 * 这里绘制对话框
		 ****************************************************************************/
		// Advance the revealed text
		scrollOffset += TextRenderer.pad;

		// Index of the line being revealed
		int totalWidth = 240 - (TextRenderer.pad << 1);
		int revealLine = scrollOffset / totalWidth;

		// Draw the text in default position
		int i;
		for (i = 0; i < visibleLines; i++) {

			if (firstLine + i < lines.length) {

				// Out of window now
				if (i > revealLine) {
					// Lines past the reveal point are not drawn yet.
					break;
				}

				// On edge of visible window, limit the revealed part of the line
				if (revealLine == i && scrollOffset <= visibleLines * totalWidth) {

					// Clip only while the page is still being revealed; once scrollOffset passes
					// the page width, every line draws whole.
					painter.setClip(TextRenderer.pad, row, scrollOffset
							% totalWidth,
							TextRenderer.lineHeight);
				}

				// Mark last letter color
				textColor = TextRenderer.drawText(painter, lines[firstLine + i]
						, TextRenderer.pad, row, textColor, 0);

				// Reset after each line so the reveal clip never reaches the next one. The color
				// drawText returned stays in textColor, so a color begun in one line continues
				// into the next line and the next frame.
				painter.resetClip();
				row += TextRenderer.lineHeight;

			} else {
				break;
			}
		}

	}

	/**
	 * 释放文本和系统资源
	 */
	public final void release() {

		// The null checks let a second call pass without error; dispose still runs each time.
		if (lines != null)
			for (int i = 0; i < lines.length; i++) {
				lines[i] = null;
			}

		lines = null;

		if (sprite != null)
			sprite.release();

		sprite = null;

		dispose();

	}

}
