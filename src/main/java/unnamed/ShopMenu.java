/*
 * A scrolling, three-row menu drawn over the bottom of the screen, listing 1-based rows from a
 * DataTable. In each row, column 1 is the label and column 2 is the action type. On a level screen
 * it may put an extra row in front to talk with an actor in that level. Confirming a row runs its
 * action by type: it leaves the level, opens a child screen, runs a scripted dialog, turns into a
 * talk submenu, posts an actor event, or opens a numeric Form to move money between cash and
 * savings. In the money case GameCanvas calls attach to check the entry and then show to apply it,
 * using the mode stored here.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class ShopMenu extends BaseScreen implements ScreenListener {
	private DataTable items;
	private ScreenListener parent;
	private int bottomY;
	private int width;
	private byte visibleRows;
	private byte selected;
	private byte firstVisible;
	private SpriteSet sprite;
	private short spriteFrame;
	private byte mode;
	/**
	 * True when a talk row was put first, which shifts every original row down by one.
	 */
	private boolean hasTalkRow;
	/**
	 * False when any row has type 7. Keys the menu does not handle are then not forwarded to the
	 * parent, and no talk row is added.
	 */
	private boolean enabled;
	
	public ShopMenu(DataTable t, ScreenListener parent) {
		items = t;
		this.parent = parent;
		firstVisible = 1;
		selected = 1;
		visibleRows = 3;
		bottomY = TextRenderer.lineHeight * (visibleRows + 2);
		width = 120;
		sprite = SpriteSet.load("I_System.xani");
		spriteFrame = sprite.getFirstFrame(31, 0);
		enabled = true;
		int choiceRowType = 7;
		for (int i = 1; i <= items.size(); i++) {
			DataTable it = (DataTable)items.get(i);
			if (Values.toLong(it.get(2)).intValue() == choiceRowType) {
				enabled = false;
				break;
			}
		}
		if (enabled && parent instanceof LevelScreen) {
			byte currentLevel = ((LevelScreen)parent).getLevelNumber();
			if (items != null) {
				DataTable talkRow = null;
				GameCore gc = GameCore.getInstance();
				// Only the first actor that is not removed and whose zone equals the level number
				// gets a talk row. Column 3 of that row holds the actor itself.
				for (int i = 0; i < gc.actors.length; i++) {
					if (!(gc.actors[i].isRemoved() || gc.actors[i].getZone() != currentLevel)) {
						talkRow = new DataTableImpl();
						StringBuffer buffer = new StringBuffer();
						buffer.append(GameCore.getString(143));
						buffer.append(gc.actors[i].getName());
						buffer.append(GameCore.getString(109));
						talkRow.put(1, buffer.toString());
						talkRow.put(2, new Long(5L));
						talkRow.put(3, gc.actors[i]);
						hasTalkRow = true;
						break;
					}
				}
				if (talkRow != null) {
					// put the extra row in front of the original entries
					DataTable copy = new DataTableImpl();
					copy.put(1, talkRow);
					for (int i = 1; i <= items.size(); i++) {
						copy.put(i + 1, items.get(i));
					}
					items = copy;
				}
			}
		}
		for (int i = 1; i <= items.size(); i++) {
			DataTable it = (DataTable)items.get(i);
			int w = TextRenderer.measureWidth(Values.toText(it.get(1)));
			// The width becomes the widest label, but never less than 120; the margin is added
			// once afterwards.
			width = this.width < w ? w : this.width;
		}
		width += TextRenderer.margin;
	}
	
	public final void handleKey(int key, int state) {
		final GameCore gm = GameCore.getInstance();
		// State 1 is ignored, so each key acts once.
		if (state == 1) {
			return;
		}
		switch (key) {
		case 2:
		// 53, 50 and 56 are the MIDP codes for the numeric keys 5, 2 and 8.
		case 53:
			if (items != null && items.size() > 0) {
				final EventDispatcher engine = gm.getScriptEngine();
				final DataTable it = (DataTable)items.get(selected);
				switch (Values.toLong(it.get(2)).intValue()) {
				case 1:
					if (gm.getCurrentScene() != null) {
						gm.getCurrentScene().leaveLevel(false);
					}
					break;
				case 2:
					final GameScreen screen = new GameScreen(9);
					screen.init();
					addChild(screen);
					// Returns without calling close, so this menu stays open under the child
					// screen.
					return;
				case 0:
					FunctionRef check = (FunctionRef)(engine.getGlobals().get("actionCheck"));
					if (check != null) {
						// The script gets the row's index as it was before the talk row was added.
						// With a talk row, selection 3 is passed as 2.
						Boolean result = (Boolean)engine.call(check, new Long(hasTalkRow ? selected - 1 : selected), null, null);
						if (!result.booleanValue()) {
							return;
						}
					}
					DialogBox dialog = new DialogBox(Values.toText(it.get(3)), (DataTable)(it.get(4)));
					parent.addChild(dialog);
					break;
				case 5:
					// Three submenu rows of type 6 carry the same actor and event numbers 3, 4 and
					// 5. The menu is swapped in place and stays open.
					final DataTable talkItems = new DataTableImpl();
					for (int i = 0; i < 3; i++) {
						final DataTable talkItem = new DataTableImpl();
						talkItem.put(1, GameCore.getString(i + 104));
						talkItem.put(2, new Long(6L));
						talkItem.put(3, it.get(3));
						talkItem.put(4, new Long(i + 3));
						talkItems.put(i + 1, talkItem);
					}
					items = talkItems;
					return;
				case 6:
					GameProgress.postEvent((Actor)it.get(3),
							(int)(Values.toLong(it.get(4)).longValue()));
					break;
				case 3:
				case 4:
					// The mode is stored so that attach and show, which run after the form closes,
					// know which direction the money moves.
					mode = (byte)Values.toLong(it.get(2)).shortValue();
					final GameCore gc = GameCore.getInstance();
					final GameCanvas canvas = gc.getCanvas();
					final GameProgress progress = gc.getPlayerData();
					String title = "";
					if (mode == 3) {
						title = GameCore.getString(144);
					} else if (mode == 4) {
						title = GameCore.getString(145);
					}
					final Form f = new Form(title);
					final Command yes = new Command(GameCore.getString(2),
							Command.OK, 0);
					final Command no = new Command(GameCore.getString(3),
							Command.CANCEL, 1);
					f.append(new TextField(GameCore.getString(146) + "：", "",
							8, TextField.NUMERIC));
					if (mode == 3) {
						f.append(new StringItem(GameCore.getString(148) + "：",
								String.valueOf(progress.getStats().getStat(UnitData.S_CASH))));
					} else if (mode == 4) {
						f.append(new StringItem(GameCore.getString(147) + "：",
								String.valueOf(progress.getStats().getStat(UnitData.S_SAVINGS))));
					}
					f.addCommand(yes);
					f.addCommand(no);
					f.setCommandListener(canvas);
					canvas.setDialog(this, f);
					canvas.getMidlet().setCurrent(f);
					return;
				case 7:
					// The callback gets a zero-based row index.
					gm.resumeCallback(1, new Long(selected - 1));
					break;
				default:
					break;
				}
				// Every action that did not return above closes the menu.
				close();
				return;
			}
			break;
		case 5:
		case 50:
			if (items != null && items.size() > 1) {
				selected--;
				if (selected <= 0) {
					selected = (byte)items.size();
					// Wrapping up to the last row scrolls so that it sits at the bottom of the
					// window. With 5 rows, selected becomes 5 and firstVisible 3.
					firstVisible = (byte)(selected > visibleRows ? selected - (visibleRows - 1) : 1);
					break;
				}
				if (selected < firstVisible) {
					firstVisible--;
					firstVisible = firstVisible <= 0 ? 1 : firstVisible;
				}
			}
			break;
		case 6:
		case 56:
			if (items != null && items.size() > 1) {
				selected++;
				if (selected > items.size()) {
					selected = 1;
					firstVisible = 1;
					break;
				}
				// Scrolls one row when the selection passes the bottom of the window, capped so
				// the window never starts past size-(visibleRows-1). With 5 rows, moving from 3 to
				// 4 while firstVisible is 1 makes firstVisible 2.
				if (selected > firstVisible + (visibleRows - 1)) {
					firstVisible++;
					firstVisible = (byte)(firstVisible > items.size() - (visibleRows - 1) ? items.size() - (visibleRows - 1) : firstVisible);
				}
			}
			break;
		default:
			if (enabled) {
				parent.handleKey(key, state);
			}
		}
	}
	
	public final void paint(Painter painter) {
		super.paint(painter);
		if (items == null || items.size() <= 0) {
			return;
		}
		// The panel is bottomY tall, that is five line heights: the three rows plus a line of
		// padding above and below.
		painter.fillTranslucentRect(0, 180, 240, bottomY,
				0x122243, 70);
		spriteFrame = sprite.nextFrame(31, spriteFrame);
		// The arrow frames appear only when rows are hidden above or below the window.
		if (firstVisible > 1) {
			sprite.paintFrame(painter, 120,
					192,
					31, spriteFrame, 0, false);
		}
		if (firstVisible + visibleRows - 1 < items.size()) {
			sprite.paintFrame(painter, 120,
					180 + bottomY - 12,
					32, spriteFrame, 0, false);
		}
		int curY = 180 + TextRenderer.lineHeight;
		// The highlight is drawn only while the selection is inside the window, centred
		// horizontally at the menu width.
		if (selected >= firstVisible && selected <= firstVisible + 2) {
			painter.setColor(0xff0000);
			painter.fillRoundRect((240 - width) >> 1,
					curY + (selected - firstVisible) * TextRenderer.lineHeight -
					1, width, TextRenderer.lineHeight + 2, 8, 8);
		}
		for (int i = 0; i < visibleRows
				&& i + firstVisible <= items.size(); i++) {
			TextRenderer.drawText(painter,
					Values.toText(
							((DataTable)items.get(i + firstVisible))
									.get(1)),
					120, curY,
					0xffffffL, 1);
			curY += TextRenderer.lineHeight;
		}
	}
	
	/**
	 * Returning false keeps the form open after an alert. The entry must parse as a positive
	 * integer, and in mode 3 it must not exceed cash, in mode 4 not exceed savings.
	 */
	public final boolean attach(Form f) {
		final GameCore gm = GameCore.getInstance();
		final GameCanvas canvas = gm.getCanvas();
		final GameProgress progress = gm.getPlayerData();
		final TextField field = (TextField)f.get(0);
		int amount = 0;
		try {
			amount = Integer.parseInt(field.getString());
		} catch (Exception e) {
			canvas.getMidlet().alert(GameCore.getString(5),
					GameCore.getString(149), 2000, f);
			return false;
		}
		if (amount <= 0) {
			canvas.getMidlet().alert(GameCore.getString(5),
					GameCore.getString(149), 2000, f);
			return false;
		}
		switch (mode) {
		case 3:
			if (progress.getStats().getStat(UnitData.S_CASH) < amount) {
				canvas.getMidlet().alert(GameCore.getString(5),
						GameCore.getString(151), 2000, f);
				return false;
			}
			break;
		case 4:
			if (progress.getStats().getStat(UnitData.S_SAVINGS) < amount) {
				canvas.getMidlet().alert(GameCore.getString(5),
						GameCore.getString(150), 2000, f);
				return false;
			}
			break;
		default:
			break;
		}
		return true;
	}
	
	public final void show(Form f, int type) {
		final GameCore gm = GameCore.getInstance();
		final GameProgress progress = gm.getPlayerData();
		if (type == Command.OK) {
			final TextField field = (TextField)f.get(0);
			// This parse repeats what attach already accepted, because GameCanvas calls attach
			// before show for OK.
			final int amount = Integer.parseInt(field.getString());
			switch (mode) {
			// Mode 3 moves the amount from cash into savings, and mode 4 moves it back. Cancel
			// changes nothing.
			case 3:
				progress.getStats().setStat(UnitData.S_CASH,
						progress.getStats().getStat(UnitData.S_CASH) - amount);
				progress.getStats().setStat(UnitData.S_SAVINGS,
						progress.getStats().getStat(UnitData.S_SAVINGS) + amount);
				break;
			case 4:
				progress.getStats().setStat(UnitData.S_SAVINGS,
						progress.getStats().getStat(UnitData.S_SAVINGS) - amount);
				progress.getStats().setStat(UnitData.S_CASH,
						progress.getStats().getStat(UnitData.S_CASH) + amount);
				break;
			default:
				break;
			}
		}
	}
	
	public final void sendEvent(int type, Object source, Object value) {
		super.sendEvent(type, source, value);
		// Value must be an Integer for type 0. Only a type 0 event with value 0 and no source
		// closes the menu and passes a day.
		if (type == 0 &&
				((Integer)value).intValue() == 0 && source == null) {
			close();
			ScriptCommands.passDay();
		}
	}
	
	public final void release() {
		if (sprite != null) {
			sprite.release();
		}
		dispose();
	}
}
