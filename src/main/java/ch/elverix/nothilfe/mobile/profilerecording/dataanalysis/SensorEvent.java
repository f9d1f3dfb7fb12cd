package ch.elverix.nothilfe.mobile.profilerecording.dataanalysis;

/**
 * One recorded sensor row: its timestamp in nanoseconds and the three axis values.
 */
public class SensorEvent {
    private final long time;
    private final float x;
    private final float y;
    private final float z;

    public SensorEvent(long time, float x, float y, float z) {
        this.time = time;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public long getTime() { return time; }
    public float getX() { return x; }
    public float getY() { return y; }
    public float getZ() { return z; }
}
