/*
 * Loads a binary animation file into frames built from tile parts with offsets, and into
 * animations made of steps that each name a frame and a tick count. Sets are shared through
 * ImageCache with a reference count. load returns a cached set and raises its count, while release
 * frees the arrays and sprite sheet only when the count reaches zero. Callers take a frame code
 * from getFirstFrame, advance it with nextFrame once per paint, and draw it with paintFrame.
 */
package unnamed;

import java.io.DataInputStream;

/* Animated sprite set built from layered parts, loaded from a binary file */
public final class SpriteSet {
   private SpriteSheet sheet;
   private short frameCount;
   private short[] partCounts;
   /**
    * Each part's short packs the tile index in the low 13 bits and a transform in bits 13 to 15.
    */
   private short[][] partTiles;
   private short[][] partOffsetX;
   private short[][] partOffsetY;
   private short animationCount;
   private short[] animationLengths;
   private short[][] stepFrames;
   private byte[][] stepTicks;
   private long[][][] animationSpans;
   private long[][][] animationLongs;
   private int refCount;

   private SpriteSet() {
   }

   // A frame code keeps the step index in the low 10 bits and the remaining ticks above them.
   public final boolean isLastFrame(int animation, int frameCode) {
      int index = frameCode & 1023;
      // Ticks use 6 bits, so at most 63.
      int ticks = frameCode >> 10 & 63;
      // This is true on the last step with one tick or fewer left, which is where the next
      // nextFrame wraps to step 0.
      return index == this.animationLengths[animation] - 1 && ticks <= 1;
   }

   public final short getFirstFrame(int animation, int frameCode) {
      if (animation >= this.animationCount) {
         return 0;
      } else {
         // This starts at step 0 with one extra tick: stepTicks[0] of 3 gives the code 4 << 10 =
         // 4096, so step 0 shows for 4 paints.
         return 0 >= this.animationLengths[animation] ? 0 : (short)(this.stepTicks[animation][0] + 1 << 10);
      }
   }

   /**
    * An out-of-range animation returns 0. Otherwise ticks count down: index 2 with 5 ticks becomes
    * index 2 with 4, while index 2 with 1 tick moves to step 3, or wraps to 0 when the animation
    * has 3 steps.
    */
   public final short nextFrame(int animation, int frameCode) {
      if (animation >= this.animationCount) {
         return 0;
      } else {
         int ticks = frameCode >> 10 & 63;
         short index = (short)(frameCode & 1023);
         --ticks;
         if (ticks <= 0) {
            short next;
            if ((next = (short)(index + 1)) >= this.animationLengths[animation]) {
               next = 0;
            }

            // A step with 0 ticks drops to -1 on the next call and advances, so it shows for a
            // single paint.
            return (short)(next | this.stepTicks[animation][next] << 10);
         } else {
            return (short)(index | ticks << 10);
         }
      }
   }

   public final void paintFrame(Painter painter, int x, int y, int animation, int frameCode, int mode, boolean flipped) {
      // The step index in the code selects the frame this animation shows at that step.
      short frame = this.stepFrames[animation][frameCode & 1023];
      short partCount = this.partCounts[frame];

      // Any exception stops drawing the remaining parts and is swallowed, so the frame is left
      // partly drawn.
      try {
         for(int part = 0; part < partCount; ++part) {
            // The mask keeps only 3 bits after the shift, so a sign-extended negative short still
            // gives a transform from 0 to 7.
            int transform = this.partTiles[frame][part] >> 13 & 7;
            int tile = this.partTiles[frame][part] & 8191;
            int offsetX = this.partOffsetX[frame][part];
            short offsetY = this.partOffsetY[frame][part];
            if (flipped) {
               // remap the part's transform for the mirrored draw
               int mirrored;
               switch (transform) {
               case 0:
                  mirrored = 2;
                  break;
               case 1:
                  mirrored = 3;
                  break;
               case 2:
                  mirrored = 0;
                  break;
               case 3:
                  mirrored = 1;
                  break;
               case 4:
                  mirrored = 5;
                  break;
               case 5:
                  mirrored = 4;
                  break;
               case 6:
                  mirrored = 7;
                  break;
               case 7:
                  mirrored = 6;
                  break;
               default:
                  mirrored = 0;
                  break;
               }
               transform = mirrored;
               // The X offset is negated so parts mirror around the anchor x.
               offsetX = -offsetX;
            }

            this.sheet.drawFrame(painter, x + offsetX, y + offsetY, tile, transform, 0);
         }

      } catch (Exception e) {
      }
   }

   public final void release() {
      // Only the last holder frees the data; earlier releases just decrement.
      --this.refCount;
      if (this.refCount > 0) {
         return;
      }

      this.refCount = 0;
      if (this.stepFrames != null) {
         for(int i = 0; i < this.stepFrames.length; ++i) {
            this.stepFrames[i] = null;
            this.stepTicks[i] = null;
         }

         this.stepFrames = null;
      }

      if (this.partTiles != null) {
         for(int i = 0; i < this.partTiles.length; ++i) {
            this.partTiles[i] = null;
            this.partOffsetX[i] = null;
            this.partOffsetY[i] = null;
         }

         this.partTiles = null;
      }

      if (this.animationSpans != null) {
         for(int i = 0; i < this.animationSpans.length; ++i) {
            this.animationSpans[i] = null;
         }

         this.animationSpans = null;
      }

      if (this.animationLongs != null) {
         for(int i = 0; i < this.animationLongs.length; ++i) {
            this.animationLongs[i] = null;
         }

         this.animationLongs = null;
      }

      if (this.sheet != null) {
         this.sheet.release();
         this.sheet = null;
      }

      ImageCache.release(this);
   }

   public static SpriteSet load(String path) {
      DataInputStream stream = null;

      SpriteSet result;
      SpriteSet sprites = null;
      try {
         SpriteSet cached;
         // A cache hit shares the existing set and skips reading the file.
         if ((cached = (SpriteSet)ImageCache.get(path)) != null) {
            ++cached.refCount;
            return cached;
         }

         stream = ImageCache.getInstance().open(path);
         // The first byte is read and discarded.
         stream.readByte();
         int nameLength;
         // The sheet name is stored as an unsigned length byte followed by that many bytes.
         byte[] nameBytes = new byte[nameLength = stream.readUnsignedByte()];
         stream.read(nameBytes, 0, nameLength);
         String sheetName = new String(nameBytes, 0, nameLength);
         (sprites = new SpriteSet()).sheet = SpriteSheet.load(sheetName);
         // Frames come next: a count, then for each frame a part count and triples of tile, X
         // offset and Y offset shorts.
         sprites.frameCount = stream.readShort();
         sprites.partCounts = new short[sprites.frameCount];
         sprites.partTiles = new short[sprites.frameCount][];
         sprites.partOffsetX = new short[sprites.frameCount][];
         sprites.partOffsetY = new short[sprites.frameCount][];

         for(int frame = 0; frame < sprites.frameCount; ++frame) {
            sprites.partCounts[frame] = stream.readShort();
            sprites.partTiles[frame] = new short[sprites.partCounts[frame]];
            sprites.partOffsetX[frame] = new short[sprites.partCounts[frame]];
            sprites.partOffsetY[frame] = new short[sprites.partCounts[frame]];

            for(int part = 0; part < sprites.partCounts[frame]; ++part) {
               sprites.partTiles[frame][part] = stream.readShort();
               sprites.partOffsetX[frame][part] = stream.readShort();
               sprites.partOffsetY[frame][part] = stream.readShort();
            }
         }

         // Each animation has a byte count of long pairs, a second byte count of long pairs, then
         // a step count and pairs of frame short and ticks byte; a count of zero or less leaves
         // that entry null.
         sprites.animationCount = stream.readShort();
         sprites.animationLengths = new short[sprites.animationCount];
         sprites.stepFrames = new short[sprites.animationCount][];
         sprites.stepTicks = new byte[sprites.animationCount][];
         sprites.animationSpans = new long[sprites.animationCount][][];
         sprites.animationLongs = new long[sprites.animationCount][][];

         for(int animation = 0; animation < sprites.animationCount; ++animation) {
            byte spanCount;
            if ((spanCount = stream.readByte()) > 0) {
               sprites.animationSpans[animation] = new long[spanCount][2];

               for(int span = 0; span < spanCount; ++span) {
                  sprites.animationSpans[animation][span][0] = stream.readLong();
                  sprites.animationSpans[animation][span][1] = stream.readLong();
               }
            }

            byte longCount;
            if ((longCount = stream.readByte()) > 0) {
               sprites.animationLongs[animation] = new long[longCount][2];

               for(int entry = 0; entry < longCount; ++entry) {
                  sprites.animationLongs[animation][entry][0] = stream.readLong();
                  sprites.animationLongs[animation][entry][1] = stream.readLong();
               }
            }

            sprites.animationLengths[animation] = stream.readShort();
            sprites.stepFrames[animation] = new short[sprites.animationLengths[animation]];
            sprites.stepTicks[animation] = new byte[sprites.animationLengths[animation]];

            for(int step = 0; step < sprites.animationLengths[animation]; ++step) {
               sprites.stepFrames[animation][step] = stream.readShort();
               sprites.stepTicks[animation][step] = stream.readByte();
            }
         }

         // The first loader holds one reference, and the set is cached only after the whole file
         // was read.
         ++sprites.refCount;
         ImageCache.put(path, sprites);
         result = sprites;
      } catch (Exception e) {
         // On any read error, a sheet that was already loaded is released and null is returned,
         // and the partial set is not cached.
         if (sprites != null && sprites.sheet != null) {
            sprites.sheet.release();
         }
         result = null;
      } finally {
         // The stream is closed on every path, and errors while closing are ignored.
         try {
            if (stream != null) {
               stream.close();
            }
         } catch (Exception e) {
         }

      }

      return result;
   }
}
