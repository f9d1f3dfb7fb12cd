/*
 * Holds the settings for one FalseAlarmAnalysis run: the event type, a g value used as the lower
 * or upper bound depending on the type, and a duration limit where 0 counts every single hit.
 */
package ch.elverix.nothilfe.mobile.settings;

import ch.elverix.nothilfe.mobile.ElveRixConst;

public class FalseAlarmData {

    private ElveRixConst.EventType eventType;
    private float gValue;
    private long tValue;

    public FalseAlarmData(ElveRixConst.EventType eventType, float gValue, long tValue) {
        this.eventType = eventType;
        this.gValue = gValue;
        this.tValue = tValue;
    }

    public ElveRixConst.EventType getEventType() {
        return eventType;
    }

    public float getGValue() {
        return gValue;
    }

    public long getTValue() {
        return tValue;
    }

}
