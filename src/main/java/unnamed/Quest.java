package unnamed;

/*
 * A work (job) offered to the player, built from a row of the script table WORKS.
 *
 * WORKS row layout (Lua indexes):
 *  [1]  id          number, 1..2047 (kept in the 11 high bits of a schedule entry)
 *  [2]  title       string
 *  [3]  kind        0 regular, 1 special (marked in the list), 2 special with a limited number of places
 *  [4]  category    string (trade shown in the detail)
 *  [5]  work type   index into WORK_TYPE, 1..31 (kept in the 5 low bits of each scheduled day)
 *  [6]  allowed sex who may sign up: 0 or 1 = only players of that sex (UnitData.getSex), 2 = anyone
 *  [7]  level       the map node (levelN) where the work happens
 *  [8]  days        length of the sign-up window in days, from the day the work is offered
 *  [9]  span        the work runs this many days after the window closes
 *  [10] day mask    weekdays of the work, bit 0 Sunday .. bit 6 Saturday
 *  [11] goal        work visits needed to finish it
 *  [12] reward      advance paid (stat 19) when the window closes for a signed-up player
 *  [13] target      total pay: target - reward is paid when the goal is reached
 *  [14] cost        penalty taken (stat 19, then stat 18) when the work ends unfinished
 *  [15] limit       places offered (shown when kind is 2)
 *  [16] priority    number shown in the detail
 *  [17] note        string shown in the detail
 *  [18] requires    nil or {{stat, minimum}, ...}: needed to sign up
 *  [19] flags       nil or {{stat, value}, ...}: what the work trains, listed in the detail
 *  [20] dialog      text shown on each work visit
 *  [21] dismissable true when that dialog can be closed by a key
 *
 * status: 0 offered, 1 signed up, 2 working.
 */
public final class Quest {

    private int id;
    private String title;
    private int kind;
    private String category;
    private int workType;
    private int allowedSex;
    private int level;
    private int days;
    private int span;
    private int dayMask;
    private int goal;
    private int reward;
    private int target;
    private int cost;
    private int limit;
    private int priority;
    private String note;
    private int[] statRequirements;
    private int[] flags;
    private String dialogText;
    private boolean dismissable;

    private int status;
    private long start;
    private int progress;

    // string table index of the name of status 0; 1 and 2 follow
    private static final int STATUS_STRING = 80;

    private Quest() {
    }

    /**
     * Returns the first WORKS row whose id column equals id, so later rows with the same id are
     * never used. Returns null when the table is missing or no row matches. A new work always
     * starts offered (status 0) with no progress.
     */
    public static Quest create(int id) {
        DataTable works = (DataTable) GameCore.getInstance().getScriptEngine().getGlobals().get("WORKS");
        if (works == null) {
            return null;
        }
        int size = works.size();
        for (int i = 1; i <= size; i++) {
            DataTable row = (DataTable) works.get(i);
            // Nil rows are skipped. A missing or non-numeric id reads as 0, so id 0 can match such
            // rows.
            if (row == null || toInt(row.get(1)) != id) {
                continue;
            }
            Quest q = new Quest();
            q.id = id;
            q.title = Values.toText(row.get(2));
            q.kind = toInt(row.get(3));
            q.category = Values.toText(row.get(4));
            q.workType = toInt(row.get(5));
            q.allowedSex = toInt(row.get(6));
            q.level = toInt(row.get(7));
            q.days = toInt(row.get(8));
            q.span = toInt(row.get(9));
            q.dayMask = toInt(row.get(10));
            q.goal = toInt(row.get(11));
            q.reward = toInt(row.get(12));
            q.target = toInt(row.get(13));
            q.cost = toInt(row.get(14));
            q.limit = toInt(row.get(15));
            q.priority = toInt(row.get(16));
            q.note = Values.toText(row.get(17));
            q.statRequirements = toPairs(row.get(18));
            q.flags = toPairs(row.get(19));
            // Flags are never null, so callers can loop over them without a check.
            // statRequirements stays null when the column is missing or empty.
            if (q.flags == null) {
                q.flags = new int[0];
            }
            q.dialogText = Values.toText(row.get(20));
            q.dismissable = Values.isTrue(row.get(21));
            q.status = 0;
            q.progress = 0;
            // The sign-up window of `days` days is counted from this moment.
            q.start = GameCore.getInstance().getGameTime();
            return q;
        }
        return null;
    }

    /**
     * Nil or non-numeric values give 0. Anything outside int range is cut down by the cast.
     */
    private static int toInt(Object o) {
        Long v = Values.toLong(o);
        return v == null ? 0 : (int) v.longValue();
    }

    // {{stat, value}, ...} -> value << 8 | stat; null when missing or empty
    private static int[] toPairs(Object o) {
        // Example: {{3, 10}} packs to 10 << 8 | 3 = 2563. Stat must be 0..255, and value must fit
        // in 24 signed bits to survive the shift.
        if (!(o instanceof DataTable)) {
            return null;
        }
        DataTable t = (DataTable) o;
        int c = t.size();
        if (c <= 0) {
            return null;
        }
        int[] packed = new int[c];
        for (int i = 1; i <= c; i++) {
            // Each entry must itself be a {stat, value} table.
            DataTable pair = (DataTable) t.get(i);
            int stat = toInt(pair.get(1));
            int value = toInt(pair.get(2));
            packed[i - 1] = (value << 8) | (stat & 0xff);
        }
        return packed;
    }

    public final int getId() {
        return id;
    }

    public final String getTitle() {
        return title;
    }

    public final int getStatus() {
        return status;
    }

    public final void setStatus(int s) {
        status = s;
    }

    public final String getStatusText() {
        // Status 0..2 reads strings 80..82. Any other status reads a string outside that range.
        return GameCore.getString(STATUS_STRING + status);
    }

    public final long getStart() {
        return start;
    }

    public final void setStart(long time) {
        start = time;
    }

    public final int getDays() {
        return days;
    }

    public final int getSpan() {
        return span;
    }

    public final int getDayMask() {
        return dayMask;
    }

    public final int getProgress() {
        return progress;
    }

    public final void setProgress(int p) {
        progress = p;
    }

    public final int getGoal() {
        return goal;
    }

    public final int getLevel() {
        return level;
    }

    public final int getReward() {
        return reward;
    }

    public final int getTarget() {
        return target;
    }

    public final int getCost() {
        return cost;
    }

    public final int getWorkType() {
        return workType;
    }

    public final int getAllowedSex() {
        return allowedSex;
    }

    /**
     * Null when the work has no requirements.
     */
    public final int[] getStatRequirements() {
        return statRequirements;
    }

    public final int getKind() {
        return kind;
    }

    public final int getLimit() {
        return limit;
    }

    public final int getPriority() {
        return priority;
    }

    public final String getNote() {
        return note;
    }

    public final String getCategory() {
        return category;
    }

    public final int[] getFlags() {
        return flags;
    }

    public final String getDialogText() {
        return dialogText;
    }

    public final boolean isDismissable() {
        return dismissable;
    }
}
