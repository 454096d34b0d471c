/*
 * Runs a screen that takes many roles, picked by the mode number given to the constructor: a
 * script-defined main menu, two shops, a stats report, a contacts list, a quest list and quest
 * detail, a 30-day schedule, a bag with equipment slots, two eight-row stat views, and an item
 * detail view. A caller constructs an instance, calls init to load that mode's data, and then
 * sends handleKey and paint to it; the main menu builds child instances for its entries in the
 * same way and adds them with addChild. Choices made in popups come back through sendEvent, which
 * equips, sorts, moves, runs contact actions or opens a quantity Form; attach checks the amount in
 * that Form and show applies the purchase, sale or discard. Fields such as selectedIndex,
 * scrollIndex, upperFocus and pendingIndex are shared by key handling, painting and events, and
 * what they mean depends on the mode.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Child popups and child screens report back to sendEvent. The quantity Form is given to the
 * canvas through setDialog together with this screen, and its amount is checked by attach and
 * applied by show.
 */
public final class GameScreen extends BaseScreen implements ScreenListener
{
    /**
     * Screen kind fixed at construction: 0 main menu, 1 and 9 shops, 2 stats report, 3 contacts, 4
     * quest list, 5 schedule, 6 bag and equipment, 7 and 8 eight-row stat views, 41 quest detail,
     * 61 item detail. Almost every method branches on it, so adding a mode means adding a case to
     * init, handleKey and paint.
     */
    private int mode;
    /**
     * Cursor position. Depending on mode and upperFocus it is a menu row, a list row, a day offset
     * from 0 to 29, a grid cell index, or an equipped slot from 0 to 3.
     */
    private int selectedIndex;
    /**
     * First visible row in the list modes, or first visible bag cell in the grid modes. In the
     * grids it is kept a multiple of columns so the window always starts at the beginning of a
     * row.
     */
    private int scrollIndex;
    /**
     * In mode 6 this is the bag slot picked for moving, with -1 meaning none. In modes 1 and 9 it
     * is the shop index to return to when focus moves from the bag back up into the shop.
     */
    private int pendingIndex;
    /**
     * First visible shop cell, kept a multiple of columns like scrollIndex. Because it is a byte,
     * values above 127 cannot be held.
     */
    private byte shopScroll;
    // 1 while the upper grid (shop goods, equipped items) has the focus, 0 while the bag has it
    private byte upperFocus;

    /**
     * Border and separator sprites. The constructor loads them for every mode except 0, and
     * drawBorder and the separator rows need them, so mode 0 paint never calls either.
     */
    private SpriteSet frameSprites;
    /**
     * Corner animation ids, used by drawBorder in the order top-left, top-right, bottom-left,
     * bottom-right.
     */
    private int[] cornerAnims = new int[] {4, 5, 6, 7};
    /**
     * Edge animation ids, used by drawBorder for the top, bottom, left and right edges. The
     * separator rows drawn in paint reuse index 0.
     */
    private int[] edgeAnims = new int[] {8, 9, 10, 11};

    /**
     * Number of cells per grid row, set to 8 for the shops and the bag. It is also the divisor
     * used for row-aligned scrolling and for the tooltip's left or right half test.
     */
    private byte columns;
    /**
     * Height in pixels of the mode 6 detail text panel above the bag grid. init sets it to 80
     * before visibleCount is computed from it.
     */
    private byte panelHeight;
    /**
     * Current corner and edge animation frames. drawBorder advances both once per call, so border
     * animation speed follows how often paint runs.
     */
    private short cornerFrame;
    private short edgeFrame;
    /**
     * Frame of the menu icon drawn last. Mode 8 also draws its arrow sprites with whatever value
     * this holds.
     */
    private short iconFrame;
    /**
     * Number of rows that fit on screen. init fixes it for the grid modes, while the list modes
     * recompute it in every paint, so key handling in those modes uses the value from the last
     * paint.
     */
    private byte visibleCount;
    /**
     * Wrapped text lines: the focused shop item's description, the mode 6 stat preview, or the
     * mode 7 and 8 message. It is null when the shop item has no description, and drawTooltip
     * checks for that.
     */
    private String[] previewLines;
    /**
     * Side of one grid cell in pixels. Grid positions, the cursor frame, the tooltip stems and the
     * equipped block are all measured from it.
     */
    private byte cellSize = 25;
    /**
     * Index of the menu entry whose slide-in starts on the next paint. It keeps counting past the
     * number of entries, and paint ignores it after that.
     */
    private int slideIndex;
    /**
     * Pixel offset of text scrolling in a clipped box. paint advances it by 2 per frame, and mode
     * 6 resets it on every key.
     */
    private short scrollOffset;
    /**
     * Player progress, taken once at construction. All item, stat, gold and schedule changes made
     * by this screen go through this object.
     */
    private GameProgress player = GameCore.getInstance().getPlayerData();
    private SpriteSheet iconModel;
    private SpriteSet menuSprites;
    // Per entry: normal animation << 24 | selected animation << 16 | current frame
    private int[] menuEntries;
    /**
     * Current x position of each menu entry. Each starts at -50 and slides to 20 during paint.
     */
    private int[] menuOffsets;
    /**
     * The PopupDialog added most recently. sendEvent treats a code 1 report as a menu action only
     * when it comes from this exact object.
     */
    private ScreenListener popupSource;
    /**
     * The TextPopup added most recently. Its code 1 result packs a dialog id together with the
     * button index chosen.
     */
    private TextPopup dialog;
    /**
     * Scrolling text panel for modes 2, 41 and 61. When it is set it also receives every key whose
     * kind is not 0.
     */
    private TextRenderer reportPanel;
    /**
     * Item the next popup action or quantity Form works on. It is set when a cell is confirmed
     * and, in the shops, whenever the shop cursor moves.
     */
    private Item currentItem;
    /**
     * Goods of the shop modes, built from a script table of item ids.
     */
    private Item[] shopItems;
    private Image background;
    /**
     * Actors shown in mode 3: every entry of the game's actor array except the player's own stats
     * object and actors marked removed.
     */
    private Vector contacts;
    /**
     * Quest used by the detail screen and by schedule actions. Mode 4 paint also uses this field
     * as its loop variable, so in that mode it ends up holding the last quest drawn.
     */
    private Quest selectedQuest;
    /**
     * Reused by modes 5 and 41 to turn millisecond times into month, day and weekday without
     * allocating a new object for each row.
     */
    private Calendar calendar;
    private Date date;
    /**
     * Child screen opened from this one. sendEvent watches its reports to close this screen when a
     * contacts child finishes an action.
     */
    private GameScreen subScreen;
    /**
     * Action code of the last popup choice. A parent reads it from a mode 3 child to decide
     * whether to close as well.
     */
    private byte popupAction;
    /**
     * Mode 8 levels for its eight rows. They start from the player's slot nibbles 8 to 15 and are
     * passed to scoreInput and applyInput.
     */
    private byte[] forecastLevels;

    /**
     * Sets the cursor defaults and the mode, then loads the background for every mode. Mode data
     * is loaded later by init, so a new instance must have init called before it is painted.
     */
    public GameScreen(int mode)
    {
        this.selectedIndex = 0;
        this.scrollIndex = 0;
        // -1 marks that no bag item is waiting to be moved.
        this.pendingIndex = -1;
        this.shopScroll = 0;
        this.upperFocus = 0;

        this.mode = mode;
        this.setVisible(true);

        // Every mode draws this image first in paint, and release gives it back to ImageCache.
        this.background = ImageCache.load("I_BackGround.png");

        // Mode 0 draws neither a border nor separator rows, so it does not load the frame sprites.
        if (this.mode != 0)
            this.frameSprites = SpriteSet.load("I_System.xani");
    }

    /**
     * Loads the data for the current mode. Any field a child needs must be set before this call;
     * for example mode 41 reads selectedQuest here to build its text, so the creator assigns it
     * first.
     */
    public final void init()
    {
        GameCore game = GameCore.getInstance();

        switch (this.mode)
        {
            case 0:
            {
                // Calls the script function gameSystem with this screen as argument. The returned
                // table holds icon_file and rows indexed from 1, and each row gives a normal
                // animation at [1] and a selected animation at [2].
                FunctionRef systemFunc = (FunctionRef)game.getScriptEngine().getGlobals().get("gameSystem");
                DataTable menuTable = (DataTable)game.getScriptEngine().call(systemFunc, this, null, null);

                // The sprite set named by the script's icon_file entry supplies every menu icon
                // animation.
                this.menuSprites = SpriteSet.load(Values.toText(menuTable.get("icon_file")));
                this.menuEntries = new int[menuTable.size()];
                this.menuOffsets = new int[menuTable.size()];

                // Script rows are numbered from 1, so row e is stored at array index e - 1.
                for (int entry = 1; entry <= menuTable.size(); entry++)
                {
                    DataTable row = (DataTable)menuTable.get(entry);
                    int normalAnim = (int)Values.toLong(row.get(1)).longValue();
                    int selectedAnim = (int)Values.toLong(row.get(2)).longValue();

                    // The first entry starts on its selected animation because selectedIndex
                    // begins at 0. The packed value holds the normal animation in the top byte,
                    // the selected one in the next byte and the frame in the low 16 bits; normal
                    // 3, selected 4 and frame 0 pack to 0x03040000.
                    if (entry == 1)
                        this.menuEntries[entry - 1] = normalAnim << 24 & 0xFF000000 | selectedAnim << 16 & 0xFF0000 |
                                                      this.menuSprites.getFirstFrame(selectedAnim, 0);
                    else
                        this.menuEntries[entry - 1] = normalAnim << 24 & 0xFF000000 | selectedAnim << 16 & 0xFF0000 |
                                                      this.menuSprites.getFirstFrame(normalAnim, 0);

                    // Every entry starts off screen at x -50 and stays there until paint begins
                    // its slide.
                    this.menuOffsets[entry - 1] = -50;
                }

                // Restarts the slide-in sequence at the first entry.
                this.slideIndex = 0;

                return;
            }
            case 1:
            case 9:
            {
                // Shop modes start with focus on the shop grid. pendingIndex 0 is the shop cell to
                // come back to if focus goes down to the bag and up again before any other exit.
                this.upperFocus = 1;
                this.pendingIndex = 0;

                DataTable shopTable;

                // Mode 1 reads GAME_SHOP and mode 9 reads SCENE_SHOP. Each value is an item id,
                // read from index 1 upward.
                if (this.mode == 1)
                    shopTable = (DataTable)game.getScriptEngine().getGlobals().get("GAME_SHOP");
                else
                    shopTable = (DataTable)game.getScriptEngine().getGlobals().get("SCENE_SHOP");

                // A missing table gives an empty array, so the later length checks still hold and
                // the shop grid draws nothing.
                if (shopTable != null)
                {
                    this.shopItems = new Item[shopTable.size()];

                    for (int entry = 1; entry <= shopTable.size(); entry++)
                        this.shopItems[entry - 1] = Item.loadItem((int)Values.toLong(shopTable.get(entry)).longValue());
                }
                else
                    this.shopItems = new Item[0];

                // Eight 25-pixel cells make a 200-pixel row, starting at x 8.
                this.columns = 8;
                // Rows of cells that fit above the separator at y 160. With a line height of 16
                // this is (160 - 21 - 16) / 25 = 4 rows, so 32 shop cells show at once; the bag
                // grid below uses the same count.
                this.visibleCount = (byte)((160 - (TextRenderer.lineHeight + 5) - 16) / this.cellSize);
                this.iconModel = SpriteSheet.load("I_Icon.xmod");
                this.previewLines = null;
                // Loads the first shop item's description so the tooltip has text before any key
                // is pressed. An empty shop leaves currentItem null and previewLines null.
                this.currentItem = this.shopItems.length > this.selectedIndex ? this.shopItems[this.selectedIndex] : null;

                if (this.currentItem != null)
                {
                    String info = this.currentItem.getDescription();

                    if (info != null)
                        this.previewLines = TextRenderer.wrap(info, 240);
                }

                break;
            }
            case 2:
            {
                // Builds one text from label strings 15 to 39 and the values beside them, with
                // blank lines between groups and a colour code at the start. The text panel draws
                // it and scrolls it itself.
                StringBuffer statsStr = new StringBuffer();
                UnitData stats = this.player.getStats();
                statsStr.append("\\c0000005600ff");
                statsStr.append(GameCore.getString(15));
                statsStr.append("：");
                statsStr.append(stats.getName());
                statsStr.append("\n");
                statsStr.append(GameCore.getString(16));
                statsStr.append("：");
                statsStr.append(stats.getAge());
                statsStr.append("\n");
                statsStr.append(GameCore.getString(17));
                statsStr.append("：");
                // A sex value of 1 shows string 40, and any other value shows string 41.
                statsStr.append(stats.getSex() == 1 ? GameCore.getString(40) : GameCore.getString(41));
                statsStr.append("\n");
                statsStr.append(GameCore.getString(18));
                statsStr.append("：");
                statsStr.append(stats.getBirthday());
                statsStr.append("\n");
                statsStr.append(GameCore.getString(19));
                statsStr.append("：");
                statsStr.append(stats.getBloodType());
                statsStr.append("\n");
                statsStr.append("\n");
                statsStr.append(GameCore.getString(36));
                statsStr.append("：");
                statsStr.append(stats.getStat(16));
                statsStr.append("\n");
                statsStr.append(GameCore.getString(37));
                statsStr.append("：");
                statsStr.append(stats.getStat(17));
                statsStr.append("\n");
                statsStr.append(GameCore.getString(14));
                statsStr.append("：");
                // This line shows gold from the progress object, while the lines around it read
                // stats 16 to 19.
                statsStr.append(this.player.getGold());
                statsStr.append("\n");
                statsStr.append(GameCore.getString(38));
                statsStr.append("：");
                statsStr.append(stats.getStat(18));
                statsStr.append("\n");
                statsStr.append(GameCore.getString(39));
                statsStr.append("：");
                statsStr.append(stats.getStat(19));
                statsStr.append("\n");
                statsStr.append("\n");
                statsStr.append(GameCore.getString(20));
                statsStr.append("：");
                statsStr.append(stats.getStat(0));
                statsStr.append("\n");
                statsStr.append(GameCore.getString(21));
                statsStr.append("：");
                statsStr.append(stats.getStat(1));
                statsStr.append("\n");
                statsStr.append(GameCore.getString(22));
                statsStr.append("：");
                statsStr.append(stats.getStat(2));
                statsStr.append("\n");
                statsStr.append(GameCore.getString(23));
                statsStr.append("：");
                statsStr.append(stats.getStat(3));
                statsStr.append("\n");
                statsStr.append(GameCore.getString(24));
                statsStr.append("：");
                statsStr.append(stats.getStat(4));
                statsStr.append("\n");
                statsStr.append(GameCore.getString(25));
                statsStr.append("：");
                statsStr.append(stats.getStat(5));
                statsStr.append("\n");
                statsStr.append(GameCore.getString(26));
                statsStr.append("：");
                statsStr.append(stats.getStat(6));
                statsStr.append("\n");
                statsStr.append(GameCore.getString(27));
                statsStr.append("：");
                statsStr.append(stats.getStat(7));
                statsStr.append("\n");
                statsStr.append("\n");
                statsStr.append(GameCore.getString(28));
                statsStr.append("：");
                statsStr.append(stats.getStat(8));
                statsStr.append("\n");
                statsStr.append(GameCore.getString(29));
                statsStr.append("：");
                statsStr.append(stats.getStat(9));
                statsStr.append("\n");
                statsStr.append(GameCore.getString(30));
                statsStr.append("：");
                statsStr.append(stats.getStat(10));
                statsStr.append("\n");
                statsStr.append(GameCore.getString(31));
                statsStr.append("：");
                statsStr.append(stats.getStat(11));
                statsStr.append("\n");
                statsStr.append(GameCore.getString(32));
                statsStr.append("：");
                statsStr.append(stats.getStat(12));
                statsStr.append("\n");
                statsStr.append(GameCore.getString(33));
                statsStr.append("：");
                statsStr.append(stats.getStat(13));
                statsStr.append("\n");
                statsStr.append(GameCore.getString(34));
                statsStr.append("：");
                statsStr.append(stats.getStat(14));
                statsStr.append("\n");
                statsStr.append(GameCore.getString(35));
                statsStr.append("：");
                statsStr.append(stats.getStat(15));
                // The panel sits at x 20, just under the title row, and is 200 wide. Its height is
                // 320 - (lineHeight + 12) * 2, because + binds tighter than <<, which gives 264
                // pixels with a line height of 16.
                this.reportPanel = new TextRenderer();
                this.reportPanel.setText(statsStr.toString(), 20,
                                         TextRenderer.lineHeight + 13, 200,
                                         320 - (TextRenderer.lineHeight + 12 << 1));
                this.reportPanel.setBorder(0, 0, 2757896);
                this.reportPanel.setScrollMarks(0, new Long(16753152L), 4, 0,
                                              new Long(16753152L), 4);

                return;
            }
            case 3:
            {
                // Starts with room for 2 contacts and grows by 2 at a time.
                this.contacts = new Vector(2, 2);

                for (int index = 0; index < game.actors.length; index++)
                {
                    // Compares by reference to skip the actor object that is the player's own
                    // stats, and also skips removed actors.
                    if (this.player.getStats() != game.actors[index] &&
                        !game.actors[index].isRemoved())
                        this.contacts.addElement(game.actors[index]);
                }

                return;
            }
            // Quests are read live from GameCore in key handling and paint, so nothing is loaded
            // here.
            case 4:
                return;
            case 5:
                // paint points these at each listed day in turn, so they must exist before the
                // first paint.
                this.calendar = Calendar.getInstance();
                this.date = new Date();

                return;
            case 6:
                this.iconModel = SpriteSheet.load("I_Icon.xmod");
                this.columns = 8;
                // The panel height is set first because the visibleCount formula below subtracts
                // it.
                this.panelHeight = 80;
                // Counts bag rows that fit below the title, the detail panel and the footer.
                // (lineHeight + 5 << 1) means (lineHeight + 5) * 2, so with a line height of 16
                // this is (320 - 42 - 16 - 80 - 16) / 25 = 6 rows of 8 cells.
                this.visibleCount = (byte)((320 - (TextRenderer.lineHeight + 5 << 1) -
                                            TextRenderer.lineHeight -
                                            this.panelHeight - 16) / this.cellSize);
                // Starts the detail panel on bag slot 0; if that slot is empty, buildDetailText
                // shows plain stats.
                this.buildDetailText(this.player.getItems()[0]);

                return;
            case 7:
                // Message 160, wrapped at 220 pixels for the three-line box at the bottom.
                this.previewLines = TextRenderer
                                    .wrap(GameCore.getString(160), 220);

                return;
            case 8:
                // Message 156 with the player's trend bonus passed as its @value argument.
                // sendEvent rebuilds the same text after applyInput.
                this.previewLines = TextRenderer
                                    .wrap(Random
                                          .format(GameCore.getString(156), "@value",
                                                  String.valueOf(this.player.getStats().getTrendBonus())),
                                          220);
                this.forecastLevels = new byte[8];

                // Copies slot nibbles 8 through 15 into levels 0 through 7, so row r of the list
                // edits the value for slot r + 8.
                for (int slot = 8; slot <= 15; slot++)
                    this.forecastLevels[slot - 8] =
                    (byte)this.player.getStats().getSlotNibble(slot);

                break;
            case 41:
            {
                // The creator sets selectedQuest before calling init; everything below reads it.
                this.date = new Date();
                this.calendar = Calendar.getInstance();

                StringBuffer detailStr = new StringBuffer();
                detailStr.append(GameCore.getString(67));
                detailStr.append("：");
                detailStr.append(this.selectedQuest.getTitle());
                detailStr.append("\n");
                detailStr.append(GameCore.getString(69));
                detailStr.append("：");
                detailStr.append(this.selectedQuest.getStatusText());
                detailStr.append("\n");
                detailStr.append(GameCore.getString(70));
                detailStr.append("：");
                detailStr.append(this.selectedQuest.getCost());
                detailStr.append("\n");
                detailStr.append(GameCore.getString(71));
                detailStr.append("：");
                // The date after this label is the start plus days - 1 whole days, where 86400000
                // is one day in milliseconds. A 3-day quest starting on March 5 therefore shows
                // March 7.
                this.date.setTime(this.selectedQuest.getStart() +
                                  (this.selectedQuest.getDays() - 1) * 86400000L);
                this.calendar.setTime(this.date);
                // Calendar months count from 0, so 1 is added. Strings 43 and 44 follow the month
                // number and the day number.
                detailStr.append(this.calendar.get(Calendar.MONTH) + 1);
                detailStr.append(GameCore.getString(43));
                detailStr.append(this.calendar.get(Calendar.DAY_OF_MONTH));
                detailStr.append(GameCore.getString(44));
                detailStr.append("\n");
                detailStr.append(GameCore.getString(72));
                detailStr.append("：");
                detailStr.append(this.selectedQuest.getReward());
                detailStr.append("\n");

                // Only quests of kind 2 get the extra limit line.
                if (this.selectedQuest.getKind() == 2)
                {
                    detailStr.append(GameCore.getString(155));
                    detailStr.append("：");
                    detailStr.append(this.selectedQuest.getLimit());
                    detailStr.append("\n");
                }

                detailStr.append(GameCore.getString(73));
                detailStr.append("：");
                // This date is the start plus days, one day after the date shown above.
                this.date.setTime(this.selectedQuest.getStart() +
                                  this.selectedQuest.getDays() * 86400000L);
                this.calendar.setTime(this.date);
                detailStr.append(this.calendar.get(Calendar.MONTH) + 1);
                detailStr.append(GameCore.getString(43));
                detailStr.append(this.calendar.get(Calendar.DAY_OF_MONTH));
                detailStr.append(GameCore.getString(44));
                detailStr.append("\n");
                detailStr.append(GameCore.getString(74));
                detailStr.append("：");
                // This date is the start plus days plus span.
                this.date.setTime(this.selectedQuest.getStart() +
                                  (this.selectedQuest.getDays() +
                                   this.selectedQuest.getSpan()) * 86400000L);
                this.calendar.setTime(this.date);
                detailStr.append(this.calendar.get(Calendar.MONTH) + 1);
                detailStr.append(GameCore.getString(43));
                detailStr.append(this.calendar.get(Calendar.DAY_OF_MONTH));
                detailStr.append(GameCore.getString(44));
                detailStr.append("\n");
                detailStr.append(GameCore.getString(75));
                detailStr.append("：");

                // Bit 0 is Sunday, shown as 7
                for (int day = 0; day < 7; day++)
                {
                    // Mask 65 sets bits 0 and 6, so the line reads "  7  6": bit 0 is checked
                    // first and printed as 7.
                    if ((1 << day & this.selectedQuest.getDayMask()) != 0)
                    {
                        detailStr.append("  ");

                        if (day == 0)
                            detailStr.append(7);
                        else
                            detailStr.append(day);
                    }
                }

                detailStr.append("\n");
                detailStr.append(GameCore.getString(76));
                detailStr.append("：");
                detailStr.append(this.selectedQuest.getPriority());
                detailStr.append("\n");
                detailStr.append(GameCore.getString(77));
                detailStr.append("：");
                detailStr.append(this.selectedQuest.getNote());
                detailStr.append("\n");
                detailStr.append(GameCore.getString(78));
                detailStr.append("：");
                detailStr.append(this.selectedQuest.getCategory());

                // Each flag packs a label index in its low byte and a value above it. Flag 0x0305
                // prints string 25 followed by the value 3.
                for (int flag = 0; flag < this.selectedQuest.getFlags().length; flag++)
                {
                    detailStr.append("\n");
                    detailStr.append(GameCore.getString(20 +
                                                        (this.selectedQuest.getFlags()[flag] & 0xff)));
                    detailStr.append("：");
                    detailStr.append(this.selectedQuest.getFlags()[flag] >> 8);
                }

                // Same panel placement as the stats report, so both modes scroll the same way.
                this.reportPanel = new TextRenderer();
                this.reportPanel.setText(detailStr.toString(), 20,
                                         TextRenderer.lineHeight + 13, 200,
                                         320 - (TextRenderer.lineHeight + 12 << 1));
                this.reportPanel.setBorder(0, 0, 2757896);
                this.reportPanel.setScrollMarks(0, new Long(16753152L), 4, 0,
                                              new Long(16753152L), 4);

                return;
            }
            case 61:
                // The creator sets currentItem before init and attaches the description panel
                // after it, so only the icon sheet loads here.
                this.iconModel = SpriteSheet.load("I_Icon.xmod");

                return;
            default:
                break;
        }
    }

    /**
     * Sends a key to the current mode. With kind 0, codes 0, 2 and 53 confirm, code 1 closes, and
     * codes 3 to 6, 50, 52, 54 and 56 move the cursor; all other codes are ignored.
     */
    public final void handleKey(int code, int kind)
    {
        // A key whose kind is not 0 never moves a cursor. It only reaches the text panel, and only
        // when one exists.
        if (kind != 0)
        {
            if (this.reportPanel != null)
                this.reportPanel.handleKey(code, kind);

            return;
        }

        switch (code)
        {
            case 0:
            case 2:
            case 53:
                switch (this.mode)
                {
                    case 0:
                        // Menu entries 0 to 7 open a child of mode entry + 1, so entry 0 opens the
                        // mode 1 shop and entry 7 opens the mode 8 screen.
                        switch (this.selectedIndex)
                        {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                                this.subScreen = new GameScreen(this.selectedIndex + 1);
                                this.subScreen.init();
                                this.addChild(this.subScreen);

                                return;

                            case 8:
                            {
                                GameCore game = GameCore.getInstance();

                                // When a save file already exists the player confirms first.
                                // Dialog id 100 matches the kind that sendEvent answers by saving.
                                if (GameCore.hasSaveFile())
                                {
                                    this.dialog = new TextPopup(20, 106,
                                                                GameCore.getString(12),
                                                                GameCore.getString(2),
                                                                GameCore.getString(3),
                                                                16187136);
                                    this.dialog.setFocusIndex(100);
                                }
                                else
                                {
                                    // Without a save file the game saves at once and reports
                                    // string 13 if saveGame returned true, or string 171 if it
                                    // returned false.
                                    boolean saved = game.saveGame();
                                    this.dialog = new TextPopup(20, 106,
                                                                GameCore.getString(saved ? 13 : 171),
                                                                null, null,
                                                                16187136);
                                }

                                this.addChild(this.dialog);

                                break;
                            }
                            default:
                                break;
                        }

                        return;

                    case 1:
                    case 9:
                        // With shop focus, confirm opens popup 3 for the shop item; with bag focus
                        // it opens popup 4 for the bag item. An empty cell opens nothing.
                        if (this.upperFocus == 1)
                        {
                            // Returns when the shop is empty or the cursor is past the last item.
                            if (this.shopItems == null ||
                                    this.shopItems.length <= this.selectedIndex)
                                return;

                            this.currentItem = this.shopItems[this.selectedIndex];

                            if (this.currentItem != null)
                            {
                                this.popupSource = new PopupDialog(3);
                                this.addChild(this.popupSource);
                            }
                        }
                        else
                        {
                            // A bag slot can be null, and then no popup opens.
                            this.currentItem = this.player
                                                .getItems()[this.selectedIndex];

                            if (this.currentItem != null)
                            {
                                this.popupSource = new PopupDialog(4);
                                this.addChild(this.popupSource);
                            }
                        }

                        return;

                    case 3:
                        // Popup 5 offers the contact actions that sendEvent maps from action codes
                        // 11 to 18.
                        this.popupSource = new PopupDialog(5);
                        this.addChild(this.popupSource);

                        return;

                    case 4:
                        // Returns when the cursor is past the end of the list, which happens when
                        // the list is empty.
                        if (this.selectedIndex >= GameCore.getInstance().getQuests().size())
                            return;

                        // The detail child needs selectedQuest before its init builds the text.
                        this.subScreen = new GameScreen(41);
                        this.subScreen.selectedQuest =
                            (Quest)GameCore.getInstance()
                            .getQuests()
                            .elementAt(this.selectedIndex);
                        this.subScreen.init();
                        this.addChild(this.subScreen);

                        return;

                    case 5:
                    {
                        GameCore game = GameCore.getInstance();
                        // The selected row is selectedIndex days after the current game time, the
                        // same time paint uses to label that row.
                        long dayTime =
                            game.getGameTime() + this.selectedIndex * 86400000L;

                        for (int entry = 0; entry < this.player.getSchedules().size();
                                entry++)
                        {
                            StampedRecord record =
                                (StampedRecord)this.player
                                .getSchedules()
                                .elementAt(entry);

                            // A record matches only if its time equals that day exactly. Each
                            // matching record opens its own popup 6.
                            if (record.getTime() == dayTime)
                            {
                                // Looks for the quest whose id equals the record's work id. If no
                                // quest matches, selectedQuest keeps its earlier value.
                                for (int questIndex = 0;
                                        questIndex < game.getQuests().size(); questIndex++)
                                {
                                    Quest quest = (Quest)game.getQuests().elementAt(questIndex);

                                    if (quest.getId() == record.getWorkId())
                                    {
                                        this.selectedQuest = quest;

                                        break;
                                    }
                                }

                                this.popupSource = new PopupDialog(6);
                                this.addChild(this.popupSource);
                            }
                        }

                        return;
                    }
                    case 6:
                        // With no move pending, confirm opens the item popup. With a move pending,
                        // confirm drops the picked item on the cursor slot.
                        if (this.pendingIndex == -1)
                        {
                            if (this.upperFocus == 0)
                            {
                                this.currentItem =
                                    this.player.getItems()[this.selectedIndex];

                                if (this.currentItem == null)
                                    return;

                                byte itemType = this.currentItem.getType();
                                // The popup is picked by item type. The second argument is false
                                // for bag items and true for equipped items.
                                this.popupSource = new PopupDialog(itemType, false);
                            }
                            else
                            {
                                this.currentItem =
                                    this.player.getEquipped()[this.selectedIndex];

                                if (this.currentItem == null)
                                    return;

                                this.popupSource = new PopupDialog(this.currentItem.getType(), true);
                            }

                            this.addChild(this.popupSource);

                            return;
                        }

                        // The item moves only into an empty slot. Confirming on a filled slot ends
                        // the move without a swap, and the pending mark clears either way.
                        if (this.player.getItems()[this.selectedIndex] == null)
                        {
                            this.player.getItems()[this.selectedIndex] =
                                this.player.getItems()[this.pendingIndex];
                            this.player
                            .getItems()[this.pendingIndex] = null;
                        }

                        this.pendingIndex = -1;

                        return;

                    case 8:
                    {
                        // Shows the score that scoreInput gives for the current levels, inside
                        // message 157. Dialog id 108 is the kind sendEvent answers with
                        // applyInput.
                        String template = GameCore.getString(157);
                        String message =
                            Random.format(template,
                                          "@value", String.valueOf(this.player.scoreInput(this.forecastLevels)));
                        this.dialog = new TextPopup(20, 106, message,
                                                    GameCore.getString(2),
                                                    GameCore.getString(3), 16187136);
                        this.dialog.setFocusIndex(108);
                        this.addChild(this.dialog);

                        return;
                    }
                    case 41:
                    {
                        // A non-zero result shows string 133 followed by reason string result +
                        // 132, and nothing else changes. Zero shows string 132 and adds the
                        // schedule days for this quest.
                        int result = this.player.checkSchedule(this.selectedQuest);
                        StringBuffer message = new StringBuffer();

                        if (result != 0)
                        {
                            message.append(GameCore.getString(133));
                            message.append("，");
                            message.append(GameCore.getString(result + 132));
                        }
                        else
                        {
                            message.append(GameCore.getString(132));
                            this.player.addScheduleDays(this.selectedQuest);
                        }

                        this.addChild(new TextPopup(20, 106, message.toString(), null,
                                                null, 16187136));

                        return;
                    }
                    default:
                        return;
                }

            case 1:
                // Code 1 closes this screen whatever the mode.
                this.close();

                return;

            case 3:
            case 4:
            case 5:
            case 6:
            case 50:
            case 52:
            case 54:
            case 56:
                switch (this.mode)
                {
                    case 0:
                    {
                        // Remembers the old row so its icon can go back to its normal animation.
                        int previous = this.selectedIndex;

                        switch (code)
                        {
                            case 5:
                            case 50:
                                this.selectedIndex--;

                                break;

                            case 6:
                            case 56:
                                this.selectedIndex++;

                                break;

                            default:
                                break;
                        }

                        // The cursor wraps: moving above the first row goes to the last row, and
                        // moving past the last row goes to 0.
                        if (this.selectedIndex < 0)
                            this.selectedIndex = (byte)(this.menuEntries.length - 1);
                        else if (this.selectedIndex >= this.menuEntries.length)
                            this.selectedIndex = 0;

                        // Restarts both animations while keeping their ids. The old entry goes to
                        // the first frame of its normal animation (top byte) and the new entry to
                        // the first frame of its selected animation (second byte).
                        if (previous != this.selectedIndex)
                        {
                            this.menuEntries[previous] = this.menuEntries[previous] & ~0xffff |
                                                         this.menuSprites.getFirstFrame(this.menuEntries[previous] >>> 24, 0);
                            this.menuEntries[this.selectedIndex] = this.menuEntries[this.selectedIndex] & ~0xffff |
                                                                   this.menuSprites.getFirstFrame(this.menuEntries[this.selectedIndex] >> 16 & 0xff, 0);
                        }

                        return;
                    }
                    case 1:
                    case 9:
                        switch (code)
                        {
                            // Moves one cell left in whichever grid has focus. At index 0 the
                            // cursor stays at 0 and the window returns to the top.
                            case 3:
                            case 52:
                                this.selectedIndex--;

                                if (this.upperFocus == 0)
                                {
                                    if (this.selectedIndex < 0)
                                    {
                                        this.selectedIndex = 0;
                                        this.scrollIndex = this.selectedIndex;
                                    }
                                    else if (this.scrollIndex > this.selectedIndex)
                                    {
                                        // When the cursor goes above the window, the window snaps
                                        // to the start of the cursor's row: index 15 with 8
                                        // columns gives 8.
                                        this.scrollIndex = (byte)(this.selectedIndex /
                                                                  this.columns *
                                                                  this.columns);
                                    }
                                }
                                else if (this.selectedIndex < 0)
                                {
                                    this.selectedIndex = 0;
                                    this.shopScroll = 0;
                                }
                                else if (this.shopScroll > this.selectedIndex)
                                {
                                    this.shopScroll = (byte)(this.selectedIndex /
                                                             this.columns *
                                                             this.columns);
                                }

                                break;

                            case 4:
                            case 54:
                                // Moving right stops at the last cell. The window moves down one
                                // row when the cursor passes the last visible cell.
                                if (this.upperFocus == 0)
                                {
                                    if (this.selectedIndex + 1 <
                                            this.player.getItems().length)
                                        this.selectedIndex++;

                                    if (this.selectedIndex >= this.scrollIndex +
                                            this.columns * this.visibleCount)
                                        this.scrollIndex += this.columns;
                                }
                                else
                                {
                                    if (this.selectedIndex + 1 <
                                            this.shopItems.length)
                                        this.selectedIndex++;

                                    if (this.selectedIndex >= this.shopScroll +
                                            this.columns * this.visibleCount)
                                        this.shopScroll += this.columns;
                                }

                                break;

                            case 5:
                            case 50:
                                if (this.upperFocus == 0)
                                {
                                    // Moving up from the top bag row hands focus to the shop, at
                                    // the shop index remembered in pendingIndex.
                                    if (this.selectedIndex - this.columns < 0)
                                    {
                                        this.upperFocus = 1;
                                        this.selectedIndex = this.pendingIndex;
                                    }
                                    else
                                    {
                                        this.selectedIndex -= this.columns;

                                        if (this.scrollIndex > this.selectedIndex)
                                            this.scrollIndex = (byte)(this.selectedIndex /
                                                                      this.columns *
                                                                      this.columns);
                                    }
                                }
                                else if (this.selectedIndex >= this.columns)
                                {
                                    this.selectedIndex -= this.columns;

                                    if (this.shopScroll > this.selectedIndex)
                                        this.shopScroll = (byte)(this.selectedIndex /
                                                                 this.columns *
                                                                 this.columns);
                                }

                                break;

                            case 6:
                            case 56:
                                if (this.upperFocus == 0)
                                {
                                    // Moving down in the bag does nothing when no cell exists one
                                    // row below.
                                    if (this.selectedIndex + this.columns <
                                            this.player.getItems().length)
                                        this.selectedIndex += this.columns;

                                    if (this.selectedIndex >= this.scrollIndex +
                                            this.columns * this.visibleCount)
                                        this.scrollIndex += this.columns;
                                }
                                else if (this.selectedIndex + this.columns <
                                         this.shopItems.length)
                                {
                                    this.selectedIndex += this.columns;

                                    if (this.selectedIndex >= this.shopScroll +
                                            this.columns * this.visibleCount)
                                        this.shopScroll += this.columns;
                                }
                                else if (this.selectedIndex / this.columns <
                                         (this.shopItems.length - 1) / this.columns)
                                {
                                    this.selectedIndex = (byte)(this.shopItems.length -
                                                                1);

                                    if (this.selectedIndex >= this.shopScroll +
                                            this.columns * this.visibleCount)
                                        this.shopScroll += this.columns;
                                }
                                else
                                {
                                    // Leaving the shop grid moves the focus to the bag
                                    this.pendingIndex = this.selectedIndex;
                                    // The bag cursor starts at slot 0; scrollIndex is left where
                                    // it was.
                                    this.upperFocus = 0;
                                    this.selectedIndex = 0;
                                }

                                break;

                            default:
                                break;
                        }

                        // After any move in the shop, currentItem and the description follow the
                        // shop cursor. Moves in the bag leave both as they were.
                        if (this.upperFocus == 1)
                        {
                            this.previewLines = null;
                            this.currentItem = this.shopItems.length > this.selectedIndex ? this.shopItems[this.selectedIndex] : null;

                            if (this.currentItem != null)
                            {
                                String text = this.currentItem.getDescription();

                                if (text != null)
                                    this.previewLines = TextRenderer
                                                        .wrap(text, 240);
                            }
                        }

                        return;

                    case 2:
                    case 41:
                    case 61:
                        // Modes that show a text panel pass movement keys to it as kind 0 so the
                        // panel scrolls.
                        if (this.reportPanel != null)
                            this.reportPanel.handleKey(code, 0);

                        return;

                    case 3:
                        switch (code)
                        {
                            case 5:
                            case 50:
                                // Lists stop at the first row. When the cursor goes above the
                                // window, the window moves so the cursor becomes the top visible
                                // row.
                                if (this.selectedIndex != 0)
                                {
                                    this.selectedIndex--;

                                    if (this.selectedIndex < this.scrollIndex)
                                        this.scrollIndex = this.selectedIndex;
                                }

                                break;

                            case 6:
                            case 56:
                                // Stops at the last contact. When the cursor goes below the
                                // window, the window moves so the cursor becomes the bottom
                                // visible row; this uses visibleCount from the last paint.
                                if (this.selectedIndex !=
                                        this.contacts.size() - 1)
                                {
                                    this.selectedIndex++;

                                    if (this.selectedIndex - this.scrollIndex >=
                                            this.visibleCount)
                                        this.scrollIndex = (byte)(this.selectedIndex -
                                                                  this.visibleCount +
                                                                  1);
                                }

                                break;

                            default:
                                break;
                        }

                        return;

                    case 4:
                        switch (code)
                        {
                            case 5:
                            case 50:
                                if (this.selectedIndex != 0)
                                {
                                    this.selectedIndex--;

                                    if (this.selectedIndex < this.scrollIndex)
                                        this.scrollIndex = this.selectedIndex;
                                }

                                break;

                            case 6:
                            case 56:
                            {
                                GameCore game = GameCore.getInstance();

                                // Stops at the last quest. With an empty list the cursor never
                                // moves.
                                if (this.selectedIndex < game.getQuests().size() - 1)
                                {
                                    this.selectedIndex++;

                                    if (this.selectedIndex - this.scrollIndex >=
                                            this.visibleCount)
                                        this.scrollIndex = (byte)(this.selectedIndex -
                                                                  this.visibleCount +
                                                                  1);
                                }

                                break;
                            }
                            default:
                                break;
                        }

                        return;

                    case 5:
                        switch (code)
                        {
                            case 5:
                            case 50:
                                if (this.selectedIndex != 0)
                                {
                                    this.selectedIndex--;

                                    if (this.selectedIndex < this.scrollIndex)
                                        this.scrollIndex = this.selectedIndex;
                                }

                                break;

                            case 6:
                            case 56:
                                // The schedule shows 30 days, indexes 0 to 29.
                                if (this.selectedIndex != 29)
                                {
                                    this.selectedIndex++;

                                    if (this.selectedIndex - this.scrollIndex >=
                                            this.visibleCount)
                                        this.scrollIndex = (byte)(this.selectedIndex -
                                                                  this.visibleCount +
                                                                  1);
                                }

                                break;

                            default:
                                break;
                        }

                        return;

                    case 6:
                        // Any key restarts the detail panel text from its top.
                        this.scrollOffset = 0;

                        switch (code)
                        {
                            case 3:
                            case 52:
                                // The equipped block has two columns: slots 0 and 1 on the left,
                                // slots 2 and 3 on the right. Left and right therefore move by 2
                                // and stop at the edge.
                                if (this.upperFocus == 0)
                                {
                                    this.selectedIndex--;

                                    if (this.selectedIndex < 0)
                                    {
                                        this.selectedIndex = 0;
                                        this.scrollIndex = this.selectedIndex;
                                    }
                                    else if (this.scrollIndex > this.selectedIndex)
                                    {
                                        this.scrollIndex = (byte)(this.selectedIndex /
                                                                  this.columns *
                                                                  this.columns);
                                    }
                                }
                                else
                                {
                                    this.selectedIndex = (byte)(this.selectedIndex > 1 ?
                                                                this.selectedIndex -
                                                                2 :
                                                                this.selectedIndex);
                                }

                                break;

                            case 4:
                            case 54:
                                if (this.upperFocus == 0)
                                {
                                    if (this.selectedIndex + 1 <
                                            this.player.getItems().length)
                                        this.selectedIndex++;

                                    if (this.selectedIndex >= this.scrollIndex +
                                            this.columns * this.visibleCount)
                                        this.scrollIndex += this.columns;
                                }
                                else
                                {
                                    this.selectedIndex = (byte)(this.selectedIndex < 2 ?
                                                                this.selectedIndex +
                                                                2 :
                                                                this.selectedIndex);
                                }

                                break;

                            case 5:
                            case 50:
                                if (this.upperFocus == 0)
                                {
                                    // Moving up from the top bag row enters the equipped block at
                                    // slot 3, but not while a move is pending. A picked bag item
                                    // can therefore only be dropped inside the bag.
                                    if (this.selectedIndex - this.columns < 0)
                                    {
                                        if (this.pendingIndex == -1)
                                        {
                                            this.upperFocus = 1;
                                            this.selectedIndex = 3;
                                            this.scrollIndex = 0;
                                        }
                                    }
                                    else
                                    {
                                        this.selectedIndex -= this.columns;

                                        if (this.scrollIndex > this.selectedIndex)
                                            this.scrollIndex = (byte)(this.selectedIndex /
                                                                      this.columns *
                                                                      this.columns);
                                    }
                                }
                                else if (this.selectedIndex != 0 &&
                                         this.selectedIndex != 2)
                                {
                                    this.selectedIndex--;
                                }

                                break;

                            case 6:
                            case 56:
                                if (this.upperFocus == 0)
                                {
                                    if (this.selectedIndex + this.columns <
                                            this.player.getItems().length)
                                        this.selectedIndex += this.columns;

                                    if (this.selectedIndex >= this.scrollIndex +
                                            this.columns * this.visibleCount)
                                        this.scrollIndex += this.columns;
                                }
                                else if (this.selectedIndex != 1 &&
                                         this.selectedIndex != 3)
                                {
                                    this.selectedIndex++;
                                }
                                else
                                {
                                    this.scrollIndex = 0;
                                    this.selectedIndex = 0;
                                    this.upperFocus = 0;
                                }

                                break;

                            default:
                                break;
                        }

                        // The detail panel compares against the bag item under the cursor. In the
                        // equipped block it shows plain stats.
                        if (this.upperFocus == 0)
                            this.buildDetailText(this.player.getItems()[this.selectedIndex]);
                        else
                            this.buildDetailText(null);

                        return;

                    case 7:
                        switch (code)
                        {
                            case 5:
                            case 50:
                                if (this.selectedIndex != 0)
                                {
                                    this.selectedIndex--;

                                    if (this.selectedIndex < this.scrollIndex)
                                        this.scrollIndex = this.selectedIndex;
                                }

                                break;

                            case 6:
                            case 56:
                                // Modes 7 and 8 list eight rows, indexes 0 to 7.
                                if (this.selectedIndex != 7)
                                {
                                    this.selectedIndex++;

                                    if (this.selectedIndex - this.scrollIndex >=
                                            this.visibleCount)
                                        this.scrollIndex = (byte)(this.selectedIndex -
                                                                  this.visibleCount +
                                                                  1);
                                }

                                break;

                            default:
                                break;
                        }

                        return;

                    case 8:
                        switch (code)
                        {
                            case 3:
                            case 52:
                                // A level cannot go below 0; trying shows message 159.
                                if (this.forecastLevels[this.selectedIndex] > 0)
                                {
                                    this.forecastLevels[this.selectedIndex]--;

                                    break;
                                }

                                this.dialog =
                                    new TextPopup(20, 106,
                                                  GameCore.getString(159),
                                                  null, null, 16187136);
                                this.addChild(this.dialog);

                                break;

                            case 4:
                            case 54:
                            {
                                // A level is capped at the player's stat for that row,
                                // selectedIndex + 8; trying to go past it shows message 158.
                                int maxVal = this.player.getStats().getStat(this.selectedIndex + 8);

                                if (this.forecastLevels[this.selectedIndex] >= maxVal)
                                {
                                    this.dialog = new TextPopup(20, 106,
                                                                GameCore.getString(158), null,
                                                                null, 16187136);
                                    this.addChild(this.dialog);

                                    break;
                                }

                                this.forecastLevels[this.selectedIndex]++;

                                break;
                            }
                            case 5:
                            case 50:
                                if (this.selectedIndex != 0)
                                {
                                    this.selectedIndex--;

                                    if (this.selectedIndex < this.scrollIndex)
                                        this.scrollIndex = this.selectedIndex;
                                }

                                break;

                            case 6:
                            case 56:
                                if (this.selectedIndex != 7)
                                {
                                    this.selectedIndex++;

                                    if (this.selectedIndex - this.scrollIndex >=
                                            this.visibleCount)
                                        this.scrollIndex = (byte)(this.selectedIndex -
                                                                  this.visibleCount +
                                                                  1);
                                }

                                break;

                            default:
                                break;
                        }

                        return;

                    default:
                        return;
                }

            default:
                return;
        }
    }

    /**
     * Draws the background, then the current mode. Several modes also advance animation frames and
     * scroll offsets here, so those effects run at the paint rate, and the list modes recompute
     * visibleCount on every paint.
     */
    public final void paint(Painter gfx)
    {
        if (this.background != null)
            gfx.drawImage(this.background, 0, 0, 0);

        switch (this.mode)
        {
            case 0:
            {
                // The hero advances its own animation frame and is drawn at (155, 320).
                Actor hero = this.player.getStats();
                hero.advanceFrame();
                hero.getSprite().paintFrame(gfx, 155, 320, hero.getAnimation(),
                                            hero.getSpriteFrame(), 0, false);

                // Entries slide in one after another
                if (this.slideIndex < this.menuOffsets.length)
                    this.menuOffsets[this.slideIndex]++;

                this.slideIndex++;
                int y = 40;

                for (int entry = 0; entry < this.menuEntries.length; entry++)
                {
                    // Entries at -50 (not yet started) or at 20 (arrived) stay where they are.
                    // Every other entry gains 20 per paint, capped at 20.
                    if (this.menuOffsets[entry] != -50 && this.menuOffsets[entry] != 20)
                    {
                        this.menuOffsets[entry] += 20;
                        this.menuOffsets[entry] = this.menuOffsets[entry] > 20 ? 20 : this.menuOffsets[entry];
                    }

                    int animation;

                    // The selected entry plays its selected animation from the second byte, and
                    // the others play their normal animation from the top byte.
                    if (entry + this.scrollIndex == this.selectedIndex)
                        animation = this.menuEntries[entry + this.scrollIndex] >> 16 &
                                    0xff;
                    else
                        animation = this.menuEntries[entry + this.scrollIndex] >>> 24;

                    // The next frame is written back into the low 16 bits, so each entry keeps its
                    // own place in its animation.
                    this.iconFrame =
                        this.menuSprites.nextFrame(animation,
                                                   this.menuEntries[entry + this.scrollIndex] &
                                                   0xffff);
                    this.menuSprites.paintFrame(gfx, this.menuOffsets[entry], y, animation, this.iconFrame,
                                                0, false);
                    this.menuEntries[entry + this.scrollIndex] =
                        this.menuEntries[entry + this.scrollIndex] & ~0xffff | this.iconFrame;
                    // Entries are 30 pixels apart, starting at y 40.
                    y += 30;
                }

                drawFooter(gfx, GameCore.getString(2), GameCore.getString(4));

                return;
            }
            case 1:
            case 9:
            {
                // A row of 8-pixel tiles at y 160 separates the shop from the bag: 29 tiles from x
                // 2 to 226, plus one at 230.
                for (int step = 0; step < 29; step++)
                    this.frameSprites.paintFrame(gfx, 2 + (step << 3), 160,
                                                 this.edgeAnims[0], this.edgeFrame, 0, false);

                this.frameSprites.paintFrame(gfx, 230, 160, this.edgeAnims[0], this.edgeFrame, 0,
                                             false);
                this.drawBorder(gfx);
                TextRenderer.drawText(gfx, GameCore.getString(48), 120, 4,
                                      271575093805261L, 1);

                // The grid with focus is drawn last so its cursor tooltip appears on top of the
                // other grid.
                if (this.upperFocus == 1)
                {
                    // The bag grid starts at y 170, below the separator.
                    this.drawGrid(gfx, 8, 170, -1, 0);
                    this.drawItemList(gfx, 8, TextRenderer.lineHeight + 16,
                                      this.shopItems, 1);
                }
                else
                {
                    this.drawItemList(gfx, 8, TextRenderer.lineHeight + 16,
                                      this.shopItems, 1);
                    this.drawGrid(gfx, 8, 170, -1, 0);
                }

                drawFooter(gfx, null, GameCore.getString(4));

                return;
            }
            case 2:
                this.drawBorder(gfx);
                TextRenderer.drawText(gfx, GameCore.getString(49), 120, 4,
                                      271575093805261L, 1);

                if (this.reportPanel != null)
                    this.reportPanel.paint(gfx);

                drawFooter(gfx, null, GameCore.getString(4));

                return;
            case 3:
            {
                // Separator under the column headings, at (lineHeight * 2) + 12.
                for (int step = 0; step < 29; step++)
                    this.frameSprites.paintFrame(gfx, 2 + (step << 3),
                                                 (TextRenderer.lineHeight << 1) + 12,
                                                 this.edgeAnims[0], this.edgeFrame, 0, false);

                this.frameSprites.paintFrame(gfx, 230,
                                             (TextRenderer.lineHeight << 1) + 12,
                                             this.edgeAnims[0], this.edgeFrame, 0, false);
                this.drawBorder(gfx);
                TextRenderer.drawText(gfx, GameCore.getString(50), 120, 4,
                                      271575093805261L, 1);
                int headerY = TextRenderer.lineHeight + 12;
                TextRenderer.drawText(gfx, GameCore.getString(15), 15, headerY,
                                      271575085678847L, 4);
                TextRenderer.drawText(gfx, GameCore.getString(66), 225, headerY,
                                      271575085678847L, 8);
                // Rows are 30 pixels high and start below the headings. The highlight is filled
                // before the text so the text shows on top of it.
                int top = headerY + (TextRenderer.lineHeight + 8);
                gfx.setColor(16765696);
                gfx.fillRoundRect(8, top +
                                  30 * (this.selectedIndex - this.scrollIndex),
                                  218, 30, 8, 8);
                // Counts the 30-pixel rows between the top of the list and the footer. handleKey
                // reads this value on the next key press.
                this.visibleCount =
                    (byte)((320 - top - TextRenderer.lineHeight - 10) / 30);
                int size = this.contacts.size();

                // Only rows from scrollIndex to scrollIndex + visibleCount - 1 are drawn: the name
                // on the left and the friendliness on the right, both centred in the 30-pixel row.
                for (int row = 0; row < this.contacts.size(); row++)
                {
                    if (row >= this.scrollIndex)
                    {
                        if (row - this.scrollIndex >= this.visibleCount)
                            break;

                        Actor actor = (Actor)this.contacts.elementAt(row);
                        TextRenderer.drawText(gfx, actor.getName(), 15,
                                              top +
                                              (row - this.scrollIndex) *
                                              30 +
                                              (30 - TextRenderer.lineHeight >> 1),
                                              3539199L, 4);
                        TextRenderer.drawText(gfx, String.valueOf(actor.getFriendliness()), 220,
                                              top +
                                              (row - this.scrollIndex) *
                                              30 +
                                              (30 - TextRenderer.lineHeight >> 1),
                                              16711680L, 8);
                    }
                }

                // Page count rounds up: 7 contacts with 5 visible rows give 2 pages and a last
                // scroll of 2. The bar is drawn only when there is more than one page, which also
                // keeps lastScroll at 1 or more for drawScrollBar's division.
                int pages = size / this.visibleCount;

                if (size % this.visibleCount != 0)
                    pages++;

                int lastScroll = size - this.visibleCount;

                if (pages > 1)
                    drawScrollBar(gfx, 228, top, 4,
                                  this.visibleCount * 30 - 15, pages, lastScroll,
                                  this.scrollIndex);

                drawFooter(gfx, GameCore.getString(2), GameCore.getString(4));

                return;
            }
            case 4:
            {
                this.drawBorder(gfx);
                TextRenderer.drawText(gfx, GameCore.getString(51), 120, 4,
                                      271575093805261L, 1);
                // Each quest takes two text lines plus 4 pixels.
                int rowHeight = (TextRenderer.lineHeight << 1) + 4;
                int top = TextRenderer.lineHeight + 12;
                this.visibleCount =
                    (byte)((320 - top - TextRenderer.lineHeight - 10) / rowHeight);

                // The highlight is drawn only while the cursor is inside the visible window.
                if (this.selectedIndex - this.scrollIndex >= 0 &&
                        this.selectedIndex - this.scrollIndex < this.visibleCount)
                {
                    gfx.setColor(16765696);
                    gfx.fillRoundRect(8,
                                      top +
                                      rowHeight *
                                      (this.selectedIndex - this.scrollIndex),
                                      218, rowHeight, 8, 8);
                }

                Vector quests = GameCore.getInstance().getQuests();
                int size = quests.size();

                for (int row = 0; row < quests.size(); row++)
                {
                    if (row >= this.scrollIndex)
                    {
                        if (row - this.scrollIndex >= this.visibleCount)
                            break;

                        // Reassigns selectedQuest to each drawn quest.
                        this.selectedQuest = (Quest)quests.elementAt(row);
                        TextRenderer.drawText(gfx, this.selectedQuest.getTitle(), 15,
                                              top +
                                              (row - this.scrollIndex) *
                                              rowHeight + 2, 2757896L, 4);
                        TextRenderer.drawText(gfx, this.selectedQuest.getStatusText(),
                                              15,
                                              top +
                                              (row - this.scrollIndex) *
                                              rowHeight +
                                              TextRenderer.lineHeight +
                                              2, 2757896L, 4);

                        // Quests whose kind is not 0 get string 65 at the right end of their
                        // second line.
                        if (this.selectedQuest.getKind() != 0)
                            TextRenderer.drawText(gfx, GameCore.getString(65), 220,
                                                  top +
                                                  (row - this.scrollIndex) *
                                                  rowHeight +
                                                  TextRenderer.lineHeight +
                                                  2, 2757896L, 8);
                    }
                }

                int pages = size / this.visibleCount;

                if (size % this.visibleCount != 0)
                    pages++;

                int lastScroll = size - this.visibleCount;

                if (pages > 1)
                    drawScrollBar(gfx, 228, top, 4,
                                  this.visibleCount * rowHeight - (rowHeight >> 1), pages, lastScroll,
                                  this.scrollIndex);

                drawFooter(gfx, GameCore.getString(2), GameCore.getString(4));

                return;
            }
            case 5:
            {
                for (int step = 0; step < 29; step++)
                    this.frameSprites.paintFrame(gfx, 2 + (step << 3),
                                                 (TextRenderer.lineHeight << 1) + 12,
                                                 this.edgeAnims[0], this.edgeFrame, 0, false);

                this.frameSprites.paintFrame(gfx, 230,
                                             (TextRenderer.lineHeight << 1) + 12,
                                             this.edgeAnims[0], this.edgeFrame, 0, false);
                this.drawBorder(gfx);
                TextRenderer.drawText(gfx, GameCore.getString(52), 120, 4,
                                      271575093805261L, 1);
                int headerY = TextRenderer.lineHeight + 12;
                TextRenderer.drawText(gfx, GameCore.getString(83), 15, headerY,
                                      271575085678847L, 4);
                TextRenderer.drawText(gfx, GameCore.getString(84), 225, headerY,
                                      271575085678847L, 8);
                int top = headerY + (TextRenderer.lineHeight + 8);
                this.visibleCount =
                    (byte)((320 - top - TextRenderer.lineHeight - 10) / 30);

                if (this.selectedIndex - this.scrollIndex >= 0 &&
                        this.selectedIndex - this.scrollIndex < this.visibleCount)
                {
                    gfx.setColor(16765696);
                    gfx.fillRoundRect(8,
                                      top +
                                      30 *
                                      (this.selectedIndex - this.scrollIndex),
                                      218, 30, 8, 8);
                }

                GameCore game = GameCore.getInstance();

                for (int day = 0; day < 30; day++)
                {
                    if (day >= this.scrollIndex)
                    {
                        if (day - this.scrollIndex >= this.visibleCount)
                            break;

                        // Row day stands for day days after the current game time, and a schedule
                        // record must carry exactly this time to be shown.
                        long dayTime = game.getGameTime() + day * 86400000L;
                        int workType = 0;

                        for (int entry = 0;
                                entry < this.player.getSchedules().size(); entry++)
                        {
                            StampedRecord record =
                                (StampedRecord)this.player
                                .getSchedules()
                                .elementAt(entry);

                            if (record.getTime() == dayTime)
                            {
                                workType = record.getWorkType();

                                break;
                            }
                        }

                        this.date.setTime(dayTime);
                        this.calendar.setTime(this.date);
                        StringBuffer label = new StringBuffer();
                        // Month and day are padded to two digits, so March 7 reads 03/07. The
                        // weekday string is 56 + DAY_OF_WEEK, which gives 57 to 63 because
                        // Calendar numbers weekdays from 1.
                        int month = this.calendar.get(Calendar.MONTH) + 1;

                        if (month < 10)
                            label.append("0");

                        label.append(month);
                        label.append("/");
                        int dayOfMonth = this.calendar.get(Calendar.DAY_OF_MONTH);

                        if (dayOfMonth < 10)
                            label.append("0");

                        label.append(dayOfMonth);
                        label.append("  ");
                        label.append(GameCore.getString(56 +
                                                        this.calendar.get(Calendar.DAY_OF_WEEK)));
                        TextRenderer.drawText(gfx, label.toString(), 15,
                                              top +
                                              (day - this.scrollIndex) *
                                              30 +
                                              (30 - TextRenderer.lineHeight >> 1),
                                              2757896L, 4);

                        // A scheduled day shows its work type name from the script table
                        // WORK_TYPE. Work type 0 means no record was found, and string 114 is
                        // shown instead.
                        if (workType != 0)
                            TextRenderer.drawText(gfx,
                                                  Values.toText(((DataTable)game.getScriptEngine().getGlobals().get("WORK_TYPE")).get(workType)),
                                                  220,
                                                  top +
                                                  (day - this.scrollIndex) *
                                                  30 +
                                                  (30 - TextRenderer.lineHeight >> 1),
                                                  2757896L, 8);
                        else
                            TextRenderer.drawText(gfx, GameCore.getString(114), 220,
                                                  top +
                                                  (day - this.scrollIndex) *
                                                  30 +
                                                  (30 - TextRenderer.lineHeight >> 1),
                                                  2757896L, 8);
                    }
                }

                // The schedule always has 30 rows, so paging uses 30 instead of a list size.
                int pages = 30 / this.visibleCount;

                if (30 % this.visibleCount != 0)
                    pages++;

                int lastScroll = 30 - this.visibleCount;

                if (pages > 1)
                    drawScrollBar(gfx, 228, top, 4,
                                  this.visibleCount * 30 - 15, pages, lastScroll,
                                  this.scrollIndex);

                drawFooter(gfx, GameCore.getString(2), GameCore.getString(4));

                return;
            }
            case 6:
            {
                // Separator row under the detail panel, at lineHeight + 5 + panelHeight.
                for (int step = 0; step < 29; step++)
                    this.frameSprites.paintFrame(gfx, 2 + (step << 3),
                                                 TextRenderer.lineHeight + 5 +
                                                 this.panelHeight, this.edgeAnims[0],
                                                 this.edgeFrame, 0, false);

                this.frameSprites.paintFrame(gfx, 230,
                                             TextRenderer.lineHeight + 5 +
                                             this.panelHeight, this.edgeAnims[0],
                                             this.edgeFrame, 0, false);
                this.drawBorder(gfx);
                TextRenderer.drawText(gfx, GameCore.getString(53), 120, 4,
                                      271575093805261L, 1);
                // Width reserved for the detail text: one stat label plus room for a 5-digit value
                // and a signed 5-digit bonus, plus 8.
                int textWidth =
                    TextRenderer.font.stringWidth(GameCore.getString(20) +
                                                  "99999 +99999") + 8;

                for (int slot = 0; slot < 4; slot++)
                {
                    // The four equipped slots form a 2 by 2 block to the left of the text: slot %
                    // 2 picks the row and slot < 2 picks the left column. With textWidth 100 the
                    // columns sit at x 45 and 75, and the rows at lineHeight + 18 and 30 pixels
                    // below.
                    int cellY = TextRenderer.lineHeight + 18 +
                                (this.cellSize + 5) * (slot % 2);
                    int leftX = 5 + (240 - textWidth - 10 >> 1) - this.cellSize;
                    int cellX = slot < 2 ? leftX : leftX + this.cellSize + 5;

                    gfx.setColor(16771213);
                    gfx.fillRect(cellX, cellY, this.cellSize, this.cellSize);
                    Item equipped;

                    if ((equipped = this.player.getEquipped()[slot]) != null)
                        this.iconModel.drawPart(gfx, cellX + 1, cellY + 1,
                                                equipped.getIcon(), 0);

                    gfx.setColor(11762468);
                    gfx.drawRect(cellX, cellY, this.cellSize, this.cellSize);

                    // The cursor appears here only while the equipped block has focus.
                    if (this.upperFocus == 1 && this.selectedIndex == slot)
                        this.drawCursor(gfx, cellX, cellY, false);
                }

                // Clips the detail text to the panel so lines that scroll past its edges are not
                // drawn.
                gfx.setClip(240 - textWidth + 4, TextRenderer.lineHeight + 13,
                                  textWidth - 12, this.panelHeight - 10);
                long color = 2757896L;

                for (int line = 0; line < this.previewLines.length; line++)
                    color = TextRenderer.drawText(gfx, this.previewLines[line],
                                                  240 - textWidth + 4,
                                                  TextRenderer.lineHeight *
                                                  (line + 1) + 13 -
                                                  this.scrollOffset, color, 0);

                // Once every line has scrolled out, the offset jumps to 10 - panelHeight, which is
                // -70, so the text comes back in from the bottom of the panel.
                this.scrollOffset += 2;

                if (this.scrollOffset >=
                        TextRenderer.lineHeight * this.previewLines.length)
                    this.scrollOffset = (short)(10 - this.panelHeight);

                gfx.resetClip();
                // The bag grid sits below the separator, at lineHeight + panelHeight + 17.
                this.drawGrid(gfx, 8, TextRenderer.lineHeight +
                              this.panelHeight + 17, -1, 0);
                drawFooter(gfx, GameCore.getString(2), GameCore.getString(4));

                return;
            }
            case 7:
            {
                // The message box at the bottom is three text lines tall.
                int textHeight = TextRenderer.lineHeight * 3;

                for (int step = 0; step < 29; step++)
                    this.frameSprites.paintFrame(gfx, 2 + (step << 3),
                                                 (TextRenderer.lineHeight << 1) + 12,
                                                 this.edgeAnims[0], this.edgeFrame, 0, false);

                this.frameSprites.paintFrame(gfx, 228,
                                             (TextRenderer.lineHeight << 1) + 12,
                                             this.edgeAnims[0], this.edgeFrame, 0, false);

                // A second separator sits above the message box.
                for (int step = 0; step < 29; step++)
                    this.frameSprites.paintFrame(gfx, 2 + (step << 3),
                                                 320 - TextRenderer.lineHeight -
                                                 10 - textHeight - 8, this.edgeAnims[0],
                                                 this.edgeFrame, 0, false);

                this.frameSprites.paintFrame(gfx, 228, 320 -
                                             TextRenderer.lineHeight - 10 - textHeight - 8,
                                             this.edgeAnims[0], this.edgeFrame, 0, false);
                this.drawBorder(gfx);
                TextRenderer.drawText(gfx, GameCore.getString(54), 120, 4,
                                      271575093805261L, 1);
                int headerY = TextRenderer.lineHeight + 12;
                TextRenderer.drawText(gfx, GameCore.getString(86), 15, headerY,
                                      271575085678847L, 4);
                TextRenderer.drawText(gfx, GameCore.getString(87), 225, headerY,
                                      271575085678847L, 8);
                int top = headerY + (TextRenderer.lineHeight + 8);
                // List rows use the space left between the headings, the footer and the three-line
                // message box.
                this.visibleCount =
                    (byte)((320 - top - TextRenderer.lineHeight - 10 -
                            (10 + TextRenderer.lineHeight * 3)) / 30);

                if (this.selectedIndex - this.scrollIndex >= 0 &&
                        this.selectedIndex - this.scrollIndex < this.visibleCount)
                {
                    gfx.setColor(16765696);
                    gfx.fillRoundRect(8,
                                      top +
                                      30 *
                                      (this.selectedIndex - this.scrollIndex),
                                      218, 30, 8, 8);
                }

                for (int row = 0; row < 8; row++)
                {
                    if (row >= this.scrollIndex)
                    {
                        if (row - this.scrollIndex >= this.visibleCount)
                            break;

                        // Each row shows label string row + 28, then stat row + 8, then suffix
                        // string 85.
                        TextRenderer.drawText(gfx,
                                              GameCore.getString(row + 28) +
                                              this.player.getStats().getStat(row + 8) +
                                              GameCore.getString(85), 15,
                                              top +
                                              (row - this.scrollIndex) *
                                              30 +
                                              (30 - TextRenderer.lineHeight >> 1),
                                              2757896L, 4);

                        // A stat of 10 shows a dash. Any other stat shows the slot value over
                        // (stat + 1) * 10000, so stat 2 shows x/30000.
                        if (this.player.getStats().getStat(row + 8) == 10)
                            TextRenderer.drawText(gfx, "——", 220,
                                                  top +
                                                  (row - this.scrollIndex) *
                                                  30 +
                                                  (30 - TextRenderer.lineHeight >> 1),
                                                  2757896L, 8);
                        else
                            TextRenderer.drawText(gfx,
                                                  this.player.getStats().getSlotValue(row + 8) +
                                                  "/" +
                                                  (this.player.getStats().getStat(row + 8) +
                                                   1) * 10000, 220,
                                                  top +
                                                  (row - this.scrollIndex) *
                                                  30 +
                                                  (30 - TextRenderer.lineHeight >> 1),
                                                  2757896L, 8);
                    }
                }

                int pages = 8 / this.visibleCount;

                if (8 % this.visibleCount != 0)
                    pages++;

                int lastScroll = 8 - this.visibleCount;

                if (pages > 1)
                    drawScrollBar(gfx, 228, top, 4,
                                  this.visibleCount * 30 - 15, pages, lastScroll,
                                  this.scrollIndex);

                drawFooter(gfx, GameCore.getString(2), GameCore.getString(4));
                // Clips the message to the three-line box above the footer.
                gfx.setClip(0, 320 - TextRenderer.lineHeight - 10 - textHeight,
                                  230, textHeight);
                long color = 2757896L;

                for (int line = 0; line < this.previewLines.length; line++)
                    color = TextRenderer.drawText(gfx, this.previewLines[line],
                                                  10,
                                                  320 - TextRenderer.lineHeight -
                                                  10 - textHeight -
                                                  this.scrollOffset +
                                                  line * TextRenderer.lineHeight,
                                                  color, 0);

                // The message scrolls only when it is taller than three lines. Its offset resets
                // to -textHeight, so it comes back in from the bottom of the box.
                if (this.previewLines.length * TextRenderer.lineHeight > textHeight)
                {
                    this.scrollOffset += 2;

                    if (this.scrollOffset >=
                            TextRenderer.lineHeight * this.previewLines.length)
                        this.scrollOffset = (short)(-textHeight);
                }

                gfx.resetClip();

                return;
            }
            case 8:
            {
                int textHeight = TextRenderer.lineHeight * 3;

                for (int step = 0; step < 29; step++)
                    this.frameSprites.paintFrame(gfx, 2 + (step << 3),
                                                 (TextRenderer.lineHeight << 1) + 12,
                                                 this.edgeAnims[0], this.edgeFrame, 0, false);

                this.frameSprites.paintFrame(gfx, 228,
                                             (TextRenderer.lineHeight << 1) + 12,
                                             this.edgeAnims[0], this.edgeFrame, 0, false);

                for (int step = 0; step < 29; step++)
                    this.frameSprites.paintFrame(gfx, 2 + (step << 3),
                                                 320 - TextRenderer.lineHeight -
                                                 10 - textHeight - 8, this.edgeAnims[0],
                                                 this.edgeFrame, 0, false);

                this.frameSprites.paintFrame(gfx, 228, 320 -
                                             TextRenderer.lineHeight - 10 - textHeight - 8,
                                             this.edgeAnims[0], this.edgeFrame, 0, false);
                this.drawBorder(gfx);
                TextRenderer.drawText(gfx, GameCore.getString(55), 120, 4,
                                      271575093805261L, 1);
                int headerY = TextRenderer.lineHeight + 12;
                TextRenderer.drawText(gfx, GameCore.getString(88), 15, headerY,
                                      271575085678847L, 4);
                TextRenderer.drawText(gfx, GameCore.getString(55), 185, headerY,
                                      271575085678847L, 8);
                int top = headerY + (TextRenderer.lineHeight + 8);
                this.visibleCount =
                    (byte)((320 - top - TextRenderer.lineHeight - 10 -
                            (10 + TextRenderer.lineHeight * 3)) / 30);

                if (this.selectedIndex - this.scrollIndex >= 0 &&
                        this.selectedIndex - this.scrollIndex < this.visibleCount)
                {
                    gfx.setColor(16765696);
                    gfx.fillRoundRect(8,
                                      top +
                                      30 *
                                      (this.selectedIndex - this.scrollIndex),
                                      218, 30, 8, 8);
                    // Animations 13 and 14 mark the selected row's value. They use iconFrame as it
                    // stands, and this mode does not advance it.
                    this.frameSprites.paintFrame(gfx, 204,
                                                 top +
                                                 30 *
                                                 (this.selectedIndex - this.scrollIndex) + 15,
                                                 13, this.iconFrame, 0, false);
                    this.frameSprites.paintFrame(gfx, 147,
                                                 top +
                                                 30 *
                                                 (this.selectedIndex - this.scrollIndex) + 15,
                                                 14, this.iconFrame, 0, false);
                }

                for (int row = 0; row < 8; row++)
                {
                    if (row >= this.scrollIndex)
                    {
                        if (row - this.scrollIndex >= this.visibleCount)
                            break;

                        // The left column shows the low 4 bits of the game's slot value for the
                        // row; the right column shows the level being edited.
                        byte slotValue = GameCore.getInstance().getSlot(row);
                        TextRenderer.drawText(gfx,
                                              GameCore.getString(row + 28) + (slotValue & 0xf) +
                                              GameCore.getString(85), 15,
                                              top +
                                              (row - this.scrollIndex) *
                                              30 +
                                              (30 - TextRenderer.lineHeight >> 1),
                                              2757896L, 4);
                        TextRenderer.drawText(gfx, String.valueOf(this.forecastLevels[row]),
                                              180,
                                              top +
                                              (row - this.scrollIndex) *
                                              30 +
                                              (30 - TextRenderer.lineHeight >> 1),
                                              2757896L, 8);
                    }
                }

                int pages = 8 / this.visibleCount;

                if (8 % this.visibleCount != 0)
                    pages++;

                int lastScroll = 8 - this.visibleCount;

                if (pages > 1)
                    drawScrollBar(gfx, 228, top, 4,
                                  this.visibleCount * 30 - 15, pages, lastScroll,
                                  this.scrollIndex);

                drawFooter(gfx, GameCore.getString(2), GameCore.getString(4));
                gfx.setClip(0, 320 - TextRenderer.lineHeight - 10 - textHeight,
                                  230, textHeight);
                long color = 2757896L;

                for (int line = 0; line < this.previewLines.length; line++)
                    color = TextRenderer.drawText(gfx, this.previewLines[line],
                                                  10,
                                                  320 - TextRenderer.lineHeight -
                                                  10 - textHeight -
                                                  this.scrollOffset +
                                                  line * TextRenderer.lineHeight,
                                                  color, 0);

                if (this.previewLines.length * TextRenderer.lineHeight > textHeight)
                {
                    this.scrollOffset += 2;

                    if (this.scrollOffset >=
                            TextRenderer.lineHeight * this.previewLines.length)
                        this.scrollOffset = (short)(-textHeight);
                }

                gfx.resetClip();

                break;
            }
            case 41:
                this.drawBorder(gfx);
                TextRenderer.drawText(gfx, GameCore.getString(49), 120, 4,
                                      271575093805261L, 1);

                if (this.reportPanel != null)
                    this.reportPanel.paint(gfx);

                // The left footer shows string 79 for the confirm key, which handleKey handles in
                // mode 41 with checkSchedule.
                drawFooter(gfx, GameCore.getString(79), GameCore.getString(4));

                return;
            case 61:
                this.drawBorder(gfx);
                TextRenderer.drawText(gfx, GameCore.getString(53), 120, 4,
                                      271575093805261L, 1);

                // The icon, the name and super.paint are drawn only while an item is set. The
                // description panel was given to the base class through setTextPanel when this
                // child was built.
                if (this.currentItem != null)
                {
                    this.iconModel.drawPart(gfx, 10, TextRenderer.lineHeight +
                                            14, this.currentItem.getIcon(), 0);
                    gfx.setColor(1573119);
                    // The name sits to the right of the icon, at x 12 + cellSize.
                    gfx.drawString(this.currentItem.getName(),
                                   12 + this.cellSize,
                                   TextRenderer.lineHeight + 16, 0);
                    super.paint(gfx);
                }

                drawFooter(gfx, null, GameCore.getString(4));

                return;
            default:
                break;
        }
    }

    /**
     * Draws the optional left and right labels on the bottom line, skipping any label that is
     * null. The right label starts at 240 - 2 * margin - 8.
     */
    private static void drawFooter(Painter g, String leftLabel, String rightLabel)
    {
        if (leftLabel != null)
            TextRenderer.drawText(g, leftLabel, 8,
                                  320 - TextRenderer.lineHeight + 2,
                                  271575093805261L, 0);

        if (rightLabel != null)
            TextRenderer.drawText(g, rightLabel,
                                  240 - (TextRenderer.margin << 1) - 8,
                                  320 - TextRenderer.lineHeight + 2,
                                  271575093805261L, 0);
    }

    /**
     * Draws the shop grid starting at shopScroll: up to visibleCount rows of cells, each filled,
     * given its item icon inset by 1 pixel, and outlined. The cursor and the price tooltip appear
     * only while the shop grid has focus.
     */
    private void drawItemList(Painter g, int x, int y, Item[] items,
                              int unused)
    {
        if (items == null || items.length == 0)
            return;

        // Stops at whichever comes first, the end of the window or the end of the list.
        for (int cell = 0; cell < this.visibleCount * this.columns &&
                cell + this.shopScroll < items.length; cell++)
        {
            int cellX = 8 + cell % this.columns * this.cellSize;
            int cellY = y + cell / this.columns * this.cellSize;
            g.setColor(1673385);
            g.fillRect(cellX, cellY, this.cellSize, this.cellSize);
            Item item;

            // Shop slots may be null; such cells are drawn empty.
            if ((item = items[cell + this.shopScroll]) != null)
            {
                this.iconModel.drawPart(g, cellX + 1, cellY + 1, item.getIcon(), 0);
            }

            g.setColor(8580351);
            g.drawRect(cellX, cellY, this.cellSize, this.cellSize);
        }

        // The cursor is drawn only when the selected cell lies inside the visible window.
        if (this.selectedIndex - this.shopScroll >= 0 &&
                this.selectedIndex - this.shopScroll < this.visibleCount * this.columns)
        {
            int cursorX = 8 + (this.selectedIndex - this.shopScroll) % this.columns *
                          this.cellSize;
            int cursorY = y +
                          (this.selectedIndex - this.shopScroll) / this.columns *
                          this.cellSize;

            if (this.upperFocus == 1)
            {
                this.drawCursor(g, cursorX, cursorY, false);
                Item selected;

                if ((selected = items[this.selectedIndex]) != null)
                    this.drawTooltip(selected, g, cursorX, cursorY, 1);
            }
        }

        // The page count rounds up, and lastRow is the row count minus the visible rows: 40 items,
        // 8 columns and 4 visible rows give 2 pages and lastRow 1.
        int pages = items.length / (this.columns * this.visibleCount);

        if (items.length % (this.columns * this.visibleCount) != 0)
            pages++;

        int lastRow = items.length / this.columns - this.visibleCount;

        if (items.length % this.columns != 0)
            lastRow++;

        if (pages > 1)
        {
            // The bar position is measured in rows, shopScroll / columns.
            drawScrollBar(g, 222, y, 4, this.visibleCount *
                          this.cellSize, pages, lastRow, this.shopScroll /
                          this.columns);
        }
    }

    /**
     * Draws the player's bag in the same layout as drawItemList, but starting at scrollIndex. It
     * adds a two-digit count on stackable items, the cursor and name tooltip while the bag has
     * focus, and in mode 6 a blinking mark on the item picked for moving.
     */
    private void drawGrid(Painter g, int x, int y, int unused1, int unused2)
    {
        for (int cell = 0; cell < this.visibleCount * this.columns &&
                cell + this.scrollIndex < this.player.getItems().length; cell++)
        {
            int cellX = 8 + cell % this.columns * this.cellSize;
            int cellY = y + cell / this.columns * this.cellSize;
            g.setColor(1673385);
            g.fillRect(cellX, cellY, this.cellSize, this.cellSize);
            Item item;

            if ((item = this.player.getItems()[cell + this.scrollIndex]) != null)
            {
                this.iconModel.drawPart(g, cellX + 1, cellY + 1, item.getIcon(), 0);

                // Counts are drawn with digit images from I_System.xmod, where the part index
                // equals the digit. A count of 23 draws part 2 at +6 and part 3 at +11; counts
                // below 10 draw only the ones digit at +11.
                if (item.getStackSize() > 1)
                {
                    SpriteSheet digits = SpriteSheet.load("I_System.xmod");
                    int tens;

                    if ((tens = item.getCount() / 10) != 0)
                        digits.drawPart(g, cellX + 6, cellY + 11, tens, 0);

                    digits
                    .drawPart(g, cellX + 11, cellY + 11,
                              item.getCount() % 10, 0);
                }
            }

            g.setColor(8580351);
            g.drawRect(cellX, cellY, this.cellSize, this.cellSize);
        }

        if (this.selectedIndex - this.scrollIndex >= 0 &&
                this.selectedIndex - this.scrollIndex < this.visibleCount * this.columns)
        {
            int cursorX = 8 + (this.selectedIndex - this.scrollIndex) % this.columns *
                          this.cellSize;
            int cursorY = y +
                          (this.selectedIndex - this.scrollIndex) / this.columns *
                          this.cellSize;

            // With the shop or the equipped block focused, the bag shows no cursor.
            if (this.upperFocus == 0)
            {
                this.drawCursor(g, cursorX, cursorY, false);
                Item selected;

                if ((selected = this.player.getItems()[this.selectedIndex]) != null)
                    this.drawTooltip(selected, g, cursorX, cursorY, 0);
            }
        }

        // Blinking mark on the item picked for moving
        if (this.mode == 6 && this.pendingIndex != -1 &&
                this.pendingIndex >= this.scrollIndex &&
                this.pendingIndex - this.scrollIndex < this.columns * this.visibleCount)
        {
            this.drawCursor(g, 8 + (this.pendingIndex - this.scrollIndex) % this.columns *
                            this.cellSize,
                            y + (this.pendingIndex - this.scrollIndex) / this.columns *
                            this.cellSize, true);
        }

        // Same paging as the shop grid, based on the bag size.
        int pages = this.player.getItems().length /
                    (this.columns * this.visibleCount);

        if (this.player.getItems().length %
                (this.columns * this.visibleCount) != 0)
            pages++;

        int lastRow = this.player.getItems().length /
                      this.columns - this.visibleCount;

        if (this.player.getItems().length % this.columns != 0)
            lastRow++;

        if (pages > 1)
            drawScrollBar(g, 222, y, 4,
                          this.visibleCount * this.cellSize, pages, lastRow,
                          this.scrollIndex / this.columns);
    }

    /**
     * Advances the shared corner and edge frames once, then draws the frame: top and bottom edges
     * at lineHeight + 5 and 320 - (lineHeight + 5), left and right edges at x 2 and 238, and the
     * four corners last. Paint draws separator rows before calling this, so those rows show the
     * frame from the previous paint.
     */
    private void drawBorder(Painter g)
    {
        this.cornerFrame = this.frameSprites.nextFrame(this.cornerAnims[0], this.cornerFrame);

        this.edgeFrame = this.frameSprites.nextFrame(this.edgeAnims[0], this.edgeFrame);

        // 27 tiles of 8 pixels cover x 10 to 218, and one more tile at 222 fills the gap up to the
        // right corner.
        for (int step = 0; step < 27; step++)
        {
            this.frameSprites.paintFrame(g, 10 + (step << 3), TextRenderer.lineHeight + 5,
                                         this.edgeAnims[0], this.edgeFrame, 0, false);
            this.frameSprites.paintFrame(g, 10 + (step << 3),
                                         320 - (TextRenderer.lineHeight + 5),
                                         this.edgeAnims[1], this.edgeFrame, 0, false);
        }

        this.frameSprites.paintFrame(g, 222, TextRenderer.lineHeight + 5, this.edgeAnims[0],
                                     this.edgeFrame, 0, false);
        this.frameSprites.paintFrame(g, 222, 320 - (TextRenderer.lineHeight + 5),
                                     this.edgeAnims[1], this.edgeFrame, 0, false);
        // Side length between the corners: with a line height of 16, 320 - 42 - 16 = 262, which
        // gives 32 tiles; one more tile at 320 - lineHeight - 21 fills what remains.
        int sideHeight = 320 - (TextRenderer.lineHeight + 5 << 1) - 16;
        int sideSteps = sideHeight >> 3;

        for (int step = 0; step < sideSteps; step++)
        {
            this.frameSprites.paintFrame(g, 2, TextRenderer.lineHeight + 13 + (step << 3),
                                         this.edgeAnims[2], this.edgeFrame, 0, false);
            this.frameSprites.paintFrame(g, 238, TextRenderer.lineHeight + 13 + (step << 3),
                                         this.edgeAnims[3], this.edgeFrame, 0, false);
        }

        this.frameSprites.paintFrame(g, 2, 320 - TextRenderer.lineHeight - 21,
                                     this.edgeAnims[2], this.edgeFrame, 0, false);
        this.frameSprites.paintFrame(g, 238, 320 - TextRenderer.lineHeight - 21,
                                     this.edgeAnims[3], this.edgeFrame, 0, false);
        // The corners are drawn after the edges so they cover the edge ends.
        this.frameSprites.paintFrame(g, 2, TextRenderer.lineHeight + 5, this.cornerAnims[0],
                                     this.cornerFrame, 0, false);
        this.frameSprites.paintFrame(g, 238, TextRenderer.lineHeight + 5, this.cornerAnims[1],
                                     this.cornerFrame, 0, false);
        this.frameSprites.paintFrame(g, 2, 320 - (TextRenderer.lineHeight + 5),
                                     this.cornerAnims[2], this.cornerFrame, 0, false);
        this.frameSprites.paintFrame(g, 238, 320 - (TextRenderer.lineHeight + 5),
                                     this.cornerAnims[3], this.cornerFrame, 0, false);
    }

    /**
     * Draws a 4-pixel wide track outline and a thumb of height height / pages. When scroll equals
     * lastScroll the thumb sits at the bottom; otherwise it moves in whole steps of (height -
     * thumbHeight) / lastScroll per scroll unit, divided before multiplying. With height 100, 2
     * pages and lastScroll 1, the thumb is 50 tall at offset 0 or 50.
     */
    private static void drawScrollBar(Painter g, int x, int y, int width,
                                      int height, int pages, int lastScroll, int scroll)
    {
        int thumbHeight = height / pages;
        int thumbY;

        if (scroll == lastScroll)
            thumbY = y + height - thumbHeight;
        else
            thumbY = y + (height - thumbHeight) / lastScroll * scroll;

        g.setColor(16753152);
        g.fillRect(x, thumbY, 4, thumbHeight);
        g.drawRect(x, y, 4, height);
    }

    /**
     * Rebuilds previewLines as the 20 stats, one per line, each with label string stat + 20 and
     * its current value. A null item gives plain stats.
     */
    private void buildDetailText(Item item)
    {
        Item equipped = null;

        // For items of type 1, the comparison is against the item now equipped in the slot this
        // item would use.
        if (item != null && item.getType() == 1)
            equipped =
                this.player.getEquipped()[item.getSlot()];

        StringBuffer previewText = new StringBuffer();

        for (int stat = 0; stat <= 19; stat++)
        {
            previewText.append("\n\\c0000000015ff");
            previewText.append(GameCore.getString(stat + 20));
            previewText.append(" ");
            previewText.append(this.player.getStats().getStat(stat));

            if (item != null &&
                    item.getType() == 1)
            {
                // The change is this item's bonus minus the equipped item's bonus: 5 against 3
                // shows +2 in one colour, and 3 against 5 shows -2 in another. No change adds
                // nothing.
                int difference = item.getBonus(stat);

                if (equipped != null)
                    difference -= equipped.getBonus(stat);

                if (difference > 0)
                {
                    previewText.append("\\c000000008000");
                    previewText.append("+");
                    previewText.append(difference);
                }
                else if (difference < 0)
                {
                    previewText.append("\\c000000FF0000");
                    previewText.append(difference);
                }
            }
        }

        // Wraps at the width of one label plus a 5-digit value and a signed 5-digit bonus, the
        // same text width paint reserves without its 8-pixel margin.
        int width =
            TextRenderer.font.stringWidth(GameCore.getString(20) +
                                          "99999 +99999");
        this.previewLines = TextRenderer.wrap(previewText.toString(), width);
    }

    /**
     * Handles reports from children after the base class has handled them. Code 1 from the current
     * popup is a menu action, and code 1 from the current dialog is a packed result. A code 0
     * report from a mode 3 child that chose an action closes this screen as well.
     */
    public final void sendEvent(int code, Object source, Object action)
    {
        super.sendEvent(code, source, action);

        if (code == 1)
        {
            if (source == this.popupSource)
            {
                // The action arrives as an Integer. popupAction keeps it so a parent can check it
                // on a mode 3 child.
                this.popupAction = (byte)((Integer)action).intValue();

                switch (this.popupAction)
                {
                    // Equip: any item already in the target slot has equip called with the cursor
                    // index, the new item goes into the slot and is removed from the bag, and each
                    // of its 20 bonuses is added to the matching stat.
                    case 1:
                        if (this.currentItem != null)
                        {
                            Item current = this.player.getEquipped()[this.currentItem.getSlot()];

                            if (current != null)
                                current.equip(this.selectedIndex);

                            Item item = this.currentItem;
                            GameCore game = GameCore.getInstance();
                            GameProgress progress;

                            if ((progress = game.getPlayerData()) != null)
                            {
                                progress.getEquipped()[item.getSlot()] = item;
                                progress.removeItem(item);

                                for (int stat = 0; stat <= 19; stat++)
                                {
                                    int bonus = item.getBonus(stat);
                                    progress.getStats().setStat(stat, progress.getStats().getStat(stat) + bonus);
                                }
                            }
                        }

                        break;

                    case 2:
                    {
                        if (this.currentItem == null)
                            return;

                        // Unequip: the item moves to the first empty bag slot found from slot 0. A
                        // full bag shows message 131 and changes nothing.
                        int freeSlot = -1;

                        for (int slot = 0; slot < this.player.getItems().length; slot++)
                        {
                            if (this.player.getItems()[slot] == null)
                            {
                                freeSlot = slot;

                                break;
                            }
                        }

                        if (freeSlot == -1)
                        {
                            this.addChild(new TextPopup(20, 106,
                                                    GameCore.getString(131), null,
                                                    null, 16187136));

                            break;
                        }

                        this.currentItem.equip(freeSlot);

                        break;
                    }
                    case 3:
                        if (this.currentItem != null)
                        {
                            TextPopup popup;

                            // use reports whether the item was used; string 6 is shown on true and
                            // string 7 on false.
                            if (this.currentItem.use())
                                popup = new TextPopup(20, 106, GameCore.getString(6),
                                                      null, null, 16187136);
                            else
                                popup = new TextPopup(20, 106, GameCore.getString(7),
                                                      null, null, 16187136);

                            this.addChild(popup);
                        }

                        break;

                    case 4:
                        // Marks the cursor slot for moving; the next confirm in mode 6 completes
                        // the move.
                        this.pendingIndex = this.selectedIndex;

                        break;

                    case 5:
                    {
                        // Sort the bag: group equal ids, then group equal types
                        int count = this.player.getItems().length;
                        // Pass one empties the bag into byId, placing each item right after the
                        // last item already there with the same id, or at the end if none. Pass
                        // two does the same into byType, grouping by type. For A1 (id 1, type 1),
                        // B (id 2, type 2), A2 (id 1, type 1) and C (id 3, type 1), pass one gives
                        // A1 A2 B C and pass two gives A1 A2 C B.
                        Vector byId = new Vector(count);

                        for (int slot = 0; slot < count; slot++)
                        {
                            if (this.player.getItems()[slot] != null)
                            {
                                boolean inserted = false;

                                if (!byId.isEmpty())
                                {
                                    for (int pos = byId.size() -
                                                   1; pos >= 0; pos--)
                                    {
                                        Item other = (Item)byId.elementAt(pos);

                                        // The search runs from the back so an item lands after the
                                        // whole existing group, which keeps bag order within a
                                        // group.
                                        if (other.getId() == this.player.getItems()[slot]
                                                .getId())
                                        {
                                            byId
                                            .insertElementAt(this.player.getItems()[slot], pos +
                                                                                           1);
                                            inserted = true;

                                            break;
                                        }
                                    }

                                    if (!inserted)
                                        byId.addElement(this.player.getItems()[slot]);
                                }
                                else
                                {
                                    byId.addElement(this.player.getItems()[slot]);
                                }

                                // Each bag slot is cleared as its item is taken, so slots after
                                // the sorted items stay null.
                                this.player.getItems()[slot] = null;
                            }
                        }

                        Vector byType = new Vector(byId.size());

                        for (int index = 0; index < byId.size(); index++)
                        {
                            boolean inserted = false;
                            Item item = (Item)byId.elementAt(index);

                            if (!byType.isEmpty())
                            {
                                for (int pos = byType.size() -
                                               1; pos >= 0; pos--)
                                {
                                    Item other = (Item)byType.elementAt(pos);

                                    if (other.getType() == item.getType())
                                    {
                                        byType.insertElementAt(item, pos + 1);
                                        inserted = true;

                                        break;
                                    }
                                }

                                if (!inserted)
                                    byType.addElement(item);
                            }
                            else
                            {
                                byType.addElement(item);
                            }
                        }

                        // copyInto fills the bag from slot 0. The list never holds more items than
                        // the bag, since it contains only the bag's own items.
                        byType.copyInto(this.player.getItems());

                        break;
                    }
                    case 6:
                    case 7:
                    case 8:
                    {
                        GameCanvas canvas = GameCore.getInstance().getCanvas();
                        String title;

                        // Form title: string 115 in mode 6; 116 or 117 in mode 1 for bag or shop
                        // focus; 118 in every other mode, mode 9 included.
                        if (this.mode == 6)
                            title = GameCore.getString(115);
                        else if (this.mode == 1)
                            if (this.upperFocus == 0)
                                title = GameCore.getString(116);
                            else
                                title = GameCore.getString(117);
                        else
                            title = GameCore.getString(118);

                        Form form = new Form(title);
                        Command ok = new Command(GameCore.getString(2), Command.OK, 0);
                        Command cancel = new Command(GameCore.getString(3), Command.CANCEL, 1);

                        switch (this.mode)
                        {
                            case 1:
                                if (this.upperFocus == 0)
                                {
                                    // The amount field must stay first in the form, because attach
                                    // and show read it with form.get(0). It is numeric, starts at
                                    // 1 and takes at most 2 characters, so the largest amount is
                                    // 99.
                                    form.append(new TextField(GameCore.getString(119) + "：", "1", 2, TextField.NUMERIC));
                                    form.append(new StringItem(GameCore.getString(124) + "：",
                                                               this.currentItem.getName()));
                                    // Selling shows a fifth of the value per unit and the current
                                    // stat 18, which is what show credits.
                                    form.append(new StringItem(GameCore.getString(120) + "：",
                                                               String.valueOf(this.currentItem.getValue() / 5)));
                                    form.append(new StringItem(GameCore.getString(38) + "：",
                                                               String.valueOf(this.player.getStats().getStat(18))));
                                    form.append(new StringItem(GameCore.getString(122) + "：",
                                                               String.valueOf(this.currentItem.getCount())));
                                }
                                else
                                {
                                    form.append(new TextField(GameCore.getString(119) + "：", "1", 2, TextField.NUMERIC));
                                    form.append(new StringItem(GameCore.getString(124) + "：",
                                                               this.currentItem.getName()));
                                    // Buying in mode 1 costs value / 100 gold per unit.
                                    form.append(new StringItem(GameCore.getString(120) + "：",
                                                               String.valueOf(this.currentItem.getValue() / 100)));
                                    form.append(new StringItem(GameCore.getString(14) + "：",
                                                               String.valueOf(this.player.getGold())));
                                    // The most that can be bought is the smaller of countFreeSlots
                                    // and what the gold covers: 1000 gold at price 25 covers 40,
                                    // so with 12 free slots the form shows 12.
                                    int freeSlots = this.player.countFreeSlots(this.currentItem);
                                    int affordable = this.player.getGold() /
                                                     (this.currentItem.getValue() / 100);
                                    form.append(new StringItem(GameCore.getString(123) + "：",
                                                               String.valueOf((freeSlots > affordable) ? affordable : freeSlots)));
                                }

                                break;

                            case 6:
                                // Mode 6 only asks how many to discard, and shows the count held.
                                form.append(new TextField(GameCore.getString(119) + "：", "1", 2, TextField.NUMERIC));
                                form.append(new StringItem(GameCore.getString(121) + "：",
                                                           String.valueOf(this.currentItem.getCount())));

                                break;

                            case 9:
                                if (this.upperFocus == 0)
                                {
                                    form.append(new TextField(GameCore.getString(119) + "：", "1", 2, TextField.NUMERIC));
                                    form.append(new StringItem(GameCore.getString(124) + "：",
                                                               this.currentItem.getName()));
                                    form.append(new StringItem(GameCore.getString(120) + "：",
                                                               String.valueOf(this.currentItem.getValue() / 5)));
                                    form.append(new StringItem(GameCore.getString(38) + "：",
                                                               String.valueOf(this.player.getStats().getStat(18))));
                                    form.append(new StringItem(GameCore.getString(122) + "：",
                                                               String.valueOf(this.currentItem.getCount())));
                                }
                                else
                                {
                                    form.append(new TextField(GameCore.getString(119) + "：", "1", 2, TextField.NUMERIC));
                                    form.append(new StringItem(GameCore.getString(124) + "：",
                                                               this.currentItem.getName()));
                                    // Buying in mode 9 costs the full value per unit, paid from
                                    // stat 18 instead of gold.
                                    form.append(new StringItem(GameCore.getString(120) + "：",
                                                               String.valueOf(this.currentItem.getValue())));
                                    form.append(new StringItem(GameCore.getString(38) + "：",
                                                               String.valueOf(this.player.getStats().getStat(18))));
                                    int freeSlots = this.player.countFreeSlots(this.currentItem);
                                    // The same smaller-of rule, with stat 18 as the funds.
                                    int affordable = this.player.getStats()
                                                     .getStat(18) / this.currentItem.getValue();
                                    form.append(new StringItem(GameCore.getString(123) + "：",
                                                               String.valueOf((freeSlots > affordable) ? affordable : freeSlots)));
                                }

                                break;

                            default:
                                break;
                        }

                        form.addCommand(ok);
                        form.addCommand(cancel);
                        // The canvas is the command listener for the OK and Cancel commands, and
                        // setDialog gives it this screen together with the form.
                        form.setCommandListener(canvas);
                        canvas.setDialog(this, form);
                        canvas.getMidlet().setCurrent(form);

                        break;
                    }
                    case 9:
                    {
                        // In mode 5 this action opens the quest detail for the quest found on the
                        // chosen day.
                        if (this.mode == 5)
                        {
                            this.subScreen = new GameScreen(41);
                            this.subScreen.selectedQuest = this.selectedQuest;
                            this.subScreen.init();
                            this.addChild(this.subScreen);

                            break;
                        }

                        if (this.currentItem == null)
                            return;

                        // In the other modes it opens an item detail child with a scrolling
                        // description placed below the icon and name.
                        this.subScreen = new GameScreen(61);
                        this.subScreen.currentItem = this.currentItem;
                        this.subScreen.init();
                        TextRenderer panel = new TextRenderer();
                        panel
                        .setText(this.subScreen.currentItem.getDescription(),
                                 10, (TextRenderer.lineHeight << 1) +
                                     14, 215, 320 - TextRenderer.lineHeight *
                                              3 - 26);
                        panel.setBorder(0, 0, 2757896);
                        panel
                        .setScrollMarks(0, new Long(16753152L), 4, 0,
                                      new Long(16753152L), 4);
                        this.subScreen.reportPanel = panel;
                        this.subScreen.setTextPanel(panel);
                        this.addChild(this.subScreen);

                        break;
                    }
                    case 10:
                        // Asks for confirmation with dialog id 110, the kind sendEvent answers
                        // with completeSchedule.
                        this.dialog = new TextPopup(20, 106,
                                                    GameCore.getString(141),
                                                    GameCore.getString(2),
                                                    GameCore.getString(3), 16187136);
                        this.dialog.setFocusIndex(110);
                        this.addChild(this.dialog);

                        break;

                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                        // Actions 11 to 18 become event indexes 0 to 7 for the selected contact,
                        // and then the screen closes.
                        GameProgress.postEvent((Actor)this.contacts.elementAt(this.selectedIndex), this.popupAction -
                                               11);
                        this.close();

                        break;

                    default:
                        break;
                }
            }
            else if (source == this.dialog)
            {
                // Upper 16 bits: dialog id, lower 16 bits: chosen button
                int result = ((Integer)action).intValue();
                // Only button index 0 acts. Kind 1 opens a mode 1 shop, 100 saves, 110 completes
                // the selected quest's schedule, and 108 applies the mode 8 levels.
                int kind = result >> 16 & 0xffff;
                int index = result & 0xffff;

                if (index == 0)
                {
                    if (kind == 1)
                    {
                        this.subScreen = new GameScreen(1);
                        this.subScreen.init();
                        this.addChild(this.subScreen);
                    }
                    else if (kind == 100)
                    {
                        boolean saved = GameCore.getInstance().saveGame();
                        this.dialog = new TextPopup(20, 106, GameCore.getString(saved ? 13 : 171),
                                                    null, null, 16187136);
                        this.addChild(this.dialog);
                    }
                    else if (kind == 110)
                    {
                        this.player.completeSchedule(this.selectedQuest);
                    }
                    else if (kind == 108)
                    {
                        // applyInput can change the trend bonus, so the message is rebuilt from
                        // it.
                        this.player.applyInput(this.forecastLevels);
                        this.previewLines =
                            TextRenderer
                            .wrap(Random
                                  .format(GameCore.getString(156),
                                          "@value",
                                          String.valueOf(this.player.getStats().getTrendBonus())),
                                  220);
                    }
                }
            }
        }
        else if (code == 0 && ((Integer)action).intValue() == 0 &&
                 source == this.subScreen && this.subScreen.mode == 3 &&
                 this.subScreen.popupAction != 0)
        {
            // A mode 3 child that reports code 0 with value 0 after a popup chose an action closes
            // this parent too.
            this.close();
        }

        // Rebuilt after every event, because an equip, use, sort or move can change what the
        // detail text shows.
        if (this.mode == 6)
        {
            if (this.upperFocus == 0)
                this.buildDetailText(this.player.getItems()[this.selectedIndex]);
            else
                this.buildDetailText(null);
        }
    }

    /**
     * Draws a rounded box joined to the cell by a triangle stem. Style 0, used for the bag, shows
     * only the name above the cell; style 1, used for the shop, shows the name, the price and the
     * description lines below the cell. For cells in the right half of the grid the box opens to
     * the left.
     */
    private void drawTooltip(Item item, Painter g, int x, int y, int style)
    {
        if (item == null)
            return;

        if (style == 0)
        {
            int boxWidth = TextRenderer.font.stringWidth(item.getName()) + 5;
            int boxY = y - TextRenderer.lineHeight - 15;
            int boxX = x;
            int stemX = x + this.cellSize;
            int tipX = stemX + 10;

            // Right half of the grid: open the box to the left
            if (this.selectedIndex % this.columns >= this.columns >> 1)
            {
                // The box's right edge lines up with the cell's right edge, and the stem moves to
                // the cell's left side.
                boxX = x - boxWidth + this.cellSize;
                stemX = x;
                tipX = x - 10;
            }

            g.setColor(16762368);
            g.fillRoundRect(boxX, boxY, boxWidth, TextRenderer.lineHeight + 5, 10, 10);
            g.fillTriangle(stemX, y, stemX, y - 10, tipX, y - 10);
            g.setColor(11858941);
            g.drawRoundRect(boxX, boxY, boxWidth, TextRenderer.lineHeight + 5, 10, 10);
            g.drawLine(stemX, y, stemX, y - 10);
            g.drawLine(stemX, y, tipX, y - 10);
            // A line in the fill colour over the stem's top covers the border there, so the stem
            // joins the box without a seam.
            g.setColor(16762368);
            g.drawLine(stemX, y - 10, tipX, y - 10);
            g.setColor(4863);
            g.drawString(item.getName(), boxX + 3, boxY + 3, 0);

            return;
        }

        StringBuffer caption = new StringBuffer();
        caption.append(item.getName());
        caption.append("（");

        if (style == 1)
        {
            // Mode 1 shows value / 100 with string 14, and mode 9 shows the full value with string
            // 47, matching what each shop charges.
            if (this.mode == 1)
            {
                caption.append(item.getValue() / 100);
                caption.append(GameCore.getString(14));
            }
            else if (this.mode == 9)
            {
                caption.append(item.getValue());
                caption.append(GameCore.getString(47));
            }
        }
        else
        {
            caption.append(item.getValue() / 5);
            caption.append(GameCore.getString(47));
        }

        caption.append("）");
        int boxWidth = TextRenderer.font.stringWidth(caption.toString());
        int boxHeight = TextRenderer.lineHeight + 5;

        // The box widens to fit the longest description line and grows one line height for each
        // line after the first.
        if (this.previewLines != null)
        {
            for (int line = 0; line < this.previewLines.length; line++)
            {
                int lineWidth;

                if ((lineWidth =
                            TextRenderer.font.stringWidth(this.previewLines[line])) >
                        boxWidth)
                    boxWidth = lineWidth;
            }

            boxHeight += (this.previewLines.length - 1) * TextRenderer.lineHeight;
        }

        int boxY = y + this.cellSize + 10;
        int boxX = x;

        // Keeps the box's right edge at x 225 or less.
        if (x + boxWidth > 225)
            boxX = 225 - boxWidth;

        int stemX = x + this.cellSize;
        int tipX = stemX + 10;

        // In the right half the box opens to the left but does not go past x 10.
        if (this.selectedIndex % this.columns >= this.columns >> 1)
        {
            boxX = x - boxWidth + this.cellSize;

            if (boxX < 10)
                boxX = 10;

            stemX = x;
            tipX = x - 10;
        }

        g.setColor(16762368);
        g.fillRoundRect(boxX, boxY, boxWidth, boxHeight, 10, 10);
        g.fillTriangle(stemX, y + this.cellSize, stemX, boxY, tipX, boxY);
        g.setColor(11858941);
        g.drawRoundRect(boxX, boxY, boxWidth, boxHeight, 10, 10);
        g.drawLine(stemX, y + this.cellSize, stemX, boxY);
        g.drawLine(stemX, y + this.cellSize, tipX, boxY);
        g.setColor(16762368);
        g.drawLine(stemX, boxY, tipX, boxY);
        g.setColor(4863);
        g.drawString(caption.toString(), boxX + 3, boxY + 3, 0);

        if (this.previewLines != null)
        {
            for (int line = 0; line < this.previewLines.length; line++)
                g.drawString(this.previewLines[line], boxX + 3,
                             boxY + 3 + TextRenderer.lineHeight * line, 0);
        }
    }

    /**
     * Draws a two-line frame just outside a cell. A blinking cursor is skipped on ticks divisible
     * by 5, so it disappears for one tick in five.
     */
    private void drawCursor(Painter g, int x, int y, boolean blink)
    {
        if (blink && GameCore.getTickCount() % 5 == 0)
            return;

        g.setColor(1653629);
        g.drawRect(x - 2, y - 2, this.cellSize + 4,
                   this.cellSize + 4);
        g.setColor(16777215);
        g.drawRect(x - 1, y - 1, this.cellSize + 2,
                   this.cellSize + 2);
    }

    /**
     * Frees the sprite sets, the background image, the shop items and the icon sheet, nulling each
     * field so a second call skips them, then calls dispose.
     */
    public final void release()
    {
        if (this.menuSprites != null)
        {
            this.menuSprites.release();
            this.menuSprites = null;
        }

        if (this.frameSprites != null)
        {
            this.frameSprites.release();
            this.frameSprites = null;
        }

        if (this.background != null)
        {
            ImageCache.release(this.background);
            this.background = null;
        }

        if (this.shopItems != null)
        {
            for (int index = 0; index < this.shopItems.length; index++)
                this.shopItems[index] = null;

            this.shopItems = null;
        }

        if (this.iconModel != null)
        {
            this.iconModel.release();
            this.iconModel = null;
        }

        this.cornerAnims = null;
        this.edgeAnims = null;
        this.previewLines = null;
        this.dispose();
    }

    /**
     * Checks the amount in the quantity Form before it is applied. It shows an alert and returns
     * false for text that is not a number (126), an amount of zero or less (127), selling more
     * than is held (130), too little money (128) or too little room (129); otherwise it returns
     * true.
     */
    public final boolean attach(Form form)
    {
        GameCanvas canvas = GameCore.getInstance().getCanvas();
        TextField amountField = (TextField)form.get(0);
        int amount;

        try
        {
            // parseInt throws on empty or non-digit text, and any exception is reported as message
            // 126.
            amount = Integer.parseInt(amountField.getString());
        }
        catch (Exception e)
        {
            canvas
            .getMidlet()
            .alert(GameCore.getString(5),
                   GameCore.getString(126), 2000, form);

            return false;
        }

        if (amount <= 0)
        {
            canvas
            .getMidlet()
            .alert(GameCore.getString(5),
                   GameCore.getString(127), 2000, form);

            return false;
        }

        switch (this.mode)
        {
            case 1:
                if (this.upperFocus == 0)
                {
                    if (this.currentItem.getCount() < amount)
                    {
                        canvas
                        .getMidlet()
                        .alert(GameCore.getString(5),
                               GameCore.getString(130), 2000,
                               form);

                        return false;
                    }
                }
                else
                {
                    // Buying in mode 1 checks value / 100 per unit against gold: 3 units at price
                    // 25 need 75.
                    if (this.currentItem.getValue() /
                            100 * amount > this.player.getGold())
                    {
                        canvas
                        .getMidlet()
                        .alert(GameCore.getString(5),
                               GameCore.getString(128), 2000,
                               form);

                        return false;
                    }

                    // The amount must also fit in countFreeSlots for the item.
                    if (this.player.countFreeSlots(this.currentItem) < amount)
                    {
                        canvas
                        .getMidlet()
                        .alert(GameCore.getString(5),
                               GameCore.getString(129), 2000,
                               form);

                        return false;
                    }
                }

                break;

            case 6:
                if (this.currentItem.getCount() < amount)
                {
                    canvas
                    .getMidlet()
                    .alert(GameCore.getString(5),
                           GameCore.getString(130), 2000, form);

                    return false;
                }

                break;

            case 9:
                if (this.upperFocus == 0)
                {
                    if (this.currentItem.getCount() < amount)
                    {
                        canvas
                        .getMidlet()
                        .alert(GameCore.getString(5),
                               GameCore.getString(130), 2000,
                               form);

                        return false;
                    }
                }
                else
                {
                    // Buying in mode 9 checks the full value per unit against stat 18.
                    if (this.currentItem.getValue() * amount >
                            this.player.getStats().getStat(18))
                    {
                        canvas
                        .getMidlet()
                        .alert(GameCore.getString(5),
                               GameCore.getString(128), 2000,
                               form);

                        return false;
                    }

                    if (this.player.countFreeSlots(this.currentItem) < amount)
                    {
                        canvas
                        .getMidlet()
                        .alert(GameCore.getString(5),
                               GameCore.getString(129), 2000,
                               form);

                        return false;
                    }
                }

                break;

            default:
                break;
        }

        return true;
    }

    /**
     * Applies a confirmed amount; Cancel and any other command type change nothing. The field is
     * parsed without a guard, so it must hold a valid number, which attach requires.
     */
    public final void show(Form form, int commandType)
    {
        if (commandType == Command.OK)
        {
            TextField amountField = (TextField)form.get(0);
            int amount = Integer.parseInt(amountField.getString());

            switch (this.mode)
            {
                case 1:
                    if (this.upperFocus == 0)
                    {
                        // Selling removes the units and credits stat 18 with amount * (value / 5).
                        // The division comes first, so a value of 12 pays 2 per unit.
                        this.player.removeItemCount(this.currentItem, amount);
                        this.player
                        .getStats()
                        .setStat(18,
                                 this.player.getStats().getStat(18) +
                                 amount *
                                 (this.currentItem.getValue() /
                                  5));

                        return;
                    }

                    // Buying adds the units and takes amount * (value / 100) gold.
                    this.player.addItem(this.currentItem, amount);
                    this.player.setGold(this.player.getGold() -
                                        amount *
                                        (this.currentItem.getValue() /
                                         100));

                    return;

                case 6:
                    // Mode 6 removes the units from the bag without any payment.
                    this.player.removeItemCount(this.currentItem, amount);

                    break;

                case 9:
                    if (this.upperFocus == 0)
                    {
                        this.player.removeItemCount(this.currentItem, amount);
                        this.player
                        .getStats()
                        .setStat(18,
                                 this.player.getStats().getStat(18) +
                                 amount *
                                 (this.currentItem.getValue() /
                                  5));

                        return;
                    }

                    // Buying in mode 9 takes amount * value from stat 18.
                    this.player.addItem(this.currentItem, amount);
                    this.player
                    .getStats()
                    .setStat(18,
                             this.player.getStats().getStat(18) -
                             amount * this.currentItem.getValue());

                    return;

                default:
                    break;
            }
        }
    }
}
