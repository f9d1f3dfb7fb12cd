/*
 * Runs the no-movement case with the phone tilted: x and y cancel, yet the reading's size is still
 * about 9.815, since 6.94² × 2 = 96.33.
 */
package ch.elverix.nothilfe.mobile.emergency;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TiltedNoMovementAlarmTest {

    @Test
    public void noMovementOfAPhoneLyingTiltedStartsTheAlarmToo() throws Exception {
        NoMovementAlarmTest.lieStill(6.94f, -6.94f, 0); // the axes' readings add up to nothing
    }
}
