/*
 * Shows one of six roster characters at a time, with an animated sprite and wrapped profile text,
 * and lets the player page through them with a sliding transition. The constructor loads the
 * roster from GameCore and prepares the first entry. handleKey only queues the neighbour in next
 * and sets slideDirection. Each paint then moves slideOffset 24 pixels and, after a full 240-pixel
 * width, promotes next to current. Confirming stores the shown character in a new GameProgress.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class CharacterSelectScreen extends BaseScreen implements ScreenListener {
    /**
     * Text colours are looked up by UnitData.getKind(), not by roster index. paint ORs each one
     * into a long with a fixed upper part before passing it to TextRenderer.
     */
    public static final int[] characterColors = {0xff0cf2, 0xff121a, 0xff931d, 0x0047ff, 0x463c58, 0x9200ff};
    /**
     * Profile text is wrapped to seven character widths and placed in that many widths at the
     * screen's right edge.
     */
    private static final int textWidth = TextRenderer.charWidth * 7;

    /**
     * Horizontal shift applied to both entries during a slide: 0 when idle, moving in 24-pixel
     * steps toward plus or minus 240.
     */
    private int slideOffset;
    private int index;
    private short currentFrame;
    private short incomingFrame;
    private UnitData current;
    private UnitData next;
    /**
     * 0 when idle. 4 means the incoming entry comes from the right and the offset decreases; 8
     * means it comes from the left and the offset increases.
     */
    private byte slideDirection;
    private String[] currentLines;
    private String[] nextLines;
    private Image background;
    private SpriteSet iconAnim;
    private short iconFrame;

    public CharacterSelectScreen() {
        GameCore gameCore = GameCore.getInstance();
        gameCore.loadCharacters();
        index = 0;
        current = (UnitData) gameCore.actors[index];
        currentFrame = current.getSprite().getFirstFrame(0, 0);
        currentLines = buildInfoLines(current);
        background = ImageCache.load("I_BackGround.png");
        iconAnim = SpriteSet.load("I_System.xani");
        iconFrame = iconAnim.getFirstFrame(19, 0);
    }

    /**
     * Joins four labels (strings 15, 16, 18 and 19 from GameCore), each followed by a full-width
     * colon and its value, and wraps the result to textWidth. Returns null for null data.
     */
    private static String[] buildInfoLines(UnitData data) {
        if (data == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        sb.append(GameCore.getString(15));
        sb.append("：").append(data.getName()).append("\n");
        sb.append(GameCore.getString(16));
        sb.append("：").append(data.getAge()).append("\n");
        sb.append(GameCore.getString(18));
        sb.append("：").append(data.getBirthday()).append("\n");
        sb.append(GameCore.getString(19));
        sb.append("：").append(data.getBloodType());
        return TextRenderer.wrap(sb.toString(), textWidth);
    }

    /**
     * State 1 is ignored. Forward keys wrap the index from 5 to 0 and backward keys from 0 to 5;
     * both do nothing while next is set, so a slide can't be restarted midway.
     */
    public final void handleKey(int key, int state) {
        if (state == 1) {
            return;
        }
        GameCore gameCore = GameCore.getInstance();
        switch (key) {
            case 3:
            case 52:
                if (next != null) {
                    return;
                }
                index++;
                if (index > 5) {
                    index = 0;
                }
                next = (UnitData) gameCore.actors[index];
                nextLines = buildInfoLines(next);
                incomingFrame = next.getSprite().getFirstFrame(0, 0);
                slideDirection = 4;
                break;
            case 4:
            case 54:
                if (next == null) {
                    index--;
                    if (index < 0) {
                        index = 5;
                    }
                    next = (UnitData) gameCore.actors[index];
                    nextLines = buildInfoLines(next);
                    incomingFrame = next.getSprite().getFirstFrame(0, 0);
                    slideDirection = 8;
                    return;
                }
                return;
            case 0:
            case 2:
            case 53:
                // Marks the shown character active and makes it the stats of a fresh GameProgress,
                // which becomes the player data. Then sends event 1 with this screen and the value
                // 0.
                GameProgress progress = new GameProgress();
                current.setActive(true);
                progress.setStats(current);
                gameCore.setPlayerData(progress);
                sendEvent(1, this, new Integer(0));
                return;
            case 1:
                close();
                return;
        }
    }

    public final void paint(Painter g) {
        g.drawImage(background, 0, 0, 0);
        super.paint(g);
        if (current == null) {
            return;
        }

        // The sprite sits halfway across the space left of the text, plus 10 pixels. For example,
        // a textWidth of 84 puts the sprite at x 88 and the text at x 156 before slideOffset is
        // added.
        int spriteX = ((240 - textWidth + 20) >> 1) + slideOffset;
        int textX = 240 - textWidth + slideOffset;

        current.getSprite().paintFrame(g, spriteX, 320, 0, currentFrame, 0, false);
        // The frame advances once per paint call, so the animation speed follows the repaint rate.
        currentFrame = current.getSprite().nextFrame(0, currentFrame);

        int y = TextRenderer.firstLineY;
        for (int i = 0; i < currentLines.length; i++) {
            TextRenderer.drawText(g, currentLines[i], textX, y,
                    0xffffff000000L | characterColors[current.getKind()], 4);
            y += TextRenderer.lineHeight;
        }

        // the incoming entry is drawn one screen width beside the current one
        if (next != null) {
            if (slideDirection == 4) {
                spriteX += 240;
                textX += 240;
            } else if (slideDirection == 8) {
                spriteX -= 240;
                textX -= 240;
            }
            next.getSprite().paintFrame(g, spriteX, 320, 0, incomingFrame, 0, false);
            incomingFrame = next.getSprite().nextFrame(0, incomingFrame);
            y = TextRenderer.firstLineY;
            for (int i = 0; i < nextLines.length; i++) {
                TextRenderer.drawText(g, nextLines[i], textX, y,
                        0xffffff000000L | characterColors[next.getKind()], 4);
                y += TextRenderer.lineHeight;
            }
        }

        iconFrame = iconAnim.nextFrame(19, iconFrame);
        iconAnim.paintFrame(g, 100, 305, 19, iconFrame, 0, false);
        iconAnim.paintFrame(g, 140, 305, 20, iconFrame, 0, false);

        String leftSoft = GameCore.getString(2);
        String rightSoft = GameCore.getString(4);
        if (leftSoft != null) {
            TextRenderer.drawText(g, leftSoft, 8, 320 - TextRenderer.lineHeight - 2, 0x663300ffff33L, 0);
        }
        if (rightSoft != null) {
            TextRenderer.drawText(g, rightSoft,
                    240 - (TextRenderer.charWidth << 1) - 8, 320 - TextRenderer.lineHeight - 2, 0x663300ffff33L, 0);
        }

        // At 24 pixels per call a slide takes ten paints to reach 240, and the block below then
        // resets it.
        if (slideDirection == 4) {
            slideOffset -= 24;
        } else if (slideDirection == 8) {
            slideOffset += 24;
        }
        // slide finished: the incoming entry becomes the current one
        if (Math.abs(slideOffset) >= 240) {
            slideOffset = 0;
            slideDirection = 0;
            if (next != null) {
                current = next;
                currentLines = nextLines;
                currentFrame = incomingFrame;
            }
            next = null;
            nextLines = null;
        }
    }

    /**
     * paint must not run after this, because currentLines becomes null while current stays set.
     */
    public final void release() {
        currentLines = null;
        nextLines = null;
        ImageCache.release(background);
        if (iconAnim != null) {
            iconAnim.release();
        }
        dispose();
    }
}
