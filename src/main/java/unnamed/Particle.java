package unnamed;

// positions are fixed-point values with 10 fractional bits
final class Particle {

    private int x;
    private int y;
    private int vx;
    private int vy;
    private int ax;
    private int ay;
    private static int targetX;
    private static int targetY;

    Particle() {
        x = 16777215;
        y = 16777215;
        ax = 0;
        ay = 0;
        vx = 0;
        vy = 0;
    }

    final void setPosition(int px, int py) {
        x = px << 10;
        y = py << 10;

        int distX = targetX - x;
        int distY = targetY - y;

        int accelX = distX * 514 >> 10;
        int accelY = distY * 514 >> 10;
        accelX <<= 7;
        accelX >>= 10;
        accelY <<= 7;
        accelY >>= 10;

        ax = accelX;
        ay = accelY;

        vx = distX * 170 >> 10;
        vy = distY * 170 >> 10;
    }

    final void step() {
        x += ax;
        y += ay;
        vx = vx * 819 >> 10;
        vy = vy * 819 >> 10;
    }

    final void draw(Painter g, int viewW, int viewH) {
        int sx = x >> 10;
        int sy = y >> 10;
        int ex = (x + vx) >> 10;
        int ey = (y + vy) >> 10;
        if (ex > 0 && ex < viewW && ey > 0 && ey < viewH) {
            g.drawLine(sx, sy, ex, ey);
        }
    }

    static void setTarget(int tx, int ty) {
        targetX = tx << 10;
        targetY = ty << 10;
    }

}
