/*
 * Runs emergency monitoring in the background by keeping an EmergencyModeHandler registered as an
 * accelerometer listener and the CPU awake. onCreate builds the handler once, on its own
 * background HandlerThread, and hooks a terminate listener. onStartCommand registers the listener,
 * takes a full wake lock and starts a watchdog runnable that re-posts itself every 4 or 20
 * seconds. The watchdog re-registers the listener when alerts or the keep-alive age call for it
 * and when the app has gone to the background. Most fields are static, so the handler, state and
 * flags outlive a single service instance and are shared with callers of getState and isRunning.
 */
package ch.elverix.nothilfe.mobile.emergency;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;
import android.util.Log;

import ch.elverix.nothilfe.mobile.ElveRixStartApplication;
import ch.elverix.nothilfe.mobile.AlarmServicePostDelayErsatz.ServiceBase;
import ch.elverix.nothilfe.mobile.utilities.ForegroundCheck;

/**
 * The emergency mode service.
 *
 */
public class EmergencyModeService extends ServiceBase
{
	private static Context _context;
	private static Boolean startRunnable = false;
	/**
	 * Created without a looper argument, so it runs callbacks on the looper of the thread that
	 * first loads this class; the watchdog loop is posted here.
	 */
	private static Handler backgroundHandler = new Handler ();
	Looper looper;
	HandlerThread thread;
	private SensorManager sensorManager;
	private static EmergencyModeHandler emergencyModeHandler;
	/**
	 * Shared emergency state that the watchdog reads and updates; other classes reach it through
	 * getState.
	 */
	private static EmergencyStates _state = new EmergencyStates ();
	/**
	 * True after the watchdog has re-registered the listener for the current background period;
	 * going to the foreground clears it.
	 */
	private static boolean reregisterd = false;
	/**
	 * Set by the terminate listener so a watchdog run that is already queued returns without
	 * posting itself again.
	 */
	private static boolean cancelForFinish = false;
	private static ForegroundCheck foregroundCheck;
	private PowerManager powerManager;
	private static boolean running;
	private PowerManager.WakeLock wakeLock;

	/**
	 * Synchronized on the class, so callers on different threads get the same static instance one
	 * at a time.
	 */
	public static synchronized EmergencyStates getState ()
	{
		return _state;
	}

	/**
	 * Stop the service.
	 */
	public void Stop ()
	{
		try
		{
			stopSelf ();
		}
		catch (Exception ee)
		{
		}
	}

	/**
	 * Watchdog loop: each run either ends, or posts itself again after 4 s, or after 20 s while an
	 * alarm or pre-alarm is active.
	 */
	public Runnable checkForBackGroundRunnable = new Runnable ()
	{
		@Override
		public void run ()
		{
			// Returning here without a new postDelayed ends the loop.
			if (cancelForFinish)
				return;

			try
			{
				getState ().IsAppFinished = IsAppFinish;
			}
			catch (Exception e)
			{
			}

			if (IsAppFinish)
			{
				cancelDelayedService (checkForBackGroundRunnable, EmergencyModeService.this);
			}
			else
			{
				// Reached on a movement or angle alert, or when the keep-alive age is over 20; the
				// listener is then refreshed instead of waiting for a background change.
				if (emergencyModeHandler != null && (getState ().IsMovementAlert () || getState ().IsAngleAlert () || getState ().getKeepAlifeAge () > 20))
				{
					// During an alarm or pre-alarm the listener is left in place; only the
					// keep-alive is refreshed and the check slows to 20 s.
					if (ElveRixStartApplication.GetData ().getAlarm () || ElveRixStartApplication.GetData ().getVoralarm ())
					{
						getState ().setSensorKeepAlife ();

						if (!IsAppFinish)
							backgroundHandler.postDelayed (checkForBackGroundRunnable, 20000);

						return;
					}

					// Cleared just before the test, so this branch always unregisters and
					// registers the listener again.
					reregisterd = false;

					if (!reregisterd)
					{
						try
						{
							sensorManager.unregisterListener (emergencyModeHandler);
						}
						catch (Exception e)
						{
						}

						try
						{
							// The last argument is the sampling period in microseconds: 100 * 1000
							// = 100 ms between readings.
							sensorManager.registerListener (emergencyModeHandler, sensorManager.getDefaultSensor (Sensor.TYPE_ACCELEROMETER), 100 * 1000);
						}
						catch (Exception ee)
						{
						}
						reregisterd = true;
						getState ().setSensorKeepAlife ();

						if (!IsAppFinish)
							backgroundHandler.postDelayed (checkForBackGroundRunnable, 4000);

						return;
					}
				}

				if (foregroundCheck == null)
					foregroundCheck = new ForegroundCheck ();

				// While the app is in the foreground no re-registration happens; clearing the flag
				// lets the next move to the background re-register once.
				if (foregroundCheck.isForeground ())
				{
					reregisterd = false;

					if (!IsAppFinish)
						backgroundHandler.postDelayed (checkForBackGroundRunnable, 4000);

					return;
				}

				// Re-registers only once per background period, guarded by reregisterd.
				if (emergencyModeHandler != null && foregroundCheck.isBackground () && !reregisterd)
				{
					try
					{
						sensorManager.unregisterListener (emergencyModeHandler);
					}
					catch (Exception ee)
					{
					}

					try
					{
						sensorManager.registerListener (emergencyModeHandler, sensorManager.getDefaultSensor (Sensor.TYPE_ACCELEROMETER), 100 * 1000);
					}
					catch (Exception e)
					{
					}
					reregisterd = true;
				}

				if (!IsAppFinish)
					backgroundHandler.postDelayed (checkForBackGroundRunnable, 4000);
			}
		}
	};

	@Override
	public void onCreate ()
	{
		cancelForFinish = false;
		Log.i ("TerminateEvent", "Create EmergnecyModeService");

		// On termination, removes the pending watchdog and sets the finish flags before stopping,
		// so no queued run schedules another.
		super.setTerminateListener (new ITerminateListener ()
		{
			@Override
			public void onTerminate (String name)
			{
				Log.i ("TerminateEvent", "EmergencyModeService");
				backgroundHandler.removeCallbacks (checkForBackGroundRunnable);
				IsAppFinish = true;
				cancelForFinish = true;
				getState ().IsAppFinished = true;
				TerminateRunningService ();
			}
		});

		// The handler is static and built only once per process; thread and looper are set only on
		// that first creation.
		if (emergencyModeHandler == null)
		{
			thread = new HandlerThread ("ElveRixBackgroundEmergencyMode", Process.THREAD_PRIORITY_BACKGROUND);

			thread.start ();

			try
			{
				looper = thread.getLooper ();
			}
			catch (Exception e)
			{
			}

			// The handler processes sensor events on the background looper, not on the main
			// thread.
			emergencyModeHandler = new EmergencyModeHandler (this, looper, 0, 2, 10, getApplicationContext ());
		}
	}

	@Override
	public int onStartCommand (Intent intent, int flags, int startId)
	{
		Log.i ("TerminateEvent", "Start EmergnecyModeService");

		_context = getApplicationContext ();

		postDelayedService (checkForTerminate, 15000, this);
		backgroundHandler.postDelayed (checkForBackGroundRunnable, 4000);

		if (sensorManager == null)
			sensorManager = (SensorManager) getSystemService (SENSOR_SERVICE);

		// Removes any earlier registration before adding the new one, so repeated start commands
		// do not stack listeners.
		if (emergencyModeHandler != null)
			sensorManager.unregisterListener (emergencyModeHandler);

		sensorManager.registerListener (emergencyModeHandler, sensorManager.getDefaultSensor (Sensor.TYPE_ACCELEROMETER), 100 * 1000);

		emergencyModeHandler.obtainMessage ().arg1 = startId;

		running = true;

		// lock wake-up to avoid cpu gets turn-off
		powerManager = (PowerManager) getSystemService (POWER_SERVICE);
		// Acquires only when no lock is held, so a second start command does not take a second
		// lock.
		if (wakeLock == null || !wakeLock.isHeld ())
		{
			wakeLock = powerManager.newWakeLock (PowerManager.FULL_WAKE_LOCK, "ElveRixBackgroundWakeLock");
			wakeLock.acquire ();
		}

		// Asks the system to recreate the service if it is killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy ()
	{
		running = false;

		try
		{
			// Wrapped in try because the lock is null if onStartCommand never ran.
			wakeLock.release ();
		}
		catch (Exception e)
		{
		}

		try
		{
			backgroundHandler.removeCallbacks (checkForBackGroundRunnable);
		}
		catch (Exception e)
		{
		}

		try
		{
			if (emergencyModeHandler != null)
			{
				sensorManager.unregisterListener (emergencyModeHandler);
				// Cleared so the next onStartCommand fetches the sensor manager again.
				sensorManager = null;
			}
		}
		catch (Exception e)
		{
		}

		Log.i ("TerminateEvent", "Destroy EmergnecyModeService");
		super.onDestroy ();
	}

	@Override
	public IBinder onBind (Intent intent)
	{
		return null;
	}

	/**
	 * True from onStartCommand until onDestroy.
	 */
	public static boolean isRunning ()
	{
		return running;
	}
}
