package ch.elverix.nothilfe.mobile.emergency;

/**
 * Gravity vector of a reading, with the axis angles and the angle alert that
 * SensorMeasurement.IsAngle derives from it.
 */
public class MeasurementResult extends SensorValue {
    private float angleX;
    private float angleY;
    private float angleZ;
    private boolean angleAlert;

    public float getAngleX() { return angleX; }
    public void setAngleX(float angleX) { this.angleX = angleX; }
    public float getAngleY() { return angleY; }
    public void setAngleY(float angleY) { this.angleY = angleY; }
    public float getAngleZ() { return angleZ; }
    public void setAngleZ(float angleZ) { this.angleZ = angleZ; }
    public boolean getAngleAlert() { return angleAlert; }
    public void setAngleAlert(boolean angleAlert) { this.angleAlert = angleAlert; }
}
