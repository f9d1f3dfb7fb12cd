package ch.elverix.nothilfe.mobile;

import ch.elverix.nothilfe.mobile.test.TestModeActivity;

/**
 * The Emergency tab: the alarm screen of TestModeActivity in emergency mode, which raises the real
 * alarm instead of the test alarm.
 */
public class EmergencyActivity extends TestModeActivity {

	@Override
	protected boolean isTestMode() {
		return false;
	}
}
