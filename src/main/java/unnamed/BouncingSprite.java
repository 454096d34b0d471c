/*
 * Shakes the canvas view around a saved origin for a set number of painted frames, then restores
 * the view and pause state and closes itself. One shared instance is started by start or launch,
 * which reset the step count and direction and then attach it to the core's children. The origin
 * and pause flag are recorded only when the instance is not already attached, so restarting
 * mid-shake keeps the first origin. Each paint uses up one step.
 */
package unnamed;

/* Shakes the canvas pointer for a few frames, then restores it */
public final class BouncingSprite extends BaseScreen implements ScreenListener {
   private int originX;
   private int originY;
   private Actor target;
   private boolean wasPaused;
   private int stepsLeft;
   private int direction;
   private static final BouncingSprite INSTANCE = new BouncingSprite();

   public static void start() {
      INSTANCE.setClosed(false);
      INSTANCE.stepsLeft = 6;
      INSTANCE.direction = 1;
      INSTANCE.attach();
   }

   public static void launch(int direction, int steps) {
      INSTANCE.setClosed(false);
      INSTANCE.stepsLeft = steps;
      INSTANCE.direction = direction;
      INSTANCE.attach();
   }

   private void attach() {
      GameCore core;
      // The origin, pause flag and target are captured only on first attach; a repeated start
      // while attached only refreshes stepsLeft and direction.
      if (!(core = GameCore.getInstance()).getChildren().contains(this)) {
         GameCanvas canvas = core.getCanvas();
         this.originX = canvas.getViewX();
         this.originY = canvas.getViewY();
         this.wasPaused = canvas.isPaused();
         this.target = null;
         // The canvas stays paused for the whole shake, and paint puts back the recorded wasPaused
         // value when the steps run out.
         canvas.setPaused(true);
         core.addChild(this);
      }
   }

   public final void paint(Painter painter) {
      GameCanvas canvas = GameCore.getInstance().getCanvas();
      // Once steps reach zero, this paint restores the view instead of shaking, so a run of 6
      // steps gives 6 shaken paints and a seventh that restores.
      if (this.stepsLeft <= 0) {
         canvas.setViewOffset(this.originX, this.originY);
         canvas.setPaused(this.wasPaused);
         this.stepsLeft = 0;
         this.close();
      } else {
         --this.stepsLeft;
         int x;
         int y;
         // The sign alternates with the remaining count: from 6 steps, stepsLeft goes 5, 4, 3,
         // ..., 0, giving +2, -2, +2, ... around the origin.
         if (this.stepsLeft % 2 == 0) {
            x = this.originX - 2;
            y = this.originY - 2;
         } else {
            x = this.originX + 2;
            y = this.originY + 2;
         }

         // Direction 1 shakes both axes; any other value keeps x at the origin and shakes only y.
         if (this.direction == 1) {
            canvas.setViewOffset(x, y);
         } else {
            canvas.setViewOffset(this.originX, y);
         }
      }
   }
}
