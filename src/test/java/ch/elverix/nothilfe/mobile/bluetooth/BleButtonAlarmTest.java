/*
 * Bonds a simulated button, starts the app with the silent BLE alarm on, and waits for the app to
 * open a GATT connection to it. The test then offers the service, reports the connection and sends
 * one notification from a notify characteristic. Within 4000 the emergency screen must be in front
 * in its pre-alarm.
 */
package ch.elverix.nothilfe.mobile.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.UUID;

import ch.elverix.nothilfe.mobile.AppHost;
import ch.elverix.nothilfe.mobile.EmergencyActivity;

@RunWith(RobolectricTestRunner.class)
public class BleButtonAlarmTest {

    @Test
    public void notificationFromTheBondedAsbButtonStartsTheAlarm() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The device is named and bonded before startApp, so it is in the bonded set from the
        // app's start.
        BluetoothDevice button = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(button).setName("ASB-1");
        shadowOf(adapter).setBondedDevices(Collections.singleton(button));
        AppHost host = new AppHost();
        host.startApp(configuration -> configuration.setBleSilentAlarmOn(true));

        // The app opens the connection itself, and until a GATT object exists there is nothing to
        // attach the service to.
        host.runUntil(() -> !shadowOf(button).getBluetoothGatts().isEmpty(), 10000);
        BluetoothGatt gatt = shadowOf(button).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(UUID.fromString("127face1-cb21-11e5-93d0-0002a5d5c51b"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // The characteristic gets a new random UUID each run, so only the service UUID and the
        // notify property are fixed here.
        BluetoothGattCharacteristic key = new BluetoothGattCharacteristic(UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        service.addCharacteristic(key);
        shadowOf(gatt).addDiscoverableService(service);
        // The service is added before the connected state is reported, so it is present when the
        // connection comes up.
        shadowOf(button).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        host.run(2000);

        key.setValue(new byte[] {1});
        // The notification goes straight to the callback the app registered, carrying the value 1
        // set above.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, key);
        host.run(4000);

        assertEquals(EmergencyActivity.class, host.front.getClass());
        assertTrue(host.stageText(), host.stageText().startsWith("Voralarm"));
    }
}
