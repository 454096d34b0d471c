package unnamed;

public class Actor {
	public final boolean isSelected() {
		return selected;
	}
	
	public final void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	public final byte getTarget() {
		return target;
	}
	
	public final void setTarget(byte target) {
		this.target = target;
	}
	
	public final byte getHp() {
		return hp;
	}
	
	public final void setHp(int hp) {
		if (hp > 100) {
			this.hp = 100;
		} else if (hp < 0) {
			this.hp = 0;
		} else {
			this.hp = (byte)hp;
		}
	}
	
	public final int applyItems(DataTable items) {
		if (items == null || items.size() <= 0) {
			return 0;
		}
		int add = 0;
		for (int indexAur = 1; indexAur <= items.size(); indexAur++) {
			final DataTable tb = (DataTable)items.get(indexAur);
			int u = Values.toLong(tb.get(1)).intValue();
			int n = Values.toLong(tb.get(2)).intValue();
			if (hp <= u) {
				n = (n + hp > 100 ? 100 : n + hp);
				add = n - hp;
				hp = (byte)n;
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
		if (active && pd != null) {
			pd.setStats((UnitData)this);
		}
	}
	
	public void load(DataTable first) {
		kind = (byte)Values.toLong(first.get(1)).shortValue();
		name = Values.toText(first.get(2));
		String sprName = Values.toText(first.get(3));
		if (sprite == null && sprName != null && !sprName.equals("")) {
			sprite = SpriteSet.load(sprName);
		}
		active = false;
		hp = 0;
		selected = false;
		target = -1;
		dirty = false;
		subState = 0;
	}
	
	public final int getKind() {
		return (int)kind;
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
	
	public final int getFrame() {
		return (int)frame;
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
	
	public final void setFrame(int frame) {
		if (sprite != null) {
			this.frame = frame;
			spriteFrame = sprite.getFirstFrame(frame, 0);
		}
	}
	
	public final boolean isDirty() {
		return dirty;
	}
	
	public final void setDirty(boolean dirty) {
		this.dirty = dirty;
	}
	
	public final byte getSubState() {
		return subState;
	}
	
	public final void setSubState(byte s) {
		subState = s;
	}
	
	public final void advanceFrame() {
		if (sprite != null) {
			spriteFrame = sprite.nextFrame(frame, spriteFrame);
		}
	}
	
	public final void draw(Painter painter) {
		GameCanvas cv = GameCore.getInstance().getMidlet();
		if (sprite != null) {
			sprite.paintFrame(painter, offsetX + cv.getPointerX(), offsetY + cv.getPointerY(),
					frame, spriteFrame, 0, false);
		}
	}
	
	
	private byte kind;
	private byte target = -1;
	private boolean active;
	private byte hp;
	private String name;
	private SpriteSet sprite;
	private boolean selected;
	private int offsetX;
	private int offsetY;
	private int frame;
	private short spriteFrame;
	private boolean dirty;
	private byte subState;
}
