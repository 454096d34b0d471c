/*
 * Holds a timestamp beside a 16-bit packed value that setWork builds and the getters take apart.
 */
package unnamed;

public final class StampedRecord {

    private long  time;
    // packed as the work id (11 bits) shifted left by 5, the work type (5 bits)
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

    public final void setWork(int workId, int workType) {
        value = (short) ((workId << 5) | workType);
    }

    /**
     * The 0x7FF mask undoes the sign extension of the short: id 1500 with type 3 packs to 48003,
     * stored as a negative short, and still reads back as 1500.
     */
    public final int getWorkId() {
        return (value >> 5) & 0x7FF;
    }

    public final int getWorkType() {
        return value & 0x1F;
    }

}
