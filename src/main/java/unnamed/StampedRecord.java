package unnamed;

public final class StampedRecord {

    private long  time;
    // packed as high part (11 bits) shifted left by 5, low part (5 bits)
    private short value;

    public final long getTime() {
        return time;
    }

    public final void setTime(long timestamp) {
        time = timestamp;
    }

    public final int getPacked() {
        return value;
    }

    public final void setPacked(int packed) {
        value = (short) packed;
    }

    public final void setPackedPair(int high, int low) {
        value = (short) ((high << 5) | low);
    }

    public final int getPackedHigh() {
        return (value >> 5) & 0x7FF;
    }

    public final int getPackedLow() {
        return value & 0x1F;
    }

}
