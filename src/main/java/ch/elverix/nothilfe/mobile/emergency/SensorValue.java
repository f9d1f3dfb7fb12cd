/*
 * Mutable holder of three float axis values, each 0.0f until set; MeasurementResult extends it
 * with the axis angles and the angle alert.
 */
package ch.elverix.nothilfe.mobile.emergency;

/**
 * One accelerometer reading on three axes.
 */
public class SensorValue {
    private float x;
    private float y;
    private float z;

    public float getX() { return x; }
    public void setX(float x) { this.x = x; }
    public float getY() { return y; }
    public void setY(float y) { this.y = y; }
    public float getZ() { return z; }
    public void setZ(float z) { this.z = z; }
}
