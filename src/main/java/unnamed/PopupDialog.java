/*
 * Runs a scrolling menu popup whose mode decides its content: modes 0 and 1 read layout, colours,
 * bars and labels from the script function gameMenu in loadConfig, while modes 2 to 6 get fixed
 * menu codes, labelled by strings code + 90, inside an animated sprite frame. handleKey moves the
 * selection with wrap-around and, on confirm or back, opens scenes or child popups or reports a
 * menu code and closes. Child replies return through sendEvent; a character-select confirm opens a
 * name and birthday form that attach checks and show applies before the map starts.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public final class PopupDialog extends BaseScreen implements ScreenListener {
	/**
	 * Modes 0 and 1 act on fixed menu positions when confirmed; modes above 1 get the sprite
	 * window in paint and report the chosen code instead.
	 */
	private int mode;
	/**
	 * 0 draws no bar behind an item, 1 draws a sprite-sheet part and 2 an animated sprite-set
	 * frame; it also decides what barData holds.
	 */
	private int barType;
	private Object barData;
	private Vector items;
	/**
	 * Kept parallel to items; under bar type 2 each entry packs the animation id in the high 16
	 * bits and its current frame in the low 16.
	 */
	private Vector itemBars;
	private Vector selectedBars;
	private int itemWidth;
	private int itemHeight;
	private byte selectedIndex;
	/**
	 * Index of the first visible row; rows scrollOffset to scrollOffset + visibleCount - 1 are
	 * drawn.
	 */
	private byte scrollOffset;
	private int x;
	private int y;
	/**
	 * Chosen-item colour sits in the high 32 bits and normal colour in the low 32; paint uses only
	 * the low 24 bits of each half.
	 */
	private long colorPacked;
	private byte visibleCount;
	private byte align;
	private ScreenListener confirmPopup;
	private ScreenListener characterSelect;
	private SpriteSet borderSprite;
	private int[] cornerAnims;
	private int[] edgeAnims;
	private int cornerFrame;
	private int edgeFrame;
	/**
	 * Code list behind the labels; the code at selectedIndex is what a confirm in modes above 1
	 * reports.
	 */
	private byte[] menuCodes;
	public PopupDialog(int mode) {
		// Animation ids in borderSprite: cornerAnims for the four corners, edgeAnims for top,
		// bottom, left and right edges.
		cornerAnims = new int[] { 23, 24, 25, 26 };
		edgeAnims = new int[] { 27, 28, 29, 30 };
		this.mode = mode;
		// Modes 0 and 1 only create the bar lists and leave items for loadConfig; any mode without
		// a case keeps default fields.
		switch (mode) {
		case 0:
		case 1:
			this.setVisible(true);
			selectedBars = new Vector(2, 2);
			itemBars = new Vector(2, 2);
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
			// With a font height of 16, y is 48, itemHeight 24 and visibleCount (320 - 48 - 16) /
			// 24 = 10 rows.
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
	/**
	 * Builds the mode-2 menu: an equipped item gets codes 2, 9, 0, otherwise the item type picks a
	 * longer list.
	 */
	public PopupDialog(int itemType, boolean equipped) {
		cornerAnims = new int[] { 23, 24, 25, 26 };
		edgeAnims = new int[] { 27, 28, 29, 30 };
		mode = 2;
		barType = 0;
		colorPacked = 72008116022193876L;
		align = 1;
		if (equipped) {
			menuCodes = new byte[] { 2, 9, 0 };
			itemHeight = TextRenderer.fontHeight * 3 / 2;
		}
		else {
			switch (itemType) {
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
		// With a font height of 16, y is 36 and visibleCount is (320 - 36 - 16) / 24 = 11 rows.
		visibleCount = (byte) ((320 - y - TextRenderer.fontHeight) / itemHeight);
		borderSprite = SpriteSet.load("I_System.xani");
	}
	/**
	 * Each code's label is string code + 90; itemWidth becomes the widest label plus 50, e.g. a
	 * widest label of 70 gives 120. Null codes leave items unset.
	 */
	private void buildItems(byte[] codes) {
		if (codes == null) {
			return;
		}
		items = new Vector(2, 2);
		for (int i = 0; i < codes.length; ++i) {
			final int w = TextRenderer.font.stringWidth(GameCore.getString(codes[i] + 90));
			if (w > itemWidth) {
				itemWidth = w;
			}
			items.addElement(GameCore.getString(codes[i] + 90));
		}
		itemWidth += 50;
	}
	/**
	 * Calls the script global gameMenu with this popup and the mode, then reads the returned
	 * table; it needs itemBars and selectedBars, which the constructor creates for modes 0 and 1.
	 */
	@Override
	public final void loadConfig() {
		final GameCore instance = GameCore.getInstance();
		final FunctionRef ref = (FunctionRef) instance.getScriptEngine().getGlobals().get("gameMenu");
		Object result = instance.getScriptEngine().call(ref, this, new Long(this.mode), null);

		String name = null; // Name
		int barId = 0; // BarId
		int selectedBarId = 0; // Selected BarId
		// Read properties
		DataTable menu = (DataTable) result;
		this.x = (int) Values.toLong(menu.get("x")).longValue();
		this.y = (int) Values.toLong(menu.get("y")).longValue();
		this.itemHeight = (int) Values.toLong(menu.get("height")).longValue();
		this.barType = (int) Values.toLong(menu.get("bartype")).longValue();
		Object bar = menu.get("bar");

		// Copy color values
		long fgColor = Values.toLong(menu.get("ItemColor"));
		long chosenColor = Values.toLong(menu.get("ItemChoseColor"));
		// ItemChoseColor 0x00FF00 and ItemColor 0xFFFFFF pack to 0x0000FF0000FFFFFF.
		this.colorPacked = ((chosenColor << 32) & 0xFFFFFFFF00000000L) | fgColor;

		// Type 0 keeps the raw value; types 1 and 2 treat it as a resource name and load it.
		if (barType == 0)
			barData = bar;
		else if (barType == 1)
			barData = SpriteSheet.load((String) bar);
		else if (barType == 2)
			barData = SpriteSet.load((String) bar);

		this.align = (byte) Values.toLong(menu.get("align")).longValue();

		// Numbered entries are the menu items
		int selectedBar = 0, itemBar = 0;
		// Items are the table's entries 1 to size, each with name, barid and selected fields.
		for (int i = 1, imax = menu.size(); i <= imax; ++i) {
			DataTable entry = (DataTable) menu.get(i);

			// Copy important values
			name = Values.toText(entry.get("name"));
			barId = (int) Values.toLong(entry.get("barid")).longValue();
			selectedBarId = (int) Values.toLong(entry.get("selected")).longValue();

			// Check width
			int w = TextRenderer.measureWidth(name);
			if (itemWidth < w) {
				itemWidth = w;
			}

			// Simply add the item
			if (items == null) {
				items = new Vector(2, 2);
			}
			items.addElement(name);

			itemBar = barId;
			if (barType == 2) {
				// Animation 3 whose first frame is 0 packs to 0x00030000, so paint can keep
				// stepping the frame in the low half.
				itemBar = (itemBar << 16 & 0xFFFF0000) | ((SpriteSet) barData).getFirstFrame(itemBar, 0);
			}
			itemBars.addElement(new Integer(itemBar));

			selectedBar = selectedBarId;
			if (barType == 2) {
				selectedBar = (selectedBar << 16 & 0xFFFF0000) | ((SpriteSet) barData).getFirstFrame(selectedBar, 0);
			}
			selectedBars.addElement(new Integer(selectedBar));
		}
		// Uses a 2-pixel bottom margin: y 100 and height 20 give (320 - 100 - 2) / 20 = 10 rows.
		this.visibleCount = (byte) ((320 - this.y - 2) / this.itemHeight);
	}
	@Override
	public final void handleKey(int key, int state) {
		// Events with state 1 are ignored, so each key acts only on its other states.
		if (state == 1) {
			return;
		}
		final GameCore instance = GameCore.getInstance();
		// Keys 3, 5, 50 and 52 move up; 4, 6, 54 and 56 move down; 0, 2 and 53 confirm; 1 goes
		// back.
		switch (key) {
		case 3:
		case 5:
		case 50:
		case 52: {
			--this.selectedIndex;
			if (this.selectedIndex < 0) {
				// Wrapping to the last item scrolls it to the bottom row: 12 items with 10 visible
				// give index 11 and offset 2.
				this.selectedIndex = (byte) (this.items.size() - 1);
				this.scrollOffset = (byte) (this.selectedIndex - this.visibleCount + 1);
				if (this.scrollOffset < 0) {
					this.scrollOffset = 0;
				}
			}
			// Stepping above the first visible row shifts the window up by one.
			if (this.selectedIndex < this.scrollOffset) {
				--this.scrollOffset;
			}
			resetBarFrame(this.selectedIndex);
			break;
		}
		case 4:
		case 6:
		case 54:
		case 56: {
			++this.selectedIndex;
			// Wrapping past the last item returns to the top with no scroll.
			if (this.selectedIndex >= this.items.size()) {
				this.selectedIndex = 0;
				this.scrollOffset = 0;
			}
			// Stepping past the last visible row shifts the window down by one: offset 0, 10
			// visible, index 10 gives offset 1.
			if (this.selectedIndex >= this.scrollOffset + this.visibleCount) {
				++this.scrollOffset;
			}
			resetBarFrame(this.selectedIndex);
			break;
		}
		case 0:
		case 2:
		case 53: {
			// Mode 1 acts on positions 0 to 4 and mode 0 on 0 to 6; other positions in those modes
			// do nothing.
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
					this.confirmPopup = new TextPopup(10, 106, GameCore.getString(9), GameCore.getString(2), GameCore.getString(3), 5034997);
					this.addChild(this.confirmPopup);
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
					// With a save present, a confirm popup comes first and its yes answer opens
					// character select through sendEvent; without one, character select opens at
					// once.
					if (GameCore.hasSaveFile()) {
						this.confirmPopup = new TextPopup(10, 106, GameCore.getString(8), GameCore.getString(2), GameCore.getString(3), 5034997);
						this.addChild(this.confirmPopup);
						break;
					}
					this.characterSelect = new CharacterSelectScreen();
					this.addChild(this.characterSelect);
					break;
				}
				case 1: {
					// loadGame is only tried when a save exists; success closes the menu and shows
					// the map.
					if (GameCore.hasSaveFile() && instance.loadGame()) {
						this.close();
						instance.showMapScene(false, false);
					} else {
						// 172: a save that could not be read whole
						this.confirmPopup = new TextPopup(20, 106, GameCore.getString(GameCore.hasSaveFile() ? 172 : 10), null, null, 5034997);
						this.addChild(this.confirmPopup);
					}
					break;
				}
				case 2: {
					instance.getCanvas().getMidlet().openBrowser("http://portal.example/go/more");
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
				// Reports the selected menu code as a type-1 event, so each code list ends in 0,
				// the same value back reports.
				this.sendEvent(1, this, new Integer(this.menuCodes[this.selectedIndex]));
				this.close();
				break;
			}
			}
			break;
		}
		case 1: {
			switch (this.mode) {
			case 0: {
				// Mode 0 reopens popup scene 0 on back; other modes report 0 and close.
				instance.showPopupScene(0);
				break;
			}
			default: {
				this.sendEvent(1, this, new Integer(0));
				this.close();
				break;
			}
			}
			break;
		}
		}
	}
	/**
	 * Under bar type 2, rewinds the item's selected animation to its first frame and keeps the
	 * animation id in the high half; other bar types are left as they are.
	 */
	private void resetBarFrame(final int i) {
		if (barType == 2) {
			int bar = 0;
			bar = (Integer) selectedBars.elementAt(i);
			bar >>= 16;
			bar &= 0xFFFF;
			bar = (bar << 16 & 0xFFFF0000) | ((SpriteSet) barData).getFirstFrame(bar, 0);
			selectedBars.setElementAt(new Integer(bar), i);
		}
	}
	@Override
	public final void paint(final Painter g) {
		super.paint(g);
		if (this.mode > 1) {
			// Draw window animation
			g.setColor(1718661);
			// Rows are the smaller of visibleCount and the item count: 5 items with 10 visible
			// gives 5.
			int rows = (this.visibleCount > this.items.size()) ? this.items.size() : this.visibleCount;
			// Shift binds looser than minus, so the left edge is (240 - itemWidth) / 2: itemWidth
			// 120 gives a window from x 60 to 180, reaching 8 pixels above and below the rows.
			g.fillRect(240 - this.itemWidth >> 1, this.y - 8, this.itemWidth, this.itemHeight * rows + 16);
			// Corner and edge frames advance once per paint and are shared by every tile of that
			// kind.
			this.cornerFrame = this.borderSprite.nextFrame(this.cornerAnims[0], this.cornerFrame);
			this.edgeFrame = this.borderSprite.nextFrame(this.edgeAnims[0], this.edgeFrame);
			// Top and bottom edges tile in 8-pixel steps, itemWidth / 8 tiles: 120 gives 15.
			for (int i = 0, imax = this.itemWidth >> 3; i < imax; ++i) {
				this.borderSprite.paintFrame(g, (240 - this.itemWidth >> 1) + (i << 3), this.y - 8, this.edgeAnims[0], this.edgeFrame, 0, false);
				this.borderSprite.paintFrame(g, (240 - this.itemWidth >> 1) + (i << 3), this.itemHeight * rows + this.y + 8, this.edgeAnims[1], this.edgeFrame, 0, false);
			}
			// One more tile at the right end covers any width left after the 8-pixel steps.
			this.borderSprite.paintFrame(g, (240 + this.itemWidth >> 1) - 8, this.y - 8, this.edgeAnims[0], this.edgeFrame, 0, false);
			this.borderSprite.paintFrame(g, (240 + this.itemWidth >> 1) - 8, this.itemHeight * rows + this.y + 8, this.edgeAnims[1], this.edgeFrame, 0, false);
			// Sides tile (16 + rows height) / 8 times: 5 rows of 24 gives 17 tiles.
			for (int i = 0, imax = 16 + this.itemHeight * rows >> 3; i < imax; ++i) {
				this.borderSprite.paintFrame(g, 240 - this.itemWidth >> 1, this.y - 8 + (i << 3), this.edgeAnims[2], this.edgeFrame, 0, false);
				this.borderSprite.paintFrame(g, 240 + this.itemWidth >> 1, this.y - 8 + (i << 3), this.edgeAnims[3], this.edgeFrame, 0, false);
			}
			this.borderSprite.paintFrame(g, 240 - this.itemWidth >> 1, this.itemHeight * rows + this.y, this.edgeAnims[2], this.edgeFrame, 0, false);
			this.borderSprite.paintFrame(g, 240 + this.itemWidth >> 1, this.itemHeight * rows + this.y, this.edgeAnims[3], this.edgeFrame, 0, false);
			// Corners are drawn last so they sit over the ends of the edge tiles.
			this.borderSprite.paintFrame(g, 240 - this.itemWidth >> 1, this.y - 8, this.cornerAnims[0], this.cornerFrame, 0, false);
			this.borderSprite.paintFrame(g, 240 + this.itemWidth >> 1, this.y - 8, this.cornerAnims[1], this.cornerFrame, 0, false);
			this.borderSprite.paintFrame(g, 240 - this.itemWidth >> 1, this.itemHeight * rows + this.y + 8, this.cornerAnims[2], this.cornerFrame, 0, false);
			this.borderSprite.paintFrame(g, 240 + this.itemWidth >> 1, this.itemHeight * rows + this.y + 8, this.cornerAnims[3], this.cornerFrame, 0, false);
		}
		for (int i = 0; i < this.visibleCount && this.scrollOffset + i < this.items.size(); ++i) {
			// Paint bar
			final int x = this.x;
			final int y = this.y + i * this.itemHeight;
			final int index = this.scrollOffset + i;
			final boolean selected = this.selectedIndex == index;
			if (barType == 1) {
				int bar = 0;
				if (selected) {
					// Under bar type 1 the stored value is the sheet part passed to drawPart.
					bar = (Integer) selectedBars.elementAt(index);
				} else {
					bar = (Integer) itemBars.elementAt(index);
				}
				((SpriteSheet) barData).drawPart(g, x, y, bar, Graphics.TOP | Graphics.LEFT);
			} else if (barType == 2) {
				if (selected) {
					// Splits the packed value into frame and animation, advances the frame and
					// stores it back so the animation carries on next paint.
					short frame = (short) (int) (Integer) selectedBars.elementAt(index);
					int anim = (Integer) selectedBars.elementAt(index);
					anim >>= 16;
					anim &= 0xFFFF;
					frame = ((SpriteSet) barData).nextFrame(anim, (int) frame);
					((SpriteSet) barData).paintFrame(g, x, y, anim, (int) frame, 0, false);
					selectedBars.setElementAt(new Integer(anim << 16 & 0xFFFF0000 | (frame & 0xFFFF)), index);
				} else {
					short frame = (short) (int) (Integer) itemBars.elementAt(index);
					int anim = (Integer) itemBars.elementAt(index);
					anim >>= 16;
					anim &= 0xFFFF;
					frame = ((SpriteSet) barData).nextFrame(anim, (int) frame);
					((SpriteSet) barData).paintFrame(g, x, y, anim, (int) frame, 0, false);
					itemBars.setElementAt(new Integer(anim << 16 & 0xFFFF0000 | (frame & 0xFFFF)), index);
				}
			}

			// Paint text
			final int x2 = this.x;
			final int y2 = this.y + i * this.itemHeight;
			final int index2 = this.scrollOffset + i;
			String text;
			// Null or blank labels draw nothing but still take their row.
			if ((text = (String) this.items.elementAt(index2)) != null && !text.trim().equals("")) {
				if (this.selectedIndex == index2) {
					// The selected label goes through TextRenderer.stripColorCodes and uses the
					// high colour; others keep their text and use the low colour.
					long colorPackedSel = (this.colorPacked >> 32) & 0x00FFFFFF;
					TextRenderer.drawText(g, TextRenderer.stripColorCodes(text), x2, y2, colorPackedSel, this.align);
				} else {
					TextRenderer.drawText(g, text, x2, y2, this.colorPacked & 0x00FFFFFF, this.align);
				}
			}
		}
	}
	@Override
	public final void sendEvent(final int type, final Object source, final Object value) {
		super.sendEvent(type, source, value);

		if (type == 1) {
			if (source == this.confirmPopup && ((Integer) value).intValue() == 0) {
				final GameCore instance = GameCore.getInstance();
				// Outside mode 0 a confirm closes the top scene, opens popup menu 0 and closes
				// this popup; in mode 0 it leads to character select.
				if (this.mode != 0) {
					final ScreenListener scene = instance.getTopScene();
					if (scene != null) {
						scene.close();
					}
					instance.showPopupMenu(0);
					this.close();
				} else {
					this.characterSelect = new CharacterSelectScreen();
					this.addChild(this.characterSelect);
				}
			} else if (source == this.characterSelect && ((Integer) value).intValue() == 0) {
				final GameCore instance = GameCore.getInstance();
				final GameCanvas canvas = instance.getCanvas();
				// Field 0 holds the name (up to 10 characters) and field 1 the birthday (up to 5);
				// attach and show read them by those indexes, so append order matters.
				final Form form = new Form(GameCore.getString(11));
				final Command okCommand = new Command(GameCore.getString(2), Command.OK, 0);
				final Command backCommand = new Command(GameCore.getString(3), Command.CANCEL, 1);
				final GameProgress progress = instance.getPlayerData();
				form.append(new TextField(GameCore.getString(15) + ":", progress.getStats().getName(), 10, 0));
				final StringBuffer sb = new StringBuffer();
				sb.append(GameCore.getString(18));
				sb.append("(");
				sb.append(GameCore.getString(43));
				sb.append("/");
				sb.append(GameCore.getString(44));
				sb.append("):");
				form.append(new TextField(sb.toString(), progress.getStats().getBirthday(), 5, 0));
				form.addCommand(okCommand);
				form.addCommand(backCommand);
				form.setCommandListener(canvas);
				// Ties the form to this popup on the canvas, which is also the command listener.
				canvas.setDialog(this, form);
				canvas.getMidlet().setCurrent(form);
			}
		}
	}
	
	/**
	 * Accepts a form with a non-blank name and a birthday of month/day, month 1 to 12 and day 1 to
	 * 31: 3/15 passes, 13/1 fails, and 315 has no slash, so substring throws and the catch alerts;
	 * each failure alerts and returns false.
	 */
	public final boolean attach(final Form form) {
		final GameCanvas canvas = GameCore.getInstance().getCanvas();
		final String name;
		if ((name = ((TextField) form.get(0)).getString()) == null || name.trim().equals("")) {
			canvas.getMidlet().alert(GameCore.getString(5), GameCore.getString(46), 2000, form);
			return false;
		}
		try {
			final String birthday = ((TextField) form.get(1)).getString();
			final int slash = birthday.indexOf("/");
			final String monthText = birthday.substring(0, slash);
			final String dayText = birthday.substring(slash + 1);
			final int month = Integer.parseInt(monthText);
			final int day = Integer.parseInt(dayText);
			if (month > 12 || month <= 0 || day > 31 || day <= 0) {
				canvas.getMidlet().alert(GameCore.getString(5), GameCore.getString(46), 2000, form);
				return false;
			}
			return true;
		} catch (Exception ex) {
			canvas.getMidlet().alert(GameCore.getString(5), GameCore.getString(46), 2000, form);
			return false;
		}
	}
	
	/**
	 * Acts only on the OK command: characters are loaded before the player stats are read, then
	 * the stats are marked active and given the name and birthday, and both popups close before
	 * the game is reset and the map shown.
	 */
	public final void show(final Form form, final int type) {
		if (type == Command.OK) {
			final GameCore instance = GameCore.getInstance();
			instance.loadCharacters();
			final UnitData stats = instance.getPlayerData().getStats();
			stats.setActive(true);
			stats.setName(((TextField) form.get(0)).getString());
			stats.setBirthday(((TextField) form.get(1)).getString());
			// characterSelect is the screen that sendEvent created before the form was opened.
			this.characterSelect.close();
			this.close();
			instance.tick();
			instance.resetGame();
			instance.loadActorScript();
			instance.showMapScene(false, true);
		}
	}
	@Override
	public final void release() {
		// Bar data is released by the type it was loaded as in loadConfig; type 0 holds nothing to
		// release.
		if (barType == 1) {
			((SpriteSheet) barData).release();
		} else if (barType == 2) {
			((SpriteSet) barData).release();
		}
		if (itemBars != null) {
			itemBars.removeAllElements();
			itemBars = null;
		}
		if (selectedBars != null) {
			selectedBars.removeAllElements();
			selectedBars = null;
		}
		if (items != null) {
			items.removeAllElements();
			items = null;
		}
		if (borderSprite != null) {
			borderSprite.release();
			borderSprite = null;
		}
		cornerAnims = null;
		edgeAnims = null;
		menuCodes = null;
		this.dispose();
	}
}
