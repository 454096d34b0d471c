package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/*
 * Resources from the class path and a cache of loaded things by name.
 * Each cached entry has a use count: load() adds one use per call, put() starts at one
 * (SpriteSet/SpriteSheet count their own users and release themselves once).
 */
public final class ImageCache {

    private static ImageCache instance = new ImageCache();

    // name -> cached object
    private static Hashtable values = new Hashtable();
    // name -> Integer use count
    private static Hashtable uses = new Hashtable();

    private ImageCache() {
    }

    public static ImageCache getInstance() {
        return instance;
    }

    /* the resource "/"+path, or null when there is none */
    public final DataInputStream open(String path) {
        if (path == null) {
            return null;
        }
        // A leading slash makes the path resolve from the class path root rather than this class's
        // package.
        InputStream in = getClass().getResourceAsStream(path.startsWith("/") ? path : "/" + path);
        if (in == null) {
            return null;
        }
        return new DataInputStream(in);
    }

    public static synchronized Image load(String file) {
        if (file == null || file.equals("")) {
            return null;
        }
        Object cached = values.get(file);
        // A non-Image stored by put() under the same name is not returned; a successful load
        // replaces it and resets its count to one.
        if (cached instanceof Image) {
            addUse(file, 1);
            return (Image) cached;
        }
        InputStream in = null;
        try {
            in = instance.open(file);
            if (in == null) {
                return null;
            }
            Image image = Image.createImage(in);
            values.put(file, image);
            uses.put(file, new Integer(1));
            return image;
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
            }
        }
    }

    public static synchronized Object get(String key) {
        if (key == null) {
            return null;
        }
        return values.get(key);
    }

    public static synchronized void put(String key, Object value) {
        if (key == null || value == null) {
            return;
        }
        values.put(key, value);
        // Storing under an existing key resets its count to one.
        uses.put(key, new Integer(1));
    }

    /* drops one use of the entry named by key or holding the object; removes it when unused */
    public static synchronized void release(Object keyOrValue) {
        if (keyOrValue == null) {
            return;
        }
        String key = null;
        // A string is treated as a key only if it is one; otherwise it is looked up as a stored
        // value.
        if (keyOrValue instanceof String && values.containsKey(keyOrValue)) {
            key = (String) keyOrValue;
        } else {
            for (Enumeration e = values.keys(); e.hasMoreElements();) {
                String k = (String) e.nextElement();
                // Identity comparison, and only the first matching entry loses a use.
                if (values.get(k) == keyOrValue) {
                    key = k;
                    break;
                }
            }
        }
        if (key != null) {
            addUse(key, -1);
        }
    }

    /**
     * Only called from synchronized methods, which guard both tables.
     */
    private static void addUse(String key, int delta) {
        Integer count = (Integer) uses.get(key);
        int n = (count == null ? 0 : count.intValue()) + delta;
        // An entry with no count drops straight to removal.
        if (n <= 0) {
            values.remove(key);
            uses.remove(key);
        } else {
            uses.put(key, new Integer(n));
        }
    }
}
