package unnamed;

/**
 * A translucent coloured frame around the screen edges that swells and shrinks.
 * freq: frames of one pulse (default 20, at least 2).
 */
public final class PulseEffect extends BaseScreen implements ScreenListener {

    /** widest the frame gets */
    private static final int MAX_THICKNESS = 24;

    /** opacity of the frame, in percent */
    private static final int ALPHA = 60;

    private int width;
    private int height;
    private int color;
    private int period;
    private int tick;

    public PulseEffect(int width, int height) {
        this.width = width;
        this.height = height;
        color = 0xFF0000;
        period = 20;
    }

    public final void setColor(int color) {
        this.color = color;
    }

    public final void setFrequency(int frequency) {
        // Values below 2 are ignored so that period >> 1 is at least one and period is never zero;
        // tick restarts to stay below the new period.
        if (frequency >= 2) {
            period = frequency;
            tick = 0;
        }
    }

    public final void paint(Painter painter) {
        int phase = tick;
        // The tick advances once per paint, so a pulse lasts period frames.
        tick = (tick + 1) % period;
        // rises over the first half of the pulse, falls over the second
        int rise = phase < (period >> 1) ? phase : period - phase;
        int t = MAX_THICKNESS * (rise << 1) / period;
        // Capped at half the smaller side so opposite bands do not cross.
        t = Math.min(t, Math.min(width, height) >> 1);
        if (t <= 0) {
            return;
        }
        painter.fillTranslucentRect(0, 0, width, t, color, ALPHA);
        painter.fillTranslucentRect(0, height - t, width, t, color, ALPHA);
        // Side bands fill only the space between the top and bottom bands, so corners are not
        // tinted twice.
        if (height > t << 1) {
            painter.fillTranslucentRect(0, t, t, height - (t << 1), color, ALPHA);
            painter.fillTranslucentRect(width - t, t, t, height - (t << 1), color, ALPHA);
        }
    }

    public final void release() {
        dispose();
    }
}
