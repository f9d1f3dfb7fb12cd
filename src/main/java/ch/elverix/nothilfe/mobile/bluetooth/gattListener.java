/*
 * Connects to a bonded Bluetooth LE device whose name starts with a fixed prefix, turns on
 * notifications for the characteristics of one service, and turns a notified button value into an
 * emergency or test activity launch with alarm sounds. connect looks up the device and opens the
 * GATT link on the main looper. After STATE_CONNECTED, discovery is scheduled 1 s later, and
 * onServicesDiscovered queues descriptor writes that onDescriptorWrite then issues one at a time.
 * A notification schedules one runnable after 500 ms, and that runnable schedules a second one 1 s
 * later. All connection state is static, so every instance shares one device, one GATT link and
 * one set of flags.
 */
package ch.elverix.nothilfe.mobile.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import ch.elverix.nothilfe.mobile.ElveRixStartApplication;
import ch.elverix.nothilfe.mobile.DataModel.DmLog;
import ch.elverix.nothilfe.mobile.EmergencyActivity;
import ch.elverix.nothilfe.mobile.R;
import ch.elverix.nothilfe.mobile.emergency.EmergencyModeService;
import ch.elverix.nothilfe.mobile.services.MobileConfiguration;
import ch.elverix.nothilfe.mobile.test.TestModeActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class gattListener{

    /**
     * A single static configuration that each alarm runnable reloads from shared preferences
     * before reading it, so values saved by other parts of the app are seen.
     */
    private static MobileConfiguration _configuration = new MobileConfiguration();
    /**
     * Descriptors that had notification enabled in the current session; connect and disconnect
     * replace this list with a fresh one.
     */
    private static ArrayList<BluetoothGattDescriptor> mGattDescriptors = new ArrayList<BluetoothGattDescriptor>();
    private static BluetoothDevice _device;
    private static BluetoothGatt mGatt;
    private static Context _applicationContext;
    private static int iDescriptor;
    /**
     * A Handler built with no argument binds to the looper of the thread that first loads this
     * class.
     */
    private static Handler handlerMain = new Handler();
    private static Handler handlerAlert = new Handler();
    /**
     * Holds at most one MediaPlayer, because AlertMsgNotConnected releases the old player before
     * it creates a new one.
     */
    private static MediaPlayer player;
    /**
     * Epoch milliseconds when a disconnect alert started the timeout; 0 means no timeout is
     * running, which IsTimeOver treats as not over.
     */
    private static long _dateTimeRequestStart;
    private BluetoothAdapter mBluetoothAdapter;
    private static DmLog _log;
    /**
     * The head is the descriptor write in flight. Android GATT handles one outstanding operation
     * at a time, so later writes wait here, and all access locks this queue.
     */
    private static Queue<BluetoothGattDescriptor> descriptorWriteQueue =
            new LinkedList<BluetoothGattDescriptor>();
    /**
     * Reads wait here until the descriptor write queue is empty; the head is the read in flight.
     */
    private static Queue<BluetoothGattCharacteristic> characteristicReadQueue =
            new LinkedList<BluetoothGattCharacteristic>();

    /**
     * Set true only in onServicesDiscovered once the expected service is found, not on the raw
     * connect event.
     */
    public static boolean isConnected;
    public static boolean isConnectionInProgress;
    public static boolean isDisconnectionInProgress;
    public static boolean isAutoConnect;
    /**
     * While true, repeated STATE_CONNECTED events are ignored, so discovery is not scheduled twice
     * for a link that is already set up.
     */
    public static boolean buttonOnline;

    /**
     * An instance handler, used only to delay service discovery by 1000 ms after the link comes
     * up.
     */
    Handler timeDelayedHandler = new Handler();
    /**
     * Skips discovery when mGatt is null, for example when disconnect cleared it before the delay
     * ran out.
     */
    private Runnable discover = new Runnable() {

        @Override
        public void run() {
            if (mGatt == null) {
                return;
            }

            mGatt.discoverServices();

        }
    };

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt,int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            // Keeps the value of isConnected from before it is cleared, so the alert plays only
            // when a fully set-up link is lost.
            Boolean blConnected = false;
            Log.i("Gatt_Listener", "NEW STATE-->" + newState);
            Log.i("Gatt_Listener", "STATE-->" + status);
            Log.i("Gatt_Listener", gatt.getDevice().getName());

                // Connected and disconnected both return early, so the status switch below runs
                // only for other states.
                switch (newState) {

                    case BluetoothGatt.STATE_CONNECTED:

                        if (buttonOnline) {
                            return;
                        }
                        buttonOnline = false;
                        Log.i("Gatt_Listener", "NEW STATE_CONNECTED");
                        AddLog("NSC");

                        // Posts to the main looper and then waits 1 s before discoverServices,
                        // because timeDelayedHandler belongs to the thread that built this
                        // instance.
                        new Handler(Looper.getMainLooper()).post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try {
                                    timeDelayedHandler.postDelayed(discover, 1000);
                                } catch (Exception ex) {

                                }
                            }

                        });

                        return;

                    // A failed connect attempt never set isConnected, so it clears the flags and
                    // returns without sound; a lost working link plays the pre-alarm sound.
                    case BluetoothGatt.STATE_DISCONNECTED:

                        blConnected = isConnected;
                        buttonOnline = false;
                        ElveRixStartApplication.GetData().setBleKeyConnected(false);
                        Log.i("Gatt_Listener", "NEW STATE_DISCONNECTED");
                        AddLog("NSD");
                        isConnected = false;
                        if (!blConnected) {
                            return;
                        }
                        AlertMsgNotConnected(false);
                        return;

                    default:
                        AddLog("NSO");
                        Log.i("Gatt_Listener", "NEW STATE_OTHER");
                        break;

                }


            switch (status){

                case BluetoothGatt.GATT_SUCCESS:
                    Log.i("Gatt_Listener", "GATT_SUCCESS");
                    AddLog("GS");
                    break;

                // disconnect() closes and drops the GATT object and resets isConnectionInProgress,
                // so a later connect call can start over.
                case BluetoothGatt.GATT_FAILURE:

                    blConnected = isConnected;
                    buttonOnline = false;
                    ElveRixStartApplication.GetData().setBleKeyConnected(false);
                    Log.i("Gatt_Listener", "GATT_FAILURE");
                    AddLog("GF");
                    disconnect();
                    isConnected = false;
                    if (!blConnected) {
                        return;
                    }
                    AlertMsgNotConnected(false);


                    break;

                default:
                    Log.i("Gatt_Listener", "GATT_OTHER");
                    AddLog("GO");
                    break;

            }
        }


        @Override

        public void onServicesDiscovered(final BluetoothGatt gatt,int status) {


            // The loop goes through mGatt rather than the gatt argument, so it sees whatever link
            // is current when the posted runnable runs.
            new Handler(Looper.getMainLooper()).post(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        // Makes the connect alarm play once per discovery pass, even when several
                        // characteristics of the service match.
                        Boolean isAlerted = false;

                        for (BluetoothGattService service : mGatt.getServices()) {
                            List<BluetoothGattCharacteristic> gattCharacteristics = service.getCharacteristics();

                            if (gattCharacteristics == null) {
                                continue;
                            }

                            for (BluetoothGattCharacteristic characteristic : gattCharacteristics) {
                                String DeviceName = mGatt.getDevice().getName();
                                String strService;

                                strService = service.getUuid().toString().toLowerCase();

                                // Only characteristics of this one service, on a device whose name
                                // has the prefix, get notifications turned on.
                                if (strService.equals("127face1-cb21-11e5-93d0-0002a5d5c51b")) {

                                    if (DeviceName.startsWith("ASB")) {

                                        // setCharacteristicNotification only routes notifications
                                        // locally; the descriptor writes below ask the device
                                        // itself to send them.
                                        mGatt.setCharacteristicNotification(characteristic, true);

                                        // Each descriptor gets the enable-notification value and
                                        // goes through the write queue rather than being written
                                        // directly.
                                        for (BluetoothGattDescriptor descriptors : characteristic.getDescriptors()) {
                                            descriptors.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                            mGattDescriptors.add(descriptors);
                                            writeGattDescriptor(descriptors);
                                        }

                                        for (BluetoothGattDescriptor descriptors : characteristic.getDescriptors()) {
                                            mGatt.readDescriptor(descriptors);
                                        }

                                        // With isAlarm true, AlertMsgNotConnected clears the
                                        // timeout and may play the alarm sound.
                                        if (!isAlerted) {
                                            AlertMsgNotConnected(true);
                                            isAlerted = true;
                                        }
                                        ElveRixStartApplication.GetData().setBleKeyConnected(true);
                                        isConnected = true;
                                        buttonOnline = true;
                                    }
                                }


                            }
                        }

                    }
                    catch(Exception ex)
                    {

                    }
                }
            });
        }



        // Appends to the queue and writes at once only if the queue was empty. With three
        // descriptors, the first is written now and the other two wait for onDescriptorWrite.
        public void writeGattDescriptor(BluetoothGattDescriptor d){
            //put the descriptor into the write queue
            synchronized (descriptorWriteQueue) {
                descriptorWriteQueue.add(d);
                //if there is only 1 item in the queue, then write it.  If more than 1, we handle asynchronously in onDescriptorWrite
                //GIVE PRECEDENCE to descriptor writes.  They must all finish first.
                if(descriptorWriteQueue.size() == 1){
                    mGatt.writeDescriptor(d);
                }
            }
        }
        // Removes the completed head and starts the next write. Once no writes are left, it starts
        // the first pending read, so reads always come after writes.
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            synchronized (descriptorWriteQueue) {
                descriptorWriteQueue.poll();  //pop the item that we just finishing writing
                //if there is more to write, do it!
                if(descriptorWriteQueue.size() > 0)
                    mGatt.writeDescriptor(descriptorWriteQueue.element());
                else if(characteristicReadQueue.size() > 0)
                    mGatt.readCharacteristic(characteristicReadQueue.element());
            }
        }


        // Needs mBluetoothAdapter, which only connect sets. It finds the characteristic by UUID in
        // the fixed service, queues it, and reads at once only when nothing else is queued or
        // being written.
        public void readCharacteristic(final String sUUID){


            if (mBluetoothAdapter == null || mGatt == null) {
                return;
            }


            BluetoothGattService serv = mGatt.getService(UUID.fromString("127face1-cb21-11e5-93d0-0002a5d5c51b"));
            BluetoothGattCharacteristic chars = serv.getCharacteristic(UUID.fromString(sUUID));
            //if there is only 1 item in the queue, then read it.  If more than 1, we handle asynchronously in onCharacteristicRead
            //GIVE PRECEDENCE to descriptor writes.  They must all finish first.
            characteristicReadQueue.add(chars);
            if(characteristicReadQueue.size() == 1 && descriptorWriteQueue.size() == 0)
            {
                mGatt.readCharacteristic(chars);
            }
        }



        // Removes the read that just finished and starts the next queued read, if any.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

            characteristicReadQueue.remove();  //pop the item that we just finishing reading
            //if there is more to read, do it!
            if(characteristicReadQueue.size() > 0)
                mGatt.readCharacteristic(characteristicReadQueue.element());
        }



        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

        }



        // Only the first byte of the value is checked; values 1, 2 and 4 count as a button press,
        // and any other value is ignored.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] characteristicValue = characteristic.getValue();
            int intCharValue = (int) characteristicValue[0];


            if (intCharValue == 1 || intCharValue == 2 || intCharValue == 4) {
                Log.i("Gatt_Listener", "Characeristics: " + String.valueOf(intCharValue));

                // The pressed flag works as a debounce: this class only sets it and never clears
                // it, so further notifications are ignored while it stays true.
                if (ElveRixStartApplication.GetData().getBleKeyPressed()) {
                    return;
                } else {
                    // Handle the key press only once, delayed by 500ms
                    ElveRixStartApplication.GetData().setBleKeyPressed(true);
                    handlerMain.postDelayed(timerMethodNotfallRegister, 500);
                }

            }

        }

    };

    /**
     * When this setting is off, connect and disconnect do nothing.
     */
    public static boolean isGattEnabled()
    {
        return ElveRixStartApplication.GetData().isBleSilentAlarmOn();
    }


    /**
     * Stores the application context in a static field shared by every instance, and resets
     * isConnected.
     */
    public gattListener(Context activity, Context app) {

        _applicationContext = app;
        isConnected = false;
        AddLog("New");
    }

    /**
     * The guards run in order: setting off, a GATT object already present, already connected, a
     * connection in progress. Only the last of these sets isConnectionInProgress, and only
     * disconnect clears it.
     */
    public void connect(String sMode, Context activity, Context app){


        if(!isGattEnabled())
        {
            return;
        }

        // Clearing this lets a later disconnect call run its teardown again.
        isDisconnectionInProgress = false;

        if (mGatt != null)
        {
            return;
        }

        _applicationContext = app;

        if (isConnected) {
            return;
        }

        if (isConnectionInProgress) {
            return;
        }

        isConnectionInProgress = true;

        AddLog("C");
        iDescriptor = 0;
        mGattDescriptors = new ArrayList<BluetoothGattDescriptor>();

        mBluetoothAdapter = ((BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();

        // enable() starts turning the adapter on without waiting for it to finish.
        if (!mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.enable();
        }

        // Picks the first bonded device whose name has the prefix. If none matches, _device keeps
        // its earlier value, which may be null.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
                for (BluetoothDevice device : pairedDevices) {
                    String DeviceName = device.getName();
                    if (DeviceName != null && DeviceName.startsWith("ASB")) {
                        _device = device;
                        break;
                    }
                }
            }
        });


        // Posts to the same main looper run in order, so this runnable sees the _device chosen by
        // the one above.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                if  (_device != null) {
                    mBluetoothAdapter.cancelDiscovery();
                    final BluetoothDevice myDevice = mBluetoothAdapter.getRemoteDevice(_device.getAddress());



                    if (mGatt == null)
                    {
                        // Discovery is asked for right away here, and again 1 s after
                        // STATE_CONNECTED through the discover runnable.
                        mGatt = myDevice.connectGatt(_applicationContext, isAutoConnect, gattCallback);
                        mGatt.discoverServices();
                    }
                    else
                    {
                        mGatt.discoverServices();
                    }


                }
            }
        });


    }

    /**
     * Works like connect in mirror image: isDisconnectionInProgress blocks a second teardown until
     * connect clears it, and isConnectionInProgress is cleared first so that a new connect is
     * allowed.
     */
    public void disconnect(){


        if(!isGattEnabled())
        {
            return;
        }

        isConnectionInProgress = false;

        if(mGatt == null)  // Vermeiden von Crash
        {
            return;
        }

        if (isDisconnectionInProgress) {
            return;
        }

        isDisconnectionInProgress = true;

        AddLog("D");

        isConnected = false;



        // disconnect and close each have their own try, so close still runs if disconnect throws.
        // mGatt is nulled afterwards so connect can open a new link.
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {

                try
                {
                    mGatt.disconnect();
                }
                catch(Exception ex)
                {

                }

                try
                {
                    mGatt.close();
                }
                catch(Exception ex)
                {

                }



                try
                {
                    mGatt = null;
                    iDescriptor = 0;
                    // Locks the same queue as writeGattDescriptor and onDescriptorWrite, so a
                    // pending write cannot be dequeued while the queue is being cleared.
                    synchronized (descriptorWriteQueue) {
                        descriptorWriteQueue.clear();
                    }
                    mGattDescriptors.clear();
                    mGattDescriptors = new ArrayList<BluetoothGattDescriptor>();
                }
                catch(Exception ex)
                {

                }
            }

        });


    }


    /**
     * Runs 500 ms after a press. isAlarmPossible is a one-shot gate: it is cleared and saved
     * before the launch, so another run of this runnable returns early.
     */
    private Runnable timerMethodNotfallRegister = new Runnable()
    {
        public void run() {
            try {
                _configuration.LoadSharedPrefs(_applicationContext);


                if (!_configuration.getIsAlarmPossible()) {
                    return;
                }
                EmergencyModeService.getState().SetDeliveredTime();

                _configuration.setIsAlarmPossible(false);

                //Intent 1

                Intent intent = new Intent();

                // The stored current tab decides the target: the test tab opens the test activity
                // without setting the emergency flag, and any other tab opens the emergency
                // activity with it.
                if (IsTestTab()) {
                    _configuration.setTransientIsEmergency(false);
                    _configuration.setCurrentTab("Test");
                    _configuration.setTransientIsTriggeredFromBroadcast(false);
                    _configuration.SaveSharedPrefs(_applicationContext);
                    intent.setClass(_applicationContext, TestModeActivity.class);

                } else {

                    _configuration.setTransientIsEmergency(true);
                    _configuration.setCurrentTab("Emergency");
                    _configuration.setTransientIsTriggeredFromBroadcast(false);
                    _configuration.SaveSharedPrefs(_applicationContext);
                    intent.setClass(_applicationContext, EmergencyActivity.class);
                }

                // NEW_TASK is needed to start an activity from an application context, and
                // SINGLE_TOP reuses the activity if it is already on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.setAction("Activate");
                intent.putExtra("EXTRA", "Activate");
                intent.putExtra("P1", "Activate on Red Button");
                intent.putExtra("P2", "Red Button");
                intent.putExtra("P3", "");
                _applicationContext.startActivity(intent);
                // Schedules the second launch for 1000 ms after this one.
                handlerAlert.postDelayed(timerMethodAlert, 1000);
            }
            catch (Exception ex)
            {

            }
        }
    };

    /**
     * Reloads preferences first. The first runnable saved isAlarmPossible as false, so this one
     * goes on only if that flag was set back to true during the one-second delay.
     */
    private Runnable timerMethodAlert = new Runnable()
    {


        public void run() {

            try
            {

                _configuration.LoadSharedPrefs(_applicationContext);

                if (!_configuration.getIsAlarmPossible()) {
                    return;
                }


                _configuration.setIsAlarmPossible(false);
                _configuration.SaveSharedPrefs(_applicationContext);

                //Intent 2

                Intent intent = new Intent();

                if (IsTestTab()) {

                    intent.setClass(_applicationContext, TestModeActivity.class);

                } else {

                    intent.setClass(_applicationContext, EmergencyActivity.class);

                }

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.setAction("SOSButton");
                intent.putExtra("EXTRA", "SOSButton");
                intent.putExtra("P1", "Alarm");
                intent.putExtra("P2", "SOS Button");
                intent.putExtra("P3", "");
                // Marks the launch as triggered from a broadcast and saves that before the
                // activity starts.
                _configuration.setTransientIsTriggeredFromBroadcast(true);
                _configuration.SaveSharedPrefs(_applicationContext);
                _applicationContext.startActivity(intent);

            }
            catch (Exception ex)
            {

            }

        }
    };

    private Boolean IsTestTab()
    {

        if (_configuration.getCurrentTab().equals("Test")) {

            return true;
        }

        return false;
    }

    /**
     * Creates the log lazily with the stored application context. Exceptions are swallowed, so a
     * logging failure never breaks a GATT callback.
     */
    private void AddLog(String Message)
    {
        try
        {
            if (_log == null) {
                _log = new DmLog(_applicationContext);
            }
            _log.setMessage(Message);
        }
        catch(Exception ex)
        {

        }
    }

    /**
     * isAlarm true means a connect: it clears the timeout and plays the alarm sound. False means a
     * disconnect: it starts the timeout and plays the pre-alarm sound. Nothing plays if the app is
     * not running or is finishing.
     */
    private static void AlertMsgNotConnected(Boolean isAlarm) {

        if(!ElveRixStartApplication.isAppRunning())
        {
            return;
        }

        if(ElveRixStartApplication.GetData().getIsAppFinish())
        {
            return;
        }

        if (isAlarm)
        {
            resetStartTimeForTimeout();
        }
        else
        {
            setStartTimeForTimeout();
        }


        // The start time is set or cleared just before this check, so IsTimeOver is false at this
        // point, and sound plays only while the first-connect flag is false. The first connect
        // alarm sets that flag.
        if (!IsTimeOver() && ElveRixStartApplication.GetData().isBleButtonFirstConnect())
        {
            return;
        }


       try
       {
           AudioManager am = (AudioManager) _applicationContext.getSystemService(Context.AUDIO_SERVICE);


           // Sets voice-call and music volume to their maximum and turns the speakerphone on
           // before playing.
           am.setStreamVolume(AudioManager.STREAM_VOICE_CALL, am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
           am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
           am.setSpeakerphoneOn(true);

           // Releasing the previous player stops any earlier sound and frees its resources before
           // a new player is created.
           if (player != null) {
               player.release();
               player = null;
           }

           if (isAlarm) {

               player = MediaPlayer.create(_applicationContext, R.raw.alarmsound);
               ElveRixStartApplication.GetData().setBleButtonFirstConnect(true);
           } else {

               player = MediaPlayer.create(_applicationContext, R.raw.pre_alarmsound);

           }

           player.setAudioStreamType(AudioManager.STREAM_MUSIC);
           player.setLooping(false);
           player.setVolume(1.0f, 1.0f);
           player.start();


           am.setSpeakerphoneOn(true);
           am.setStreamVolume(AudioManager.STREAM_VOICE_CALL, am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
           am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);

       }catch(Exception ex)
       {

       }


    }


    /**
     * Stores the current time as epoch milliseconds.
     */
    private static void setStartTimeForTimeout() {

        _dateTimeRequestStart = Calendar.getInstance().getTime().getTime();
    }


    private static void resetStartTimeForTimeout() {

        _dateTimeRequestStart = 0;
    }


    /**
     * Returns false when no timeout is running. Otherwise it returns true once 180 s have passed:
     * a start 200000 ms ago gives 200 s, so the result is true.
     */
    private static Boolean IsTimeOver()
    {
        Boolean blOver = false;

        if (_dateTimeRequestStart == 0)
        {
            return false;
        }
        long diff = getTimeDiffInSecondsToNow(_dateTimeRequestStart);
        if (diff >= 180) {

            return true;
        }
        return blOver;
    }


    /**
     * The same calculation as the long overload, but from a Date.
     */
    private static long getTimeDiffInSecondsToNow(Date prevDate) {
        Date curDate = Calendar.getInstance().getTime();
        long diff = curDate.getTime() - prevDate.getTime();
        return TimeUnit.MILLISECONDS.toSeconds(diff);
    }


    /**
     * Integer division truncates the milliseconds to whole seconds, so 179999 ms gives 179 s,
     * which is still under the 180 s limit.
     */
    private static long getTimeDiffInSecondsToNow(long ts) {

        long curTime = Calendar.getInstance().getTime().getTime();
        long diff = curTime - ts;
        return TimeUnit.MILLISECONDS.toSeconds(diff);
    }
}
