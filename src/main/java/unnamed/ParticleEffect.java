/*
 * Draws a full-screen particle effect in a single color. The particles sit in a ring buffer
 * sixteen times the particle count. On each paint, particleCount of them are given new random
 * positions in an area a quarter larger than the screen, and then every particle is stepped and
 * drawn. setParticleCount resizes the buffer and restarts the ring from slot 0.
 */
package unnamed;

public final class ParticleEffect extends BaseScreen implements ScreenListener {

    private int width;
    private int height;
    private int offsetX;
    private int offsetY;
    private int spreadX;
    private int spreadY;
    private int particleCount;
    /**
     * Ring of particleCount × 16 slots; cursor is the next slot that paint will reposition.
     */
    private Particle[] particles;
    private int cursor;
    private int color;

    // The size arguments are ignored; the effect always covers a 240x320 screen.
    public ParticleEffect(int width, int height) {
        this.width = 240;
        this.height = 320;
        // The spread is the screen size plus a quarter, 240 + 60 = 300 and 320 + 80 = 400. The
        // offsets centre that area: (240 - 300) >> 1 = -30 and (320 - 400) >> 1 = -40, so new
        // particles can start up to 30 and 40 pixels off screen.
        spreadX = this.width + (this.width >> 2);
        spreadY = this.height + (this.height >> 2);
        offsetX = (this.width - spreadX) >> 1;
        offsetY = (this.height - spreadY) >> 1;

        // Static call, so this centre point (120, 160) is set once for the whole Particle class,
        // not per instance.
        Particle.setTarget(240 >> 1, 320 >> 1);

        color = 0xFFFFFF;
        particleCount = 1;
        int amount = particleCount << 4;
        Particle[] newArr = new Particle[amount];
        for (int i = 0; i < amount; i++) {
            newArr[i] = new Particle();
        }
        cursor = 0;
        particles = newArr;
    }

    public final void setColor(int color) {
        this.color = color;
    }

    public final void setParticleCount(int count) {
        // Zero, negative or unchanged counts leave the buffer as it is.
        if (count > 0 && count != particleCount) {
            int amount = count << 4;
            Particle[] newArr = new Particle[amount];
            int oldLen = particles.length;
            // Shrinking keeps the first amount particles. Growing keeps every old one and creates
            // only the new tail. When shrinking, remains is zero or negative, so the loop does
            // nothing.
            int cpyLen = Math.min(amount, oldLen);
            System.arraycopy(particles, 0, newArr, 0, cpyLen);
            int remains = amount - oldLen;
            for (int i = 0; i < remains; i++) {
                newArr[oldLen + i] = new Particle();
            }

            particleCount = count;
            particles = newArr;
            // Reset because the old cursor could lie past the end of a smaller array.
            cursor = 0;
        }
    }

    public final void paint(Painter painter) {
        int x;
        int y;
        int i;
        int offsetX = this.offsetX;
        int offsetY = this.offsetY;
        int spreadX = this.spreadX;
        int spreadY = this.spreadY;
        Particle[] particles = this.particles;
        for (i = 0; i < particleCount; i++) {
            x = offsetX + Random.nextInt(spreadX);
            y = offsetY + Random.nextInt(spreadY);
            particles[cursor++].setPosition(x, y);
        }
        // The cursor moves on by particleCount each frame and the array holds 16 times that. It
        // therefore lands exactly on the length after 16 frames and wraps, so each particle is
        // repositioned once every 16 frames.
        if (cursor == particles.length) {
            cursor = 0;
        }

        painter.setColor(color);
        int len = particles.length;
        int width = this.width;
        int height = this.height;
        for (i = 0; i < len; i++) {
            particles[i].step();
            particles[i].draw(painter, width, height);
        }
    }
}
