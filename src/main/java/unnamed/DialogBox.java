/*
 * Shows a modal box with wrapped text at the bottom of the 240-pixel-wide screen and, optionally,
 * a portrait framed by tiled border sprites. One constructor takes plain text. The other loads a
 * portrait and applies a table of stat changes to the player's stats, writing one line per change
 * with its signed delta. paint advances the portrait animation each frame and draws the text over
 * a translucent band. The confirm keys close the box, and also call passDay when it is
 * dismissable.
 */
package unnamed;

/* Modal dialog with text and optional portrait */
public final class DialogBox extends BaseScreen implements ScreenListener {
   /**
    * Padding and tile size, both 8, set how far the border edges start from the corners and how
    * many edge tiles are laid.
    */
   private static int padding = 8;
   private static int tileSize = 8;
   private int[] cornerAnims;
   private int[] edgeAnims;
   private int cornerCode;
   private int edgeCode;
   private SpriteSet systemSprites;
   private SpriteSet portraitSprites;
   private short portraitAnimation;
   private short portraitCode;
   private int width;
   private int height;
   private String[] lines;
   private boolean dismissable;

   public DialogBox(String text, boolean dismissable) {
      this.cornerAnims = new int[]{4, 5, 6, 7};
      this.edgeAnims = new int[]{8, 9, 10, 11};
      this.dismissable = dismissable;
      // Wrap width is the 240-pixel screen minus the text margin on both sides.
      this.lines = TextRenderer.wrap(text, 240 - (TextRenderer.margin << 1));
   }

   public DialogBox(String portraitFile, DataTable changes) {
      this.cornerAnims = new int[]{4, 5, 6, 7};
      this.edgeAnims = new int[]{8, 9, 10, 11};
      GameCore core;
      UnitData stats = (core = GameCore.getInstance()).getPlayerData().getStats();
      this.dismissable = true;
      // The portrait and frame sprites load only for a non-empty file name; otherwise paint draws
      // just the text.
      if (portraitFile != null && !portraitFile.equals("")) {
         this.portraitSprites = SpriteSet.load(portraitFile);
         this.systemSprites = SpriteSet.load("I_System.xani");
         this.cornerCode = this.systemSprites.getFirstFrame(this.cornerAnims[0], 0);
         this.edgeCode = this.systemSprites.getFirstFrame(this.edgeAnims[0], 0);
         this.portraitAnimation = (short)core.getPlayerData().getStats().getAnimation();
         this.portraitCode = this.portraitSprites.getFirstFrame(this.portraitAnimation, 0);
         // The framed portrait box is fixed at 80 by 80.
         this.width = this.height = 80;
      }

      if (changes != null && changes.size() > 0) {
         StringBuffer buffer = new StringBuffer();

         // The table is indexed from 1, and each entry is itself a table holding the stat id at 1,
         // the amount at 2 and the limit at 3.
         for(int index = 1; index <= changes.size(); ++index) {
            DataTable change;
            int statId = (int)Values.toLong((change = (DataTable)changes.get(index)).get(1)).longValue();
            int amount = (int)Values.toLong(change.get(2)).longValue();
            int limit = (int)Values.toLong(change.get(3)).longValue();
            if (index != 1) {
               buffer.append("\n");
            }

            // The label is the string at statId + 20, followed by a full-width colon.
            buffer.append(GameCore.getString(statId + 20));
            buffer.append("\uff1a");
            int newValue;
            int clamped;
            int oldValue;
            if (8 <= statId && statId <= 15) {
               // slot values are changed without a limit
               oldValue = stats.getSlotValue(statId);
               newValue = amount + oldValue;
               stats.addSlotValue(statId, newValue - oldValue);
            } else {
               oldValue = stats.getStat(statId);
               // A stat already past the limit in the direction of the change stays unchanged and
               // shows "+ 0"; for example, amount 5, value 120 and limit 100 is skipped.
               if (amount > 0 && oldValue > limit || amount < 0 && oldValue < limit) {
                  buffer.append("+ 0");
                  continue;
               }

               // The sum is clamped toward the limit: value 90, amount 20 and limit 100 gives 100
               // and shows "+10", while value 10, amount -20 and limit 0 gives 0 and shows "-10".
               clamped = amount + oldValue;
               if (amount >= 0) {
                  clamped = clamped > limit ? limit : clamped;
               } else {
                  clamped = clamped < limit ? limit : clamped;
               }

               newValue = clamped;
               stats.setStat(statId, clamped);
            }

            // Negative deltas carry their own minus sign, so "+" is added only for zero or more.
            if (newValue - oldValue >= 0) {
               buffer.append("+");
            }

            buffer.append(newValue - oldValue);
         }

         this.lines = TextRenderer.wrap(buffer.toString(), 240 - (TextRenderer.margin << 1));
      }

   }

   public final void handleKey(int key, int state) {
      // States 1, 3 and 4 are ignored, and state 2 is handled as if key 53 were pressed.
      if (state != 1 && state != 3 && state != 4) {
         if (state == 2) {
            key = 53;
         }

         switch(key) {
         case 2:
         case 53:
            // Keys 2 and 53 always close the box; a box that is not dismissable then falls through
            // to the empty default.
            this.close();
            if (this.dismissable) {
               ScriptCommands.passDay();
               return;
            }
         default:
         }
      }
   }

   public final void paint(Painter painter) {
      super.paint(painter);
      if (this.portraitSprites != null) {
         this.portraitSprites.paintFrame(painter, 120, 160, this.portraitAnimation, this.portraitCode, 0, false);
         this.portraitCode = this.portraitSprites.nextFrame(this.portraitAnimation, this.portraitCode);
         // The shift applies after the subtraction, so an 80-wide box gives left (240 - 80) / 2 =
         // 80 and top 160 - 80 = 80.
         int left = 240 - this.width >> 1;
         int top = 160 - this.height;
         int boxWidth = this.width;
         int boxHeight = this.height;
         int columns;
         int edgeWidth;
         // This rounds up: an 80-wide box leaves 80 - 16 = 64, which gives 8 edge tiles.
         if ((edgeWidth = boxWidth - (padding << 1)) % tileSize == 0) {
            columns = edgeWidth / tileSize;
         } else {
            columns = edgeWidth / tileSize + 1;
         }

         for(int column = 0; column < columns; ++column) {
            this.systemSprites.paintFrame(painter, left + padding + column * tileSize, top, this.edgeAnims[0], this.edgeCode, 0, false);
            this.systemSprites.paintFrame(painter, left + padding + column * tileSize, top + boxHeight, this.edgeAnims[1], this.edgeCode, 0, false);
         }

         int rows;
         int edgeHeight;
         if ((edgeHeight = boxHeight - (padding << 1)) % tileSize == 0) {
            rows = edgeHeight / tileSize;
         } else {
            rows = edgeHeight / tileSize + 1;
         }

         for(int row = 0; row < rows; ++row) {
            this.systemSprites.paintFrame(painter, left, top + padding + row * tileSize, this.edgeAnims[2], this.edgeCode, 0, false);
            // The right edge sits at 240 - left, which for a centred box equals left + width.
            this.systemSprites.paintFrame(painter, 240 - left, top + padding + row * tileSize, this.edgeAnims[3], this.edgeCode, 0, false);
         }

         this.systemSprites.paintFrame(painter, left, top, this.cornerAnims[0], this.cornerCode, 0, false);
         this.systemSprites.paintFrame(painter, 240 - left, top, this.cornerAnims[1], this.cornerCode, 0, false);
         this.systemSprites.paintFrame(painter, left, top + boxHeight, this.cornerAnims[2], this.cornerCode, 0, false);
         this.systemSprites.paintFrame(painter, 240 - left, top + boxHeight, this.cornerAnims[3], this.cornerCode, 0, false);
      }

      if (this.lines != null) {
         // The band starts at y 180 and is one line taller than the text, drawn at alpha 70.
         painter.fillTranslucentRect(0, 180, 240, (this.lines.length + 1) * TextRenderer.lineHeight, 1188419, 70);
         int textTop = (320 + TextRenderer.lineHeight >> 1) + 20;
         long color = 16777011L;

         for(int line = 0; line < this.lines.length; ++line) {
            // drawText returns the colour in effect at the end of a line, and it is passed to the
            // next line so colour changes carry over.
            color = TextRenderer.drawText(painter, this.lines[line], TextRenderer.margin, textTop + TextRenderer.lineHeight * line, color, 0);
         }
      }

   }

   public final void release() {
      if (this.systemSprites != null) {
         this.systemSprites.release();
      }

      if (this.portraitSprites != null) {
         this.portraitSprites.release();
      }

      this.lines = null;
      this.dispose();
   }
}
