package unnamed;

/**
 * A translucent colour tint over the screen. freq: 0 (default) a steady tint, n > 0 it blinks,
 * shown n frames then hidden n frames.
 */
public final class ColorEffect extends BaseScreen implements ScreenListener {

    /** opacity of the tint, in percent */
    private static final int ALPHA = 40;

    private int width;
    private int height;
    private int color;
    private int frequency;
    private int tick;

    public ColorEffect(int width, int height) {
        this.width = width;
        this.height = height;
        color = 0xFFFFFF;
        frequency = 0;
    }

    public final void setColor(int color) {
        this.color = color;
    }

    public final void setFrequency(int frequency) {
        // Negative values mean a steady tint; the blink restarts in its shown half.
        this.frequency = Math.max(0, frequency);
        tick = 0;
    }

    public final void paint(Painter painter) {
        if (frequency > 0) {
            int phase = tick;
            // Example: frequency 3 counts 0..5; 0 to 2 draw, 3 to 5 skip. It advances per paint,
            // not per tick.
            tick = (tick + 1) % (frequency << 1);
            if (phase >= frequency) {
                return; // the hidden half of the blink
            }
        }
        painter.fillTranslucentRect(0, 0, width, height, color, ALPHA);
    }

    public final void release() {
        dispose();
    }
}
