/*
 * Keeps a table of nearby BLE devices, scored by signal strength, and reports the strongest one to
 * the shared ServiceBLEAuswertung object returned by get(). Readings arrive through the LE scan
 * callback and, in RG310 mode, also through a classic discovery receiver. Both paths turn RSSI
 * into a 0–100 level, filter ids in setDeviceData, then call getNearestDevice, which ages stale
 * entries and picks the device that gets saved. Runnables posted with postDelayedService drive the
 * work: LE scan (re)starts, a 30 s on / 4 s off discovery cycle, a 7 s aging tick, a 15 s watchdog
 * that posts a no-signal notification, and a GATT connect loop for bleKey. The device table and
 * its counters are static, so onStartCommand clears them before it schedules anything.
 */
package ch.elverix.nothilfe.mobile.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import ch.elverix.nothilfe.mobile.ElveRixStartApplication;
import ch.elverix.nothilfe.mobile.AlarmServicePostDelayErsatz.ServiceBase;
import ch.elverix.nothilfe.mobile.DataModel.DmBle;
import ch.elverix.nothilfe.mobile.R;
import ch.elverix.nothilfe.mobile.bluetooth.gattListener;
import ch.elverix.nothilfe.mobile.domainmodel.DtoBleDevice;
import ch.elverix.nothilfe.mobile.emergency.EmergencyModeService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

	//TODO sende in protokoll wenn ger√§te ungef√§hr ausgefallen sind


	public class ServiceBLE extends ServiceBase 
	{

		private final static Object lock = new Object();

		//devices
		public static DtoBleDevice[] devices = new DtoBleDevice[100];
		/**
		 * Number of filled slots at the front of devices; new entries are written at this index
		 * and every loop over the table stops here rather than at the array's 100 slots.
		 */
		private static int deviceCount = 0;
		/**
		 * Latest result of getNearestDevice, overwritten by the scan callback, the discovery
		 * receiver and ensureAging.
		 */
		private static DtoBleDevice nextDevice = null;
		private static DtoBleDevice lastDevice = null;
		/**
		 * Text of the last chosen device as "displayName level HH:mm dd.MM", rebuilt by
		 * getNearestDevice each time it picks a device.
		 */
		public static String nearestDeviceInfo = "";

		/**
		 * Replaced by a new instance in onStartCommand, so a reference taken before a restart
		 * points at the old data; go through get() instead.
		 */
		private static ServiceBLEAuswertung _ble = new ServiceBLEAuswertung();
		public static synchronized ServiceBLEAuswertung get() 
		{

			return  _ble;

		}

		private static long lastRestart = 0;
		/**
		 * Returns true at most once per 120 s while the sensor timestamp or the freshest device
		 * reading is older than 120 s. The first stale call after a reset (lastRestart 0) fires at
		 * once; later ones need 120 s since the previous true. Each true sets lastRestart to now.
		 */
		private boolean isNotResponding()
		{
			boolean result = true;
			
			long millis = System.currentTimeMillis();
			long sensorTimeDifferenceMs = get().GetSensorTimestampDifference();
			long bleTimeDifferenceMs = getBleSensorTimeDiffMin();
			
			// A zero from getBleSensorTimeDiffMin means no device has a timestamp yet, so an empty
			// table also counts as not responding.
			if((sensorTimeDifferenceMs > 120000)||(bleTimeDifferenceMs > 120000) || (bleTimeDifferenceMs == 0) )
			{
				if((lastRestart == 0))
				{
					lastRestart = millis;
					return result;  //erster restart nach 2 minuten ohne meldung
				}
				else if((millis - lastRestart) > 120000) 
				{
					lastRestart = millis;
					return result; //danach immer nach 2 minuten ohne meldung
				}
			}
			
			return false;
		}
		
		// Binder given to clients
		private final IBinder binder = new InnerBinderBLE();
		
		/**
		 * Filled lazily with the application context; it is the context the discovery receiver is
		 * registered on and unregistered from.
		 */
		private Context _context;
		private BluetoothAdapter mBluetoothAdapter;
		private BluetoothGatt mGatt;
		
		@Override
		public IBinder onBind(Intent arg0) 
		{
			return binder;
		}

		@Override
		public void onCreate() 
		{
			super.onCreate();
			// The base class calls this listener on termination; it only logs and hands over to
			// TerminateRunningService.
			super.setTerminateListener(new ITerminateListener()
			{
				@Override
				public void onTerminate(String msg) 
				{
					Log.i("TerminateEvent","ServiceBle");
					TerminateRunningService();
				}});
		}

		@Override
		public int onStartCommand(Intent i, int a, int b) 
		{
			// Clears the alarm-button flags in the application data so a restarted service does
			// not inherit a pressed or connected state.
			ElveRixStartApplication.GetData().SetSilentAlert(false);
			ElveRixStartApplication.GetData().setBleKeyPressed(false);
			ElveRixStartApplication.GetData().setBleKeyConnected(false);
			
			//Variablen aus Zombie leeren
			lastRestart = 0;
			
			// The check interval that the Application configured stays with the new data.
			int bleCheckInterval = _ble.GetBleCheckInterval();
			_ble = new ServiceBLEAuswertung();
			_ble.SetBleCheckInterval(bleCheckInterval);
			nearestDeviceInfo = "";
			deviceCount = 0;
			// Setting this to now instead of 0 holds back the first no-signal notification until a
			// full check interval has passed.
			lastAlertTimeInMillis = System.currentTimeMillis();
			
			_context = null;
			_configuration = null;
			nextDevice = null;
			lastDevice = null;
			// A default DtoBleDevice whose only use in this class is answering isRg310Mode().
			tempBle = new DtoBleDevice();
			mBluetoothAdapter = null;
			mGatt = null;
			nearestDeviceInfo = "";
			
			// Only swaps the array; the deviceCount reset above is what makes the old entries
			// invisible to the loops.
			deleteOldDevices();
			
			// Starts the 15 s watchdog; it keeps reposting itself until IsAppFinish is set.
			postDelayedService(checkForTerminateBle, 15000, this);
			postDelayedService(checkForTerminate, 15000, this);
			
			StartService();

			// The BLE alarm button is connected while the BLE silent alarm is on.
			if (gattListener.isGattEnabled())
			{
				// The listener is created only when GATT is enabled; the connect attempt is posted
				// 1 s later and cycles through startBleKeyConnect and stopBleKeyConnect.
				bleKey = new gattListener(this, getApplicationContext());
				postDelayedService(startBleKeyConnect, 1000, this);
			}
	
			// START_NOT_STICKY: after the process is killed the system does not recreate the
			// service without a new start request.
			return START_NOT_STICKY;
		}
		
		@Override
		public void onDestroy() 
		{
			// Each teardown step sits in its own try because any of them may fail, e.g.
			// unregistering a receiver that was never registered, or _context still null.
			stopScanDevices();
			try
			{
				_context.unregisterReceiver(this.discoveryReceiver);
			}
			catch(Exception ex)
			{
			}
			// stopBleKeyConnect is posted on the plain handler, not through postDelayedService, so
			// it has to be removed here separately.
			handler.removeCallbacks(stopBleKeyConnect);
			try
			{
				cancelDelayedService(startBleKeyConnect, this);
				if(bleKey != null)
					bleKey.disconnect();
			}
			catch(Exception ex)
			{
			}
			Log.i("TerminateEvent","Destroy ServiceBLE");
			super.onDestroy();
		}

		private MobileConfiguration _configuration = null;
		private DtoBleDevice tempBle = new DtoBleDevice();


		//service start
		public void StartService()
		{
			try
			{
				// Loads the stored BLE units and hands them to _ble before scanning, so
				// setDeviceData can match ids. An exception here also skips Initialize, leaving
				// the service without any scan.
				DmBle ble = new DmBle(getApplicationContext());     

				ble.Refresh();

				get().setBleUnits(ble.getBleInfo(),getApplicationContext());

				Initialize();
			}
			catch(Exception ex)
			{ // Ignore
			}
		}

		private void Initialize()
		{
			if(_context == null)
				_context = getApplicationContext();
			
			// Sets up the watchdog; in RG310 mode discovery starts after 1 s with receiver
			// registration, and LE scanning starts 5 s after that; otherwise LE scanning starts
			// after 1 s.
			postDelayedService(checkForTerminate, 10000, this); 
			
			final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			mBluetoothAdapter = bluetoothManager.getAdapter();
			// Enables Bluetooth if it is off; discovery and LE scans started before the adapter is
			// on would fail silently in the catches below.
			mBluetoothAdapter.enable();  

			if(tempBle.isRg310Mode())
			{
				registerMode = true;
				postDelayedService(startScanBlueToothDevices, 1000, this);
				postDelayedService(scanDevices, 5000, this);
			}
			else
			{
				postDelayedService(scanDevices, 1000, this);
			}

			startAgingEnsurance();
		}

		/**
		 * Cancels and reposts ensureAging at 7 s. Because every scan result calls this, the tick
		 * only fires after 7 s with no readings, so levels keep aging even when the radio goes
		 * quiet. It does nothing once IsAppFinish is set.
		 */
		private void startAgingEnsurance()
		{
			//Alterung zuverl√§ssig durchf√ºhren auch bei neurem der Ger√§te
			try
			{
				if(IsAppFinish)
				{
					return;
				}

				cancelDelayedService(ensureAging, this);
			}
			catch(Exception ex)
			{}

			try
			{
				postDelayedService(ensureAging, 7000, this); 
			}
			catch(Exception ex)
			{}
		}

		private long _lastScan = 0;
		private final int sensorDiffMax = 1000 * 120;

		private boolean registerMode = false;
		/**
		 * Does not touch deviceCount; callers must reset it as well.
		 */
		private void deleteOldDevices()
		{
			devices = new DtoBleDevice[100];
		}

		/**
		 * Created with no looper argument, so it is bound to the looper of the thread that builds
		 * the service.
		 */
		private Handler handler = new Handler();
		private gattListener bleKey = null;

		/**
		 * Runs 120 s after a connect attempt. If the button is connected by then the cycle ends
		 * here; otherwise it disconnects and posts a new attempt after 1 s, giving roughly one try
		 * every 121 s.
		 */
		private Runnable stopBleKeyConnect = new Runnable() 
		{
			@Override
			public void run() 
			{
				try
				{
					if(ElveRixStartApplication.GetData().geBleKeyConnected())
					{
						return;
					}
					bleKey.disconnect();
				}
				catch(Exception ex)
				{	
				}
				
				postDelayedService(startBleKeyConnect, 1000, ServiceBLE.this);
			}		
		};
		
		/**
		 * Starts one connect attempt only when not already connected and arms the 120 s timeout on
		 * handler.
		 */
		private Runnable startBleKeyConnect = new Runnable() 
		{
			@Override
			public void run() 
			{
				try
				{
					if(!ElveRixStartApplication.GetData().geBleKeyConnected())
					{
						bleKey.connect("", ServiceBLE.this, getApplicationContext());
						handler.postDelayed(stopBleKeyConnect, 120000);
					}
				}
				catch(Exception ex)
				{	
				}
			}		
		};
		
		
		/**
		 * Discovery half of the RG310 cycle: runs for 30 s, then stopScanBlueToothDevices.
		 * registerMode is true only on the first run after start or restart, so the receiver is
		 * registered once per cycle start.
		 */
		private Runnable startScanBlueToothDevices = new Runnable() 
		{
			@Override
			public void run() 
			{
				if(isNotResponding())
					ReStartBlueTooth();
				else
				{
					StartBlueToothScan(true,registerMode);
					registerMode = false;
					ServiceBLE.get().SetTimerTimestamp();
					postDelayedService(stopScanBlueToothDevices, 30000, ServiceBLE.this);
				}
			}	
		};

		/**
		 * Stops discovery without unregistering the receiver and posts the next start 4 s later.
		 * Both halves divert to ReStartBlueTooth when isNotResponding() allows it.
		 */
		private Runnable stopScanBlueToothDevices = new Runnable() 
		{
			@Override
			public void run() 
			{
				if(isNotResponding())
					ReStartBlueTooth();
				else
				{
					StartBlueToothScan(false,false);
					postDelayedService(startScanBlueToothDevices, 4000, ServiceBLE.this);
				}
			}	
		};

		/**
		 * Every 7 s, recomputes the nearest device; getNearestDevice ages the stored levels as a
		 * side effect. Saves the result only while its level is still above 0. It stops reposting
		 * once IsAppFinish is set.
		 */
		private Runnable ensureAging = new Runnable() 
		{
			@Override
			public void run() 
			{
				try
				{
					if(IsAppFinish)
					{
						return;
					}

					// Exceptions leave the previous nextDevice in place, so it can be saved again.
					nextDevice = getNearestDevice();

				}
				catch(Exception ex)
				{

				}

				if(nextDevice != null)
				{
					Calendar c = Calendar.getInstance();
					Date currentTime = c.getTime();

					if(nextDevice.getAvgLevel() > 0)
					{
						get().Save("",nextDevice.getId(), nextDevice.getAvgLevel(), nextDevice.getDateTimeStringRevers() ,nextDevice.getDateTimeString(),currentTime,nextDevice.getIsAging());
					}
				}

				postDelayedService(ensureAging, 7000, ServiceBLE.this);
			}		
		};

		/**
		 * Second half of ReStartBlueTooth, run 5 s after the adapter was disabled: re-enables it
		 * and repeats Initialize's scan scheduling, but not its watchdog or aging setup.
		 */
		private Runnable restartBlueTooth = new Runnable() 
		{
			@Override
			public void run() 
			{
				if(_context == null)
					_context = getApplicationContext();

				try
				{
					final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
					mBluetoothAdapter = bluetoothManager.getAdapter();
					
					try
					{
						mBluetoothAdapter.enable();
					}	
					catch(Exception ex)
					{
							
					}
					
					if(tempBle.isRg310Mode())
					{
						registerMode = true;
						postDelayedService(startScanBlueToothDevices , 1000, ServiceBLE.this);
						postDelayedService(scanDevices , 5000, ServiceBLE.this);
					}
					else
					{
						postDelayedService(scanDevices , 1000, ServiceBLE.this);
					}
				}
				catch(Exception ex)
				{
					
				}

			}		
		};

		/**
		 * Restarts the LE scan with the same callback; it stops first so that a scan already
		 * running is not started twice.
		 */
		private Runnable scanDevices = new Runnable() 
		{
			@Override
			public void run() 
			{
				try
				{
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
				}
				catch(NullPointerException ex)
				{

				}
				catch(Exception ex)
				{

				}

				try
				{
					// Checked after the stop, so a finishing app ends up with the LE scan off.
					if(IsAppFinish)
					{
						return;
					}
					
				}
				catch(Exception ex)
				{

				}

				try
				{
					mBluetoothAdapter.startLeScan(mLeScanCallback);
				}
				catch(Exception ex)
				{

				}
			}		
		};

		/**
		 * Called for each advertisement. It refreshes the sensor timestamp, restarts the aging
		 * timer, stores the reading, then saves the nearest device if its level is above 0.
		 */
		private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() 
		{
			@Override
			public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) 
			{
				ServiceBLE.get().SetSensorTimestamp();
				Calendar c = Calendar.getInstance();
				Date currentTime = c.getTime();

				startAgingEnsurance();

				// For example, -70 dBm becomes 60.
				rssi = rssiToPercent(rssi);
				
				long timestamp = System.currentTimeMillis();
				_lastScan = System.currentTimeMillis();
				
				// Passes the raw advertisement so setDeviceData can fall back to the advertised
				// name when the MAC string is not a known id.
				setDeviceData(device.toString(),rssi,timestamp, device, GetCurrentDateTimeToStr(),GetCurrentDateTimeToStrRevers(),currentTime,scanRecord);
				nextDevice = null;

				try
				{
					nextDevice = getNearestDevice();	
				}
				catch(Exception ex)
				{

				}

				if(nextDevice != null)
				{
					if(nextDevice.getAvgLevel() > 0)
						get().Save("",nextDevice.getId(), nextDevice.getAvgLevel(),nextDevice.getDateTimeStringRevers() ,nextDevice.getDateTimeString(), currentTime,nextDevice.getIsAging());
				}
				
				if(tempBle.isRg310Mode())
				{
					if(!_terminate)
					{
					}
					
					if(mBluetoothAdapter != null)
					{
						if(mBluetoothAdapter.isEnabled())
						{
							_lastScan = System.currentTimeMillis();
						}
					}
				}
				
			}
		};
		
		/**
		 * Watchdog every 15 s. If the app is finishing, it terminates the service and stops
		 * reposting. Otherwise it posts a notification when the sensor or the freshest device is
		 * older than the configured check interval, and restarts the LE scan once either is older
		 * than 90 s.
		 */
		public Runnable checkForTerminateBle = new Runnable() 
		{
			@Override
			public void run() 
			{
				if(IsAppFinish)
				{
					TerminateService();
				}
				else
				{
					long sensorDiff =  ServiceBLE.get().GetSensorTimestampDifference();
					long bleSensorDiff = getBleSensorTimeDiffMin();
					// bleSensorDiff is 0 when no device has been stored, so an empty table alone
					// does not raise this alert.
					if((sensorDiff > ServiceBLE.get().GetBleCheckInterval())||(bleSensorDiff > ServiceBLE.get().GetBleCheckInterval()))
					{
						alertNoMeasurement(getApplicationContext());
					}
			
					if((sensorDiff > 90000)||(bleSensorDiff > 90000))
					{
						//LE-Scan neu starten
						postDelayedService(scanDevices , 1000, ServiceBLE.this);
					}
					
					if(tempBle.isRg310Mode())
					{
						if(_lastScan > 0)
						{
							if((System.currentTimeMillis() - _lastScan) > (1000 * 10))
							{
							}
						}
						else
						{
							_lastScan = System.currentTimeMillis();
						}
					}
					
					// Reposted only on this branch, so the watchdog ends with TerminateService.
					postDelayedService(checkForTerminateBle, 15000, ServiceBLE.this);
				}
			}
		};
		
		//Sensor Ausfall Alarm
		private static long lastAlertTimeInMillis = 0;
		/**
		 * Posts a no-signal notification unless an angle, movement, user or impact alert is
		 * already running. Repeats are limited to one per check interval.
		 */
		private static void alertNoMeasurement(Context ctx)
		{
			boolean isAlert = false;
			long millis = System.currentTimeMillis();
			 
			try
			{
				//Nicht nochmahl alarmieren
				 if((EmergencyModeService.getState().IsAngleAlert())||(EmergencyModeService.getState().IsMovementAlert())||(EmergencyModeService.getState().IsUserAlertInProgress())||(EmergencyModeService.getState().IsImpactAlert))
					 isAlert = true;
			}
			catch(Exception ex)
			{
				
			}
			
			try
			{
				if(isAlert)
					return;
				
				// lastAlertTimeInMillis is set to now in onStartCommand, so right after a start
				// this waits a full interval.
				if((lastAlertTimeInMillis == 0) || (millis - lastAlertTimeInMillis > get().GetBleCheckInterval()))
				{
					// Get a handle to the Notification Manager
					NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

					Notification notification = new Notification(R.drawable.ic_launcher, "New Message",System.currentTimeMillis());

					// Empty Intent attached to the notification
					Intent notificationIntent = new Intent();

					// The PendingIntent fired if the user selects this notification
					PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0, notificationIntent, 0);

					//TODO translate
					String title = "Nothilfe";
					String message = "Kein BLE Signal";
					
					// Set the info for the views that show in the notification panel.
					notification.setLatestEventInfo(ctx, title, message, pendingIntent);
					// Uses the alarmsound raw resource of this package plus the default vibration.
					notification.sound = Uri.parse("android.resource://" + ctx.getPackageName() + "/raw/alarmsound");
					notification.defaults |= Notification.DEFAULT_VIBRATE;

					// Send the notification.
					int NOTIFICATION_ID = 9999;
					// A fixed id means a new notification replaces the previous one instead of
					// stacking.
					notificationManager.notify(NOTIFICATION_ID, notification);

					lastAlertTimeInMillis =  millis;
				}
			}
			catch(Exception ex)
			{
				
			}
		}


		/**
		 * Registered only with an ACTION_FOUND filter in StartBlueToothScan, so in practice only
		 * the found-device branch runs.
		 */
		private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() { 
			public void onReceive(Context context, Intent intent) 
			{   
				String action = intent.getAction();
				if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action))  
				{    
					//Bluetooth Discovery has started. 
				} 
				else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action))
				{    
					//Bluetooth Discovery has completed. 
				} 
				else if (BluetoothDevice.ACTION_FOUND.equals(action))
				{    
					BluetoothDevice device  = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					ServiceBLE.get().SetSensorTimestamp();

					startAgingEnsurance();

					Calendar c = Calendar.getInstance();
					Date currentTime = c.getTime();

					// With no RSSI extra, the Short.MIN_VALUE default maps to level 0, which
					// setDeviceData still accepts because it only rejects negative values.
					int rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI,Short.MIN_VALUE);   
					rssi = rssiToPercent(rssi);

					Log.i("DIRECTBLE", device.toString() + " - "+ String.valueOf(rssi));

					long timestamp = System.currentTimeMillis();
					_lastScan = System.currentTimeMillis();
					
					// Uses the overload that falls back to the device's name rather than parsing
					// an advertisement.
					setDeviceData(device.toString(),rssi,timestamp, device, GetCurrentDateTimeToStr(),GetCurrentDateTimeToStrRevers(),currentTime,device.getName());
					nextDevice = null;

					try
					{
						nextDevice = getNearestDevice();	
					}
					catch(Exception ex)
					{

					}

					if(nextDevice != null)
					{
						if(nextDevice.getAvgLevel() > 0)
							get().Save("",nextDevice.getId(), nextDevice.getAvgLevel(),nextDevice.getDateTimeStringRevers() ,nextDevice.getDateTimeString(), currentTime,nextDevice.getIsAging());
					}
					else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) 
					{
						
						final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
						
						if (state == BluetoothAdapter.STATE_OFF) 
						{
							Log.d("BroadcastActions", "Bluetooth is off");
							
						}else if (state == BluetoothAdapter.STATE_TURNING_OFF) 
						{
							Log.d("BroadcastActions", "Bluetooth is turning off");
							
						}else if (state == BluetoothAdapter.STATE_ON) 
						{
							Log.d("BroadcastActions", "Bluetooth is on");
						}
					}

				}  
			}
		};
		
		/**
		 * Maps dBm linearly onto 0–100: -100 and below give 0, -50 and above give 100, and values
		 * in between give 2·(rssi+100), e.g. -75 → 50.
		 */
		private int rssiToPercent(int rssi)
		{
			int result = 0;
	
			if (rssi <= -100) { //rssi zwischen 0 und 100 umrechnen
				result = 0;
			} else
				if (rssi >= -50) {
					result = 100;
				} else {
					result = 2 * (rssi + 100);
				}

			return result;
		}


		/**
		 * start=true cancels any running discovery and, in register mode, re-registers the
		 * receiver (unregistering first to avoid a double registration). It then blocks about 1 s
		 * before starting discovery. start=false cancels discovery and unregisters only in
		 * register mode.
		 */
		private void StartBlueToothScan(Boolean start, boolean isRegisterMode)
		{

			IntentFilter bdFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
			
			if(start)
			{
				try
				{
					if(mBluetoothAdapter.isDiscovering()) {
						mBluetoothAdapter.cancelDiscovery(); 
					}   
				}
				catch(Exception ex)
				{

				}

				if(isRegisterMode)
				{
					try
					{
						_context.unregisterReceiver(this.discoveryReceiver); 
					}
					catch(Exception ex)
					{

					}
				}

				if(isRegisterMode)
				{
					try
					{
						_context.registerReceiver(this.discoveryReceiver, bdFilter); 
					}
					catch(Exception ex)
					{

					}
				}
				
				// Ten sleeps of 100 ms block the calling thread for about a second before
				// discovery starts; an interrupt cuts the wait short.
				for(int i = 0; i < 10; i++)
				{
					try
					{
						Thread.sleep(100);
					} 
					catch (Exception e)
					{
						break;
					}
				}

				try
				{
					if(!mBluetoothAdapter.isDiscovering()) {
						mBluetoothAdapter.startDiscovery();    
					}   
				}
				catch(Exception ex)
				{

				}
			}
			else
			{
				try
				{
					if(mBluetoothAdapter.isDiscovering()) {
						mBluetoothAdapter.cancelDiscovery(); 
					}   
				}
				catch(Exception ex)
				{

				}

				if(isRegisterMode)
				{
					try
					{
						_context.unregisterReceiver(this.discoveryReceiver); 
					}
					catch(Exception ex)
					{

					}


				}
			}
		}
		
		/**
		 * Tears down every scan path and disables the adapter, then restartBlueTooth re-enables it
		 * and reschedules scans 5 s later.
		 */
		private void ReStartBlueTooth()
		{
			try
			{
				mBluetoothAdapter.stopLeScan(mLeScanCallback);
			}
			catch(NullPointerException ex)
			{

			}
			catch(Exception ex)
			{

			}
			
			try
			{
				_context.unregisterReceiver(this.discoveryReceiver); 
			}
			catch(Exception ex)
			{

			}
			
			try
			{
				if(mBluetoothAdapter.isDiscovering()) {
					mBluetoothAdapter.cancelDiscovery(); 
				}   
			}
			catch(Exception ex)
			{

			}
			
			try
			{
				// Switching the radio off and on is what clears a stalled stack; if disable
				// throws, the restart still runs.
				mBluetoothAdapter.disable();
			}
			catch(Exception ex)
			{
				//alarmieren deaktivieren nicht m√∂glich
			}
			
			postDelayedService(restartBlueTooth , 5000, ServiceBLE.this);
		}
		
		private void stopScanDevices()
		{
			try
			{
				if(mBluetoothAdapter != null)
				{
					if(mLeScanCallback != null)
					{
						mBluetoothAdapter.stopLeScan(mLeScanCallback);
					}
				}
			}
			catch(NullPointerException ex)
			{

			}
			catch(Exception ex)
			{

			}	
		}
		
		/**
		 * Time only, e.g. "14:05:09", stored per reading.
		 */
		private String GetCurrentDateTimeToStr()
		{
			Calendar c = Calendar.getInstance();
			SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
			String s=df.format(c.getTime());
			return s;
		}

		/**
		 * Hour, minute, day and month, stored per reading and used in nearestDeviceInfo.
		 */
		private String GetCurrentDateTimeToStrRevers()
		{
			Calendar c = Calendar.getInstance();
			SimpleDateFormat df = new SimpleDateFormat("HH:mm dd.MM");
			String s=df.format(c.getTime());
			return s;
		}

		/**
		 * Ages every stored level, then returns the device with the highest level, or the most
		 * recently seen one when all levels have faded to 1 or below. Returns null when the table
		 * is empty. Each call lowers levels again, so call frequency sets how fast entries fade.
		 */
		public DtoBleDevice getNearestDevice()
		{
			long timestamp = System.currentTimeMillis(); 

			//rssi messwert wird als prozentwert gespeichert
			int pos = -1;

			int maxDevice = -99999;
			// The index found here is always replaced by the second pass below; only the aged
			// levels decide.
			for (int i = 0; i < deviceCount; i++) 
			{
				if (devices[i].getAvgLevel() > maxDevice) 
				{
					maxDevice = devices[i].getAvgLevel();
					pos = i;
				}
			}

			int minus = 0;

			for(int i = 0; i < deviceCount; i++)
			{
				// Every entry starts as not aging; only entries with a level above 0 and older
				// than 6 s are marked.
				devices[i].setIsAging(false);
				
				if(devices[i].getAvgLevel() > 0)
				{
					minus = 0;

					long difference = timestamp - devices[i].getTimestamp();

					// Stale entries lose 50 per call in RG310 mode and 25 otherwise, clamped at 0.
					// For example, 80 ticked every 7 s without readings gives 55, 30, 5, 0.
					if(tempBle.isRg310Mode())
					{
						//Gerät ist nach 6 sekunden alt
						if(difference > 1000 * 6)
						{
							minus = (int) (100/2);
							devices[i].setIsAging(true);
						}
					}
					else
					{
						//Gerät ist nach 6 sekunden alt
						if(difference > 1000 * 6)
						{
							minus = 25;	
							devices[i].setIsAging(true);
						}
					}


					int max = devices[i].getAvgLevel();

					max -= minus;

					if(max < 0)
						max = 0;

					devices[i].setAvgLevel(max);	
				}
			}


			maxDevice = -99999;
			// Strict > keeps the lowest index on ties, e.g. when several entries have faded to 0.
			for (int i = 0; i < deviceCount; i++) 
			{
				if (devices[i].getAvgLevel() > maxDevice) 
				{
					maxDevice = devices[i].getAvgLevel();
					pos = i;
				}
			}

			DtoBleDevice tmpBle = null;

			if(pos >= 0)
			{      

				// getLastOldDevice overrides the highest-level pick, but only when no device with
				// a timestamp has a level above 1.
				DtoBleDevice lastDevice = getLastOldDevice();
				
				if(lastDevice != null)
				{
					tmpBle = lastDevice;
					nearestDeviceInfo = "" +tmpBle.getGeoDisplayName()+ " "+tmpBle.getAvgLevel()+" "+tmpBle.getDateTimeStringRevers();
				}
				else
				{
					tmpBle = devices[pos];
					nearestDeviceInfo = "" +tmpBle.getGeoDisplayName()+ " "+tmpBle.getAvgLevel()+" "+tmpBle.getDateTimeStringRevers();
				}
			}  
			else
			{
				// Reached when no level beats -99999, as with an empty table; minPosition then
				// stays -1 and null is returned.
				int minPosition =-1;

				if(deviceCount > 0)
				{
					minPosition = 0;
				}

				int minDevice = 0;

				for (int i = 0; i < deviceCount; i++) 
				{
					if (devices[i].getAvgLevel() > minDevice) 
					{
						minDevice = devices[i].getAvgLevel();
						minPosition = i;
					}
				}

				if(minPosition >= 0)
				{      
					DtoBleDevice lastDevice = getLastOldDevice();
					
					if(lastDevice != null)
					{
						tmpBle = lastDevice;
						nearestDeviceInfo = "" +tmpBle.getGeoDisplayName()+ " "+tmpBle.getAvgLevel()+" "+tmpBle.getDateTimeStringRevers();
					}
					else
					{
						tmpBle = devices[minPosition];
						nearestDeviceInfo = "" +tmpBle.getGeoDisplayName()+ " "+tmpBle.getAvgLevel()+" "+tmpBle.getDateTimeStringRevers();
					}    
				}
				else
					tmpBle = null;
			}

			return tmpBle;
		}
		
		/**
		 * Returns the age in ms of the most recent reading among devices with a timestamp, or 0
		 * when there is none. It also publishes the value to _ble, so the watchdog calls keep that
		 * copy up to date.
		 */
		private long getBleSensorTimeDiffMin()
		{
			long result = 0;
			long millis = System.currentTimeMillis();
			long tmpCompare = Long.MAX_VALUE;
			
			for (int i = 0; i < deviceCount; i++) 
			{
				if(devices[i].getTimestamp() > 0)
				{
					//alten wert berrechnen
					long diff = (millis - devices[i].getTimestamp());
					if(diff < tmpCompare)
					{
						tmpCompare = diff;
					}
				}
			}
			
			if(tmpCompare < Long.MAX_VALUE)
			{
				result = tmpCompare;
			}
			
			get().SetMinBleTimeDifference(result);
			
			return result;
		}

		/**
		 * Returns null as soon as any timestamped device has a level above 1. Otherwise it returns
		 * the one seen most recently, e.g. levels 0 and 1 seen 20 s and 8 s ago give the one from
		 * 8 s ago.
		 */
		private DtoBleDevice getLastOldDevice()
		{
			DtoBleDevice result = null;
			long millis = System.currentTimeMillis();
			long tmpCompare = Long.MAX_VALUE;
			
			for (int i = 0; i < deviceCount; i++) 
			{
				if(devices[i].getTimestamp() > 0)
				{
					//alten wert berrechnen
					if(devices[i].getAvgLevel() > 1)
					{
						return null;
					}
					else
					{
						long diff = (millis - devices[i].getTimestamp());
						if(diff < tmpCompare)
						{
							tmpCompare = diff;
							result = devices[i];
						}
					}
				}
			}
			
			return result;
		}

		/**
		 * Accepts a reading only for ids known to _ble: first the MAC string, then the advertised
		 * name parsed from scanRecord. Any other reading, or any exception during the check, is
		 * dropped. A known id updates its entry in place; a new one is appended at deviceCount.
		 */
		private  void setDeviceData(String id, int signalStrength, long timestamp, BluetoothDevice device, String dateTimeString, String dateTimeStringRevers,Date timeStamp,byte[] scanRecord)
		{
			if(signalStrength >= 0)
			{
				String displayName = "";
				
				try
				{
					if(!ServiceBLE.get().existsId(null, id))
					{
						if(scanRecord != null)
						{
							String nameTemp = parseName(scanRecord);
							if(nameTemp != null)
							{
								if(!ServiceBLE.get().existsId(null, nameTemp))
								{
									return;
								}
								else
								{
									id = nameTemp;
								}
							}
							else
							{
								return;
							}
						}
						else
						{
							return;
						}
					}
				}
				catch(Exception ex)
				{
					return;
				}	

				try
				{
					// A failed lookup leaves the display name empty without dropping the reading.
					displayName  = ServiceBLE.get().getGeoObjectDisplayName(null, id);
				}
				catch(Exception ex)
				{	
				}

				Boolean found = false;
				for (int i = 0; i < deviceCount; i++) 
				{
					// Case-insensitive and trimmed match; the stored id is then overwritten with
					// this spelling.
					if (devices[i].getId().toLowerCase().trim().equals(id.toLowerCase().trim())) 
					{
						found = true;
						devices[i].setId(id);    
						devices[i].setSignalStrength(Math.abs(signalStrength));
						// The level is replaced by the fresh reading, not averaged, so aging in
						// getNearestDevice starts over from it.
						devices[i].setAvgLevel(Math.abs(signalStrength));
						devices[i].setTimestamp(timestamp);
						devices[i].setDevice(device);
						devices[i].setDateTimeString(dateTimeString);
						devices[i].setDateTimeStringRevers(dateTimeStringRevers);
						devices[i].setTimeStamp(timeStamp);
						devices[i].setGeoDisplayName(displayName);
					}
				}

				if (!found) 
				{
					devices[deviceCount] = new DtoBleDevice();
					devices[deviceCount].setId(id);
					devices[deviceCount].setSignalStrength(Math.abs(signalStrength));
					devices[deviceCount].setAvgLevel(Math.abs(signalStrength));
					devices[deviceCount].setTimestamp(timestamp);
					devices[deviceCount].setDevice(device);
					devices[deviceCount].setDateTimeString(dateTimeString);
					devices[deviceCount].setDateTimeStringRevers(dateTimeStringRevers);
					devices[deviceCount].setTimeStamp(timeStamp);
					devices[deviceCount].setGeoDisplayName(displayName);

					deviceCount++;
				}

			}
		}

		/**
		 * Same flow as the scanRecord overload, but the fallback id is the device name reported by
		 * discovery, and matching against stored ids is exact and case-sensitive.
		 */
		private  void setDeviceData(String id, int signalStrength, long timestamp, BluetoothDevice device, String dateTimeString, String dateTimeStringRevers,Date timeStamp,String deviceName)
		{
			if(signalStrength >= 0)
			{
				String displayName = "";
				
				try
				{
					if(!ServiceBLE.get().existsId(null, id))
					{
						if(deviceName != null)
						{
							if(!ServiceBLE.get().existsId(null, deviceName))
							{
								return;
							}
							else
							{
								id = deviceName;
							}
						}
						else
						{
							return;
						}
					}
				}
				catch(Exception ex)
				{
					return;
				}	

				try
				{
					displayName  = ServiceBLE.get().getGeoObjectDisplayName(null, id);
				}
				catch(Exception ex)
				{

				}

				Boolean found = false;
				for (int i = 0; i < deviceCount; i++) 
				{
					if (devices[i].getId().equals(id)) 
					{
						found = true;
						devices[i].setId(id);    
						devices[i].setSignalStrength(Math.abs(signalStrength));
						devices[i].setAvgLevel(Math.abs(signalStrength));
						devices[i].setTimestamp(timestamp);
						devices[i].setDevice(device);
						devices[i].setDateTimeString(dateTimeString);
						devices[i].setDateTimeStringRevers(dateTimeStringRevers);
						devices[i].setTimeStamp(timeStamp);
						devices[i].setGeoDisplayName(displayName);
					}
				}

				if (!found) 
				{
					devices[deviceCount] = new DtoBleDevice();
					devices[deviceCount].setId(id);
					devices[deviceCount].setSignalStrength(Math.abs(signalStrength));
					devices[deviceCount].setAvgLevel(Math.abs(signalStrength));
					devices[deviceCount].setTimestamp(timestamp);
					devices[deviceCount].setDevice(device);
					devices[deviceCount].setDateTimeString(dateTimeString);
					devices[deviceCount].setDateTimeStringRevers(dateTimeStringRevers);
					devices[deviceCount].setTimeStamp(timeStamp);
					devices[deviceCount].setGeoDisplayName(displayName);

					deviceCount++;
				}

			}
		}

		/**
		 * Format is "_BEACONS_" + id.signal.signal.1.age in seconds, e.g. id X1 at level 60 seen
		 * 12 s ago gives "_BEACONS_X1.60.60.1.12".
		 */
		public String getBeaconProtocolSegment(DtoBleDevice dev)
		{
			return "_BEACONS_"+dev.getId() + "." + dev.getSignalStrength() + "." + dev.getSignalStrength() + "." + 1 + "." + getSignalDiffInSecondsToNow(dev.getTimeStamp());
		}

		private long getSignalDiffInSecondsToNow(Date d)
		{ 
			long result = 0;

			Calendar c = Calendar.getInstance();
			Date currentTime = c.getTime();  

			//in milliseconds
			long diff = currentTime.getTime() - d.getTime();
			// toSeconds truncates, e.g. 12 900 ms becomes 12.
			result = TimeUnit.MILLISECONDS.toSeconds(diff);

			return result;
		}
		
		/**
		 * Acts only when IsAppFinish is set. It cancels the scan runnables, stops discovery and
		 * unregisters the receiver, then stops the service. It returns whether it did so.
		 */
		private Boolean TerminateService()
		{

			Boolean result = false;

			if(IsAppFinish)
			{
				_terminate = true;
				
				try
				{
					cancelDelayedService(scanDevices, this);
				}
				catch(Exception ex)
				{

				}
				
				try
				{
					cancelDelayedService(startScanBlueToothDevices, this);
				}
				catch(Exception ex)
				{

				}
				
				try
				{
					cancelDelayedService(stopScanBlueToothDevices, this);
				}
				catch(Exception ex)
				{
	
				}
				
				try
				{
					cancelDelayedService(checkForTerminate, this);
				}
				catch(Exception ex)
				{

				}

				try
				{
					StartBlueToothScan(false,true);	
				}
				catch(Exception ex)
				{

				}

				// ensureAging and the aging timer are not cancelled above; they stop on their own
				// because they return early once IsAppFinish is set.
				stopSelf();

				result = true;
			}
			return result;
		}

		private Boolean _terminate = false;

		/**
		 * Walks the advertisement's length-type-data structures and returns the first Complete
		 * (0x09) or Shortened (0x08) Local Name, decoded with the platform default charset.
		 * Returns null when a zero length byte ends the data or no name structure is found.
		 */
		static String parseName(byte[] advData) 
		{

			int offset = 0;

			while (offset < (advData.length - 2)) 
			{
				// Each length byte counts the type byte plus the data, so the name occupies len-1
				// bytes after the type.
				int len = advData[offset++] & 0xff;
				if (len == 0)
				{
					break;
				}

				int type = advData[offset++] & 0xff;
				switch (type) 
				{
				case 0x09:
					byte[] adv = new byte[len-1];

					for(int i = 0; i < len-1; i++)
					{
						adv[i] = advData[offset++];
					}

					return new String(adv);

				case 0x08:     
					byte[] adv2 = new byte[len-1];

					for(int i = 0; i < len-1; i++)
					{
						adv2[i] = advData[offset++];
					}

					return new String(adv2);
				default:
					// Skips the data of any other structure type so the next iteration lands on
					// its length byte.
					offset += (len - 1);
					break;
				}
			}

			return null;
		}
		
		/**
		 * Local binder: clients bound in the same process get this service instance directly and
		 * call its public methods.
		 */
		public class InnerBinderBLE extends Binder {
		        public ServiceBLE getService() {
		            // Return this service instance so clients can call public methods
		            return ServiceBLE.this;
		        }
		    }
	}
