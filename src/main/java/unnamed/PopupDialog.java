package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class PopupDialog extends BaseScreen implements ScreenListener {
	private int mode;
	private int barType;
	private Object barData;
	private Vector items;
	private Vector itemColors;
	private Vector chosenColors;
	private int itemWidth;
	private int itemHeight;
	private byte selectedIndex;
	private byte scrollOffset;
	private int x;
	private int y;
	private long colorPacked;
	private byte visibleCount;
	private byte align;
	private ScreenListener gameDialog;
	private ScreenListener nextScreen;
	private SpriteSet borderSprite;
	private int[] borderFramesTop;
	private int[] borderFramesBottom;
	private int topFrameState;
	private int bottomFrameState;
	private byte[] menuCodes;
	public PopupDialog(int mode) {
		borderFramesTop = new int[] { 23, 24, 25, 26 };
		borderFramesBottom = new int[] { 27, 28, 29, 30 };
		this.mode = mode;
		switch (mode) {
		case 0:
		case 1:
			this.setVisible(true);
			chosenColors = new Vector(2, 2);
			itemColors = new Vector(2, 2);
			itemWidth = 0;
			return;
		case 3:
			barType = 0;
			colorPacked = 72008116022193876L;
			align = 1;
			menuCodes = new byte[] { 8, 9, 0 };
			buildItems(menuCodes);
			x = 120;
			y = 3 * TextRenderer.fontHeight;
			itemHeight = (3 * TextRenderer.fontHeight) / 2;
			visibleCount = (byte) ((320 - y - TextRenderer.fontHeight) / itemHeight);
			borderSprite = SpriteSet.load("I_System.xani");
			return;
		case 4:
			barType = 0;
			colorPacked = 72008116022193876L;
			align = 1;
			menuCodes = new byte[] { 7, 9, 0 };
			buildItems(menuCodes);
			x = 120;
			y = 3 * TextRenderer.fontHeight;
			itemHeight = (3 * TextRenderer.fontHeight) / 2;
			visibleCount = (byte) ((320 - y - TextRenderer.fontHeight) / itemHeight);
			borderSprite = SpriteSet.load("I_System.xani");
			return;
		case 5:
			barType = 0;
			colorPacked = 72008116022193876L;
			align = 1;
			menuCodes = new byte[] { 11, 12, 13, 0 };
			buildItems(menuCodes);
			x = 120;
			y = 3 * TextRenderer.fontHeight;
			itemHeight = (3 * TextRenderer.fontHeight) / 2;
			visibleCount = (byte) ((320 - y - TextRenderer.fontHeight) / itemHeight);
			borderSprite = SpriteSet.load("I_System.xani");
			return;
		case 6:
			barType = 0;
			colorPacked = 72008116022193876L;
			align = 1;
			menuCodes = new byte[] { 9, 10, 0 };
			buildItems(menuCodes);
			x = 120;
			y = 3 * TextRenderer.fontHeight;
			itemHeight = (3 * TextRenderer.fontHeight) / 2;
			visibleCount = (byte) ((320 - y - TextRenderer.fontHeight) / itemHeight);
			borderSprite = SpriteSet.load("I_System.xani");
			break;
		}
	}
	public PopupDialog(int datasetType, boolean hasSaves) {
		borderFramesTop = new int[] { 23, 24, 25, 26 };
		borderFramesBottom = new int[] { 27, 28, 29, 30 };
		mode = 2;
		barType = 0;
		colorPacked = 72008116022193876L;
		align = 1;
		if (hasSaves) {
			menuCodes = new byte[] { 2, 9, 0 };
			itemHeight = TextRenderer.fontHeight * 3 / 2;
		}
		else {
			switch (datasetType) {
			case 0:
			case 4:
			case 5:
				menuCodes = new byte[] { 3, 4, 5, 6, 9, 0 };
				itemHeight = TextRenderer.fontHeight * 3 / 2;
				break;
			case 1:
				menuCodes = new byte[] { 1, 4, 5, 6, 9, 0 };
				itemHeight = TextRenderer.fontHeight * 3 / 2;
				break;
			default:
				menuCodes = new byte[] { 4, 5, 6, 9, 0 };
				itemHeight = TextRenderer.fontHeight * 3 / 2;
				break;
			}
		}
		buildItems(menuCodes);
		x = 120;
		y = 20 + TextRenderer.fontHeight;
		visibleCount = (byte) ((320 - y - TextRenderer.fontHeight) / itemHeight);
		borderSprite = SpriteSet.load("I_System.xani");
	}
	private void buildItems(byte[] idxs) {
		if (idxs == null) {
			return;
		}
		items = new Vector(2, 2);
		for (int i = 0; i < idxs.length; ++i) {
			final int w = TextRenderer.font.stringWidth(GameCore.getString(idxs[i] + 90));
			if (w > itemWidth) {
				itemWidth = w;
			}
			items.addElement(GameCore.getString(idxs[i] + 90));
		}
		itemWidth += 50;
	}
	@Override
	public final void loadConfig() {
		final GameCore instance = GameCore.getInstance();
		final FunctionRef ref = (FunctionRef) instance.getScriptEngine().getGlobals().get("gameMenu");
		Object argVal = instance.getScriptEngine().call(ref, this, new Long(this.mode), null);

		String tA = null; // Name
		int tB = 0; // BarId
		int tC = 0; // Selected BarId
		// Read properties
		DataTable tbl = (DataTable) argVal;
		this.x = (int) Values.toLong(tbl.get("x")).longValue();
		this.y = (int) Values.toLong(tbl.get("y")).longValue();
		this.itemHeight = (int) Values.toLong(tbl.get("height")).longValue();
		this.barType = (int) Values.toLong(tbl.get("bartype")).longValue();
		Object bar = tbl.get("bar");

		// Copy color values
		long fgColor = Values.toLong(tbl.get("ItemColor"));
		long chosenColor = Values.toLong(tbl.get("ItemChoseColor"));
		this.colorPacked = ((chosenColor << 32) & 0xFFFFFFFF00000000L) | fgColor;

		if (barType == 0)
			barData = bar;
		else if (barType == 1)
			barData = SpriteSheet.load((String) bar);
		else if (barType == 2)
			barData = SpriteSet.load((String) bar);

		this.align = (byte) Values.toLong(((DataTable) argVal).get("align")).longValue();

		// Numbered entries are the menu items
		int chosenIdIndex = 0, idIndex = 0;
		for (int i = 1, imax = ((DataTable) argVal).size(); i <= imax; ++i) {
			DataTable entryVal = (DataTable) ((DataTable) argVal).get(i);

			// Copy important values
			tA = Values.toText(entryVal.get("name"));
			tB = (int) Values.toLong(entryVal.get("barid")).longValue();
			tC = (int) Values.toLong(entryVal.get("selected")).longValue();

			// Check width
			int w = TextRenderer.measureWidth(tA);
			if (itemWidth < w) {
				itemWidth = w;
			}

			// Simply add the item
			if (items == null) {
				items = new Vector(2, 2);
			}
			items.addElement(tA);

			idIndex = tB;
			if (barType == 2) {
				idIndex = (idIndex << 16 & 0xFFFF0000) | ((SpriteSet) barData).getFirstFrame(idIndex, 0);
			}
			itemColors.addElement(new Integer(idIndex));

			chosenIdIndex = tC;
			if (barType == 2) {
				chosenIdIndex = (chosenIdIndex << 16 & 0xFFFF0000) | ((SpriteSet) barData).getFirstFrame(chosenIdIndex, 0);
			}
			chosenColors.addElement(new Integer(chosenIdIndex));
		}
		this.visibleCount = (byte) ((320 - this.y - 2) / this.itemHeight);
	}
	@Override
	public final void handleKey(int keyMask, int state) {
		if (state == 1) {
			return;
		}
		final GameCore instance = GameCore.getInstance();
		switch (keyMask) {
		case 3:
		case 5:
		case 50:
		case 52: {
			--this.selectedIndex;
			if (this.selectedIndex < 0) {
				this.selectedIndex = (byte) (this.items.size() - 1);
				this.scrollOffset = (byte) (this.selectedIndex - this.visibleCount + 1);
				if (this.scrollOffset < 0) {
					this.scrollOffset = 0;
				}
			}
			if (this.selectedIndex < this.scrollOffset) {
				--this.scrollOffset;
			}
			refreshItemColor(this.selectedIndex);
			break;
		}
		case 4:
		case 6:
		case 54:
		case 56: {
			++this.selectedIndex;
			if (this.selectedIndex >= this.items.size()) {
				this.selectedIndex = 0;
				this.scrollOffset = 0;
			}
			if (this.selectedIndex >= this.scrollOffset + this.visibleCount) {
				++this.scrollOffset;
			}
			refreshItemColor(this.selectedIndex);
			break;
		}
		case 0:
		case 2:
		case 53: {
			switch (this.mode) {
			case 1: {
				switch (this.selectedIndex) {
				case 0: {
					close();
					break;
				}
				case 1: {
					instance.showTitleScene(1);
					break;
				}
				case 2: {
					instance.showMenuScene(0);
					break;
				}
				case 3: {
					this.gameDialog = new TextPopup(10, 106, GameCore.getString(9), GameCore.getString(2), GameCore.getString(3), 5034997);
					this.addChild(this.gameDialog);
					break;
				}
				case 4: {
					instance.showPopupScene(0);
					break;
				}
				}
				break;
			}
			case 0: {
				switch (this.selectedIndex) {
				case 0: {
					if (GameCore.hasSaveFile()) {
						this.gameDialog = new TextPopup(10, 106, GameCore.getString(8), GameCore.getString(2), GameCore.getString(3), 5034997);
						this.addChild(this.gameDialog);
						break;
					}
					this.nextScreen = new CharacterSelectScreen();
					this.addChild(this.nextScreen);
					break;
				}
				case 1: {
					if (GameCore.hasSaveFile() && instance.loadGame()) {
						this.close();
						final GameCore core2 = instance;
						core2.showMapScene(false, false);
					} else {
						// 172: a save that could not be read whole
						this.gameDialog = new TextPopup(20, 106, GameCore.getString(GameCore.hasSaveFile() ? 172 : 10), (String) null, (String) null, 5034997);
						this.addChild(this.gameDialog);
					}
					break;
				}
				case 2: {
					instance.getMidlet().getMidlet().openBrowser("http://portal.example/go/more");
					break;
				}
				case 3: {
					instance.showTitleScene(1);
					break;
				}
				case 4: {
					instance.showMenuScene(0);
					break;
				}
				case 5: {
					instance.showMenuScene(1);
					break;
				}
				case 6: {
					instance.showPopupScene(0);
					break;
				}
				}
				break;
			}
			default: {
				this.sendEvent(1, (Object) this, new Integer(this.menuCodes[this.selectedIndex]));
				this.close();
				break;
			}
			}
			break;
		}
		case 1: {
			switch (this.mode) {
			case 0: {
				instance.showPopupScene(0);
				break;
			}
			default: {
				this.sendEvent(1, (Object) this, new Integer(0));
				this.close();
				break;
			}
			}
			break;
		}
		}
	}
	private void refreshItemColor(final int i) {
		if (barType == 2) {
			int idIndex = 0;
			idIndex = (Integer) chosenColors.elementAt(i);
			idIndex >>= 16;
			idIndex &= 0xFFFF;
			idIndex = (idIndex << 16 & 0xFFFF0000) | ((SpriteSet) barData).getFirstFrame(idIndex, 0);
			chosenColors.setElementAt(new Integer(idIndex), i);
		}
	}
	@Override
	public final void paint(final Painter g) {
		super.paint(g);
		if (this.mode > 1) {
			// Draw window animation
			g.setColor(1718661);
			int max = (this.visibleCount > this.items.size()) ? this.items.size() : this.visibleCount;
			g.drawRect(240 - this.itemWidth >> 1, this.y - 8, this.itemWidth, this.itemHeight * max + 16);
			this.topFrameState = this.borderSprite.nextFrame(this.borderFramesTop[0], this.topFrameState);
			this.bottomFrameState = this.borderSprite.nextFrame(this.borderFramesBottom[0], this.bottomFrameState);
			for (int i = 0, imax = this.itemWidth >> 3; i < imax; ++i) {
				this.borderSprite.paintFrame(g, (240 - this.itemWidth >> 1) + (i << 3), this.y - 8, this.borderFramesBottom[0], this.bottomFrameState, 0, false);
				this.borderSprite.paintFrame(g, (240 - this.itemWidth >> 1) + (i << 3), this.itemHeight * max + this.y + 8, this.borderFramesBottom[1], this.bottomFrameState, 0, false);
			}
			this.borderSprite.paintFrame(g, (240 + this.itemWidth >> 1) - 8, this.y - 8, this.borderFramesBottom[0], this.bottomFrameState, 0, false);
			this.borderSprite.paintFrame(g, (240 + this.itemWidth >> 1) - 8, this.itemHeight * max + this.y + 8, this.borderFramesBottom[1], this.bottomFrameState, 0, false);
			for (int i = 0, imax = 16 + this.itemHeight * max >> 3; i < imax; ++i) {
				this.borderSprite.paintFrame(g, 240 - this.itemWidth >> 1, this.y - 8 + (i << 3), this.borderFramesBottom[2], this.bottomFrameState, 0, false);
				this.borderSprite.paintFrame(g, 240 + this.itemWidth >> 1, this.y - 8 + (i << 3), this.borderFramesBottom[3], this.bottomFrameState, 0, false);
			}
			this.borderSprite.paintFrame(g, 240 - this.itemWidth >> 1, this.itemHeight * max + this.y, this.borderFramesBottom[2], this.bottomFrameState, 0, false);
			this.borderSprite.paintFrame(g, 240 + this.itemWidth >> 1, this.itemHeight * max + this.y, this.borderFramesBottom[3], this.bottomFrameState, 0, false);
			this.borderSprite.paintFrame(g, 240 - this.itemWidth >> 1, this.y - 8, this.borderFramesTop[0], this.topFrameState, 0, false);
			this.borderSprite.paintFrame(g, 240 + this.itemWidth >> 1, this.y - 8, this.borderFramesTop[1], this.topFrameState, 0, false);
			this.borderSprite.paintFrame(g, 240 - this.itemWidth >> 1, this.itemHeight * max + this.y + 8, this.borderFramesTop[2], this.topFrameState, 0, false);
			this.borderSprite.paintFrame(g, 240 + this.itemWidth >> 1, this.itemHeight * max + this.y + 8, this.borderFramesTop[3], this.topFrameState, 0, false);
		}
		for (int i = 0; i < this.visibleCount && this.scrollOffset + i < this.items.size(); ++i) {
			// Paint bar
			final int x = this.x;
			final int y = this.y + i * this.itemHeight;
			final int index = this.scrollOffset + i;
			final boolean selected = this.selectedIndex == index;
			if (barType == 1) {
				int idIndex = 0;
				if (selected) {
					idIndex = (Integer) chosenColors.elementAt(index);
				} else {
					idIndex = (Integer) itemColors.elementAt(index);
				}
				((SpriteSheet) barData).drawPart(g, x, y, idIndex, 20);
			} else if (barType == 2) {
				if (selected) {
					short idIndex = (short) (int) (Integer) chosenColors.elementAt(index);
					int setIndex = (Integer) chosenColors.elementAt(index);
					setIndex >>= 16;
					setIndex &= 0xFFFF;
					idIndex = ((SpriteSet) barData).nextFrame(setIndex, (int) idIndex);
					((SpriteSet) barData).paintFrame(g, x, y, setIndex, (int) idIndex, 0, false);
					chosenColors.setElementAt(new Integer(setIndex << 16 & 0xFFFF0000 | (idIndex & 0xFFFF)), index);
				} else {
					short idIndex = (short) (int) (Integer) itemColors.elementAt(index);
					int setIndex = (Integer) itemColors.elementAt(index);
					setIndex >>= 16;
					setIndex &= 0xFFFF;
					idIndex = ((SpriteSet) barData).nextFrame(setIndex, (int) idIndex);
					((SpriteSet) barData).paintFrame(g, x, y, setIndex, (int) idIndex, 0, false);
					itemColors.setElementAt(new Integer(setIndex << 16 & 0xFFFF0000 | (idIndex & 0xFFFF)), index);
				}
			}

			// Paint text
			final int x2 = this.x;
			final int y2 = this.y + i * this.itemHeight;
			final int index2 = this.scrollOffset + i;
			String text;
			if ((text = (String) this.items.elementAt(index2)) != null && !text.trim().equals("")) {
				if (this.selectedIndex == index2) {
					long colorPackedSel = (this.colorPacked >> 32) & 0x00FFFFFF;
					TextRenderer.drawText(g, TextRenderer.process(text), x2, y2, colorPackedSel, this.align);
				} else {
					TextRenderer.drawText(g, text, x2, y2, this.colorPacked & 0x00FFFFFF, this.align);
				}
			}
		}
	}
	@Override
	public final void sendEvent(final int type, final Object o, final Object value) {
		super.sendEvent(type, o, value);

		if (type == 1) {
			if (o == this.gameDialog && ((Integer) value).intValue() == 0) {
				final GameCore instance = GameCore.getInstance();
				if (this.mode != 0) {
					final ScreenListener scene = instance.getTopScene();
					if (scene != null) {
						scene.close();
					}
					instance.showStageScene(0);
					this.close();
				} else {
					this.nextScreen = new CharacterSelectScreen();
					this.addChild(this.nextScreen);
				}
			} else if (o == this.nextScreen && ((Integer) value).intValue() == 0) {
				final GameCore instance = GameCore.getInstance();
				final GameCanvas mainDisplay = instance.getMidlet();
				final Form form = new Form(GameCore.getString(11));
				final Command okCommand = new Command(GameCore.getString(2), 4, 0);
				final Command backCommand = new Command(GameCore.getString(3), 3, 1);
				final GameProgress dat = instance.getPlayerData();
				form.append(new TextField(GameCore.getString(15) + ":", dat.getStats().getName(), 10, 0));
				final StringBuffer sb = new StringBuffer();
				sb.append(GameCore.getString(18));
				sb.append("(");
				sb.append(GameCore.getString(43));
				sb.append("/");
				sb.append(GameCore.getString(44));
				sb.append("):");
				form.append(new TextField(sb.toString(), dat.getStats().getName2(), 5, 0));
				form.addCommand(okCommand);
				form.addCommand(backCommand);
				form.setCommandListener(mainDisplay);
				mainDisplay.setDialog(this, form);
				mainDisplay.getMidlet().setCurrent(form);
			}
		}
	}
	
	public final boolean attach(final Form form) {
		final GameCanvas midlet = GameCore.getInstance().getMidlet();
		final String s;
		if ((s = ((TextField) form.get(0)).getString()) == null || s.trim().equals("")) {
			midlet.getMidlet().alert(GameCore.getString(5), GameCore.getString(46), 2000, form);
			return false;
		}
		try {
			final String s2 = ((TextField) form.get(1)).getString();
			final int n = s2.indexOf("/");
			final String substring = s2.substring(0, n);
			final String substring2 = s2.substring(n + 1);
			final int int1 = Integer.parseInt(substring);
			final int int2 = Integer.parseInt(substring2);
			if (int1 > 12 || int1 <= 0 || int2 > 31 || int2 <= 0) {
				midlet.getMidlet().alert(GameCore.getString(5), GameCore.getString(46), 2000, form);
				return false;
			}
			return true;
		} catch (Exception ex) {
			midlet.getMidlet().alert(GameCore.getString(5), GameCore.getString(46), 2000, form);
			return false;
		}
	}
	
	public final void show(final Form form, final int n) {
		if (n == 4) {
			final GameCore instance = GameCore.getInstance();
			instance.loadCharacters();
			final UnitData stats = instance.getPlayerData().getStats();
			stats.setActive(true);
			stats.setName(((TextField) form.get(0)).getString());
			stats.setName2(((TextField) form.get(1)).getString());
			this.nextScreen.close();
			this.close();
			instance.hide();
			instance.resetGame();
			instance.loadActorScript();
			instance.showMapScene(false, true);
		}
	}
	@Override
	public final void update() {
		if (barType == 1) {
			((SpriteSheet) barData).release();
		} else if (barType == 2) {
			((SpriteSet) barData).release();
		}
		if (itemColors != null) {
			itemColors.removeAllElements();
			itemColors = null;
		}
		if (chosenColors != null) {
			chosenColors.removeAllElements();
			chosenColors = null;
		}
		if (items != null) {
			items.removeAllElements();
			items = null;
		}
		if (borderSprite != null) {
			borderSprite.release();
			borderSprite = null;
		}
		borderFramesTop = null;
		borderFramesBottom = null;
		menuCodes = null;
		this.dispose();
	}
}
