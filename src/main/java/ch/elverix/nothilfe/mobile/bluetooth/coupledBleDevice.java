/*
 * Opens an RFCOMM socket to each paired Bluetooth device whose name contains "ASB" and keeps the
 * socket and its streams in fields.
 */
package ch.elverix.nothilfe.mobile.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.ParcelUuid;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class coupledBleDevice {

    private BluetoothSocket socket;
    private BluetoothAdapter mBluetoothAdapter;
    private InputStream inStream;
    private OutputStream outputStream;
    private BluetoothGatt mGatt;


    /**
     * socket.connect blocks the calling thread for each matching device until it succeeds or
     * throws.
     */
    public void Listen(Context context){

        BluetoothManager bluetoothManager =
                (BluetoothManager)context.getSystemService(context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        // enable only asks for the adapter to be turned on and returns before the adapter is on.
        if (!mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.enable();
        }
        // Matching devices are tried in turn, and a later match overwrites the fields set by an
        // earlier one.
        for (BluetoothDevice device : mBluetoothAdapter.getBondedDevices()) {
            if (device.getName().indexOf("ASB")>=0) {
                // The first UUID the device reports is used as the RFCOMM service record.
                ParcelUuid Uuids = device.getUuids()[0];
                try {

                    socket = device.createInsecureRfcommSocketToServiceRecord(Uuids.getUuid());
                    socket.connect();
                    outputStream = socket.getOutputStream();
                    inStream = socket.getInputStream();

                } catch (IOException e) {
                    e.printStackTrace();
                    // On failure the socket is closed and the field cleared, so no unconnected
                    // socket stays stored.
                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (IOException closeException) {
                            closeException.printStackTrace();
                        }
                        socket = null;
                    }
                }
            }
        }
    }
}
