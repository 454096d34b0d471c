package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/*
 * Background music (bgm.mid) and the scripts' sound effects. Plays only when asked
 * (GameCore decides whether sound is on); any failure, such as a machine without an
 * audio device, leaves the game silent.
 */
public final class SoundManager {

    private static final String BGM_FILE = "bgm.mid";

    // package-private: the tests read whether the music was started
    Player bgm;
    Player effect;

    /* starts the background music unless it already plays */
    public final void play(boolean loop) {
        try {
            // A closed player cannot be started again, so it is dropped and a fresh one is built.
            if (bgm != null && bgm.getState() == Player.CLOSED) {
                bgm = null;
            }
            if (bgm == null) {
                bgm = createPlayer(BGM_FILE);
                if (bgm == null) {
                    return;
                }
                bgm.realize();
                bgm.prefetch();
            } else if (bgm.getState() == Player.STARTED) {
                return;
            }
            // -1 loops forever.
            bgm.setLoopCount(loop ? -1 : 1);
            bgm.start();
        } catch (Throwable t) {
            // After any failure no player is kept, so the next play starts from scratch.
            close(bgm);
            bgm = null;
        }
    }

    public final void stop() {
        stop(bgm);
        stop(effect);
    }

    /* plays a sound file from the resources once */
    public final void playSound(String file) {
        // The previous effect is always released first, even when sound is off, so at most one
        // effect exists.
        close(effect);
        effect = null;
        if (file == null || file.equals("") || !GameCore.getInstance().isSoundEnabled()) {
            return;
        }
        try {
            effect = createPlayer(file);
            if (effect == null) {
                return;
            }
            effect.realize();
            effect.prefetch();
            effect.setLoopCount(1);
            effect.start();
        } catch (Throwable t) {
            close(effect);
            effect = null;
        }
    }

    /* stops everything and releases the players */
    public final void reset() {
        close(bgm);
        bgm = null;
        close(effect);
        effect = null;
    }

    private static Player createPlayer(String file) throws Exception {
        String lower = file.toLowerCase();
        // Only MIDI files are played; any other name yields null and stays silent.
        if (!lower.endsWith(".mid") && !lower.endsWith(".midi")) {
            return null;
        }
        InputStream in = ImageCache.getInstance().open(file);
        if (in == null) {
            return null;
        }
        return Manager.createPlayer(in, "audio/midi");
    }

    private static void stop(Player p) {
        if (p == null) {
            return;
        }
        try {
            p.stop();
        } catch (Throwable t) {
        }
    }

    private static void close(Player p) {
        if (p == null) {
            return;
        }
        // Close is attempted even when stop fails.
        try {
            p.stop();
        } catch (Throwable t) {
        }
        try {
            p.close();
        } catch (Throwable t) {
        }
    }
}
