/*
 * Feeds a Robolectric BLE scan with two named advertisements of different signal strength and
 * checks that the app picks the stronger one, shows its place on the status line and puts its name
 * in the alarm SMS. Beacon names are tied to place names through the list handed to ServiceBLE
 * before the configuration is reopened.
 */
package ch.elverix.nothilfe.mobile.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.telephony.SmsManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

import ch.elverix.nothilfe.mobile.AppHost;
import ch.elverix.nothilfe.mobile.R;

@RunWith(RobolectricTestRunner.class)
public class BleBeaconTest {

    /** An advertisement that carries only the beacon's complete local name. */
    private static byte[] advertising(String name) {
        // The name becomes one advertising record: a length byte that counts the type byte plus
        // the name, then type 0x09, then the name bytes; a 13-character name gives 15 bytes with
        // 14 in front.
        byte[] text = name.getBytes(StandardCharsets.US_ASCII);
        byte[] record = new byte[text.length + 2];
        record[0] = (byte) (text.length + 1);
        record[1] = 0x09;
        System.arraycopy(text, 0, record, 2, text.length);
        return record;
    }

    @Test
    public void aFedBleScanNamesTheNearestBeaconOnTheScreenAndInTheAlertText() {
        AppHost host = new AppHost();
        host.startApp();
        // Each entry pairs a beacon name with a place, so sos24aid_0001 stands for Eingang in the
        // status line checked below.
        ServiceBLE.get().setBleUnits("sos24aid_0001,Eingang;sos24aid_0002,Lager", RuntimeEnvironment.getApplication());
        host.reopen(configuration -> {
            configuration.setBleCheckOn(true);
            configuration.setBleCheckInterval(60000);
            configuration.setPreAlarmOn(false);
        });
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The LE scan callback appears some time after the reopen; results fed before that would
        // reach no callback, so the test waits up to 10 s for one.
        host.runUntil(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty(), 10000);
        BluetoothDevice near = adapter.getRemoteDevice("00:00:00:00:00:01");
        BluetoothDevice far = adapter.getRemoteDevice("00:00:00:00:00:02");
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
            // -55 dBm is the stronger of the two signals, and the screen is expected to show the
            // place of that beacon, not of the one at -90 dBm.
            callback.onLeScan(far, -90, advertising("sos24aid_0002"));
            callback.onLeScan(near, -55, advertising("sos24aid_0001"));
        }
        host.run(4000);

        String line = ((TextView) host.front.findViewById(R.id.wifi)).getText().toString();
        assertTrue(line, line.startsWith("BLE: Eingang "));
        // The reopen must leave the interval that ServiceBLE reports at the configured 60000.
        assertEquals(60000, ServiceBLE.get().GetBleCheckInterval());
        // With the pre-alarm switched off in the reopen, the SMS is expected within the two
        // seconds run after pressing start.
        host.click(R.id.btnNotrufStart);
        host.run(2000);
        String sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText();
        assertTrue(sms, sms.contains("#GID#_BEACONS_sos24aid_0001."));
    }
}
