/*
 * Flashes the 240x320 screen in one colour on alternate paints, through a single shared instance
 * that show adds to the core's children and paint closes once its count runs out.
 */
package unnamed;

public final class FlashEffect extends BaseScreen implements ScreenListener {
    private int color;
    private int framesLeft;
    private static final FlashEffect INSTANCE = new FlashEffect();

    public static void show(int color, int duration) {
        GameCore core = GameCore.getInstance();

        if (!core.getChildren().contains(INSTANCE)) {
            INSTANCE.setClosed(false);
            INSTANCE.setVisible(false);
            INSTANCE.color = color;
            // Doubling gives one lit and one blank paint per duration unit: duration 3 gives 6,
            // lit at counts 5, 3 and 1, and closed on the seventh paint.
            INSTANCE.framesLeft = duration << 1;

            core.addChild(INSTANCE);
        }
    }

    @Override
    public final void paint(Painter g) {
        this.framesLeft--;

        if (this.framesLeft < 0) {
            this.close();
            return;
        }

        if ((this.framesLeft % 2) == 0) { // Blink 1 out of every 2
            return;
        }

        g.setColor(color);
        g.fillRect(0, 0, 240, 320);
    }
}
