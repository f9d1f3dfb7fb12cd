package ch.elverix.nothilfe.mobile.emergency;

/**
 * Magnitude of one reading and its time in microseconds, kept in the impact window.
 */
public class MeasurementImpactResult {
    private float g;
    private long timestamp;

    public float getG() { return g; }
    public void setG(float g) { this.g = g; }
    public long getTimestamp() { return timestamp; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
}
