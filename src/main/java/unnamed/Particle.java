/*
 * A moving line drawn toward a target point shared by every particle. setTarget must run before
 * setPosition, which places the particle and aims its speed and tail; step then moves it and
 * shortens the tail, and draw renders the segment.
 */
package unnamed;

// positions are fixed-point values with 10 fractional bits
final class Particle {

    private int x;
    private int y;
    private int tailX;
    private int tailY;
    private int speedX;
    private int speedY;
    private static int targetX;
    private static int targetY;

    Particle() {
        x = 16777215;
        y = 16777215;
        speedX = 0;
        speedY = 0;
        tailX = 0;
        tailY = 0;
    }

    final void setPosition(int px, int py) {
        x = px << 10;
        y = py << 10;

        int distX = targetX - x;
        int distY = targetY - y;

        // The speed is about 514/1024 × 128/1024 ≈ 1/16 of the distance: 160 pixels away gives
        // about 10 pixels per step, so about 16 steps reach the target.
        int moveX = distX * 514 >> 10;
        int moveY = distY * 514 >> 10;
        moveX <<= 7;
        moveX >>= 10;
        moveY <<= 7;
        moveY >>= 10;

        speedX = moveX;
        speedY = moveY;

        // The tail starts near one sixth of the distance toward the target, and step cuts it to
        // 819/1024, about 0.8, each time.
        tailX = distX * 170 >> 10;
        tailY = distY * 170 >> 10;
    }

    final void step() {
        x += speedX;
        y += speedY;
        tailX = tailX * 819 >> 10;
        tailY = tailY * 819 >> 10;
    }

    final void draw(Painter g, int viewW, int viewH) {
        int sx = x >> 10;
        int sy = y >> 10;
        int ex = (x + tailX) >> 10;
        int ey = (y + tailY) >> 10;
        // Drawn only when the tail end lies strictly inside the view.
        if (ex > 0 && ex < viewW && ey > 0 && ey < viewH) {
            g.drawLine(sx, sy, ex, ey);
        }
    }

    static void setTarget(int tx, int ty) {
        targetX = tx << 10;
        targetY = ty << 10;
    }

}
