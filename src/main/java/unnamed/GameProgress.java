/*
 * Keeps the run state: gold, a 48-slot inventory, 4 equipment slots, a time-sorted list of
 * StampedRecord day entries, the character's UnitData, and the game time of the last input update.
 * Quest booking takes three steps. checkSchedule reports whether a quest's weekdays can be booked,
 * addScheduleDays writes the quest id into one record per matching day, and completeSchedule or
 * removeSchedule clears them. save and load use the same field order over data streams, and
 * drawCalendar paints the status bar from stats and GameCore's calendar.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public final class GameProgress {
    /**
     * Inventory slots, with null meaning empty. load replaces this array with the length stored in
     * the stream.
     */
    private Item[] items = new Item[48];
    private Item[] equipped = new Item[4];
    /**
     * StampedRecords in ascending time order, at most one per time value, as addScheduleDays keeps
     * them.
     */
    private Vector schedules = new Vector(2, 2);
    private SpriteSheet icons;
    private SpriteSet sprites;
    private int gold = 50;
    private long lastUpdate;
    /**
     * Must be set through setStats before checkSchedule, completeSchedule, the input methods or
     * drawCalendar run, since all of them read it.
     */
    private UnitData stats;
    private int pending = 0;

    public GameProgress() {
        icons = SpriteSheet.load("I_System.xmod");
        sprites = SpriteSet.load("I_System.xani");
    }

    public final int getGold() {
        return gold;
    }

    public final void setGold(int g) {
        gold = g;
    }

    public final Vector getSchedules() {
        return schedules;
    }

    /**
     * Only records whose time equals the current game time are checked. The first quest matching
     * such a record's work id decides the result: it is returned if its status is 2, otherwise
     * null.
     */
    public final Quest findActiveSchedule() {
        GameCore gameCore = GameCore.getInstance();
        for (int i = 0; i < schedules.size(); i++) {
            StampedRecord sched = (StampedRecord) schedules.elementAt(i);
            if (sched.getTime() != gameCore.getGameTime()) {
                continue;
            }
            for (int j = 0; j < gameCore.getQuests().size(); j++) {
                Quest q = (Quest) gameCore.getQuests().elementAt(j);
                if (q.getId() == sched.getWorkId()) {
                    if (q.getStatus() == 2) {
                        return q;
                    }
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Single-unit items count empty slots. Otherwise each empty slot adds a full stack and each
     * same-id slot adds its remaining room. For example, stack size 10 with one slot holding 7 and
     * two empty slots gives 3 + 20 = 23.
     */
    public final int countFreeSlots(Item template) {
        int count = 0;
        if (template.getStackSize() == 1) {
            for (int i = 0; i < items.length; i++) {
                if (items[i] == null) {
                    count++;
                }
            }
        } else {
            for (int i = 0; i < items.length; i++) {
                if (items[i] == null) {
                    count += template.getStackSize();
                } else if (items[i].getId() == template.getId()) {
                    count += template.getStackSize() - items[i].getCount();
                }
            }
        }
        return count;
    }

    public final void addItem(Item template, int amount) {
        if (template == null) {
            return;
        }
        // Each unit takes a freshly loaded Item in an empty slot. Any amount left when the slots
        // run out is not stored.
        if (template.getStackSize() == 1) {
            for (int i = 0; i < items.length; i++) {
                if (amount <= 0) {
                    return;
                }
                if (items[i] == null) {
                    Item newItem = Item.loadItem(template.getId());
                    items[i] = newItem;
                    amount--;
                }
            }
            return;
        }
        // fill existing stacks first, then empty slots
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null && items[i].getId() == template.getId()) {
                int space = items[i].getStackSize() - items[i].getCount();
                if (space != 0) {
                    if (space >= amount) {
                        // Example with stack size 10: a stack of 7 and amount 15 tops up to 10,
                        // leaving 12. The empty-slot pass then stores a full stack of 10 and a new
                        // stack of 2. Counts are cast to byte.
                        items[i].setCount((byte) (items[i].getCount() + amount));
                        return;
                    }
                    items[i].setCount(items[i].getStackSize());
                    amount -= space;
                    if (amount == 0) {
                        return;
                    }
                }
            }
        }
        for (int i = 0; i < items.length; i++) {
            if (items[i] == null) {
                Item newItem = Item.loadItem(template.getId());
                if (amount <= template.getStackSize()) {
                    newItem.setCount((byte) amount);
                    items[i] = newItem;
                    return;
                }
                newItem.setCount(newItem.getStackSize());
                amount -= newItem.getStackSize();
                items[i] = newItem;
            }
        }
    }

    /**
     * Matches by reference, not by id, and clears only the first slot holding that object.
     */
    public final void removeItem(Item item) {
        for (int i = 0; i < items.length; i++) {
            if (items[i] == item) {
                items[i] = null;
                return;
            }
        }
    }

    public final void removeItemCount(Item item, int amount) {
        if (item == null) {
            return;
        }
        for (int i = 0; i < items.length; i++) {
            if (items[i] == item) {
                // Taking at least the whole count empties the slot; otherwise the count is reduced
                // in place.
                if (items[i].getCount() <= amount) {
                    items[i] = null;
                    return;
                }
                items[i].setCount((byte) (items[i].getCount() - amount));
                return;
            }
        }
    }

    public final Item[] getItems() {
        return items;
    }

    public final Item[] getEquipped() {
        return equipped;
    }

    /**
     * Returns 0 if the quest can be booked, 1 for null, and 2 if a record already holds its id.
     * Returns 3 when the sex or stat requirements fail, and 4 when the start time has passed or a
     * booked day clashes. An allowed-sex value of 2 skips the sex check.
     */
    public final int checkSchedule(Quest quest) {
        if (quest == null) {
            return 1;
        }
        for (int i = 0; i < schedules.size(); i++) {
            StampedRecord sched = (StampedRecord) schedules.elementAt(i);
            if (sched.getWorkId() == quest.getId()) {
                return 2;
            }
        }
        if (quest.getAllowedSex() != 2 && quest.getAllowedSex() != stats.getSex()) {
            return 3;
        }
        if (quest.getStatRequirements() != null) {
            // each requirement packs the stat index in the low byte and the minimum above it
            for (int i = 0; i < quest.getStatRequirements().length; i++) {
                // For example, 0x0A05 requires stat 5 to be at least 10.
                int requirement = quest.getStatRequirements()[i];
                int stat = requirement & 0xff;
                int value = requirement >> 8;
                if (value > stats.getStat(stat)) {
                    return 3;
                }
            }
        }
        // The start lies getDays() whole days of 86,400,000 ms after getStart().
        long startTime = quest.getStart() + (86400000L * quest.getDays());
        GameCore gameCore = GameCore.getInstance();
        if (gameCore.getGameTime() >= startTime) {
            return 4;
        }
        Calendar cal = Calendar.getInstance();
        Date date = new Date();
        for (int i = 0; i < quest.getSpan(); i++) {
            date.setTime(startTime + (i * 86400000L));
            cal.setTime(date);
            // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so Sunday maps to bit 0
            // of the day mask and Saturday to bit 6.
            int dayFlag = 1 << (cal.get(Calendar.DAY_OF_WEEK) - 1);
            if ((dayFlag & quest.getDayMask()) != 0) {
                for (int j = 0; j < schedules.size(); j++) {
                    StampedRecord sched = (StampedRecord) schedules.elementAt(j);
                    // A record at the same time whose work type and id are both 0 doesn't count as
                    // a clash.
                    if (sched.getTime() == startTime + (i * 86400000L)
                            && (sched.getWorkType() != 0 || sched.getWorkId() != 0)) {
                        return 4;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Books each day of the span whose weekday is in the mask, then sets the quest's status to 1.
     * Work already on a day is overwritten; clashes are detected only by checkSchedule.
     */
    public final void addScheduleDays(Quest quest) {
        long startTime = quest.getStart() + (86400000L * quest.getDays());
        Calendar cal = Calendar.getInstance();
        Date date = new Date();
        for (int i = 0; i < quest.getSpan(); i++) {
            date.setTime(startTime + (i * 86400000L));
            cal.setTime(date);
            int dayFlag = 1 << (cal.get(Calendar.DAY_OF_WEEK) - 1);
            if ((dayFlag & quest.getDayMask()) != 0) {
                // schedules are kept sorted by time
                int insertIdx = 0;
                StampedRecord sched = null;
                // Finds the first record at or after this day. An equal time reuses that record, a
                // later time gets a new record inserted before it, and no match appends one,
                // keeping the order.
                for (; insertIdx < schedules.size(); insertIdx++) {
                    sched = (StampedRecord) schedules.elementAt(insertIdx);
                    if (startTime + (i * 86400000L) <= sched.getTime()) {
                        break;
                    }
                }
                if (insertIdx == schedules.size()) {
                    sched = new StampedRecord();
                    sched.setTime(startTime + (i * 86400000L));
                    schedules.addElement(sched);
                } else if (sched.getTime() > startTime + (i * 86400000L)) {
                    sched = new StampedRecord();
                    sched.setTime(startTime + (i * 86400000L));
                    schedules.insertElementAt(sched, insertIdx);
                }
                sched.setWork(quest.getId(), quest.getWorkType());
            }
        }
        quest.setStatus(1);
    }

    public final void completeSchedule(Quest quest) {
        // Only status 2 charges the cost, and savings pay first. For example, savings 30 and cost
        // 50 leave savings at 0 and cash lowered by 20. The schedule is removed in either case.
        if (quest.getStatus() == 2) {
            int savings = stats.getStat(UnitData.S_SAVINGS);
            int cash = stats.getStat(UnitData.S_CASH);
            int diff = savings - quest.getCost();
            if (diff < 0) {
                cash += diff;
                stats.setStat(UnitData.S_SAVINGS, 0);
                stats.setStat(UnitData.S_CASH, cash);
            } else {
                stats.setStat(UnitData.S_SAVINGS, diff);
            }
        }
        removeSchedule(quest);
    }

    public final void removeSchedule(Quest quest) {
        // With no records, the quest's status is left unchanged.
        if (schedules == null || schedules.size() <= 0) {
            return;
        }
        quest.setStatus(0);
        // Matches are gathered first so that removing them doesn't shift indices during the scan.
        Vector toRemove = new Vector(2, 2);
        for (int i = 0; i < schedules.size(); i++) {
            StampedRecord sched = (StampedRecord) schedules.elementAt(i);
            if (sched.getWorkId() == quest.getId()) {
                toRemove.addElement(sched);
            }
        }
        for (int i = 0; i < toRemove.size(); i++) {
            schedules.removeElement(toRemove.elementAt(i));
        }
        toRemove.removeAllElements();
    }

    // both parts are penalties only; positive results are clamped to zero
    public final int scoreInput(byte[] input) {
        int diff = 0;
        GameCore gameCore = GameCore.getInstance();
        if (input == null) {
            return 0;
        }
        // Compares input[0..7] with stat nibbles 8 to 15 and sums the absolute differences.
        for (int i = 8; i <= 15; i++) {
            diff += Math.abs(input[i - 8] - stats.getSlotNibble(i));
        }
        // The first 3 points of difference cost nothing. For example, a total of 5 gives (3 - 5) *
        // 8 = -16, and with fame 99 that becomes -1600 / 1000 = -1 under integer division toward
        // zero.
        int delta = (3 - diff) << 3;
        int score = (delta * (1 + stats.getStat(UnitData.S_FAME))) / 1000;
        if (score > 0) {
            score = 0;
        }
        // Whole days since lastUpdate, times 8, scaled by fame like the first part. Only a game
        // time earlier than lastUpdate makes it negative, so it survives the clamp only then.
        long timeDelta = ((gameCore.getGameTime() - lastUpdate) / 86400000L) << 3;
        int timeScore = (int) ((timeDelta * (1 + stats.getStat(UnitData.S_FAME))) / 1000L);
        if (timeScore > 0) {
            timeScore = 0;
        }
        return score + timeScore;
    }

    /**
     * Same arithmetic as scoreInput, but it also stores the input into nibbles 8 to 15, adds both
     * parts to S_BASE_POPULARITY and moves lastUpdate to now.
     */
    public final void applyInput(byte[] input) {
        int diff = 0;
        GameCore gameCore = GameCore.getInstance();
        if (input == null) {
            return;
        }
        for (int i = 8; i <= 15; i++) {
            // Each difference is taken before its nibble is overwritten.
            diff += Math.abs(input[i - 8] - stats.getSlotNibble(i));
            stats.setSlotNibble(i, input[i - 8]);
        }
        int delta = (3 - diff) << 3;
        int score = (delta * (1 + stats.getStat(UnitData.S_FAME))) / 1000;
        if (score > 0) {
            score = 0;
        }
        stats.setStat(UnitData.S_BASE_POPULARITY, stats.getStat(UnitData.S_BASE_POPULARITY) + score);
        long timeDelta = ((gameCore.getGameTime() - lastUpdate) / 86400000L) << 3;
        int timeScore = (int) ((timeDelta * (1 + stats.getStat(UnitData.S_FAME))) / 1000L);
        if (timeScore > 0) {
            timeScore = 0;
        }
        stats.setStat(UnitData.S_BASE_POPULARITY, stats.getStat(UnitData.S_BASE_POPULARITY) + timeScore);
        lastUpdate = gameCore.getGameTime();
    }

    /**
     * Calls the script global named interactive with the actor and arg boxed as a Long, looking it
     * up on every call.
     */
    public static void postEvent(Actor actor, int arg) {
        EventDispatcher d = GameCore.getInstance().getScriptEngine();
        FunctionRef ref = (FunctionRef) d.getGlobals().get("interactive");
        d.call(ref, actor, new Long(arg), null);
    }

    public final UnitData getStats() {
        return stats;
    }

    public final void setStats(UnitData data) {
        stats = data;
    }

    /**
     * Writes int gold and long lastUpdate, then a byte count and, per slot, a short id (-1 if
     * empty) followed by the item's state, first for items and then for equipped. Last comes a
     * byte count of records, each a long time and a short packed value. load reads counts back as
     * signed bytes, so each must stay below 128.
     */
    public final void save(DataOutputStream dos) {
        if (dos == null) {
            return;
        }
        try {
            dos.writeInt(gold);
            dos.writeLong(lastUpdate);
            dos.writeByte(items.length);
            for (int i = 0; i < items.length; i++) {
                if (items[i] != null) {
                    dos.writeShort(items[i].getId());
                    items[i].writeState(dos);
                } else {
                    dos.writeShort(-1);
                }
            }
            dos.writeByte(equipped.length);
            for (int i = 0; i < equipped.length; i++) {
                if (equipped[i] != null) {
                    dos.writeShort(equipped[i].getId());
                    equipped[i].writeState(dos);
                } else {
                    dos.writeShort(-1);
                }
            }
            dos.writeByte(schedules.size());
            for (int i = 0; i < schedules.size(); i++) {
                StampedRecord sched = (StampedRecord) schedules.elementAt(i);
                dos.writeLong(sched.getTime());
                dos.writeShort(sched.getPacked());
            }
        } catch (Exception e) {
            // Any failure surfaces as an unchecked exception carrying only the original
            // exception's string form.
            throw new RuntimeException(e.toString());
        }
    }

    /**
     * Must read in the order save writes. The arrays take the stored lengths, and each non-empty
     * slot gets a freshly loaded Item that then reads its own state.
     */
    public final void load(DataInputStream dis) {
        if (dis == null) {
            return;
        }
        try {
            gold = dis.readInt();
            lastUpdate = dis.readLong();
            int count = dis.readByte();
            items = new Item[count];
            for (int i = 0; i < items.length; i++) {
                short id = dis.readShort();
                if (id != -1) {
                    Item item = Item.loadItem(id);
                    item.readState(dis);
                    items[i] = item;
                }
            }
            count = dis.readByte();
            equipped = new Item[count];
            for (int i = 0; i < equipped.length; i++) {
                short id = dis.readShort();
                if (id == -1) {
                    continue;
                }
                Item item = Item.loadItem(id);
                item.readState(dis);
                equipped[i] = item;
            }
            int size = dis.readByte();
            // Existing records are discarded, so the list holds only what was saved.
            schedules.removeAllElements();
            for (int i = 0; i < size; i++) {
                StampedRecord sched = new StampedRecord();
                sched.setTime(dis.readLong());
                sched.setPacked(dis.readShort());
                schedules.addElement(sched);
            }
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        }
    }

    public final void drawCalendar(Painter g) {
        if (icons == null || sprites == null) {
            return;
        }
        sprites.paintFrame(g, 0, 320, 1, 0, 0, false);
        sprites.paintFrame(g, 240, 320, 0, 0, 0, false);
        sprites.paintFrame(g, 0, 0, 2, 0, 0, false);
        GameCore gameCore = GameCore.getInstance();
        Calendar cal = gameCore.getCalendar();
        // The date is drawn as a two-digit year, month and day, each split into a tens part and a
        // units part.
        int year = cal.get(Calendar.YEAR) - 2000;
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        // Draws one icon per full 100 of pressure, capped at 5, each 4 pixels above the previous;
        // fatigue below follows the same rule.
        for (int i = (stats.getStat(UnitData.S_PRESSURE) / 100) > 5 ? 5 : stats.getStat(UnitData.S_PRESSURE) / 100,
                j = 0; j < i; j++) {
            icons.drawPart(g, 40, 20 - (j << 2), 55, 0);
        }
        for (int i = (stats.getStat(UnitData.S_FATIGUE) / 100) > 5 ? 5 : stats.getStat(UnitData.S_FATIGUE) / 100,
                j = 0; j < i; j++) {
            icons.drawPart(g, 70, 20 - (j << 2), 55, 0);
        }
        icons.drawPart(g, 116, 9, year / 10, 0);
        icons.drawPart(g, 122, 9, year % 10, 0);
        icons.drawPart(g, 135, 9, month / 10, 0);
        icons.drawPart(g, 141, 9, month % 10, 0);
        icons.drawPart(g, 154, 9, day / 10, 0);
        icons.drawPart(g, 160, 9, day % 10, 0);
        // print stat 18 digit by digit, skipping leading zeros
        int cash = stats.getStat(UnitData.S_CASH);
        boolean started = false;
        if (cash < 0) {
            cash = 0;
        }
        int digits = 0;
        // The divisor runs from 10^9 down to 10. The first nonzero digit starts output so later
        // zeros are drawn, and the units left in cash are drawn after the loop. For example, 305
        // prints 3, 0, 5, while zero or a negative balance prints a single 0.
        for (int scale = 9; scale > 0; scale--) {
            int divisor = 10;
            for (int i = 0; i < scale - 1; i++) {
                divisor *= 10;
            }
            int digit = cash / divisor;
            if (digit != 0) {
                started = true;
                cash -= digit * divisor;
            }
            if (started) {
                icons.drawPart(g, 190 + (digits * 6), 9, digit, 0);
                digits++;
            }
        }
        icons.drawPart(g, 190 + (digits * 6), 9, cash, 0);
    }
}
