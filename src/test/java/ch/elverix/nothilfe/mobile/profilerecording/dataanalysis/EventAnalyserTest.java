/*
 * Calls EventAnalyser.analyse directly with one row, an event type, a lower and an upper bound and
 * an orientation flag, and pins down one accepted and one rejected case for each rule.
 */
package ch.elverix.nothilfe.mobile.profilerecording.dataanalysis;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ch.elverix.nothilfe.mobile.ElveRixConst;

/** The rules by which the profile analysis counts a recorded row as an event within a band. */
public class EventAnalyserTest {

    @Test
    public void impactCountsTheVectorLengthWithinTheBand() {
        // (3, -4, 0) has length 5, which lies in 5..6, so the lower bound counts as inside and the
        // sign of an axis does not matter; the same length fails once the lower bound rises to
        // 5.1.
        assertTrue(EventAnalyser.analyse(new SensorEvent(0, 3, -4, 0), ElveRixConst.EventType.IMPACT, 5, 6, false));
        assertFalse(EventAnalyser.analyse(new SensorEvent(0, 3, 4, 0), ElveRixConst.EventType.IMPACT, 5.1f, 6, false));
    }

    @Test
    public void freefallAndMotionlessNeedEveryAxisWithinTheBand() {
        // Axes 1, -1 and 2 all pass in 0..2, so a value at the upper bound is kept and -1 is not
        // rejected for its sign; a single axis of 3 is enough to fail.
        assertTrue(EventAnalyser.analyse(new SensorEvent(0, 1, -1, 2), ElveRixConst.EventType.FREEFALL, 0, 2, false));
        assertFalse(EventAnalyser.analyse(new SensorEvent(0, 1, 1, 3), ElveRixConst.EventType.MOTIONLESS, 0, 2, false));
    }

    @Test
    public void angleChecksTheRestingPositionThatTheOrientationGives() {
        // The same raw value 85 passes band 0..10 with the flag false and fails with it true,
        // while 5 passes with it true.
        assertTrue(EventAnalyser.analyse(new SensorEvent(0, 85, 0, 0), ElveRixConst.EventType.ANGLE, 0, 10, false));
        assertFalse(EventAnalyser.analyse(new SensorEvent(0, 85, 0, 0), ElveRixConst.EventType.ANGLE, 0, 10, true));
        assertTrue(EventAnalyser.analyse(new SensorEvent(0, 5, 0, 0), ElveRixConst.EventType.ANGLE, 0, 10, true));
    }
}
