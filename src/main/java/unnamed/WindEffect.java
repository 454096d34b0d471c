package unnamed;

/**
 * Wind and rain: streaks falling over the screen (Projectile).
 * wind: 0 straight down, 4 slanting from the right to the left, 8 from the left to the right
 * (other values: below 0 as 4, above 0 as 8); freq: the streaks in flight are freq * 16.
 */
public final class WindEffect extends BaseScreen implements ScreenListener {

    private int width;
    private int height;
    private Projectile[] drops;
    private int wind;
    private int color;
    private int frequency;

    /**
     * Starts at frequency 1, so 1 << 4 = 16 streaks, drawn white until setColor changes it.
     */
    public WindEffect(int width, int height) {
        this.width = width;
        this.height = height;
        Projectile.setBounds(width, height);
        color = 0xFFFFFF;
        frequency = 1;
        drops = new Projectile[frequency << 4];
        for (int i = 0; i < drops.length; i++) {
            drops[i] = new Projectile();
        }
    }

    /**
     * Only 0, 4 and 8 are kept as given. Any other value folds by its sign, so -3 becomes 4 and 7
     * becomes 8.
     */
    public final void setWind(int wind) {
        if (wind == 0 || wind == 4 || wind == 8) {
            this.wind = wind;
        } else {
            this.wind = wind < 0 ? 4 : 8;
        }
    }

    public final void setColor(int color) {
        this.color = color;
    }

    /**
     * Zero, negative or unchanged frequencies are ignored. Going from 1 to 3 keeps the first 16
     * streaks where they are and adds 32 new ones. Shrinking drops the streaks at the tail.
     */
    public final void setFrequency(int frequency) {
        if (frequency <= 0 || frequency == this.frequency) {
            return;
        }
        Projectile[] newArr = new Projectile[frequency << 4];
        int keep = Math.min(newArr.length, drops.length);
        System.arraycopy(drops, 0, newArr, 0, keep);
        for (int i = keep; i < newArr.length; i++) {
            newArr[i] = new Projectile();
        }
        drops = newArr;
        this.frequency = frequency;
    }

    public final void paint(Painter painter) {
        // the bounds are shared by every Projectile
        Projectile.setBounds(width, height);
        painter.setColor(color);
        Projectile[] drops = this.drops;
        for (int i = 0; i < drops.length; i++) {
            Projectile p = drops[i];
            // A streak picks up the current wind only when it is respawned, so a wind change
            // reaches the streaks one by one as they restart.
            if (!p.isActive()) {
                p.spawn(wind);
            }
            if (p.advance()) {
                p.draw(painter);
            }
        }
    }

    /**
     * An empty array rather than null keeps a later paint looping over nothing instead of failing.
     */
    public final void release() {
        drops = new Projectile[0];
        dispose();
    }
}
