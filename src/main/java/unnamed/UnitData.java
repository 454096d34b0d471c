/*
 * Holds one character's profile and numeric stats on top of Actor, read and written by index
 * through the S_ constants. load fills the record from a DataTable. writeState and readState save
 * and restore the same fields as a fixed binary sequence, and the two must stay in step. The eight
 * charm fields from affinity to topic each pack three parts into one int: a 4-bit level in bits 0
 * to 3, a 4-bit slot nibble in bits 4 to 7, and a 24-bit progress count above. addSlotValue grows
 * that progress and turns it into level-ups.
 */
package unnamed;

public final class UnitData extends Actor
{
    private byte    sex;
    private byte    age;
    private String  birthday;
    private String  bloodType;
    /**
     * Stats are stored as short and setStat casts, so a value outside -32768..32767 wraps; for
     * example, 40000 becomes -25536.
     */
    private short   acting;
    private short   singing;
    private short   eloquence;
    private short   deportment;
    private short   brilliance;
    private short   confidence;
    private short   fame;
    private short   popularity;
    private short   pressure;
    private short   fatigue;
    private int     cash;
    /**
     * Extra popularity that is added only when reading S_POPULARITY; it is saved last in
     * writeState.
     */
    private short   trendBonus;
    private int     savings;
    /**
     * This int and the seven below it each hold level, slot nibble and progress in one value; for
     * example, 0x00012A03 is level 3, nibble 0 and progress 298.
     */
    private int     affinity;
    private int     sexy;
    private int     activity;
    private int     humor;
    private int     villain;
    private int     rebellious;
    private int     intellect;
    private int     topic;
    
    public final byte getAge()      { return age; }
    public final String getBirthday()    { return birthday; }
    public final void setBirthday(final String s) { birthday = s;  }
    public final String getBloodType()    { return bloodType; }
    public final int getSex()       { return sex; }
    public final void setTrendBonus(final short b)   { trendBonus = b; }
    /**
     * Returns a field by S_ index; any index without a case, such as 20 or 21, yields 0.
     */
    public final int getStat(final int index) {
        switch(index)
        {
        case S_ACTING:           return acting;
        case S_SINGING:          return singing;
        case S_ELOQUENCE:        return eloquence;
        case S_DEPORTMENT:       return deportment;
        case S_BRILLIANCE:       return brilliance;
        case S_CONFIDENCE:       return confidence;
        case S_FAME:             return fame;
        // With popularity 50 and trendBonus 5 this returns 55, while S_BASE_POPULARITY returns 50.
        case S_POPULARITY:       return popularity + trendBonus;
        // Charm indexes return just the 0 to 15 level from the low nibble, not the progress or the
        // slot nibble.
        case S_AFFINITY:         return affinity & 0xF;
        case S_SEXY:             return sexy & 0xF;
        case S_ACTIVITY:         return activity & 0xF;
        case S_HUMOR:            return humor & 0xF;
        case S_VILLAIN:          return villain & 0xF;
        case S_REBELLIOUS:       return rebellious & 0xF;
        case S_INTELLECT:        return intellect & 0xF;
        case S_TOPIC:            return topic & 0xF;
        case S_PRESSURE:         return pressure;
        case S_FATIGUE:          return fatigue;
        case S_CASH:             return cash;
        case S_SAVINGS:          return savings;
        case S_BASE_POPULARITY:  return popularity;
        default: break;
        }
        return 0;
    }
    /**
     * Writes a field by S_ index and silently ignores indexes without a case. S_POPULARITY and
     * S_BASE_POPULARITY both overwrite the stored popularity and leave trendBonus alone.
     */
    public final void setStat(final int index, final int value) {
        switch(index)
        {
        case S_ACTING:           acting = (short)value; break;
        case S_SINGING:          singing = (short)value; break;
        case S_ELOQUENCE:        eloquence = (short)value; break;
        case S_DEPORTMENT:       deportment = (short)value; break;
        case S_BRILLIANCE:       brilliance = (short)value; break;
        case S_CONFIDENCE:       confidence = (short)value; break;
        case S_FAME:             fame = (short)value; break;
        case S_POPULARITY:       popularity = (short)value; break;
        // Charm writes replace only bits 0 to 3 and keep the slot nibble and progress, so a value
        // of 18 stores level 2 (18 & 0xF).
        case S_AFFINITY:         affinity = (affinity&0xFFFFFFF0)|(value&0xF); break;
        case S_SEXY:             sexy = (sexy&0xFFFFFFF0)|(value&0xF); break;
        case S_ACTIVITY:         activity = (activity&0xFFFFFFF0)|(value&0xF); break;
        case S_HUMOR:            humor = (humor&0xFFFFFFF0)|(value&0xF); break;
        case S_VILLAIN:          villain = (villain&0xFFFFFFF0)|(value&0xF); break;
        case S_REBELLIOUS:       rebellious = (rebellious&0xFFFFFFF0)|(value&0xF); break;
        case S_INTELLECT:        intellect = (intellect&0xFFFFFFF0)|(value&0xF); break;
        case S_TOPIC:            topic = (topic&0xFFFFFFF0)|(value&0xF); break;
        case S_PRESSURE:         pressure = (short)value; break;
        case S_FATIGUE:          fatigue = (short)value; break;
        case S_CASH:             cash = value; break;
        case S_SAVINGS:          savings = value; break;
        case S_BASE_POPULARITY:  popularity = (short)value; break;
        default: break;
        }
    }
    public final short   getTrendBonus()          { return trendBonus; }
    /**
     * Reads bits 4 to 7 of a charm field; non-charm indexes return 0.
     */
    public final int getSlotNibble(final int index) {
        switch(index)
        {
        case S_AFFINITY:    return (affinity >> 4)&0xF;
        case S_SEXY:        return (sexy >> 4)&0xF;
        case S_ACTIVITY:    return (activity >> 4)&0xF;
        case S_HUMOR:       return (humor >> 4)&0xF;
        case S_VILLAIN:     return (villain >> 4)&0xF;
        case S_REBELLIOUS:  return (rebellious >> 4)&0xF;
        case S_INTELLECT:   return (intellect >> 4)&0xF;
        case S_TOPIC:       return (topic >> 4)&0xF;
        default: break;
        }
        return 0;
    }
    /**
     * Replaces bits 4 to 7 with the low nibble of value and keeps level and progress, so
     * 0x00012A03 with 5 becomes 0x00012A53. Other indexes do nothing.
     */
    public final void setSlotNibble(final int index, final int value) {
        switch(index)
        {
        case S_AFFINITY:    affinity = (affinity&0xFFFFFF0F)|((value&0xF)<<4); break;
        case S_SEXY:        sexy = (sexy&0xFFFFFF0F)|((value&0xF)<<4); break;
        case S_ACTIVITY:    activity = (activity&0xFFFFFF0F)|((value&0xF)<<4); break;
        case S_HUMOR:       humor = (humor&0xFFFFFF0F)|((value&0xF)<<4); break;
        case S_VILLAIN:     villain = (villain&0xFFFFFF0F)|((value&0xF)<<4); break;
        case S_REBELLIOUS:  rebellious = (rebellious&0xFFFFFF0F)|((value&0xF)<<4); break;
        case S_INTELLECT:   intellect = (intellect&0xFFFFFF0F)|((value&0xF)<<4); break;
        case S_TOPIC:       topic = (topic&0xFFFFFF0F)|((value&0xF)<<4); break;
        default: break;
        }
    }
    /**
     * The shift is arithmetic, so the 0xFFFFFF mask drops the sign bits and the result is always
     * in 0..16777215.
     */
    public final int getSlotValue(final int index) {
        switch(index)
        {
        case S_AFFINITY:    return (affinity >> 8)&0xFFFFFF;
        case S_SEXY:        return (sexy >> 8)&0xFFFFFF;
        case S_ACTIVITY:    return (activity >> 8)&0xFFFFFF;
        case S_HUMOR:       return (humor >> 8)&0xFFFFFF;
        case S_VILLAIN:     return (villain >> 8)&0xFFFFFF;
        case S_REBELLIOUS:  return (rebellious >> 8)&0xFFFFFF;
        case S_INTELLECT:   return (intellect >> 8)&0xFFFFFF;
        case S_TOPIC:       return (topic >> 8)&0xFFFFFF;
        default: break;
        }
        return 0;
    }
    //adds to the slot's value; when it reaches 100+level*5 the level goes up and the rest is kept.
    public final void addSlotValue(final int index, final int value) {
        switch(index)
        {
        // Level 2 with progress 100 and value 25 reaches threshold 110, so progress becomes 15 and
        // the level becomes 3. At level 0, adding 300 leaves level 1 with progress 200.
        case S_AFFINITY:    {    int add0 = value+((affinity >> 8)&0xFFFFFF); final int lvl0=(affinity&0xF); if(add0>=(100+lvl0*5)){ add0-=(100+lvl0*5); affinity = (affinity&0xFFFFFFF0)|((lvl0+1)&0xF); } affinity = ((add0<<8)&0xFFFFFF00)|(affinity&0xFF); break; }
        case S_SEXY:        {    int add1 = value+((sexy >> 8)&0xFFFFFF); final int lvl1=(sexy&0xF); if(add1>=(100+lvl1*5)){ add1-=(100+lvl1*5); sexy = (sexy&0xFFFFFFF0)|((lvl1+1)&0xF); } sexy = ((add1<<8)&0xFFFFFF00)|(sexy&0xFF); break; }
        case S_ACTIVITY:    {    int add2 = value+((activity >> 8)&0xFFFFFF); final int lvl2=(activity&0xF); if(add2>=(100+lvl2*5)){ add2-=(100+lvl2*5); activity = (activity&0xFFFFFFF0)|((lvl2+1)&0xF); } activity = ((add2<<8)&0xFFFFFF00)|(activity&0xFF); break; }
        case S_HUMOR:       {    int add3 = value+((humor >> 8)&0xFFFFFF); final int lvl3=(humor&0xF); if(add3>=(100+lvl3*5)){ add3-=(100+lvl3*5); humor = (humor&0xFFFFFFF0)|((lvl3+1)&0xF); } humor = ((add3<<8)&0xFFFFFF00)|(humor&0xFF); break; }
        case S_VILLAIN:     {    int add4 = value+((villain >> 8)&0xFFFFFF); final int lvl4=(villain&0xF); if(add4>=(100+lvl4*5)){ add4-=(100+lvl4*5); villain = (villain&0xFFFFFFF0)|((lvl4+1)&0xF); } villain = ((add4<<8)&0xFFFFFF00)|(villain&0xFF); break; }
        case S_REBELLIOUS:  {    int add5 = value+((rebellious >> 8)&0xFFFFFF); final int lvl5=(rebellious&0xF); if(add5>=(100+lvl5*5)){ add5-=(100+lvl5*5); rebellious = (rebellious&0xFFFFFFF0)|((lvl5+1)&0xF); } rebellious = ((add5<<8)&0xFFFFFF00)|(rebellious&0xFF); break; }
        case S_INTELLECT:   {    int add6 = value+((intellect >> 8)&0xFFFFFF); final int lvl6=(intellect&0xF); if(add6>=(100+lvl6*5)){ add6-=(100+lvl6*5); intellect = (intellect&0xFFFFFFF0)|((lvl6+1)&0xF); } intellect = ((add6<<8)&0xFFFFFF00)|(intellect&0xFF); break; }
        case S_TOPIC:       {    int add7 = value+((topic >> 8)&0xFFFFFF); final int lvl7=(topic&0xF); if(add7>=(100+lvl7*5)){ add7-=(100+lvl7*5); topic = (topic&0xFFFFFFF0)|((lvl7+1)&0xF); } topic = ((add7<<8)&0xFFFFFF00)|(topic&0xFF); break; }
        default: break;
        }
    }
    /**
     * Reads entries 1 to 10 of the table, where 7, 8 and 9 are nested tables read from key 1
     * upward. Numbers pass through Values.toLong and are then cast down, so they are truncated to
     * the field's byte or short width.
     */
    public final void load(final DataTable table)
    {
        // Resets the Actor flags first, so the instance starts unplaced (zone -1), unselected,
        // inactive, not removed and at story state 0.
        setFriendliness(0);
        setSelected(false);
        setZone((byte)-1);
        setActive(false);
        setRemoved(false);
        setStoryState((byte)0);
        
        setKind( (int)Values.toLong(table.get(1)).longValue()  );
        setName( Values.toText(table.get(2))   );
        sex       = (byte)Values.toLong(table.get(3)).longValue();
        age       = (byte)Values.toLong(table.get(4)).longValue();
        birthday  = Values.toText(table.get(5));
        bloodType = Values.toText(table.get(6));
        
        // Keys 1 to 8 of this nested table map to the eight performance stats in
        // S_ACTING..S_POPULARITY order.
        DataTable stats=(DataTable)table.get(7);
        setStat( S_ACTING, (int)Values.toLong(stats.get( 1)).longValue() );
        setStat( S_SINGING, (int)Values.toLong(stats.get( 2)).longValue() );
        setStat( S_ELOQUENCE, (int)Values.toLong(stats.get( 3)).longValue() );
        setStat( S_DEPORTMENT, (int)Values.toLong(stats.get( 4)).longValue() );
        setStat( S_BRILLIANCE, (int)Values.toLong(stats.get( 5)).longValue() );
        setStat( S_CONFIDENCE, (int)Values.toLong(stats.get( 6)).longValue() );
        setStat( S_FAME, (int)Values.toLong(stats.get( 7)).longValue() );
        setStat( S_POPULARITY, (int)Values.toLong(stats.get( 8)).longValue() );
        
        // Keys 1 to 4 hold pressure, fatigue, cash and savings.
        DataTable pressureAndMoney = (DataTable)table.get(8);
        setStat( S_PRESSURE, (int)Values.toLong(pressureAndMoney.get( 1)).longValue() );
        setStat( S_FATIGUE, (int)Values.toLong(pressureAndMoney.get( 2)).longValue() );
        setStat( S_CASH, (int)Values.toLong(pressureAndMoney.get( 3)).longValue() );
        setStat( S_SAVINGS, (int)Values.toLong(pressureAndMoney.get( 4)).longValue() );
        
        DataTable charms = (DataTable)table.get(9);
        // Charm values from key 9 set only the level nibble through setStat, so the slot nibble
        // and progress keep whatever the instance held before.
        setStat( S_AFFINITY, (int)Values.toLong(charms.get( 1)).longValue() );        //0
        setStat( S_SEXY, (int)Values.toLong(charms.get( 2)).longValue() );        //1
        setStat( S_ACTIVITY, (int)Values.toLong(charms.get( 3)).longValue() );        //2
        setStat( S_HUMOR, (int)Values.toLong(charms.get( 4)).longValue() );        //3
        setStat( S_VILLAIN, (int)Values.toLong(charms.get( 5)).longValue() );        //4
        setStat( S_REBELLIOUS, (int)Values.toLong(charms.get( 6)).longValue() );        //5
        setStat( S_INTELLECT, (int)Values.toLong(charms.get( 7)).longValue() );        //6
        setStat( S_TOPIC, (int)Values.toLong(charms.get( 8)).longValue() );        //7
        
        String spriteSetName = Values.toText(table.get(10));
        // A sprite is loaded only when none is attached and the name is non-empty, so loading
        // again keeps the first sprite.
        if(getSprite()==null && spriteSetName!=null && !spriteSetName.equals(""))
        {
            setSprite( SpriteSet.load(spriteSetName) );
        }
    }
    ////////////////////////////////////////////////
    //for save and load.
    public final void writeState(final java.io.DataOutputStream ds)
    {
        // Writes Actor state, profile, stats, the whole packed charm ints and trendBonus in a
        // fixed order that readState mirrors. Kind and sprite are not written. A null stream
        // writes nothing, and any I/O error is rethrown as a RuntimeException carrying only the
        // message text.
        if(ds==null){ return; }
        try {
            // writeByte keeps only the low 8 bits of each value, so zone -1 is stored as 0xFF and
            // reads back as -1.
            ds.writeByte(  getZone() );
            ds.writeByte(  getFriendliness() );
            ds.writeBoolean(  isSelected() );
            ds.writeBoolean(  isActive() );
            //save story state value...
            ds.writeByte(   getStoryState() );
            //save removed property.
            ds.writeBoolean(isRemoved());
            ds.writeByte(   sex );
            ds.writeByte(   age );
            ds.writeUTF(    birthday );
            ds.writeUTF(    bloodType );
            ds.writeUTF(    getName() );
            ds.writeShort(  acting );
            ds.writeShort(  singing );
            ds.writeShort(  eloquence );
            ds.writeShort(  deportment );
            ds.writeShort(  brilliance );
            ds.writeShort(  confidence );
            ds.writeShort(  fame );
            ds.writeShort(  popularity );
            ds.writeShort(  pressure );
            ds.writeShort(  fatigue );
            ds.writeInt(    cash );
            ds.writeInt(    savings );
            ds.writeInt(    affinity );
            ds.writeInt(    sexy );
            ds.writeInt(    activity );
            ds.writeInt(    humor );
            ds.writeInt(    villain );
            ds.writeInt(    rebellious );
            ds.writeInt(    intellect );
            ds.writeInt(    topic );
            ds.writeShort(  trendBonus );
        }
        catch (Exception ex) { throw new RuntimeException(ex.toString()); }
    }
    
    /**
     * Must read fields in exactly writeState's order. Adding or reordering a field in one needs
     * the same change in the other, or every later value is misread. Kind and sprite are left as
     * they are.
     */
    public final void readState(final java.io.DataInputStream ds)
    {
        if(ds==null){ return; }
        try {
            setZone(ds.readByte() );
            setFriendliness(   ds.readByte() );
            setSelected(      ds.readBoolean() );
            setActive(  ds.readBoolean() );
            //load story state value...
            setStoryState(ds.readByte());
            //load removed property.
            setRemoved(ds.readBoolean());
            sex = ds.readByte();
            age = ds.readByte();
            birthday = ds.readUTF();
            bloodType = ds.readUTF();
            setName(ds.readUTF());
            acting = ds.readShort();
            singing = ds.readShort();
            eloquence = ds.readShort();
            deportment = ds.readShort();
            brilliance = ds.readShort();
            confidence = ds.readShort();
            fame = ds.readShort();
            popularity = ds.readShort();
            pressure = ds.readShort();
            fatigue = ds.readShort();
            cash = ds.readInt();
            savings = ds.readInt();
            // Whole packed ints are restored, so level, slot nibble and progress all come back
            // together.
            affinity = ds.readInt();        //charm slots....
            sexy = ds.readInt();
            activity = ds.readInt();
            humor = ds.readInt();
            villain = ds.readInt();
            rebellious = ds.readInt();
            intellect = ds.readInt();
            topic = ds.readInt();
            trendBonus = ds.readShort();
        }
        catch (Exception ex) { throw new RuntimeException(ex.toString()); }
    }
    //end for save and load.
    ////////////////////////////////////////////////
    public static final int  S_ACTING          = 0;
    public static final int  S_SINGING         = 1;
    public static final int  S_ELOQUENCE       = 2;
    public static final int  S_DEPORTMENT      = 3;
    public static final int  S_BRILLIANCE      = 4;
    public static final int  S_CONFIDENCE      = 5;
    public static final int  S_FAME            = 6;
    public static final int  S_POPULARITY      = 7;
    public static final int  S_AFFINITY        = 8;
    public static final int  S_SEXY            = 9;
    public static final int  S_ACTIVITY        = 10;
    public static final int  S_HUMOR           = 11;
    public static final int  S_VILLAIN         = 12;
    public static final int  S_REBELLIOUS      = 13;
    public static final int  S_INTELLECT       = 14;
    public static final int  S_TOPIC           = 15;
    public static final int  S_PRESSURE        = 16;
    public static final int  S_FATIGUE         = 17;
    public static final int  S_CASH            = 18;
    public static final int  S_SAVINGS         = 19;
    /**
     * Reads popularity without trendBonus and writes the same field as S_POPULARITY.
     */
    public static final int  S_BASE_POPULARITY = 22;
    
}
