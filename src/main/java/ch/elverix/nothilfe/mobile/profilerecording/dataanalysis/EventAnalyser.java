/*
 * Decides whether one sensor sample falls inside a tolerance band for a given event type, using
 * the absolute value of each component.
 */
package ch.elverix.nothilfe.mobile.profilerecording.dataanalysis;

import ch.elverix.nothilfe.mobile.ElveRixConst;

public class EventAnalyser {

    private EventAnalyser(){

    }

    /**
     * FREEFALL and MOTIONLESS need all three axes in [lower, upper], while IMPACT checks the
     * vector length, so x=3, y=4, z=0 gives 5 and passes for a band of 4 to 6. For ANGLE with
     * lower 0 and upper 10, os true accepts x in [0,10] or y in [80,90] or [90,100], while os
     * false needs x in [80,90]. Any other type returns false.
     */
    public static boolean analyse(SensorEvent e, ElveRixConst.EventType event, float lowerTolerance, float upperTolerance, boolean os) {
        float x = Math.abs(e.getX());
        float y = Math.abs(e.getY());
        float z = Math.abs(e.getZ());

        boolean eventRecorded = false;

        switch (event) {
            case FREEFALL:
            case MOTIONLESS:
                if (lowerTolerance <= x && x <= upperTolerance && lowerTolerance <= y && y <= upperTolerance && lowerTolerance <= z && z <= upperTolerance)
                    eventRecorded = true;
                break;
            case IMPACT:
                double gForce = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2) + Math.pow(z, 2));
                if (lowerTolerance <= gForce && gForce <= upperTolerance)
                    eventRecorded = true;
                break;
            case ANGLE:
                // there are two possible resting positions: horizontal & vertical
                // event is recorded if the phone lies on one of these surfaces +/- tolerance
                // case os = true = horizontal
                if (os) {
                    // horizontal
                    if ((lowerTolerance <= x && x <= upperTolerance) || ((90f - upperTolerance) <= y && y <= (90f - lowerTolerance)) || ((lowerTolerance + 90f) <= y && y <= (90f + upperTolerance)))
                        eventRecorded = true;
                } else {
                    // vertical
                    if ((90f - upperTolerance) <= x && x <= (90f - lowerTolerance))
                        eventRecorded = true;
                }
                break;
        }

        return eventRecorded;
    }
}
