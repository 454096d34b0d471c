/*
 * Holds the state of one scene character: kind, name, zone, a friendliness score kept between 0
 * and 100, selection, removal and story flags, and a sprite with its current animation and frame.
 * load resets all of this from a data row. After that, setAnimation and advanceFrame step the
 * sprite frame, and draw paints that frame at the actor's offset shifted by the canvas view
 * offset. Activating an actor also hands it to the player data through setStats.
 */
package unnamed;

public class Actor {
	public final boolean isSelected() {
		return selected;
	}
	
	public final void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	public final byte getZone() {
		return zone;
	}
	
	public final void setZone(byte zone) {
		this.zone = zone;
	}
	
	public final byte getFriendliness() {
		return friendliness;
	}
	
	/**
	 * Clamps to 0..100 before narrowing to byte, so 150 is stored as 100 and -5 as 0 rather than
	 * wrapping.
	 */
	public final void setFriendliness(int friendliness) {
		if (friendliness > 100) {
			this.friendliness = 100;
		} else if (friendliness < 0) {
			this.friendliness = 0;
		} else {
			this.friendliness = (byte)friendliness;
		}
	}
	
	/**
	 * Rows are 1-based, with a threshold in column 1 and an increment in column 2. Only the first
	 * row whose threshold is at least the current score applies. For example, at score 90 with row
	 * {95, 20}, 90+20=110 is capped to 100 and 10 is returned. Returns 0 when the table is null or
	 * empty, or when no row matches.
	 */
	public final int raiseFriendliness(DataTable items) {
		if (items == null || items.size() <= 0) {
			return 0;
		}
		int add = 0;
		for (int i = 1; i <= items.size(); i++) {
			final DataTable row = (DataTable)items.get(i);
			int upTo = Values.toLong(row.get(1)).intValue();
			int value = Values.toLong(row.get(2)).intValue();
			if (friendliness <= upTo) {
				value = (value + friendliness > 100 ? 100 : value + friendliness);
				add = value - friendliness;
				friendliness = (byte)value;
				break;
			}
		}
		return add;
	}
	
	public final boolean isActive() {
		return active;
	}
	
	public final void setActive(boolean active) {
		this.active = active;
		final GameProgress pd = GameCore.getInstance().getPlayerData();
		// With player data present, this cast requires the instance to be a UnitData.
		if (active && pd != null) {
			pd.setStats((UnitData)this);
		}
	}
	
	public void load(DataTable row) {
		kind = (byte)Values.toLong(row.get(1)).shortValue();
		name = Values.toText(row.get(2));
		String sprName = Values.toText(row.get(3));
		// A sprite that is already loaded is kept, so reloading an actor never replaces it.
		if (sprite == null && sprName != null && !sprName.equals("")) {
			sprite = SpriteSet.load(sprName);
		}
		active = false;
		friendliness = 0;
		selected = false;
		// Reset to -1, the field's initial value; ShopMenu lists only actors whose zone equals the
		// current level number.
		zone = -1;
		removed = false;
		storyState = 0;
	}
	
	public final int getKind() {
		return kind;
	}
	
	public final void setKind(int kind) {
		this.kind = (byte)kind;
	}
	
	public final SpriteSet getSprite() {
		return sprite;
	}
	
	public final void setSprite(SpriteSet sprite) {
		this.sprite = sprite;
	}
	
	public final int getAnimation() {
		return animation;
	}
	
	public final short getSpriteFrame() {
		return spriteFrame;
	}
	
	public final String getName() {
		return name;
	}
	
	public final void setName(String name) {
		this.name = name;
	}
	
	public final void setOffsetX(int ox) {
		offsetX = ox;
	}
	
	public final void setOffsetY(int oy) {
		offsetY = oy;
	}
	
	/**
	 * Ignored without a sprite; otherwise the frame restarts at the animation's first frame.
	 */
	public final void setAnimation(int animation) {
		if (sprite != null) {
			this.animation = animation;
			spriteFrame = sprite.getFirstFrame(animation, 0);
		}
	}
	
	public final boolean isRemoved() {
		return removed;
	}
	
	public final void setRemoved(boolean removed) {
		this.removed = removed;
	}
	
	public final byte getStoryState() {
		return storyState;
	}
	
	public final void setStoryState(byte s) {
		storyState = s;
	}
	
	public final void advanceFrame() {
		if (sprite != null) {
			spriteFrame = sprite.nextFrame(animation, spriteFrame);
		}
	}
	
	public final void draw(Painter painter) {
		GameCanvas cv = GameCore.getInstance().getCanvas();
		if (sprite != null) {
			sprite.paintFrame(painter, offsetX + cv.getViewX(), offsetY + cv.getViewY(),
					animation, spriteFrame, 0, false);
		}
	}
	
	
	private byte kind;
	private byte zone = -1;
	private boolean active;
	private byte friendliness;
	private String name;
	private SpriteSet sprite;
	private boolean selected;
	private int offsetX;
	private int offsetY;
	private int animation;
	private short spriteFrame;
	private boolean removed;
	private byte storyState;
}
