package unnamed;

public final class UnitData extends Actor
{
    private byte    tier;
    private byte    kind2;
    private String  name2;
    private String  note;
    private short   atk;
    private short   def;
    private short   spd;
    private short   hpMax;
    private short   mp;
    private short   str;
    private short   agi;
    private short   level;
    private short   posX;
    private short   posY;
    private int     exp;
    private short   bonus;
    private int     gold;
    private int     slot0;
    private int     slot1;
    private int     slot2;
    private int     slot3;
    private int     slot4;
    private int     slot5;
    private int     slot6;
    private int     slot7;
    
    public final byte getKind2()      { return kind2; }
    public final String getName2()    { return name2; }
    public final void setName2(final String s) { name2 = s;  }
    public final String getNote()    { return note; }
    public final int getTier()       { return (int)tier; }
    public final void setBonus(final short b)   { bonus = b; }
    public final int getStat(final int index) {
        switch(index)
        {
        case unnamed.UnitData.S_ATK:        return (int)atk;
        case unnamed.UnitData.S_DEF:        return (int)def;
        case unnamed.UnitData.S_SPD:        return (int)spd;
        case unnamed.UnitData.S_HP_MAX:     return (int)hpMax;
        case unnamed.UnitData.S_MP:         return (int)mp;
        case unnamed.UnitData.S_STR:        return (int)str;
        case unnamed.UnitData.S_AGI:        return (int)agi;
        case unnamed.UnitData.S_LVL:        return (int)level + (int)bonus;
        case unnamed.UnitData.S_SLOT_0:     return (int)slot0 & 0xF;
        case unnamed.UnitData.S_SLOT_1:     return (int)slot1 & 0xF;
        case unnamed.UnitData.S_SLOT_2:     return (int)slot2 & 0xF;
        case unnamed.UnitData.S_SLOT_3:     return (int)slot3 & 0xF;
        case unnamed.UnitData.S_SLOT_4:     return (int)slot4 & 0xF;
        case unnamed.UnitData.S_SLOT_5:     return (int)slot5 & 0xF;
        case unnamed.UnitData.S_SLOT_6:     return (int)slot6 & 0xF;
        case unnamed.UnitData.S_SLOT_7:     return (int)slot7 & 0xF;
        case unnamed.UnitData.S_POS_X:      return (int)posX;
        case unnamed.UnitData.S_POS_Y:      return (int)posY;
        case unnamed.UnitData.S_EXP:        return exp;
        case unnamed.UnitData.S_GOLD:       return (int)gold;
        case unnamed.UnitData.S_ORI_LEVEL:  return (int)level;
        default: break;
        }
        return 0;
    }
    public final void setStat(final int index, final int value) {
        switch(index)
        {
        case unnamed.UnitData.S_ATK:        atk = (short)value; break;
        case unnamed.UnitData.S_DEF:        def = (short)value; break;
        case unnamed.UnitData.S_SPD:        spd = (short)value; break;
        case unnamed.UnitData.S_HP_MAX:     hpMax = (short)value; break;
        case unnamed.UnitData.S_MP:         mp = (short)value; break;
        case unnamed.UnitData.S_STR:        str = (short)value; break;
        case unnamed.UnitData.S_AGI:        agi = (short)value; break;
        case unnamed.UnitData.S_LVL:        level = (short)value; break;
        case unnamed.UnitData.S_SLOT_0:     slot0 = (slot0&0xFFFFFFF0)|(value&0xF); break;
        case unnamed.UnitData.S_SLOT_1:     slot1 = (slot1&0xFFFFFFF0)|(value&0xF); break;
        case unnamed.UnitData.S_SLOT_2:     slot2 = (slot2&0xFFFFFFF0)|(value&0xF); break;
        case unnamed.UnitData.S_SLOT_3:     slot3 = (slot3&0xFFFFFFF0)|(value&0xF); break;
        case unnamed.UnitData.S_SLOT_4:     slot4 = (slot4&0xFFFFFFF0)|(value&0xF); break;
        case unnamed.UnitData.S_SLOT_5:     slot5 = (slot5&0xFFFFFFF0)|(value&0xF); break;
        case unnamed.UnitData.S_SLOT_6:     slot6 = (slot6&0xFFFFFFF0)|(value&0xF); break;
        case unnamed.UnitData.S_SLOT_7:     slot7 = (slot7&0xFFFFFFF0)|(value&0xF); break;
        case unnamed.UnitData.S_POS_X:      posX = (short)value; break;
        case unnamed.UnitData.S_POS_Y:      posY = (short)value; break;
        case unnamed.UnitData.S_EXP:        exp = value; break;
        case unnamed.UnitData.S_GOLD:       gold = value; break;
        case unnamed.UnitData.S_ORI_LEVEL:  level = (short)value; break;
        default: break;
        }
    }
    public final short   getBonus()          { return bonus; }
    public final int getSlotNibble(final int index) {
        switch(index)
        {
        case unnamed.UnitData.S_SLOT_0:     return (slot0 >> 4)&0xF;
        case unnamed.UnitData.S_SLOT_1:     return (slot1 >> 4)&0xF;
        case unnamed.UnitData.S_SLOT_2:     return (slot2 >> 4)&0xF;
        case unnamed.UnitData.S_SLOT_3:     return (slot3 >> 4)&0xF;
        case unnamed.UnitData.S_SLOT_4:     return (slot4 >> 4)&0xF;
        case unnamed.UnitData.S_SLOT_5:     return (slot5 >> 4)&0xF;
        case unnamed.UnitData.S_SLOT_6:     return (slot6 >> 4)&0xF;
        case unnamed.UnitData.S_SLOT_7:     return (slot7 >> 4)&0xF;
        default: break;
        }
        return 0;
    }
    public final void setSlotNibble(final int index, final int value) {
        switch(index)
        {
        case unnamed.UnitData.S_SLOT_0:     slot0 = (slot0&0xFFFFFF0F)|((value&0xF)<<4); break;
        case unnamed.UnitData.S_SLOT_1:     slot1 = (slot1&0xFFFFFF0F)|((value&0xF)<<4); break;
        case unnamed.UnitData.S_SLOT_2:     slot2 = (slot2&0xFFFFFF0F)|((value&0xF)<<4); break;
        case unnamed.UnitData.S_SLOT_3:     slot3 = (slot3&0xFFFFFF0F)|((value&0xF)<<4); break;
        case unnamed.UnitData.S_SLOT_4:     slot4 = (slot4&0xFFFFFF0F)|((value&0xF)<<4); break;
        case unnamed.UnitData.S_SLOT_5:     slot5 = (slot5&0xFFFFFF0F)|((value&0xF)<<4); break;
        case unnamed.UnitData.S_SLOT_6:     slot6 = (slot6&0xFFFFFF0F)|((value&0xF)<<4); break;
        case unnamed.UnitData.S_SLOT_7:     slot7 = (slot7&0xFFFFFF0F)|((value&0xF)<<4); break;
        default: break;
        }
    }
    public final int getSlotValue(final int index) {
        switch(index)
        {
        case unnamed.UnitData.S_SLOT_0:     return (slot0 >> 8)&0xFFFFFF;
        case unnamed.UnitData.S_SLOT_1:     return (slot1 >> 8)&0xFFFFFF;
        case unnamed.UnitData.S_SLOT_2:     return (slot2 >> 8)&0xFFFFFF;
        case unnamed.UnitData.S_SLOT_3:     return (slot3 >> 8)&0xFFFFFF;
        case unnamed.UnitData.S_SLOT_4:     return (slot4 >> 8)&0xFFFFFF;
        case unnamed.UnitData.S_SLOT_5:     return (slot5 >> 8)&0xFFFFFF;
        case unnamed.UnitData.S_SLOT_6:     return (slot6 >> 8)&0xFFFFFF;
        case unnamed.UnitData.S_SLOT_7:     return (slot7 >> 8)&0xFFFFFF;
        default: break;
        }
        return 0;
    }
    //adds to the slot's value; when it reaches 100+level*5 the level goes up and the rest is kept.
    public final void addSlotValue(final int index, final int value) {
        switch(index)
        {
        case unnamed.UnitData.S_SLOT_0:     {    int add0 = value+((slot0 >> 8)&0xFFFFFF); final int lvl0=(slot0&0xF); if(add0>=(100+lvl0*5)){ add0-=(100+lvl0*5); slot0 = (slot0&0xFFFFFFF0)|((lvl0+1)&0xF); } slot0 = ((add0<<8)&0xFFFFFF00)|(slot0&0xFF); break; }
        case unnamed.UnitData.S_SLOT_1:     {    int add1 = value+((slot1 >> 8)&0xFFFFFF); final int lvl1=(slot1&0xF); if(add1>=(100+lvl1*5)){ add1-=(100+lvl1*5); slot1 = (slot1&0xFFFFFFF0)|((lvl1+1)&0xF); } slot1 = ((add1<<8)&0xFFFFFF00)|(slot1&0xFF); break; }
        case unnamed.UnitData.S_SLOT_2:     {    int add2 = value+((slot2 >> 8)&0xFFFFFF); final int lvl2=(slot2&0xF); if(add2>=(100+lvl2*5)){ add2-=(100+lvl2*5); slot2 = (slot2&0xFFFFFFF0)|((lvl2+1)&0xF); } slot2 = ((add2<<8)&0xFFFFFF00)|(slot2&0xFF); break; }
        case unnamed.UnitData.S_SLOT_3:     {    int add3 = value+((slot3 >> 8)&0xFFFFFF); final int lvl3=(slot3&0xF); if(add3>=(100+lvl3*5)){ add3-=(100+lvl3*5); slot3 = (slot3&0xFFFFFFF0)|((lvl3+1)&0xF); } slot3 = ((add3<<8)&0xFFFFFF00)|(slot3&0xFF); break; }
        case unnamed.UnitData.S_SLOT_4:     {    int add4 = value+((slot4 >> 8)&0xFFFFFF); final int lvl4=(slot4&0xF); if(add4>=(100+lvl4*5)){ add4-=(100+lvl4*5); slot4 = (slot4&0xFFFFFFF0)|((lvl4+1)&0xF); } slot4 = ((add4<<8)&0xFFFFFF00)|(slot4&0xFF); break; }
        case unnamed.UnitData.S_SLOT_5:     {    int add5 = value+((slot5 >> 8)&0xFFFFFF); final int lvl5=(slot5&0xF); if(add5>=(100+lvl5*5)){ add5-=(100+lvl5*5); slot5 = (slot5&0xFFFFFFF0)|((lvl5+1)&0xF); } slot5 = ((add5<<8)&0xFFFFFF00)|(slot5&0xFF); break; }
        case unnamed.UnitData.S_SLOT_6:     {    int add6 = value+((slot6 >> 8)&0xFFFFFF); final int lvl6=(slot6&0xF); if(add6>=(100+lvl6*5)){ add6-=(100+lvl6*5); slot6 = (slot6&0xFFFFFFF0)|((lvl6+1)&0xF); } slot6 = ((add6<<8)&0xFFFFFF00)|(slot6&0xFF); break; }
        case unnamed.UnitData.S_SLOT_7:     {    int add7 = value+((slot7 >> 8)&0xFFFFFF); final int lvl7=(slot7&0xF); if(add7>=(100+lvl7*5)){ add7-=(100+lvl7*5); slot7 = (slot7&0xFFFFFFF0)|((lvl7+1)&0xF); } slot7 = ((add7<<8)&0xFFFFFF00)|(slot7&0xFF); break; }
        default: break;
        }
    }
    public final void load(final DataTable table)
    {
        setHp(0);
        setSelected(false);
        setTarget((byte)-1);
        setActive(false);
        setDirty(false);
        setSubState((byte)0);
        
        setKind( (int)Values.toLong(table.get(1)).longValue()  );
        unnamed.UnitData self=this;
        self.setName( Values.toText(table.get(2))   );
        self.tier   = (byte)Values.toLong(table.get(3)).longValue();
        self.kind2  = (byte)Values.toLong(table.get(4)).longValue();
        self.name2  = Values.toText(table.get(5));
        self.note   = Values.toText(table.get(6));
        
        DataTable tp=(DataTable)table.get(7);
        setStat( unnamed.UnitData.S_ATK, (int)Values.toLong(tp.get( 1)).longValue() ); //ATK
        setStat( unnamed.UnitData.S_DEF, (int)Values.toLong(tp.get( 2)).longValue() ); //DEF
        setStat( unnamed.UnitData.S_SPD, (int)Values.toLong(tp.get( 3)).longValue() ); //SPD
        setStat( unnamed.UnitData.S_HP_MAX, (int)Values.toLong(tp.get( 4)).longValue() ); //HP
        setStat( unnamed.UnitData.S_MP, (int)Values.toLong(tp.get( 5)).longValue() ); //MP
        setStat( unnamed.UnitData.S_STR, (int)Values.toLong(tp.get( 6)).longValue() ); //STRENG
        setStat( unnamed.UnitData.S_AGI, (int)Values.toLong(tp.get( 7)).longValue() ); //AUGLIT
        setStat( unnamed.UnitData.S_LVL, (int)Values.toLong(tp.get( 8)).longValue() );//LEVEL
        
        DataTable tpos = (DataTable)table.get(8);
        setStat( unnamed.UnitData.S_POS_X, (int)Values.toLong(tpos.get( 1)).longValue() );        //X
        setStat( unnamed.UnitData.S_POS_Y, (int)Values.toLong(tpos.get( 2)).longValue() );        //Y
        setStat( unnamed.UnitData.S_EXP, (int)Values.toLong(tpos.get( 3)).longValue() );        //EXP.
        setStat( unnamed.UnitData.S_GOLD, (int)Values.toLong(tpos.get( 4)).longValue() );        //GOLD.
        
        DataTable tslot = (DataTable)table.get(9);
        setStat( unnamed.UnitData.S_SLOT_0, (int)Values.toLong(tslot.get( 1)).longValue() );        //0
        setStat( unnamed.UnitData.S_SLOT_1, (int)Values.toLong(tslot.get( 2)).longValue() );        //1
        setStat( unnamed.UnitData.S_SLOT_2, (int)Values.toLong(tslot.get( 3)).longValue() );        //2
        setStat( unnamed.UnitData.S_SLOT_3, (int)Values.toLong(tslot.get( 4)).longValue() );        //3
        setStat( unnamed.UnitData.S_SLOT_4, (int)Values.toLong(tslot.get( 5)).longValue() );        //4
        setStat( unnamed.UnitData.S_SLOT_5, (int)Values.toLong(tslot.get( 6)).longValue() );        //5
        setStat( unnamed.UnitData.S_SLOT_6, (int)Values.toLong(tslot.get( 7)).longValue() );        //6
        setStat( unnamed.UnitData.S_SLOT_7, (int)Values.toLong(tslot.get( 8)).longValue() );        //7
        
        String spriteSetName = Values.toText(table.get(10));
        if(getSprite()==null && spriteSetName!=null && !spriteSetName.equals(""))
        {
            setSprite( SpriteSet.load(spriteSetName) );
        }
    }
    ////////////////////////////////////////////////
    //for save and load.
    public final void writeState(final java.io.DataOutputStream ds)
    {
        if(ds==null){ return; }
        try {
            ds.writeByte(  getTarget() );
            ds.writeByte(  getHp() );
            ds.writeBoolean(  isSelected() );
            ds.writeBoolean(  isActive() );
            //save substate value...
            ds.writeByte(   getSubState() );
            //save dirty property.
            ds.writeBoolean(isDirty());
            ds.writeByte(   tier );
            ds.writeByte(   kind2 );
            ds.writeUTF(    name2 );
            ds.writeUTF(    note );
            ds.writeUTF(    getName() );
            ds.writeShort(  atk ); //ATK
            ds.writeShort(  def ); //DEF
            ds.writeShort(  spd ); //SPD
            ds.writeShort(  hpMax ); //HP
            ds.writeShort(  mp ); //MP
            ds.writeShort(  str ); //STRENG
            ds.writeShort(  agi ); //AUGLIT
            ds.writeShort(  level ); //level
            ds.writeShort(  posX );        //x
            ds.writeShort(  posY );        //y
            ds.writeInt(    exp );        //exp
            ds.writeInt(    gold );        //gold
            ds.writeInt(    slot0 );        //slot0
            ds.writeInt(    slot1 );        //slot1
            ds.writeInt(    slot2 );        //slot2
            ds.writeInt(    slot3 );        //slot3
            ds.writeInt(    slot4 );        //slot4
            ds.writeInt(    slot5 );        //slot5
            ds.writeInt(    slot6 );        //slot6
            ds.writeInt(    slot7 );        //slot7
            ds.writeShort(  bonus );
        }
        catch (Exception ex) { throw new RuntimeException(ex.toString()); }
    }
    
    public final void readState(final java.io.DataInputStream ds)
    {
        if(ds==null){ return; }
        try {
            setTarget((byte) ds.readByte() );
            setHp(   (int)ds.readByte() );
            setSelected(      ds.readBoolean() );
            setActive(  (boolean) ds.readBoolean() );
            //load substate value...
            setSubState((byte)ds.readByte());
            //load dirty property.
            setDirty(ds.readBoolean());
            tier = ds.readByte();
            kind2 = ds.readByte();
            name2 = ds.readUTF();
            note = ds.readUTF();
            setName(ds.readUTF());
            atk = ds.readShort(); //ATK
            def = ds.readShort(); //DEF
            spd = ds.readShort(); //SPD
            hpMax = ds.readShort(); //HP
            mp = ds.readShort(); //MP
            str = ds.readShort(); //STRENG
            agi = ds.readShort(); //AUGLIT
            level = ds.readShort(); //level
            posX = ds.readShort();        //x
            posY = ds.readShort();        //y
            exp = ds.readInt();        //exp
            gold = ds.readInt();        //gold
            slot0 = ds.readInt();        //slots....
            slot1 = ds.readInt();
            slot2 = ds.readInt();
            slot3 = ds.readInt();
            slot4 = ds.readInt();
            slot5 = ds.readInt();
            slot6 = ds.readInt();
            slot7 = ds.readInt();
            bonus = ds.readShort();
        }
        catch (Exception ex) { throw new RuntimeException(ex.toString()); }
    }
    //end for save and load.
    ////////////////////////////////////////////////
    public static final int  S_ATK           = 0;
    public static final int  S_DEF           = 1;
    public static final int  S_SPD           = 2;
    public static final int  S_HP_MAX        = 3;
    public static final int  S_MP            = 4;
    public static final int  S_STR           = 5;
    public static final int  S_AGI           = 6;
    public static final int  S_LVL           = 7;
    public static final int  S_SLOT_0        = 8;
    public static final int  S_SLOT_1        = 9;
    public static final int  S_SLOT_2        = 10;
    public static final int  S_SLOT_3        = 11;
    public static final int  S_SLOT_4        = 12;
    public static final int  S_SLOT_5        = 13;
    public static final int  S_SLOT_6        = 14;
    public static final int  S_SLOT_7        = 15;
    public static final int  S_POS_X         = 16;
    public static final int  S_POS_Y         = 17;
    public static final int  S_EXP           = 18;
    public static final int  S_GOLD          = 19;
    public static final int  S_ORI_LEVEL     = 22;
    
}
