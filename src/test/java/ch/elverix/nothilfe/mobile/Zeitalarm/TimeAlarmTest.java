/*
 * Follows a time alarm from setting it until it runs out. The settings tab opens the time-alarm
 * popup with its choices, and protect registers the alarm on the server and returns to the
 * emergency screen. The test then moves the stored alarm time into the past. The alarm screen must
 * raise an event starting "O-Protect" and, within 900000, reach the "Nachalarm" stage.
 */
package ch.elverix.nothilfe.mobile.Zeitalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Date;

import alarmserver.AlarmServer;
import ch.elverix.nothilfe.mobile.AppHost;
import ch.elverix.nothilfe.mobile.DataModel.DmZeitalarm;
import ch.elverix.nothilfe.mobile.EmergencyActivity;
import ch.elverix.nothilfe.mobile.R;

@RunWith(RobolectricTestRunner.class)
public class TimeAlarmTest {

    @Test
    public void whenTheTimeOfATimeAlarmRunsOutTheAlarmScreenRaisesTheZeitalarmAlarm() {
        AlarmServer server = AppHost.startServer();
        AppHost host = new AppHost();
        host.startAppWith(server, configuration -> { });
        host.changeTab(R.id.button_settings);
        // The settings tab button opens this popup, not a settings screen.
        assertEquals(PopupZeitalarmActivity.class, host.front.getClass());
        assertTrue(AppHost.visibleTexts(host.front).containsAll(Arrays.asList("Notfall", "+4 min", "+8 min", "+12 min")));

        host.click(R.id.btn_protect);
        host.run(1000);
        assertTrue(server.timeAlarms.containsKey(AppHost.SERVER_DEVICE));
        assertEquals(EmergencyActivity.class, host.front.getClass());

        // the host's clock: the minutes up to the time alarm have passed
        DmZeitalarm timeAlarm = new DmZeitalarm(RuntimeEnvironment.getApplication());
        timeAlarm.Refresh();
        // Set to one second before now, so the alarm time has already passed when the host runs
        // on, without waiting out the minutes.
        timeAlarm.setAlarmAb(new Date(System.currentTimeMillis() - 1000));
        host.run(5000);
        assertTrue(host.alarmEventText(), host.alarmEventText().startsWith("O-Protect"));
        host.runUntil(() -> host.stageText().equals("Nachalarm"), 900000);
        server.stop();
    }
}
