/*
 * Runs one level: it loads the level's compiled script into the shared script engine, keeps the
 * script's global "event" function, and forwards input and events to it. paint draws the
 * background at the view offset, then the actors (unless the background is an overlay), the child
 * screens and the calendar. Intro and outro child screens drive the flow. When the intro finishes,
 * a quest dialog, a pressure or fatigue popup, or the script's "story" function runs; when the
 * outro finishes, the map scene is shown. loadLevel must be called first, since it sets the script
 * engine.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/* Game level state and event dispatch */
public final class LevelScreen extends BaseScreen implements ScreenListener {
   private Vector actors;
   private Image background;
   private boolean backgroundIsOverlay;
   private ScreenListener outroScreen;
   private ScreenListener introScreen;
   private FunctionRef eventHandler = null;
   private String levelFile;
   private EventDispatcher scriptEngine;
   private byte levelNumber;
   private boolean advanceDay;

   public LevelScreen() {
      // The vector starts with room for 2 actors and grows by 2, and addActor skips actors already
      // present.
      this.actors = new Vector(2, 2);
   }

   public final void loadLevel(int level) {
      GameCore core = GameCore.getInstance();
      this.levelNumber = (byte)level;
      StringBuffer buffer = new StringBuffer();
      buffer.append("level");
      buffer.append(level);
      buffer.append(".luac");
      // For example, level 3 gives the script name "level3.luac".
      this.levelFile = buffer.toString();
      this.scriptEngine = core.getScriptEngine();
      FunctionRef main = EventDispatcher.load(this.levelFile, this.scriptEngine.getGlobals());
      // Running the main chunk defines the globals that are looked up here and later, such as
      // "event" and "story".
      this.scriptEngine.call(main, null, null, null);
      this.eventHandler = (FunctionRef)this.scriptEngine.getGlobals().get("event");
      this.introScreen = new CellScreen((byte)19);
      this.addChild(this.introScreen);
   }

   public final byte getLevelNumber() {
      return this.levelNumber;
   }

   public final void setBackground(String imageFile, boolean overlay) {
      // The previous image is released before it is replaced, and a null or empty name leaves no
      // background.
      if (this.background != null) {
         ImageCache.release(this.background);
      }

      if (imageFile != null && !imageFile.equals("")) {
         this.background = ImageCache.load(imageFile);
         this.backgroundIsOverlay = overlay;
      } else {
         this.background = null;
      }
   }

   public final void addActor(Actor actor) {
      if (!this.actors.contains(actor)) {
         this.actors.addElement(actor);
      }
   }

   public final void removeActor(Actor actor) {
      this.actors.removeElement(actor);
   }

   public final void tick() {
   }

   public final void paint(Painter painter) {
      GameCanvas canvas = GameCore.getInstance().getCanvas();
      if (this.background != null) {
         painter.drawImage(this.background, canvas.getViewX(), canvas.getViewY(), 0);
         // With an overlay background, actors and the calendar are skipped and only child screens
         // are painted over it.
         if (this.backgroundIsOverlay) {
            super.paint(painter);
            return;
         }
      }

      for(int i = 0; i < this.actors.size(); ++i) {
         Actor actor;
         if ((actor = (Actor)this.actors.elementAt(i)) != null) {
            // Each actor's animation advances once per paint, just before it is drawn.
            actor.advanceFrame();
            actor.draw(painter);
         }
      }

      super.paint(painter);
      GameCore.getInstance().getPlayerData().drawCalendar(painter);
   }

   public final void leaveLevel(boolean advanceDay) {
      this.advanceDay = advanceDay;
      GameCore.getInstance().getSoundManager().reset();
      this.outroScreen = new CellScreen((byte)20);
      this.addChild(this.outroScreen);
   }

   public final void handleKey(int key, int action) {
      GameCore core = GameCore.getInstance();
      // Action 1 is dropped entirely and never reaches the script.
      if (action == 1) {
         return;
      }

      GameScreen screen;
      switch(key) {
      case 0:
         // Key 0 on actions 0 or 2 opens popup menu 1, and key 1 opens a new GameScreen(0); other
         // keys and actions go to the script as event 5 with the action and then the key.
         if (action == 0 || action == 2) {
            GameCore.getInstance().showPopupMenu(1);
            return;
         }
         break;
      case 1:
         if (action == 0 || action == 2) {
            screen = new GameScreen(0);
            screen.init();
            core.addChild(screen);
            return;
         }
      }

      this.notifyScript(5, new Long(action), new Long(key));
   }

   public final void notifyScript(int event, Object first, Object second) {
      // Events are dropped silently while no "event" function is loaded.
      if (this.eventHandler == null) {
         return;
      }

      this.scriptEngine.call(this.eventHandler, new Long(event), first, second);
   }

   public final void sendEvent(int event, Object source, Object value) {
      super.sendEvent(event, source, value);
      // Only event 0 with an Integer value of 0 is handled here, and value must be an Integer for
      // the cast.
      if (event == 0 && ((Integer)value).intValue() == 0) {
         if (source == this.outroScreen) {
            GameCore.getInstance().showMapScene(this.advanceDay, true);
            return;
         }

         if (source == this.introScreen) {
            GameProgress progress;
            Quest quest;
            // The quest path runs only when the active schedule's level matches this level;
            // otherwise the plain "story" call at the end runs.
            if ((quest = (progress = GameCore.getInstance().getPlayerData()).findActiveSchedule()) != null && quest.getLevel() == this.levelNumber) {
               int pressure = progress.getStats().getStat(UnitData.S_PRESSURE);
               int fatigue = progress.getStats().getStat(UnitData.S_FATIGUE);
               // When either stat reaches 500, the story runs and a warning popup is shown instead
               // of advancing the quest.
               if (pressure >= 500 || fatigue >= 500) {
                  FunctionRef story = (FunctionRef)this.scriptEngine.getGlobals().get("story");
                  this.scriptEngine.call(story, null, null, null);
                  TextPopup popup = new TextPopup(20, 106, GameCore.getString(152), null, null, 16187136);
                  this.addChild(popup);
                  return;
               }

               // Quest progress is incremented before its dialog is shown.
               quest.setProgress((byte)(quest.getProgress() + 1));
               DialogBox dialog = new DialogBox(quest.getDialogText(), quest.isDismissable());
               this.addChild(dialog);
               return;
            }

            FunctionRef story = (FunctionRef)this.scriptEngine.getGlobals().get("story");
            this.scriptEngine.call(story, null, null, null);
         }
      }

   }

   public final void release() {
      // The level script is released by the same file name it was loaded under.
      ImageCache.release(this.levelFile);
      if (this.background != null) {
         ImageCache.release(this.background);
         this.background = null;
      }

      this.eventHandler = null;
   }
}
