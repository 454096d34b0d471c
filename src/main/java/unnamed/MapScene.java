/*
 * MapScene shows the world map and lets the player pick the next place. loadMap runs the script
 * function gameMap, loads the background and place icons, packs each place into a long, centers
 * the view and adds an intro CellScreen child. When that child reports it has finished, sendEvent
 * may advance the day and show the returned screen; refreshMarkers then runs the script gStory,
 * rebuilds the character head markers and selects the active quest's place. Each key moves the
 * selection to the nearest place in that direction, and paint scrolls toward the new view over
 * five frames. An overlay image, while set, replaces the whole map drawing.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 世界地图，选择下一个目的地的画面
 */
public final class MapScene extends BaseScreen implements ScreenListener {
	
	// 地点图标，xmod格式
	private SpriteSheet sprite;
	
	// 地点图标，xani格式
	private SpriteSet 	sprites;
	
	/**
	 * Animation id of the selection marker, or its part id when icons come from a SpriteSheet.
	 */
	private short 		markerId;
	
	/**
	 * One long per place, indexed by place id: bits 0-15 x, 16-31 y, 32-47 animation id, 48-62
	 * current frame.
	 */
	private long[] 		nodes;
	
	/**
	 * Index into nodes of the chosen place; used by goToScene and for drawing the marker.
	 */
	private int 		selected;
	
	private int 		offsetX;
	
	private int 		offsetY;
	
	/**
	 * Per-frame scroll increments set by centerView and used by paint while scrollSteps is above
	 * zero.
	 */
	private int stepX;
	
	private int stepY;
	
	private ScreenListener 		introScreen;
	
	/**
	 * Screen returned by advanceDay. Because sendEvent only reassigns it when dayProgress is set,
	 * it can keep an earlier value.
	 */
	private ScreenListener 		nextScreen;

	private boolean 	animated;
	
	/**
	 * When true, finishing the intro advances the game day.
	 */
	private boolean 	dayProgress;
	
	/**
	 * When false, refreshMarkers does nothing.
	 */
	private boolean 	refreshActors;
	
	private Vector 		actors;
	
	private byte 		scrollSteps;
	
	private short 		markerFrame;
	
	/**
	 * Current frame for each of the 8 world map layers, advanced once per paint.
	 */
	private short[] 	mapFrames;
	
	private Image 		background;
	
	private Image 		overlay;
	
	private SpriteSet 	worldMap;
	
	private SpriteSet 	smallHeads;
	
	/**
	 * One Integer per head marker: top 8 bits place index, next 8 bits head id, low 16 bits
	 * current frame.
	 */
	private Vector 		heads;
	
	/**
	 * The world map and small head sprite sets load here; the place data comes later from loadMap.
	 */
	public MapScene(boolean advanceDay, boolean refresh) {
		selected = 0;
		setVisible(true);
		actors = new Vector(2, 2);
		mapFrames = new short[8];
		worldMap = SpriteSet.load("D_WorldMap.xani");
		smallHeads = SpriteSet.load("I_SmallHead.xani");
		heads = new Vector(2, 2);
		dayProgress = advanceDay;
		refreshActors = refresh;
	}
	
	/**
	 * Keeps the new child in introScreen so sendEvent can tell when it finishes.
	 */
	public final void begin(boolean progress) {
		dayProgress = progress;
        introScreen = new CellScreen((byte) 19);
		addChild(introScreen);
	}
	
	/**
	 * Releases the previous overlay first. Passing null clears it, and paint then goes back to
	 * drawing the map.
	 */
	public final void setOverlay(String file) {
		if (overlay != null) {
			ImageCache.release(overlay);
		}
		if (file != null) {
			overlay = ImageCache.load(file);
		} else {
			overlay = null;
		}
	}
	
	/**
	 * An actor that is already listed, by Vector.contains, is not added twice.
	 */
	public final void addActor(Actor actor) {
		if (actors.contains(actor)) return;
		actors.addElement(actor);
	}
	
	public final void removeActor(Actor actor) {
		actors.removeElement(actor);
	}

	public final void loadMap() {
        GameCore ctx = GameCore.getInstance();
        EventDispatcher engine = ctx.getScriptEngine();
        DataTable globals = engine.getGlobals();
        // 获取地图信息
        FunctionRef gameMap = (FunctionRef)globals.get("gameMap");
        // The returned table holds the place list at index 1 and the background file name at index
        // 3.
        DataTable map = (DataTable)engine.call(gameMap, this, null, null);

        background = ImageCache.load(Values.toText(map.get(3)));
        
        DataTable data = (DataTable)map.get(1);

        DataTable table = data;
		int c = table.size();
		int id;
		int x;
		int y;
		int anim;
		// Its ending picks the icon source: "xmod" loads a SpriteSheet of static parts, "xani"
		// loads animated SpriteSets. With any other ending neither is loaded.
		String pointFile = Values.toText(table.get("point_file"));
		// 设置选择标识
		markerId = (short)(Values.toLong(table.get("selected_id")).longValue());
		if (pointFile.endsWith("xmod")) {
			sprite = SpriteSheet.load(pointFile);
		} else if (pointFile.endsWith("xani")) {
			sprites = SpriteSet.load(pointFile);
			markerFrame = sprites.getFirstFrame(markerId, 0);
			animated = true;
		}
		// A place's id is used as its index here, so ids must run from 0 to c-1.
		nodes = new long[c];
		for (int i = 1; i <= c; i++) {
            table = (DataTable)data.get(i);
			id = (int)(Values.toLong(table.get("id")).longValue());
			x = (int)(Values.toLong(table.get("x")).longValue());
			y = (int)(Values.toLong(table.get("y")).longValue());
			anim = (int)(Values.toLong(table.get("ani_id")).longValue());
			long frame = 0;
			if (animated) {
				// Each animated place starts at the first frame of its own animation.
				frame = sprites.getFirstFrame(anim, 0);
			}
			// 低16位x，其次16位y，再16位动画编号，高15位当前帧
			nodes[id] = ((long)x & 0xffff)
							| ((y << 16) & ~0xffff)
							| (((long)anim << 32) & 0xffff00000000L)
							| (((long)frame << 48) & 0x7fff000000000000L);
		}
        
        ctx.setState(0);
        
        // 启用背景音乐
        SoundManager sound = ctx.getSoundManager();
        if (ctx.isSoundEnabled()) {
            sound.play(true);
        }
		// 居中显示当前地点
		centerView();
		// 加入转场画面
		begin(dayProgress);
	}
	
	/**
	 * Release events (action 1) are ignored. Keys 50, 52, 53, 54 and 56 are the characters '2',
	 * '4', '5', '6' and '8'. Key 0 opens popup menu 1, key 1 opens a GameScreen, and 2 or '5' goes
	 * to the selected place.
	 */
	public final void handleKey(int key, int action) {
        if (action == 1) return;
        GameCore host = GameCore.getInstance();
		switch (key) {
            case 0:
                if (action == 0 || action == 2) {
                    GameCore.getInstance().showPopupMenu(1);
                    return;
                }
                break;
            case 1:
                if (action == 0 || action == 2) {
                    GameScreen scene = new GameScreen(0);
                    scene.init();
                    host.addChild(scene);
                    return;
                }
                break;
            case 2:
            case 53:
                host.goToScene(selected);
                return;
            // 方向键与数字键移动选择
            case 3:
            case 52:
                moveSelection((byte) 4);
                centerView();
                return;
			case 4:
			case 56:
                moveSelection((byte) 8);
                centerView();
                return;
			case 5:
            case 50:
                moveSelection((byte) 16);
                centerView();
                return;
			case 6:
			case 54:
                moveSelection((byte) 32);
                centerView();
				break;
		}
	} 
	
	/**
	 * Direction 4 is left, 8 right, 16 up, 32 down. A place qualifies when it is on that side and
	 * its offset along the direction is at least its sideways offset. The nearest by squared
	 * distance wins. From (100,100), a place at (60,90) qualifies for left (dx -40, dy -10,
	 * distance 1700), but one at (90,40) does not. With no match the selection stays put.
	 */
	private void moveSelection(byte direction) {
		int minDist = 0;
		int matched = selected;
		int x0 = (int)(nodes[selected] & 0xffff);
		int y0 = (int)((nodes[selected] >> 16) & 0xffff);
		switch (direction) {
			case 4: // left
				for (int i = 0; i < nodes.length; i++) {
					if (i == selected) continue;
					// 在这一侧
					int dx = (int)((nodes[i] & 0xffff) - x0); 
					int dy = (int)(((nodes[i] >> 16) & 0xffff) - y0);
					if (dx > 0) continue;
					if (Math.abs(dx) >= Math.abs(dy)) {
						int dist = dx * dx + dy * dy;
						if (minDist == 0 || minDist > dist) {
							minDist = dist;
							matched = i;
						}
					}
				}
				break;
			case 8: // right
				for (int i = 0; i < nodes.length; i++) {
					if (i == selected) continue;
					// 在这一侧
					int dx = (int)((nodes[i] & 0xffff) - x0); 
					int dy = (int)(((nodes[i] >> 16) & 0xffff) - y0);
					if (dx < 0) continue;
					if (Math.abs(dx) >= Math.abs(dy)) {
						int dist = dx * dx + dy * dy;
						if (minDist == 0 || minDist > dist) {
							minDist = dist;
							matched = i;
						}
					}
				}
				break;
			case 16: // up
				for (int i = 0; i < nodes.length; i++) {
					if (i == selected) continue;
					// 在这一侧
					int dx = (int)((nodes[i] & 0xffff) - x0); 
					int dy = (int)(((nodes[i] >> 16) & 0xffff) - y0);
					if (dy > 0) continue;
					if (Math.abs(dy) >= Math.abs(dx)) {
						int dist = dx * dx + dy * dy;
						if (minDist == 0 || minDist > dist) {
							minDist = dist;
							matched = i;
						}
					}
				}
				break;
			case 32: // down
				for (int i = 0; i < nodes.length; i++) {
					if (i == selected) continue;
					// 在这一侧
					int dx = (int)((nodes[i] & 0xffff) - x0); 
					int dy = (int)(((nodes[i] >> 16) & 0xffff) - y0);
					if (dy < 0) continue;
					if (Math.abs(dy) >= Math.abs(dx)) {
						int dist = dx * dx + dy * dy;
						if (minDist == 0 || minDist > dist) {
							minDist = dist;
							matched = i;
						}
					}
				}
				break;
		}
		selected = matched;
	}
	
	// 保证地图的边界
	// 确定当前的位置
	private void centerView() {
		int dx = 0;
		int x = (int)(nodes[selected] & 0xffff);
		int y = (int)((nodes[selected] >> 16) & 0xffff);
		if (x + offsetX > 32 && x + offsetX < 192 
				&& y + offsetY > 32 && y + offsetY < 272) {
			return;
		}
		
		dx = 120 - x;
		if (dx > 0) dx = 0;
		int dy = 160 - y;
		if (dy > 0) dy = 0;
		// 不超出地图右下边界
		if (background != null) {
			if (240 > dx + background.getWidth()) {
				dx = 240 - background.getWidth();
			}
	
			if (320 > dy + background.getHeight()) {
				dy = 320 - background.getHeight();
			}
		}
		
		// 分5步滚动到目标位置
		scrollSteps = 5;
		stepX = (dx - offsetX) / scrollSteps;
		stepY = (dy - offsetY) / scrollSteps;
	}
	
	public final void paint(Painter g) {
		GameCore core = GameCore.getInstance();
		GameCanvas canvas = core.getCanvas();
		if (overlay == null) {
            // One scroll step per paint call, so the move spreads over five frames.
            if (scrollSteps > 0) {
                offsetX += stepX;
                offsetY += stepY;
                --scrollSteps;
            }
            if (background != null) {
                g.drawImage(background, offsetX + canvas.getViewX(), offsetY + canvas.getViewY(), Graphics.TOP | Graphics.LEFT);
            }
            if (worldMap != null) {
                for (int i = 0; i < mapFrames.length; i++) {
                    worldMap.paintFrame(g, offsetX + canvas.getViewX(), offsetY + canvas.getViewY(), i, mapFrames[i], 0, false);
					mapFrames[i] = worldMap.nextFrame(i, mapFrames[i]);
                }
            }
			int x;
			int y;
			int selX = 0;
			int selY = 0;
			// 绘制nodes
 			for (int i = 0; i < nodes.length; i++) {
				x = (int)(nodes[i] & 0xffff) + offsetX + canvas.getViewX();
				y = (int)((nodes[i] >> 16) & 0xffff) + offsetY + canvas.getViewY();
				int id = (int)((nodes[i] >> 32) & 0xffff);
				long frame = (int)((nodes[i] >> 48) & 0x7fff);
				if (animated) {
					long mf = sprites.nextFrame(id, (int)frame);
					sprites.paintFrame(g, x, y, id, (int)mf, 0, false);
					// Clears the old frame bits but keeps bit 63 and the lower 48 bits, then
					// stores the next frame.
					nodes[i] &= 0x8000ffffffffffffL;
					nodes[i] |= ((mf << 48) & 0x7fff000000000000L);
				} else {
					sprite.drawPart(g, x, y, id, Graphics.HCENTER | Graphics.VCENTER);
				}
				
				if (i == selected) {
					selX = x;
					selY = y;
				}
				
				// 绘制位于该地点的角色头像
				for (int j = 0; j < heads.size(); j++) {
					int h;
					// The unsigned shift reads the top byte as 0-255, matching the place index i;
					// the frame is written back in the low 16 bits.
					if (((h = ((Integer)heads.elementAt(j)).intValue()) >>> 24) == i) {
						int headId = ((h >> 16) & 0xff);
						short headFrame = smallHeads.nextFrame(headId, h & 0xffff);
						smallHeads.paintFrame(g, x, y, headId, headFrame, 0, false);
						heads.setElementAt(new Integer((h & ~0xffff) | (headFrame & 0xffff)), j);
					}
				}
			}
			// 绘制选择标识
			if (animated) {
				markerFrame = sprites.nextFrame(markerId, markerFrame);
				sprites.paintFrame(g, selX, selY, markerId, markerFrame, 0, false);
			} else {
				sprite.drawPart(g, selX, selY, markerId, Graphics.HCENTER | Graphics.VCENTER);
			}
            
            // The base painting runs after the map layers, so whatever it draws appears above
            // them, with the calendar drawn last.
            super.paint(g);
            
            // 绘制日期
            GameProgress progress = core.getPlayerData();
            progress.drawCalendar(g);
        } else {
			g.drawImage(overlay, canvas.getViewX(), canvas.getViewY(), Graphics.TOP | Graphics.LEFT);
		}
		// 绘制信息
		for (int i = 0; i < actors.size(); i++) {
			Actor actor = (Actor)actors.elementAt(i);
			if (actor == null) continue;
			actor.advanceFrame();
			actor.draw(g);
		}
	}

	/**
	 * Only event 0 carrying Integer 0 from the intro or the next screen is handled; the base class
	 * sees every event first. The message must be an Integer for event 0.
	 */
	public final void sendEvent(int what, Object from, Object message) {
		super.sendEvent(what, from, message);
        GameCore ctx = GameCore.getInstance();
		switch (what) {
            case 0:
			switch (((Integer)message).intValue()) {
				case 0: // finished
					if (from == introScreen) {
						if (dayProgress) {
                            nextScreen = ctx.advanceDay();
						}
						if (nextScreen != null) {
							// go to next screen
							addChild(nextScreen);
						} else {
							// With no day screen to show, the markers refresh right after the
							// intro.
							refreshMarkers();
						}
					} else if (from == nextScreen) {
						refreshMarkers();
					}
					break;
			}
			break;
		}
	}

	/**
	 * gStory runs first so that actor zones are up to date before they are read. Actors that are
	 * active, removed or in zone -1 get no head. Zone 3 and kind 7 pack to 0x03070000, with the
	 * frame starting at 0. An active schedule's quest level then becomes the selection, so it must
	 * be a valid place index.
	 */
	private void refreshMarkers() {
		if (!refreshActors) return;
        GameCore host = GameCore.getInstance();
		// 更新角色位置
        EventDispatcher engine = host.getScriptEngine();
        DataTable globals = engine.getGlobals();
        FunctionRef gStory = (FunctionRef)globals.get("gStory");
        engine.call(gStory, null, null, null);

        GameProgress progress = host.getPlayerData();
		// 移除原来的
		heads.removeAllElements();
		for (int i = 0; i < host.actors.length; i++) {
			if (host.actors[i].isActive() || host.actors[i].isRemoved()) {
				continue;
			}
			if (host.actors[i].getZone() == -1) {
				continue;
			}
			// 高8位地点，其次8位头像编号，低16位当前帧
			int h = ((int)(host.actors[i].getZone() << 24) & 0xff000000) 
					| ((int)(host.actors[i].getKind() << 16) & 0xff0000);
			heads.addElement(new Integer(h));
		}
        
		// 查询日期对应的任务
		Quest quest;
		if ((quest = progress.findActiveSchedule()) != null) {
            selected = quest.getLevel();
            centerView();
		}
	}
	
	/**
	 * Frees the sprite sets and images, empties the head markers and drops the place data before
	 * dispose.
	 */
	public final void release() {
		if (sprite != null) {
			sprite.release();
			sprite = null;
		}
		if (sprites != null) {
			sprites.release();
			sprites = null;
		}
		if (background != null) {
			ImageCache.release(background);
			background = null;
		}
		if (overlay != null) {
			ImageCache.release(overlay);
			overlay = null;
		}
		if (worldMap != null) {
			worldMap.release();
		}
		if (smallHeads != null) {
			smallHeads.release();
		}
		heads.removeAllElements();
		nodes = null;
		dispose();
	}
}
