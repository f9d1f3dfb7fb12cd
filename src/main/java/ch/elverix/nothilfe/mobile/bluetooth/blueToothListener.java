package ch.elverix.nothilfe.mobile.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.os.ParcelUuid;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class blueToothListener {

    private BluetoothSocket     mmSocket   = null;
    private BluetoothAdapter    mBluetoothAdapter;
    private BluetoothSocket socket;

    private OutputStream mmOutStream = null;
    private InputStream mmInStream = null;

    private Handler    readHandler = new Handler();;
    byte[] buffer;

    public blueToothListener(String deviceName, Context context) {

        BluetoothManager bluetoothManager =
                (BluetoothManager) context.getSystemService(context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        BluetoothDevice device;
        ParcelUuid myUuid;

        mBluetoothAdapter.enable();
        device = null;
        myUuid = null;

        for (BluetoothDevice device1 : mBluetoothAdapter.getBondedDevices()) {
            device = device1;
            if (device.getName().indexOf(deviceName)>=0) {
                ParcelUuid[] uuids = device.getUuids();
                if (uuids != null && uuids.length > 1)
                    myUuid = uuids[1];
                break;
            }
        }


        if ( myUuid == null )
            return;

        // Use a temporary object that is later assigned to mmSocket
        BluetoothSocket tmp = null;

        // Get a BluetoothSocket to connect with the given BluetoothDevice
        try {
            tmp = device.createInsecureRfcommSocketToServiceRecord(myUuid.getUuid());
        } catch (IOException e) {
            e.printStackTrace();
        }
        mmSocket = tmp;

        // Connect on a background thread
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Connect the device through the socket. This will block
                    // until it succeeds or throws an exception
                    mmSocket.connect();



            } catch (IOException connectException) {
                    // Unable to connect; close the socket and get out
                    try {
                        mmSocket.close();
                    } catch (IOException closeException) {
                        closeException.printStackTrace();
                    }
                }
            }
        }).start();

        InputStream tmpIn = null;
        OutputStream tmpOut = null;

        // Get the input and output streams, using temp objects
        try {
            tmpIn = mmSocket.getInputStream();
            tmpOut = mmSocket.getOutputStream();
            buffer = new byte[1024];
        } catch (IOException e) {
            e.printStackTrace();
        }

        mmInStream = tmpIn;
        mmOutStream = tmpOut;
    }





    public void run() {
        // Keep listening to the InputStream until an exception occurs
        if (mmInStream == null)
            return;
        while (true) {
            try {
                mmInStream.read(buffer);
            } catch (IOException e) {
                break;
            }
        }
    }

    /* Call this from the main activity to send data to the remote device */
    public void write(byte[] bytes) {
        if (mmOutStream == null)
            return;
        try {
            mmOutStream.write(bytes);
        } catch (IOException e) { e.printStackTrace(); }
    }

    /* Call this from the main activity to shutdown the connection */
    public void cancel() {
        if (mmSocket == null)
            return;
        try {
            mmSocket.close();
        } catch (IOException e) { e.printStackTrace(); }
    }
}
