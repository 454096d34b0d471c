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
	private boolean actionGated;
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
		int activeStatFlag = 7;
		for (int indexAur = 1; indexAur <= items.size(); indexAur++) {
			DataTable it = (DataTable)items.get(indexAur);
			if (Values.toLong(it.get(2)).intValue() == activeStatFlag) {
				enabled = false;
				break;
			}
		}
		if (enabled && parent instanceof LevelScreen) {
			byte currentLevel = ((LevelScreen)parent).getLevelNumber();
			if (items != null) {
				DataTable resupplyRow = null;
				GameCore gc = GameCore.getInstance();
				for (int indexAur = 0; indexAur < gc.actors.length; indexAur++) {
					if (!(gc.actors[indexAur].isDirty() || gc.actors[indexAur].getTarget() != currentLevel)) {
						resupplyRow = new DataTableImpl();
						StringBuffer buffer = new StringBuffer();
						buffer.append(GameCore.getString(143));
						buffer.append(gc.actors[indexAur].getName());
						buffer.append(GameCore.getString(109));
						resupplyRow.put(1, buffer.toString());
						resupplyRow.put(2, new Long(5L));
						resupplyRow.put(3, gc.actors[indexAur]);
						actionGated = true;
						break;
					}
				}
				if (resupplyRow != null) {
					// put the extra row in front of the original entries
					DataTable copy = new DataTableImpl();
					copy.put(1, resupplyRow);
					for (int indexAur = 1; indexAur <= items.size(); indexAur++) {
						copy.put(indexAur + 1, items.get(indexAur));
					}
					items = copy;
				}
			}
		}
		for (int indexAur = 1; indexAur <= items.size(); indexAur++) {
			DataTable it = (DataTable)items.get(indexAur);
			int w = TextRenderer.measureWidth(Values.toText(it.get(1)));
			width = this.width < w ? w : this.width;
		}
		width += TextRenderer.margin;
	}
	
	public final void handleKey(int i, int t) {
		final GameCore gm = GameCore.getInstance();
		if (t == 1) {
			return;
		}
		switch (i) {
		case 2:
		case 53:
			if (items != null && items.size() > 0) {
				final EventDispatcher sc = gm.getScriptEngine();
				final DataTable it = (DataTable)items.get(selected);
				switch (Values.toLong(it.get(2)).intValue()) {
				case 1:
					if (gm.getCurrentScene() != null) {
						gm.getCurrentScene().beginLevel(false);
					}
					break;
				case 2:
					final GameScreen gs = new GameScreen(9);
					gs.init();
					addChild(gs);
					return;
				case 0:
					FunctionRef cb = (FunctionRef)(sc.getGlobals().get("actionCheck"));
					if (cb != null) {
						Boolean result = (Boolean)sc.call(cb, new Long(actionGated ? selected - 1 : selected), null, null);
						if (!result.booleanValue()) {
							return;
						}
					}
					DialogBox db = new DialogBox(Values.toText(it.get(3)), (DataTable)(it.get(4)));
					parent.addChild(db);
					break;
				case 5:
					final DataTable ndt = new DataTableImpl();
					for (int indexAur = 0; indexAur < 3; indexAur++) {
						final DataTable nit = new DataTableImpl();
						nit.put(1, GameCore.getString(indexAur + 104));
						nit.put(2, new Long(6L));
						nit.put(3, it.get(3));
						nit.put(4, new Long((long)(indexAur + 3)));
						ndt.put(indexAur + 1, nit);
					}
					items = ndt;
					return;
				case 6:
					GameProgress.postEvent((Actor)it.get(3),
							(int)(Values.toLong(it.get(4)).longValue()));
					break;
				case 3:
				case 4:
					mode = (byte)Values.toLong(it.get(2)).shortValue();
					final GameCore gc = GameCore.getInstance();
					final GameCanvas cv = gc.getMidlet();
					final GameProgress pd = gc.getPlayerData();
					String str = "";
					if (mode == 3) {
						str = GameCore.getString(144);
					} else if (mode == 4) {
						str = GameCore.getString(145);
					}
					final Form f = new Form(str);
					final Command yes = new Command(GameCore.getString(2),
							Command.OK, 0);
					final Command no = new Command(GameCore.getString(3),
							Command.CANCEL, 1);
					f.append(new TextField(GameCore.getString(146) + "：", "",
							8, TextField.NUMERIC));
					if (mode == 3) {
						f.append(new StringItem(GameCore.getString(148) + "：",
								String.valueOf(pd.getStats().getStat(18))));
					} else if (mode == 4) {
						f.append(new StringItem(GameCore.getString(147) + "：",
								String.valueOf(pd.getStats().getStat(19))));
					}
					f.addCommand(yes);
					f.addCommand(no);
					f.setCommandListener(cv);
					cv.setDialog(this, f);
					cv.getMidlet().setCurrent(f);
					return;
				case 7:
					gm.resumeCallback(1, new Long(selected - 1));
					break;
				default:
					break;
				}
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
				if (selected > firstVisible + (visibleRows - 1)) {
					firstVisible++;
					firstVisible = (byte)(firstVisible > items.size() - (visibleRows - 1) ? items.size() - (visibleRows - 1) : firstVisible);
				}
			}
			break;
		default:
			if (enabled) {
				parent.handleKey(i, t);
			}
		}
	}
	
	public final void paint(Painter painter) {
		super.paint(painter);
		if (items == null || items.size() <= 0) {
			return;
		}
		painter.fillTriangle(0, 180, 240, bottomY,
				0x122243, 70);
		spriteFrame = sprite.nextFrame(31, spriteFrame);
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
		if (selected >= firstVisible && selected <= firstVisible + 2) {
			painter.setColor(0xff0000);
			painter.drawRoundRect((240 - width) >> 1,
					curY + (selected - firstVisible) * TextRenderer.lineHeight -
					1, width, TextRenderer.lineHeight + 2, 8, 8);
		}
		for (int indexAur = 0; indexAur < visibleRows
				&& indexAur + firstVisible <= items.size(); indexAur++) {
			TextRenderer.drawText(painter,
					Values.toText(
							((DataTable)items.get(indexAur + firstVisible))
									.get(1)),
					120, curY,
					0xffffffL, 1);
			curY += TextRenderer.lineHeight;
		}
	}
	
	public final boolean attach(Form f) {
		final GameCore gm = GameCore.getInstance();
		final GameCanvas cv = gm.getMidlet();
		final GameProgress pd = gm.getPlayerData();
		final TextField tf = (TextField)f.get(0);
		int num = 0;
		try {
			num = Integer.parseInt(tf.getString());
		} catch (Exception e) {
			cv.getMidlet().alert(GameCore.getString(5),
					GameCore.getString(149), 2000, f);
			return false;
		}
		if (num <= 0) {
			cv.getMidlet().alert(GameCore.getString(5),
					GameCore.getString(149), 2000, f);
			return false;
		}
		switch (mode) {
		case 3:
			if (pd.getStats().getStat(18) < num) {
				cv.getMidlet().alert(GameCore.getString(5),
						GameCore.getString(151), 2000, f);
				return false;
			}
			break;
		case 4:
			if (pd.getStats().getStat(19) < num) {
				cv.getMidlet().alert(GameCore.getString(5),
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
		final GameProgress pd = gm.getPlayerData();
		if (type == Command.OK) {
			final TextField tf = (TextField)f.get(0);
			final int num = Integer.parseInt(tf.getString());
			switch (mode) {
			case 3:
				pd.getStats().setStat(18,
						pd.getStats().getStat(18) - num);
				pd.getStats().setStat(19,
						pd.getStats().getStat(19) + num);
				break;
			case 4:
				pd.getStats().setStat(19,
						pd.getStats().getStat(19) - num);
				pd.getStats().setStat(18,
						pd.getStats().getStat(18) + num);
				break;
			default:
				break;
			}
		}
	}
	
	public final void sendEvent(int type, Object source, Object value) {
		super.sendEvent(type, source, value);
		if (type == 0 &&
				((Integer)value).intValue() == 0 && source == null) {
			close();
			ScriptCommands.enableFastForward();
		}
	}
	
	public final void update() {
		if (sprite != null) {
			sprite.release();
		}
		dispose();
	}
}
