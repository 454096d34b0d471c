package unnamed;

/**
 * Animated sprites drifting over the screen (petals, bubbles, snow...): count sprites of the
 * animation file, spread across the width, each playing one of the given actions (in turn)
 * and moving up (or down), coming back on the other side. Visual only.
 */
public final class AnimationEffect extends BaseScreen implements ScreenListener {

    /** how far beyond the screen a sprite goes before it comes back */
    private static final int MARGIN = 32;

    private SpriteSet sprites;
    private boolean up;
    private int count;
    private int[] xs;
    private int[] ys;
    private int[] speeds;
    private int[] actions;
    private short[] frames;

    public AnimationEffect(String animFile, int count, byte[] actions, boolean up) {
        this.sprites = SpriteSet.load(animFile);
        this.up = up;
        // A negative count is taken as 0: no sprites, nothing drawn.
        this.count = Math.max(0, count);
        xs = new int[this.count];
        ys = new int[this.count];
        speeds = new int[this.count];
        this.actions = new int[this.count];
        frames = new short[this.count];
        for (int i = 0; i < this.count; i++) {
            // Actions are used in turn and read unsigned; with no list every sprite plays action
            // 0.
            this.actions[i] = (actions != null && actions.length > 0) ? actions[i % actions.length] & 0xFF : 0;
            xs[i] = column(i);
            ys[i] = Random.nextInt(320);
            speeds[i] = 2 + Random.nextInt(4);
            if (sprites != null) {
                frames[i] = sprites.getFirstFrame(this.actions[i], 0);
            }
        }
    }

    /** x of sprite i: its slot of the width, a little off the middle */
    private int column(int i) {
        // Example: count 3, i 1 gives 240 * 3 / 6 = 120, the middle of the second third, plus
        // jitter. Only called for i below count, so count is never 0 here.
        return 240 * ((i << 1) + 1) / (count << 1) + Random.nextInt(17) - 8;
    }

    public final void paint(Painter painter) {
        if (sprites == null) {
            return;
        }
        // A failing frame sets count to 0 for good; the sprites stay loaded until release.
        try {
            moveAndPaint(painter);
        } catch (RuntimeException e) {
            count = 0; // an action the file does not hold: stop drawing
        }
    }

    private void moveAndPaint(Painter painter) {
        for (int i = 0; i < count; i++) {
            if (up) {
                ys[i] -= speeds[i];
                // A sprite that leaves by more than MARGIN comes back on the far side at a fresh
                // column.
                if (ys[i] < -MARGIN) {
                    ys[i] = 320 + MARGIN;
                    xs[i] = column(i);
                }
            } else {
                ys[i] += speeds[i];
                if (ys[i] > 320 + MARGIN) {
                    ys[i] = -MARGIN;
                    xs[i] = column(i);
                }
            }
            frames[i] = sprites.nextFrame(actions[i], frames[i]);
            sprites.paintFrame(painter, xs[i], ys[i], actions[i], frames[i], 0, false);
        }
    }

    public final void release() {
        if (sprites != null) {
            sprites.release();
            sprites = null;
        }
        dispose();
    }
}
