/*
 * Loads a sprite sheet from a header file naming a PNG, part rectangles and optional palettes, and
 * caches it with a reference count. Frame 0 is the PNG as stored; each further frame is the same
 * PNG with its PLTE chunk rewritten from one palette and its CRC recomputed. drawFrame and
 * drawPart cut one part rectangle out of a frame, and release frees the images once the last user
 * lets go.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class SpriteSheet {

    private int           frameCount;
    private short         partCount;
    private Image[]       frames;
    private short[]       srcX;
    private short[]       srcY;
    private short[]       srcWidth;
    private short[]       srcHeight;
    /**
     * Number of users of this sheet; load increments it, release decrements it.
     */
    private int           refCount;

    SpriteSheet() {
    }

    /**
     * Draws part partId from the given frame with a transform, taking the anchor from that
     * transform.
     */
    final void drawFrame(Painter g, int x, int y, int partId, int transform, int frame) {
        int anchor = CanvasGraphics.anchorForTransform(transform);
        g.drawRegion(frames[frame], srcX[partId], srcY[partId], srcWidth[partId], srcHeight[partId], transform, x, y, anchor);
    }

    /**
     * Uses frame 0 with no transform and the caller's anchor.
     */
    public final void drawPart(Painter g, int x, int y, int partId, int anchor) {
        g.drawRegion(frames[0], srcX[partId], srcY[partId], srcWidth[partId], srcHeight[partId], 0, x, y, anchor);
    }

    /**
     * Images and arrays are dropped, and the sheet leaves the cache, only when the count reaches
     * zero; earlier calls just decrement.
     */
    public final void release() {
        refCount--;
        if (refCount > 0) {
            return;
        }
        // Clamped so extra release calls cannot push the count below zero.
        refCount = 0;
        if (frames != null) {
            for (int i = 0; i < frames.length; i++) {
                frames[i] = null;
            }
            frames = null;
        }
        for (int i = 0; i < partCount; i++) {
            srcWidth = null;
            srcHeight = null;
            srcX = null;
            srcY = null;
        }
        ImageCache.release(this);
    }

    /**
     * A cache hit returns the shared sheet with its count raised. Otherwise the header is parsed;
     * any failure prints the stack trace and returns null, with both streams closed.
     */
    public static SpriteSheet load(String path) {
        SpriteSheet cached = (SpriteSheet) ImageCache.get(path);
        if (cached != null) {
            cached.refCount++;
            return cached;
        }
        DataInputStream headerStream = null;
        DataInputStream imageStream = null;
        try {
            headerStream = ImageCache.getInstance().open(path);
            headerStream.readByte();
            headerStream.readByte();
            // A length byte followed by that many bytes names the PNG that every frame is built
            // from.
            int nameLen = headerStream.readUnsignedByte();
            byte[] nameBytes = new byte[nameLen];
            headerStream.read(nameBytes, 0, nameLen);
            String imagePath = new String(nameBytes, 0, nameLen);

            SpriteSheet sheet = new SpriteSheet();
            sheet.partCount = headerStream.readShort();
            sheet.srcX = new short[sheet.partCount];
            sheet.srcY = new short[sheet.partCount];
            sheet.srcWidth = new short[sheet.partCount];
            sheet.srcHeight = new short[sheet.partCount];
            for (int i = 0; i < sheet.partCount; i++) {
                sheet.srcX[i] = headerStream.readShort();
                sheet.srcY[i] = headerStream.readShort();
                sheet.srcWidth[i] = headerStream.readShort();
                sheet.srcHeight[i] = headerStream.readShort();
            }

            sheet.frameCount = headerStream.readUnsignedByte();
            int colorCount = headerStream.readInt();
            // One extra slot because index 0 holds the PNG without a rewritten palette.
            sheet.frames = new Image[sheet.frameCount + 1];

            imageStream = ImageCache.getInstance().open(imagePath);
            sheet.frames[0] = Image.createImage(imageStream);

            int[] palette = new int[colorCount];
            for (int i = 1; i <= sheet.frameCount; i++) {
                for (int j = 0; j < colorCount; j++) {
                    // Each entry keeps its palette index in the top byte and the colour in the low
                    // 24 bits, as readImage expects.
                    palette[j] = (j << 24) | (headerStream.readInt() & 0xFFFFFF);
                }
                // The PNG is opened again for every frame; readImage closes that stream itself.
                sheet.frames[i] = readImage(ImageCache.getInstance().open(imagePath), palette);
            }

            // The new sheet starts with a count of one before it is cached.
            sheet.refCount++;
            ImageCache.put(path, sheet);
            return sheet;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (headerStream != null) {
                    headerStream.close();
                }
                if (imageStream != null) {
                    imageStream.close();
                }
            } catch (Exception ex) {
            }
        }
        return null;
    }

    /* the PNG read from stream with each palette entry (index << 24 | rgb) put into its PLTE chunk */
    private static Image readImage(DataInputStream stream, int[] palette) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[128];
        for (int len = stream.read(buffer); len != -1; len = stream.read(buffer)) {
            baos.write(buffer, 0, len);
        }
        byte[] imageData = baos.toByteArray();
        // PNG chunks start after the 8-byte signature; each takes its length plus 12 bytes for the
        // length, type and CRC fields, e.g. a 48-byte chunk at 33 leads to the next at 93.
        for (int at = 8; at + 8 <= imageData.length; at += readInt(imageData, at) + 12) {
            if (readInt(imageData, at + 4) == 0x504C5445) { // "PLTE"
                for (int j = 0; j < palette.length; j++) {
                    // Palette index n is written at byte n × 3 of the chunk data.
                    int entry = at + 8 + (palette[j] >>> 24) * 3;
                    imageData[entry] = (byte) (palette[j] >> 16);
                    imageData[entry + 1] = (byte) (palette[j] >> 8);
                    imageData[entry + 2] = (byte) palette[j];
                }
                int length = readInt(imageData, at);
                // The CRC covers the type and data, length + 4 bytes from the type field, and is
                // written big-endian right after the data.
                int crc = crc32(imageData, at + 4, length + 4);
                for (int k = 0; k < 4; k++) {
                    imageData[at + 8 + length + k] = (byte) (crc >> (24 - 8 * k));
                }
                break;
            }
        }
        Image img = Image.createImage(imageData, 0, imageData.length);
        baos.close();
        stream.close();
        return img;
    }

    private static int readInt(byte[] data, int at) {
        return (data[at] & 0xFF) << 24 | (data[at + 1] & 0xFF) << 16 | (data[at + 2] & 0xFF) << 8 | data[at + 3] & 0xFF;
    }

    /* the CRC-32 that PNG chunks carry, over length bytes from the offset */
    private static int crc32(byte[] data, int from, int length) {
        int crc = -1;
        for (int i = from; i < from + length; i++) {
            crc ^= data[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                // -(crc & 1) is all ones when the low bit is set, so the reflected polynomial is
                // XORed in only then.
                crc = (crc >>> 1) ^ (0xEDB88320 & -(crc & 1));
            }
        }
        return ~crc;
    }
}
