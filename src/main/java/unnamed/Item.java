/*
 * Item loads an item's row from the script global "ITEMS" table and applies its stat bonuses to
 * the player. Each bonus is packed into one int: the signed amount sits above bit 8 and the stat
 * number in the low 8 bits. use() spends one of the stack and applies bonuses, or removes the item
 * at once for type 1. equip() stores the item at an index in the item list, clears its equipped
 * slot and takes its bonuses off the stats. Only count is written and read back as state.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class Item {
	
    private short id;
    
    private byte slot;
    
    private byte type;
    
    private String name;
    
    private byte icon;
    
    private int value;
    
    private byte stackSize;
    
    private byte count;

	/**
	 * Packed bonuses. Stat 3 with +5 is (5 << 8) | 3 = 1283. Stat 1 with -2 is -512 | 1 = -511,
	 * and -511 >> 8 gives -2 again because the shift keeps the sign.
	 */
	private int[] bonuses;
	
	/**
	 * Filled from the tenth column of the item's row in loadItem.
	 */
	private short[] requires;
	
    public final short getId() {
        return id;
    }
    
    public final byte getSlot() {
        return slot;
    }
    
    public final short getIcon() {
        return icon;
    }
    
    public final String getName() {
		return name;
	}
	
	public final byte getType() {
		return type;
	}
	
	public final byte getStackSize() {
		return stackSize;
	}
	
	public final byte getCount() {
		return count;
	}
	
	public final void setCount(byte cnt) {
		count = cnt;
	}
	
	public final int getValue() {
		return value;
	}
	
	/**
	 * Type 1 skips bonus handling and is removed at once. Other types with no bonuses return false
	 * and change nothing. Stats 0-7, 16 and 17 are added to the current stat, stats 8-14 go
	 * through addSlotValue, and other stat numbers are skipped.
	 */
	public final boolean use() {
        GameCore ctx = GameCore.getInstance();
        GameProgress progress = ctx.getPlayerData();
        UnitData stats = progress.getStats();
        
		// 类型为1的物品直接移除
		if (type != 1) {
			if (bonuses == null || bonuses.length == 0) return false;
            for (int i = 0; i < bonuses.length; i++) {
                int val = bonuses[i] >> 8;
				switch (bonuses[i] & 0xff) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
                case 16:
                case 17:
					stats.setStat(bonuses[i] & 0xff, val + stats.getStat(bonuses[i] & 0xff));
					break;
                case 8:
				case 9:
				case 10:
				case 11:
				case 12:
				case 13:
				case 14:
					stats.addSlotValue(bonuses[i] & 0xff, val);
					break;
				}
			}
            // Pre-decrement: a count of 3 becomes 2 and the item stays; a count of 1 becomes 0,
            // which falls through to removeItem.
            if (--count > 0) {
                return true; // still has
            }
        }
        progress.removeItem(this);
        return true;
	}

	/**
	 * Adds up every entry whose low byte matches stat, so duplicate entries for one stat add
	 * together. Returns 0 when there are no bonuses or no match.
	 */
	public final int getBonus(int stat) {
		int value = 0;
		if (bonuses != null) {
	        for (int i = 0; i < bonuses.length; i++) {
                if ((bonuses[i] & 0xff) == stat) {
                    value += bonuses[i] >> 8;
                }
            }
		}
		return value;
	}

    /**
     * idx must be a valid index into the player's item array. Returns without change when there is
     * no player data.
     */
    public final void equip(int idx) {
        GameCore ctx = GameCore.getInstance();
        GameProgress progress = ctx.getPlayerData();
        if (progress == null) return;
        progress.getItems()[idx] = this;
        
        Item[] equipped = progress.getEquipped();

        // 从装备栏移除
        equipped[slot] = null;
		// 脱下之前减去装备的属性
		for (int i = 0; i <= 19; i++) {
            int val = progress.getStats().getStat(i) - getBonus(i);
            // Clamp at zero: a stat of 3 with a bonus of 5 becomes 0, not -2.
            if (val < 0) val = 0;
            progress.getStats().setStat(i, val);
        }
    }

	/**
	 * Scans the 1-based rows one by one. Columns are 1 id, 2 type, 3 name, 4 icon, 5 value, 6
	 * stack size, 7 slot, 8 bonus pairs and 10 requirement ids. Returns null when the table is
	 * absent or no row matches.
	 */
	public static Item loadItem(int itemId) {
        EventDispatcher scriptEngine = GameCore.getInstance().getScriptEngine();
        DataTable globals = scriptEngine.getGlobals();
        DataTable data = (DataTable)globals.get("ITEMS");
        if (data == null) return null;
		Item item;
		DataTable row;
		int i, j, c;

        c = data.size();
        for (i = 1; i <= c; i++) {
            row = (DataTable)data.get(i);
            // The row id is cast to short before comparing, so a stored id of 65537 matches itemId
            // 1.
            if (itemId == (short)(Values.toLong(row.get(1)).longValue())) {
                item = new Item();
                item.count = 1;
                item.id = (short)itemId;
                item.type = (byte)(Values.toLong(row.get(2)).longValue());                
                item.name = Values.toText(row.get(3));
                item.icon = (byte)(Values.toLong(row.get(4)).longValue());
                item.value = (int)(Values.toLong(row.get(5)).longValue());
                item.stackSize = (byte)(Values.toLong(row.get(6)).longValue());
                item.slot = (byte)(Values.toLong(row.get(7)).longValue());
                
                DataTable bonuses;
                // Each bonus entry is a {stat, amount} pair; only the low 8 bits of the stat
                // number survive packing.
                if ((bonuses = (DataTable)row.get(8)) != null && (c = bonuses.size()) > 0) {
                    item.bonuses = new int[c];
                    for (j = 1; j <= c; j++) {
                        DataTable pr = (DataTable)bonuses.get(j);
                        int id = (int)(Values.toLong(pr.get(1)).longValue());
                        int val = (int)(Values.toLong(pr.get(2)).longValue());
                        // 高位存数值，低8位存属性编号
                        item.bonuses[j - 1] = ((val << 8) & ~0xff) | (id & 0xff);
                    }
                }
                
                DataTable rewardSkill;
                if ((rewardSkill = (DataTable)row.get(9)) != null && rewardSkill.size() > 0) {
                    int rools = (int)Values.toLong(rewardSkill.get(1)).longValue();
                    int rewardId = (int)Values.toLong(rewardSkill.get(2)).longValue();
                }
                
                DataTable requires;
                if ((requires = (DataTable)row.get(10)) != null && (c = requires.size()) > 0) {
                    item.requires = new short[c];
                    for (j = 1; j <= c; j++) {
                        item.requires[j - 1] = (short)(Values.toLong(requires.get(j)).longValue());
                    }
                }
                
                return item;
            }
        }
        return null;
    }

    /**
     * Returns null without bonuses. Each bonus adds a line that starts with a newline: the label
     * at string index 20 plus the stat number, then the amount. For example, stat 2 with +5 gives
     * "\n" + getString(22) + "： +5". Negative amounts show their own minus sign.
     */
    public final String getDescription() {
		if (bonuses == null || bonuses.length == 0) return null;
	
        StringBuffer sb = new StringBuffer();                    
        for (int i = 0; i < bonuses.length; i++) {
            int val = bonuses[i] >> 8;
			sb.append("\n");
			sb.append(GameCore.getString(20 + (bonuses[i] & 0xff)));
			sb.append("： ");
			if (val > 0) {
				sb.append("+");
			}
			sb.append(val);
        }
        return sb.toString();
    }

    /**
     * Writes count as one byte, which readState reads back. A null stream does nothing; an I/O
     * error is rethrown unchecked, carrying only its text.
     */
    public final void writeState(DataOutputStream os) {
        if (os == null) return;
        try {
            os.writeByte(count);
        } catch (Exception e) { throw new RuntimeException(e.toString()); }
	}

	public final void readState(DataInputStream in) {
        if (in == null) return;
        try {
            count = in.readByte();
        } catch (Exception e) { throw new RuntimeException(e.toString()); }
	}

}
