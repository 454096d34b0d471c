/*
 * Singleton game controller that runs the scripted title, menus, day-by-day simulation and save
 * record. initialize must run first: it builds the sound manager, quest list, slot bytes and
 * script engine, runs the startup scripts, builds one actor per CHARACTERS entry and adds the
 * title widgets as children. On a type 0 sendEvent the child tree is flattened into sceneStack,
 * which paint, tick and dispatchInput then walk. advanceDay moves gameTime one day, drifts a slot,
 * decays stats, settles quests and refills the list. saveGame and loadGame write and read one
 * record in a fixed field order that must stay matched.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public final class GameCore extends BaseScreen implements ScreenListener {

  private static final int STATE_RUNNING      = 0;

  private static final int MAX_QUESTS         = 10;
  /**
   * The sum of stats 0..7 divided by this gives refillQuests' level; a total of 400 gives level 5.
   */
  private static final int STATS_PER_LEVEL    = 80;

  private static final String SAVE_RECORD_NAME = "TM_SuperStarS1";

  /**
   * Created eagerly with null fields; initialize must be called before the methods that use the
   * script engine, scene stack or quest list.
   */
  private static GameCore instance = new GameCore();
  private static DataTable stringTable;
  private static int tickCount = 0;

  private GameCanvas canvas;
  private Frame pendingCallback;
  private int state;
  private int flags;
  private LevelScreen currentScene;
  private SoundManager soundManager;
  private EventDispatcher scriptEngine;
  private GameProgress playerData;
  private Vector sceneStack;
  /**
   * Index into sceneStack where paint starts; set by addScene, reset to 0 whenever the stack is
   * rebuilt.
   */
  private int drawStart;
  /**
   * Index into sceneStack where tick starts; kept like drawStart.
   */
  private int updateStart;
  /**
   * The StartScreen while it is open; showStartScreen adds no second one while this is set.
   */
  private ScreenListener activeDialog;
  private long gameTime;
  private Calendar calendar;
  public Actor[] actors;
  // low nibble holds the value (0..10), bit 0x10 the direction it drifts in
  private byte[] slots;
  private Vector quests;
  private boolean soundEnabled;

  private GameCore() {}

  public final void initialize() {
    sceneStack = new Vector(2, 2);
    soundManager = new SoundManager();
    quests = new Vector(2, 2);
    slots = new byte[8];
    calendar = Calendar.getInstance();
    // Commands are registered before any script is loaded, so the scripts below can call them.
    scriptEngine = new EventDispatcher(System.out, (byte) 0);
    ScriptCommands.register(scriptEngine);
    
    // All three scripts run against the same globals, in this order; the third one's return value
    // becomes the string table used by getString.
    FunctionRef globalScript = EventDispatcher.load("global.luac", scriptEngine.getGlobals());
    scriptEngine.call(globalScript, null, null, null);
    FunctionRef guiScript = EventDispatcher.load("GameUI.luac", scriptEngine.getGlobals());
    scriptEngine.call(guiScript, null, null, null);
    FunctionRef stringScript = EventDispatcher.load("string.luac", scriptEngine.getGlobals());
    stringTable = (DataTable) scriptEngine.call(stringScript, null, null, null);
    DataTable characters = (DataTable) scriptEngine.getGlobals().get("CHARACTERS");
    actors = new Actor[characters.size()];
    // CHARACTERS is 1-based, so actor i loads entry i + 1.
    for (int i = 0; i < actors.length; i++) {
      actors[i] = new UnitData();
      actors[i].load((DataTable) characters.get(i + 1));
    }

    state = STATE_RUNNING;
    showTitleScreen();
    showTitleScene(0);
  }

  // the title picture, under the main menu
  private void showTitleScreen() {
    GameTitleScreen titleScreen = new GameTitleScreen();
    titleScreen.setData((DataTable) scriptEngine.call(
        (FunctionRef) scriptEngine.getGlobals().get("gameTitle"), titleScreen, null, null));
    addChild(titleScreen);
  }

  /**
   * Fills empty quest slots from the WORKS table, skipping ids already active. Every id goes into
   * fallback and the ones passing the level test also go into eligible; a pick removes its id from
   * both lists, so eligible stays a subset of fallback and no id is chosen twice. Each pick takes
   * eligible on a roll under 50 while eligible is non-empty, otherwise fallback, and filling stops
   * at MAX_QUESTS or when both lists run out.
   */
  private void refillQuests() {
    DataTable questTable = (DataTable) scriptEngine.getGlobals().get("WORKS");
    // Without a WORKS table the quest list is left as it is.
    if (questTable == null) {
      return;
    }

    int totalStats = 0;
    for (int i = 0; i <= 7; i++) {
      totalStats += playerData.getStats().getStat(i);
    }
    int level = totalStats / STATS_PER_LEVEL;

    Vector eligible = new Vector(2, 2);
    Vector fallback = new Vector(2, 2);

    for (int i = 1; i <= questTable.size(); i++) {
      DataTable questData = (DataTable) questTable.get(i);
      // Field 1 of a quest entry is its id; field 7 is the level compared below.
      int questId = (int) Values.toLong(questData.get(1)).longValue();

      boolean alreadyActive = false;
      for (int j = 0; j < quests.size(); j++) {
        Quest q = (Quest) quests.elementAt(j);
        if (q.getId() == questId) {
          alreadyActive = true;
          break;
        }
      }
      if (alreadyActive) {
        continue;
      }

      byte minLevel = (byte) Values.toLong(questData.get(7)).longValue();
      // With level 30, a quest passes when field 7 is between 10 and 40.
      if (level - 20 <= minLevel && minLevel <= 40) {
        eligible.addElement(new Integer(questId));
      }
      fallback.addElement(new Integer(questId));
    }

    // Computed once before picking; with 10 quests already active nothing is added.
    int slotsOpen = MAX_QUESTS - quests.size();
    for (int i = 0; i < slotsOpen && (!eligible.isEmpty() || !fallback.isEmpty()); i++) {
      int roll = Random.nextInt(100);
      if (roll < 50 && !eligible.isEmpty()) {
        int idx = Random.nextInt(eligible.size());
        Quest q = Quest.create(((Integer) eligible.elementAt(idx)).intValue());
        fallback.removeElement(eligible.elementAt(idx));
        eligible.removeElementAt(idx);
        quests.addElement(q);
      } else {
        int idx = Random.nextInt(fallback.size());
        Quest q = Quest.create(((Integer) fallback.elementAt(idx)).intValue());
        eligible.removeElement(fallback.elementAt(idx));
        fallback.removeElementAt(idx);
        quests.addElement(q);
      }
    }
  }

  public final Vector getQuests() {
    return quests;
  }

  /**
   * An index past the array gives 0 instead of throwing.
   */
  public final byte getSlot(int index) {
    if (index >= slots.length) {
      return 0;
    }
    return slots[index];
  }

  /**
   * Searches from the top of the stack down, so the most recently added LevelScreen or MapScene
   * wins; null when neither is present.
   */
  public final ScreenListener getTopScene() {
    for (int i = sceneStack.size() - 1; i >= 0; i--) {
      ScreenListener widget = (ScreenListener) sceneStack.elementAt(i);
      if (widget instanceof LevelScreen || widget instanceof MapScene) {
        return widget;
      }
    }
    return null;
  }

  public final void setPendingCallback(Frame callback) {
    pendingCallback = callback;
  }

  /**
   * Resumes the waiting script frame only when the event matches what it waits for; other events
   * leave it pending.
   */
  public final void resumeCallback(int event, Object arg) {
    if (pendingCallback == null) {
      return;
    }
    if (pendingCallback.getWaitEvent() == event) {
      Frame frame = pendingCallback;
      // Cleared before the script runs, so a new callback set during resume is kept and not
      // overwritten.
      pendingCallback = null;
      FunctionRef cb = (FunctionRef) scriptEngine.getGlobals().get("resume");
      scriptEngine.call(cb, frame, arg, null);
    }
  }

  public final Calendar getCalendar() {
    return calendar;
  }

  public final long getGameTime() {
    return gameTime;
  }

  public final ScreenListener getActiveDialog() {
    return activeDialog;
  }

  public final void setState(int s) {
    state = s;
  }

  public final int getState() {
    return state;
  }

  public final EventDispatcher getScriptEngine() {
    return scriptEngine;
  }

  // flags packs one byte per index, index 0 in the lowest byte
  public final int getFlagByte(int index) {
    int bits = flags;
    for (int i = 0; i < index; i++) {
      bits >>= 8;
    }
    return bits & 0xFF;
  }

  /**
   * Clears the byte at index, then ORs in value shifted there; index 2 with 0x5A uses mask
   * 0x00FF0000 and ORs 0x005A0000. value is ORed in unmasked, so it is expected to fit in 8 bits.
   */
  public final void setFlagByte(int index, int value) {
    int mask = 0xFF;
    int shifted = value;
    for (int i = 0; i < index; i++) {
      mask <<= 8;
      shifted <<= 8;
    }
    flags &= ~mask;
    flags |= shifted;
  }

  public static GameCore getInstance() {
    return instance;
  }

  public final GameCanvas getCanvas() {
    return canvas;
  }

  public final void setCanvas(GameCanvas canvas) {
    this.canvas = canvas;
  }

  public final LevelScreen getCurrentScene() {
    return currentScene;
  }

  public final void setCurrentScene(LevelScreen currentScene) {
    this.currentScene = currentScene;
  }

  public final void setPlayerData(GameProgress playerData) {
    this.playerData = playerData;
  }

  public final GameProgress getPlayerData() {
    return playerData;
  }

  /**
   * Runs the script named after the player's kind, e.g. kind 2 loads actor2.luac; does nothing
   * without player data.
   */
  public final void loadActorScript() {
    if (playerData == null) {
      return;
    }
    StringBuffer sb = new StringBuffer();
    sb.append("actor");
    sb.append(playerData.getStats().getKind());
    sb.append(".luac");
    FunctionRef script = EventDispatcher.load(sb.toString(), scriptEngine.getGlobals());
    scriptEngine.call(script, null, null, null);
  }

  public final SoundManager getSoundManager() {
    return soundManager;
  }

  public final boolean isSoundEnabled() {
    return soundEnabled;
  }

  public final void setSoundEnabled(boolean soundEnabled) {
    this.soundEnabled = soundEnabled;
  }

  public final void handleInput(int key, int type) {
    dispatchInput(key, type);
  }

  // keys and pointer events go to the topmost widget; 0xFFFF is an empty key queue
  public final void dispatchInput(int key, int type) {
    if (key == 0xFFFF || sceneStack == null || sceneStack.isEmpty()) {
      return;
    }
    // The stack is flattened depth-first, so the last element is the most recently added widget or
    // child.
    ScreenListener top = (ScreenListener) sceneStack.lastElement();
    top.handleKey(key, type);
  }

  /**
   * Adds the widget and then its children recursively, depth-first; the root itself is skipped but
   * its children are added. A widget reporting isClosed moves drawStart to itself, so paint skips
   * everything added before it; isVisible does the same for updateStart and tick. With [A, B
   * closed, C], drawStart is 1 and only B and C are painted.
   */
  private void addScene(ScreenListener widget) {
    if (widget != this) {
      sceneStack.addElement(widget);
      if (widget.isClosed()) {
        drawStart = sceneStack.size() - 1;
      }
      if (widget.isVisible()) {
        updateStart = sceneStack.size() - 1;
      }
    }
    if (widget.getChildren() == null || widget.getChildren().isEmpty()) {
      return;
    }
    for (int i = 0; i < widget.getChildren().size(); i++) {
      ScreenListener child = (ScreenListener) widget.getChildren().elementAt(i);
      addScene(child);
    }
  }

  public final void paint(Painter g) {
    g.setColor(TextRenderer.color);
    // Painting from low to high index puts later widgets on top of earlier ones.
    for (int i = drawStart; i < sceneStack.size(); i++) {
      ScreenListener scene = (ScreenListener) sceneStack.elementAt(i);
      scene.paint(g);
    }
  }

  public final void tick() {
    for (int i = updateStart; i < sceneStack.size(); i++) {
      ScreenListener scene = (ScreenListener) sceneStack.elementAt(i);
      scene.tick();
    }
    tickCount++;
  }

  /**
   * Synchronized so two concurrent calls cannot add two start screens; sound stops while it is
   * open.
   */
  public final synchronized void showStartScreen() {
    if (activeDialog == null) {
      soundManager.stop();
      activeDialog = new StartScreen();
      addChild(activeDialog);
    }
  }

  public static int getTickCount() {
    return tickCount;
  }

  /**
   * stringTable is 1-based; an index above its size, or a call before initialize, gives null.
   */
  public static String getString(int index) {
    if (stringTable != null && index <= stringTable.size()) {
      Object raw = stringTable.get(index);
      return Values.toText(raw);
    }
    return null;
  }

  /**
   * Only type 0 is handled: the scene stack is rebuilt from the current child tree. When the
   * active dialog reports with param 0 it is dropped and music restarts if sound is enabled; param
   * must be an Integer for type 0.
   */
  public final void sendEvent(int type, Object source, Object param) {
    if (type == 0) {
      sceneStack.removeAllElements();
      drawStart = 0;
      updateStart = 0;
      addScene(this);
      if (((Integer) param).intValue() == 0 && source == activeDialog) {
        activeDialog = null;
        if (soundEnabled) {
          soundManager.play(true);
        }
      }
    }
  }

  /**
   * True when the record can be opened; the stream is closed and a failing close is ignored.
   */
  public static boolean hasSaveFile() {
    DataInputStream dis = Random.openRecord(SAVE_RECORD_NAME);
    boolean exists = dis != null;
    try {
      if (dis != null) {
        dis.close();
      }
    } catch (Exception e) {}
    return exists;
  }

  /* false when the game could not be saved */
  public final boolean saveGame() {
    // Record layout: int flags, long gameTime, one byte per slot, a quest-count byte, then per
    // quest short id, long start, byte status, byte progress, then each actor's state and the
    // player data; loadGame reads the same order.
    if (playerData == null) {
      return false;
    }
    try {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(baos);
      dos.writeInt(flags);
      dos.writeLong(gameTime);
      for (int i = 0; i < slots.length; i++) {
        dos.writeByte(slots[i]);
      }
      // One byte holds the count, which MAX_QUESTS keeps small.
      dos.writeByte(quests.size());
      for (int i = 0; i < quests.size(); i++) {
        Quest q = (Quest) quests.elementAt(i);
        dos.writeShort(q.getId());
        dos.writeLong(q.getStart());
        dos.writeByte(q.getStatus());
        dos.writeByte(q.getProgress());
      }
      for (int i = 0; i < actors.length; i++) {
        ((UnitData) actors[i]).writeState(dos);
      }
      playerData.save(dos);
      // DataOutputStream adds no buffer here, so baos already holds every written byte when it is
      // saved.
      boolean saved = Random.saveRecord(SAVE_RECORD_NAME, baos);
      dos.close();
      return saved;
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * 24 × 60 × 60 × 1000 milliseconds.
   */
  private static final long MS_PER_DAY = 86400000L;

  /* false when there is no save or it could not be read whole */
  public final boolean loadGame() {
    try {
      // Player data is replaced before the record is opened, so with no save it is left fresh and
      // false is returned.
      playerData = new GameProgress();
      DataInputStream dis = Random.openRecord(SAVE_RECORD_NAME);
      if (dis == null) {
        return false;
      }
      flags = dis.readInt();
      gameTime = dis.readLong();
      Date d = new Date();
      d.setTime(gameTime);
      // Keeps the calendar in step with the loaded time so date checks in advanceDay use it.
      calendar.setTime(d);
      for (int i = 0; i < slots.length; i++) {
        slots[i] = dis.readByte();
      }
      // Any read or cast failure ends in the catch and returns false; fields read so far keep
      // their loaded values.
      int questCount = dis.readByte();
      quests.removeAllElements();
      for (int i = 0; i < questCount; i++) {
        Quest q = Quest.create(dis.readShort());
        q.setStart(dis.readLong());
        q.setStatus(dis.readByte());
        q.setProgress(dis.readByte());
        quests.addElement(q);
      }
      for (int i = 0; i < actors.length; i++) {
        ((UnitData) actors[i]).readState(dis);
      }
      playerData.load(dis);
      dis.close();
      return true;
    } catch (Exception e) {
      System.out.println("\u8f7d\u5165\u6e38\u620f\u5f02\u5e38");
      return false;
    }
  }

  /**
   * Reloads every actor from the CHARACTERS table, which is 1-based, then deletes the save record.
   */
  public final void loadCharacters() {
    DataTable characters = (DataTable) scriptEngine.getGlobals().get("CHARACTERS");
    for (int i = 1; i <= characters.size(); i++) {
      actors[i - 1].load((DataTable) characters.get(i));
    }
    Random.deleteRecord(SAVE_RECORD_NAME);
  }

  /**
   * Starts a new game at a fixed calendar date with no flags and a fresh quest list. refillQuests
   * reads player stats when the WORKS table exists, so player data should be set first.
   */
  public final void resetGame() {
    flags = 0;
    calendar.set(Calendar.YEAR, 2011);
    calendar.set(Calendar.MONTH, 5);
    calendar.set(Calendar.DAY_OF_MONTH, 30);
    gameTime = calendar.getTime().getTime();
    quests.removeAllElements();
    refillQuests();
    // Each slot gets a value 0..9 and, on a coin flip, the 0x10 direction bit.
    for (int i = 0; i < slots.length; i++) {
      slots[i] = (byte) Random.nextInt(10);
      if (Random.nextInt(2) == 1) {
        slots[i] = (byte) (slots[i] | 0x10);
      }
    }
  }

  /**
   * Moves the game one day forward and returns the popup for the last quest that finished or timed
   * out that day, or null.
   */
  public final ScreenListener advanceDay() {
    gameTime += MS_PER_DAY;
    Date d = new Date();
    d.setTime(gameTime);
    calendar.setTime(d);

    // on the first day of a month one slot drifts by one step
    if (calendar.get(Calendar.DAY_OF_MONTH) == 1) {
      int slotIndex = Random.nextInt(slots.length);
      int roll = Random.nextInt(100);
      int level = slots[slotIndex] & 0x0F;
      // On 80 of 100 rolls the slot steps in its current direction; otherwise it flips direction
      // and steps that way. Slot 0x05 with roll 30 becomes 6; with roll 90 it becomes 4 and the
      // bit is set, giving 0x14.
      if (roll < 80) {
        if ((slots[slotIndex] & 0x10) == 0) {
          level++;
        } else {
          level--;
        }
      } else if ((slots[slotIndex] & 0x10) == 0) {
        level--;
        slots[slotIndex] = (byte) (slots[slotIndex] | 0x10);
      } else {
        level++;
        slots[slotIndex] = (byte) (slots[slotIndex] & 0xEF);
      }
      // Clamping leaves the direction bit alone, so a slot held at 10 moving up stays there until
      // a reversal roll.
      if (level > 10) {
        level = 10;
      }
      if (level < 0) {
        level = 0;
      }
      slots[slotIndex] = (byte) ((slots[slotIndex] & 0xF0) | level);

      // Sums the distance between each slot value and the player's nibbles 8..15.
      int diff = 0;
      for (int i = 0; i < slots.length; i++) {
        diff += Math.abs((slots[i] & 0x0F) - playerData.getStats().getSlotNibble(i + 8));
      }
      // Dividing before multiplying by 5 makes the bonus a multiple of 5: diff 20 and stat 6 of 99
      // give 60 × 100 / 1000 = 6, times 5 is 30. A diff above 80 gives a negative bonus.
      int bonus = (80 - diff) * (1 + playerData.getStats().getStat(6)) / 1000 * 5;
      playerData.getStats().setTrendBonus((short) bonus);
    }

    // Stats 6 and 22 drop by one per day, floored at 0; the bonus above used stat 6 before this
    // drop.
    int fame = playerData.getStats().getStat(6);
    fame--;
    if (fame < 0) {
      fame = 0;
    }
    playerData.getStats().setStat(6, fame);

    int popularity = playerData.getStats().getStat(22);
    popularity--;
    if (popularity < 0) {
      popularity = 0;
    }
    playerData.getStats().setStat(22, popularity);

    TextPopup popup = null;
    Vector expired = new Vector(2, 2);

    for (int i = 0; i < quests.size(); i++) {
      Quest q = (Quest) quests.elementAt(i);
      // Status 0 is dropped once its days pass. Status 1 pays its reward into stat 19 after its
      // days and moves to status 2. Status 2 pays target minus reward and shows message 154 once
      // progress reaches the goal, or is removed with message 153 after span plus days. With days
      // 3 and span 5, status 1 pays 3 days after start and status 2 ends 8 days after start.
      switch (q.getStatus()) {
        case 0:
          if (gameTime >= q.getStart() + q.getDays() * MS_PER_DAY) {
            expired.addElement(q);
          }
          break;
        case 1:
          if (gameTime >= q.getStart() + q.getDays() * MS_PER_DAY) {
            int savings = playerData.getStats().getStat(19);
            savings += q.getReward();
            playerData.getStats().setStat(19, savings);
            q.setStatus(2);
          }
          break;
        case 2:
          if (q.getProgress() >= q.getGoal()) {
            int savings = playerData.getStats().getStat(19);
            savings += q.getTarget() - q.getReward();
            playerData.getStats().setStat(19, savings);
            expired.addElement(q);
            playerData.removeSchedule(q);
            StringBuffer msg = new StringBuffer();
            msg.append(q.getTitle());
            msg.append(" ");
            msg.append(getString(154));
            // Each ending quest replaces any earlier popup, so only the last one is returned.
            popup = new TextPopup(20, 106, msg.toString(), null, null, 0x004CD3F5);
          } else if (gameTime >= q.getStart() + (q.getSpan() + q.getDays()) * MS_PER_DAY) {
            expired.addElement(q);
            playerData.completeSchedule(q);
            StringBuffer msg = new StringBuffer();
            msg.append(q.getTitle());
            msg.append(" ");
            msg.append(getString(153));
            popup = new TextPopup(20, 106, msg.toString(), null, null, 0x00F6FF00);
          }
          break;
      }
    }

    // Removal waits until after the scan so indexes in the loop above are not shifted.
    for (int i = 0; i < expired.size(); i++) {
      quests.removeElement(expired.elementAt(i));
    }
    expired.removeAllElements();
    // Refilling after removal fills the freed slots on the same day.
    refillQuests();

    // Every actor's zone is reset to -1 each day.
    for (int i = 0; i < actors.length; i++) {
      actors[i].setZone((byte) -1);
    }
    return popup;
  }

  /**
   * Mode 0 first resets to the title picture, sets the running state and restarts music if
   * enabled; every mode then adds a popup menu on top.
   */
  public final void showPopupMenu(int mode) {
    if (mode == 0) {
      clearChildren();
      showTitleScreen();
      state = STATE_RUNNING;
      if (soundEnabled) {
        soundManager.play(true);
      }
    }
    PopupDialog menu = new PopupDialog(mode);
    menu.loadConfig();
    addChild(menu);
  }

  /**
   * Stops sound, clears every child, the dialog and the current scene, resets the canvas, then
   * shows the stage with the given id.
   */
  public final void goToScene(int stageId) {
    if (soundManager != null) {
      soundManager.stop();
    }
    state = 1;
    clearChildren();
    activeDialog = null;
    currentScene = null;
    canvas.reset();
    addChild(new StageScene(1, stageId));
  }

  public final void showTitleScene(int mode) {
    TitleScene title = new TitleScene(mode);
    title.init();
    addChild(title);
  }

  public final void showMapScene(boolean advanceDay, boolean refreshActors) {
    MapScene mapScene = new MapScene(advanceDay, refreshActors);
    mapScene.loadMap();
    addChild(mapScene);
  }

  public final void showMenuScene(int categoryId) {
    MenuScene menu = new MenuScene(categoryId);
    menu.init();
    addChild(menu);
  }

  /**
   * Type 1 stops sound before the exit menu is set up and added.
   */
  public final void showPopupScene(int type) {
    if (type == 1) {
      soundManager.stop();
    }
    ExitMenu exit = new ExitMenu(type);
    exit.exitGame();
    addChild(exit);
  }

  public final void quit() {
    canvas.getMidlet().notifyDestroyed();
  }
}
