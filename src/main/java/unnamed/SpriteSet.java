package unnamed;

import java.io.DataInputStream;

/* Animated sprite set built from layered parts, loaded from a binary file */
public final class SpriteSet {
   private SpriteSheet tileMap;
   private short layerCount;
   private short[] layerSizes;
   private short[][] layerTiles;
   private short[][] layerAttrs;
   private short[][] layerFlags;
   private short frameCount;
   private short[] frameLengths;
   private short[][] frameData;
   private byte[][] frameBytes;
   private long[][][] frameSpans;
   private long[][][] frameLongs;
   private int refCount;

   private SpriteSet() {
   }

   // A frame code keeps the frame index in the low 10 bits and the remaining ticks above them.
   public final boolean isLastFrame(int animation, int frameCode) {
      int index = frameCode & 1023;
      int ticks = frameCode >> 10 & 63;
      return index == this.frameLengths[animation] - 1 && ticks <= 1;
   }

   public final short getFirstFrame(int animation, int frameCode) {
      if (animation >= this.frameCount) {
         return 0;
      } else {
         return 0 >= this.frameLengths[animation] ? 0 : (short)(0 | this.frameBytes[animation][0] + 1 << 10);
      }
   }

   public final short nextFrame(int animation, int frameCode) {
      if (animation >= this.frameCount) {
         return 0;
      } else {
         int ticks = frameCode >> 10 & 63;
         short index = (short)(frameCode & 1023);
         --ticks;
         if (ticks <= 0) {
            short next;
            if ((next = (short)(index + 1)) >= this.frameLengths[animation]) {
               next = 0;
            }

            return (short)(next | this.frameBytes[animation][next] << 10);
         } else {
            return (short)(index | ticks << 10);
         }
      }
   }

   public final void paintFrame(Painter painter, int x, int y, int animation, int frameCode, int mode, boolean flipped) {
      short frame = this.frameData[animation][frameCode & 1023];
      short partCount = this.layerSizes[frame];

      try {
         for(int part = 0; part < partCount; ++part) {
            int transform = this.layerTiles[frame][part] >> 13 & 7;
            int tile = this.layerTiles[frame][part] & 8191;
            int offsetX = this.layerAttrs[frame][part];
            short offsetY = this.layerFlags[frame][part];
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
               offsetX = -offsetX;
            }

            this.tileMap.drawFrame(painter, x + offsetX, y + offsetY, tile, transform, 0);
         }

      } catch (Exception e) {
      }
   }

   public final void release() {
      --this.refCount;
      if (this.refCount > 0) {
         return;
      }

      this.refCount = 0;
      if (this.frameData != null) {
         for(int i = 0; i < this.frameData.length; ++i) {
            this.frameData[i] = null;
            this.frameBytes[i] = null;
         }

         this.frameData = null;
      }

      if (this.layerTiles != null) {
         for(int i = 0; i < this.layerTiles.length; ++i) {
            this.layerTiles[i] = null;
            this.layerAttrs[i] = null;
            this.layerFlags[i] = null;
         }

         this.layerTiles = null;
      }

      if (this.frameSpans != null) {
         for(int i = 0; i < this.frameSpans.length; ++i) {
            this.frameSpans[i] = null;
         }

         this.frameSpans = null;
      }

      if (this.frameLongs != null) {
         for(int i = 0; i < this.frameLongs.length; ++i) {
            this.frameLongs[i] = null;
         }

         this.frameLongs = null;
      }

      if (this.tileMap != null) {
         this.tileMap.release();
         this.tileMap = null;
      }

      ImageCache.release(this);
   }

   public static SpriteSet load(String path) {
      DataInputStream stream = null;

      SpriteSet result;
      SpriteSet sprites = null;
      try {
         SpriteSet cached;
         if ((cached = (SpriteSet)ImageCache.get(path)) != null) {
            ++cached.refCount;
            return cached;
         }

         stream = ImageCache.getInstance().open(path);
         stream.readByte();
         int nameLength;
         byte[] nameBytes = new byte[nameLength = stream.readUnsignedByte()];
         stream.read(nameBytes, 0, nameLength);
         String sheetName = new String(nameBytes, 0, nameLength);
         (sprites = new SpriteSet()).tileMap = SpriteSheet.load(sheetName);
         sprites.layerCount = stream.readShort();
         sprites.layerSizes = new short[sprites.layerCount];
         sprites.layerTiles = new short[sprites.layerCount][];
         sprites.layerAttrs = new short[sprites.layerCount][];
         sprites.layerFlags = new short[sprites.layerCount][];

         for(int layer = 0; layer < sprites.layerCount; ++layer) {
            sprites.layerSizes[layer] = stream.readShort();
            sprites.layerTiles[layer] = new short[sprites.layerSizes[layer]];
            sprites.layerAttrs[layer] = new short[sprites.layerSizes[layer]];
            sprites.layerFlags[layer] = new short[sprites.layerSizes[layer]];

            for(int part = 0; part < sprites.layerSizes[layer]; ++part) {
               sprites.layerTiles[layer][part] = stream.readShort();
               sprites.layerAttrs[layer][part] = stream.readShort();
               sprites.layerFlags[layer][part] = stream.readShort();
            }
         }

         sprites.frameCount = stream.readShort();
         sprites.frameLengths = new short[sprites.frameCount];
         sprites.frameData = new short[sprites.frameCount][];
         sprites.frameBytes = new byte[sprites.frameCount][];
         sprites.frameSpans = new long[sprites.frameCount][][];
         sprites.frameLongs = new long[sprites.frameCount][][];

         for(int frame = 0; frame < sprites.frameCount; ++frame) {
            byte spanCount;
            if ((spanCount = stream.readByte()) > 0) {
               sprites.frameSpans[frame] = new long[spanCount][2];

               for(int span = 0; span < spanCount; ++span) {
                  sprites.frameSpans[frame][span][0] = stream.readLong();
                  sprites.frameSpans[frame][span][1] = stream.readLong();
               }
            }

            byte longCount;
            if ((longCount = stream.readByte()) > 0) {
               sprites.frameLongs[frame] = new long[longCount][2];

               for(int entry = 0; entry < longCount; ++entry) {
                  sprites.frameLongs[frame][entry][0] = stream.readLong();
                  sprites.frameLongs[frame][entry][1] = stream.readLong();
               }
            }

            sprites.frameLengths[frame] = stream.readShort();
            sprites.frameData[frame] = new short[sprites.frameLengths[frame]];
            sprites.frameBytes[frame] = new byte[sprites.frameLengths[frame]];

            for(int step = 0; step < sprites.frameLengths[frame]; ++step) {
               sprites.frameData[frame][step] = stream.readShort();
               sprites.frameBytes[frame][step] = stream.readByte();
            }
         }

         ++sprites.refCount;
         ImageCache.put(path, sprites);
         result = sprites;
      } catch (Exception e) {
         if (sprites != null && sprites.tileMap != null) {
            sprites.tileMap.release();
         }
         result = null;
      } finally {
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
