/*
 * Runs the alarm screen for the test alarm, and for the real alarm when isTestMode returns false.
 * A start press, the SOS button, a sensor intent or a broadcast flag begins a staged sequence:
 * Voralarm countdown, SMS, wait, phone call, Nahortung and end. ServiceScheduler starts each
 * stage's service, receiver and polling runnable. The activity then sends itself, or receives, an
 * intent whose action onNewIntent passes to ServiceEventHandler, which picks the next stage from
 * the configuration switches. Almost all state is static, shared by every instance and kept across
 * recreation: bound services, Handlers, alarm flags and the MobileConfiguration, which is synced
 * to shared preferences by load, set, save.
 */
package ch.elverix.nothilfe.mobile.test;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ch.elverix.nothilfe.mobile.ElveRixStartApplication;
import ch.elverix.nothilfe.mobile.AlarmServicePostDelayErsatz.AlarmServiceStateNames;
import ch.elverix.nothilfe.mobile.DataModel.DmPhoneState;
import ch.elverix.nothilfe.mobile.DataModel.DmPreAlertInterval;
import ch.elverix.nothilfe.mobile.DataModel.DmSms;
import ch.elverix.nothilfe.mobile.DataModel.DmTrackingInfo;
import ch.elverix.nothilfe.mobile.DataModel.DmWiFi;
import ch.elverix.nothilfe.mobile.DataModel.DmZeitalarm;
import ch.elverix.nothilfe.mobile.DataModel.DtoZeitalarmAnzeige;
import ch.elverix.nothilfe.mobile.EmergencyActivity;
import ch.elverix.nothilfe.mobile.FinishScreenActivity;
import ch.elverix.nothilfe.mobile.LayoutBaseActivity;
import ch.elverix.nothilfe.mobile.R;
import ch.elverix.nothilfe.mobile.Zeitalarm.RemoteZeitalarm;
import ch.elverix.nothilfe.mobile.bluetooth.gattListener;
import ch.elverix.nothilfe.mobile.domainmodel.DtoIsUpdateResponse;
import ch.elverix.nothilfe.mobile.emergency.EmergencyModeService;
import ch.elverix.nothilfe.mobile.gui.TabPressedEnum;
import ch.elverix.nothilfe.mobile.services.MobileConfiguration;
import ch.elverix.nothilfe.mobile.services.MobileServiceEventSource;
import ch.elverix.nothilfe.mobile.services.MobileServiceInfo;
import ch.elverix.nothilfe.mobile.services.MobileServiceSet;
import ch.elverix.nothilfe.mobile.services.MobileServiceState;
import ch.elverix.nothilfe.mobile.services.ServiceBLE;
import ch.elverix.nothilfe.mobile.services.ServiceBroadcastReceiver;
import ch.elverix.nothilfe.mobile.services.ServiceGPS;
import ch.elverix.nothilfe.mobile.services.ServiceGSM;
import ch.elverix.nothilfe.mobile.services.ServiceGpsData;
import ch.elverix.nothilfe.mobile.services.ServiceNachalarm;
import ch.elverix.nothilfe.mobile.services.ServicePhoneStarter;
import ch.elverix.nothilfe.mobile.services.ServiceVorarlarm;
import ch.elverix.nothilfe.mobile.services.ServiceWait;
import ch.elverix.nothilfe.mobile.services.SystemPhoneBroadcastReceiver;
import ch.elverix.nothilfe.mobile.services.SystemWifiBroadcastReceiver;
import ch.elverix.nothilfe.mobile.utilities.MobileCommunication;
import ch.elverix.nothilfe.mobile.utilities.NothilfeTexteAuswahl;
import ch.elverix.nothilfe.mobile.utilities.RemoteUpdate;
import ch.elverix.nothilfe.mobile.utilities.ScreenRepresentation;
import ch.elverix.nothilfe.mobile.utilities.SilentMode;

import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TestModeActivity extends LayoutBaseActivity {

	/**
	 * Started service intents are kept so a later stage or cancel can stop the same service with
	 * the same intent.
	 */
	private static Intent _intentVorarlarm;
	private static Intent _intentSmsWait;
	private static Intent _intentNahortung;
	private static Intent _intentEnsureEmergency;
	private static Intent _intentPhoneService;
	/**
	 * Set by the first Vorarlarm or Zeitalarm intent that is handled, so repeated ones are
	 * ignored; cleared again by the tab handlers and by cancel.
	 */
	private static Boolean istVoralarmBeendet = false;
	/**
	 * Set by the Cancel event and cleared by the tab handlers.
	 */
	private static Boolean _cancel = false;
	private static final SystemWifiBroadcastReceiver _serviceWiFiReceiver = new SystemWifiBroadcastReceiver();
	/**
	 * These static Handlers are created when the class loads and bind to the looper of that
	 * thread; the same objects serve every instance.
	 */
	private static Handler alarmHandler = new Handler();
	private static Handler dimDownHandler = new Handler();
	private static Handler awakeHandler = new Handler();
	private static Handler infoServicesHandler = new Handler();
	private static Handler _sosButton = new Handler();
	/**
	 * Points to the latest created instance; runnables, service starts and wake-lock calls use it
	 * instead of an enclosing reference.
	 */
	private static Activity _activity;
	/**
	 * Holds the Sensor intent between onNewIntent and alarmStarter, which hands it to
	 * onNewSensorIntent 2000 ms later.
	 */
	private static Intent _onNewintent;

	/**
	 * Created only in onCreate if still null, so stopHandler and cancel check these two for null
	 * before removing callbacks.
	 */
	private static Handler _voralarmHandler;
	private static Handler _nachalarmHandler = new Handler();
	private static Handler _waitHandler = new Handler();
	private static Handler _phoneHandler = new Handler();
	private static Handler countdouwnVoralarmHandler;
	private static Handler _wechselButtonVisibleHandler = new Handler();
	/**
	 * True from the SendSms stage on; while set, the leave-app button stays hidden and the
	 * Voralarm countdown stops itself. The reset paths clear it.
	 */
	public static Boolean isUnbreakableAlarm = false;
	private static Handler _phoneStateHandler = new Handler();
	/**
	 * Runs resetCancelButton, which ends a sequence that reached Nahortung in silent mode.
	 */
	private static Handler _resetAlarmHandler = new Handler();

	/**
	 * Both are created by createWakeLocks; wakeDevice needs the full lock to exist, so
	 * createWakeLocks must run first.
	 */
	private static PowerManager.WakeLock fullWakeLock;
	private static PowerManager.WakeLock partialWakeLock;
	private static MobileConfiguration _configuration;
	/**
	 * Flag set passed into and returned from ServiceEventHandler and ServiceScheduler; callers
	 * store the returned object back here.
	 */
	private static MobileServiceState _serviceState = new MobileServiceState();
	private static final SystemPhoneBroadcastReceiver _phoneReceiver = new SystemPhoneBroadcastReceiver();
	/**
	 * One receiver object per broadcast action, so each stage can unregister exactly its own
	 * receiver without touching the others.
	 */
	private static final ServiceBroadcastReceiver _serviceReceiverSensor = new ServiceBroadcastReceiver();
	private static final ServiceBroadcastReceiver _serviceReceiverVoralarm = new ServiceBroadcastReceiver();
	private static final ServiceBroadcastReceiver _serviceReceiverNahortung = new ServiceBroadcastReceiver();
	private static final ServiceBroadcastReceiver _serviceReceiverSmsWait = new ServiceBroadcastReceiver();
	private static final ServiceBroadcastReceiver _serviceReceiverPhoneHandler = new ServiceBroadcastReceiver();
	private static final ServiceBroadcastReceiver _serviceReceiverActivity = new ServiceBroadcastReceiver();
	private static final ServiceBroadcastReceiver _serviceReceiverEnsureEmergency = new ServiceBroadcastReceiver();

	private static final ServiceBroadcastReceiver _serviceReceiverResetHandler = new ServiceBroadcastReceiver();
	private static final ServiceBroadcastReceiver _serviceReceiverPhoneWaitHandler = new ServiceBroadcastReceiver();

	private static DmSms _smsState;
	private static DmPhoneState _phoneState;
	private AlertDialog mAlertDialog;

	/**
	 * Set only by the SOS runnable so a programmatic start click gets past the check that blocks
	 * the start button when it is hidden by configuration.
	 */
	private static Boolean _redButtonPressed = false;
	private static final int MSG_DISMISS_DIALOG = 0;
	private static Context _context;
	/**
	 * True while an alarm runs; it blocks new Sensor intents, hides the tab switch button and lets
	 * the countdown keep going.
	 */
	private static Boolean isAlarmInUserProgress = false;
	private static TabPressedEnum _tabPressed = TabPressedEnum.None;

	/**
	 * Filled by GetPreAlaramTime from the four configured durations.
	 */
	private static int _preAlarmDurationSet;
	private static int _preAlarmDurationTestSet;
	private static int _preAlarmDurationButtonSet;
	private static int _preAlarmDurationTestButtonSet;
	private static int _preAlarmDuration;
	private static int _phoneStateRetries;
	/**
	 * _isSensor and _isButtonAlarm choose between sensor and button durations and texts; _isTest
	 * is taken from isTestMode in onCreate.
	 */
	private static Boolean _isSensor = false;
	private static Boolean _isTest = true;
	private static Boolean _isButtonAlarm = false;

	/**
	 * Only the initial value is used here; it selects the layout branch in onCreate.
	 */
	private static ScreenRepresentation screenRepresentation = ScreenRepresentation.RugGearBig;
	private static ServicePhoneStarter _servicePhoneStarter;
	/**
	 * True after onCreate and after each SendSms; PhoneCall consumes it so the phone starter
	 * service and the PHONE_STATE receiver start once per alarm, while the dial intent is sent on
	 * every PhoneCall.
	 */
	private static Boolean _isPhoneCallStart = true;
	private static Handler _phoneStateWaitHandler = new Handler();
	/**
	 * True only while handleZeitalarm clicks the start button itself, so the start handler skips
	 * the remote Zeitalarm registration; unprotect and cancel also clear it.
	 */
	private static Boolean _protectionMode = false;
	private static Handler _protectHandler = new Handler();

	/**
	 * Each binding stores the bound service in a static field; the polling runnables wait for that
	 * field to become non-null before invoking the service.
	 */
	public ServiceConnection connectionPhoneService = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder binder) {
			_servicePhoneStarter = ((ServicePhoneStarter.InnerBinderPhoneStarter) binder)
					.getService();
		}

		public void onServiceDisconnected(ComponentName name) {
			_servicePhoneStarter = null;
		}
	};

	private static ServiceVorarlarm _serviceVoralarm;
	public ServiceConnection connectionVoralarm = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// Sets the alarm type from !_isSensor, while the schedulers pass _isButtonAlarm after
			// starting the service.
			_serviceVoralarm = ((ServiceVorarlarm.InnerBinderVorarlarm) binder).getService();
			ServiceVorarlarm.SetAlarmType(_isTest, !_isSensor);
		}

		public void onServiceDisconnected(ComponentName name) {
			_serviceVoralarm = null;
		}
	};

	private static ServiceNachalarm _serviceNachalarm;
	public ServiceConnection connectionNahortung = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder binder) {
			_serviceNachalarm = ((ServiceNachalarm.InnerBinderNachalarm) binder).getService();
		}

		public void onServiceDisconnected(ComponentName name) {
			_serviceNachalarm = null;
		}
	};

	private static ServiceWait _serviceWait;
	public ServiceConnection connectionWait = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder binder) {
			_serviceWait = ((ServiceWait.InnerBinderWait) binder).getService();
		}

		public void onServiceDisconnected(ComponentName name) {
			_serviceWait = null;
		}
	};
	private LinearLayout btnAppEnde;
	private LinearLayout btnUnprotect;
	private RelativeLayout zeitBalken;
	private LinearLayout zeitVerbleibend;
	/**
	 * Lazily built by whichever handler first needs it, and refreshed before each read because it
	 * mirrors stored Zeitalarm data.
	 */
	private static DmZeitalarm _zeitalarm;

	private TextView txt_zeitalarm_anzeige;
	/**
	 * Compared to 1 before the update check in onCreate.
	 */
	private int _created = 0;
	/**
	 * Four segments of the Zeitalarm bar, looked up once by handleZeitalarm and recoloured on each
	 * call.
	 */
	private ImageView seg1;
	private ImageView seg2;
	private ImageView seg3;
	private ImageView seg4;
	

	/**
	 * Created on the activity's thread; it closes the update dialog when the delayed
	 * MSG_DISMISS_DIALOG arrives, and does nothing if the dialog is gone or already hidden.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DISMISS_DIALOG:
				if (mAlertDialog != null) {
					if (mAlertDialog.isShowing()) {
						mAlertDialog.dismiss();
					}
				}
				break;
			default:
				// Do nothing.
			}

		}
	};

	/**
	 * The alarm mode of this screen: true for the test alarm, false on EmergencyActivity for the
	 * real alarm.
	 */
	protected boolean isTestMode() {
		return true;
	}

	/**
	 * Chooses one of four configured durations: test and button gives TestButtonSet, test and
	 * sensor TestSet, real and button ButtonSet, real and sensor Set. _configuration must be
	 * loaded first.
	 */
	private void GetPreAlaramTime() {
		_preAlarmDurationSet = _configuration.getPreAlarmDurationSet();
		_preAlarmDurationButtonSet = _configuration
				.getPreAlarmDurationButtonSet();

		// Test
		_preAlarmDurationTestSet = _configuration.getPreAlarmDurationTestSet();
		_preAlarmDurationTestButtonSet = _configuration
				.getPreAlarmDurationTestButtonSet();

		if (_isTest) {
			if (!_isSensor) {
				_preAlarmDuration = _preAlarmDurationTestButtonSet;
			} else {
				_preAlarmDuration = _preAlarmDurationTestSet;
			}
		} else {
			if (!_isSensor) {
				_preAlarmDuration = _preAlarmDurationButtonSet;
			} else {
				_preAlarmDuration = _preAlarmDurationSet;
			}
		}
	}

	/**
	 * Milliseconds left in the Voralarm, shown in whole seconds; the reset paths write -99000 back
	 * before a new alarm.
	 */
	private static int CountDouwnTime = -99000; // ms

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int action = keyCode;

		switch (action) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			break;
		case KeyEvent.KEYCODE_A:
			break;
		case KeyEvent.KEYCODE_BACK:
			break;
		default:
			break;
		}

		// consume all keys, including back
		return true;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Returns true without calling super, so no key, volume keys included, reaches the views
		// or the default handling on this screen.
		int action = event.getKeyCode();
		switch (action) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			break;
		case KeyEvent.KEYCODE_CALL:
			break;
		case KeyEvent.KEYCODE_A:

			break;
		case KeyEvent.KEYCODE_BACK:
			break;
		default:
			break;
		}

		// consume all keys, including back
		return true;
	}

	/**
	 * Even with show true the leave-app button stays hidden while isUnbreakableAlarm is set.
	 */
	private void ShoHideNotrufVerlassen(Boolean show) {
		Button button = (Button) findViewById(R.id.btnNotrufAppVerlassen);
		if (show) {
			if (!isUnbreakableAlarm)
				button.setVisibility(android.view.View.VISIBLE);
			else
				button.setVisibility(View.GONE);
		} else {
			button.setVisibility(android.view.View.GONE);
		}
		return;
	}

	/**
	 * Tab presses are confirmed in two steps: this shows the switch button in place of the start
	 * button, and only a tap on it runs changeTab. While an alarm runs the switch is refused.
	 */
	private void showWechselButton(TabPressedEnum button) {
		if (isAlarmInUserProgress) {
			Button btnWechsel = (Button) findViewById(R.id.btnNotrufRegisterWechsel);
			btnWechsel.setVisibility(android.view.View.GONE);
			return;
		}

		_tabPressed = button;
		Button btnWechsel = (Button) findViewById(R.id.btnNotrufRegisterWechsel);
		btnWechsel.setVisibility(android.view.View.VISIBLE);

		Button btnStart = (Button) findViewById(R.id.btnNotrufStart);
		btnStart.setVisibility(android.view.View.GONE);

		// After 6000 ms wechselButtonVisible hides the switch button and restores the start
		// button, so the offer expires.
		_wechselButtonVisibleHandler = new Handler();
		_wechselButtonVisibleHandler.postDelayed(wechselButtonVisible, 6000);
		return;
	}

	/**
	 * Dispatches the tab remembered by showWechselButton; None falls through and does nothing.
	 */
	private void changeTab() {
		switch (_tabPressed) {
		case Emergency:
			emergencyPressed();
			return;
		case Test:
			testModePressed();
			return;
		case Info:
			informationPressed();
			return;
		case Profile:
			profilePressed();
			return;
		case Settings:
			settingsPressed();
			return;
		case ExitApp:
			endAppPressed();
			return;
		default:
			break;
		}

		return;
	}

	/**
	 * Each step has its own try so one failure cannot skip the later ones. The finish flag is
	 * stored in app data and preferences first, then handlers and services stop and alarms are
	 * marked impossible. The finish screen starts with NEW_TASK and CLEAR_TASK, which clears this
	 * task.
	 */
	private void endAppPressed() {

		try {
			ElveRixStartApplication.GetData().setIsAppFinish(true);

			_configuration.LoadSharedPrefs(getApplicationContext());
			_configuration.setIsAppFinish(true);
			_configuration.SaveSharedPrefs(getApplicationContext());
		} catch (Exception ex) {
		}

		try {
			stopHandler();
		} catch (Exception ex) {
		}

		destroy_2();

		try {
			StopServices();
		} catch (Exception ex) {
		}

		setIsAlarmPending(false);

		try {
			_configuration.LoadSharedPrefs(getApplicationContext());
			_configuration.setIsAlarmPossible(false);
			_configuration.SaveSharedPrefs(getApplicationContext());

			Intent finish = new Intent(getApplicationContext(),
					FinishScreenActivity.class);
			finish.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(finish);
		} catch (Exception ex) {
		}
	}

	@Override
	public void buttonAskEmergencyPressed() {
		showWechselButton(TabPressedEnum.Emergency);
		return;
	}

	@Override
	public void buttonAskTestModePressed() {
		showWechselButton(TabPressedEnum.Test);
		return;
	}

	@Override
	public void buttonAskProfilePressed() {
		showWechselButton(TabPressedEnum.Profile);
		return;
	}

	@Override
	public void buttonAskSettingsPressed() {
		showWechselButton(TabPressedEnum.Settings);
		return;
	}

	@Override
	public void buttonAskInformationPressed() {
		showWechselButton(TabPressedEnum.Info);
		return;
	}

	/**
	 * awakeHandler is set to null as well, so a queued awake run returns at once; cancel and
	 * onCreate create a new one. checkStates is not touched here and runs until onDestroy.
	 */
	public void stopHandler() {

		if (awakeHandler != null)
			awakeHandler.removeCallbacks(awake);
		awakeHandler = null;

		if (infoServicesHandler != null)
			infoServicesHandler.removeCallbacks(infoServices);

		if (_voralarmHandler != null)
			_voralarmHandler.removeCallbacks(voralarm);

		if (dimDownHandler != null)
			dimDownHandler.removeCallbacks(dimDown);

		if (alarmHandler != null)
			alarmHandler.removeCallbacks(alarmStarter);

		if (countdouwnVoralarmHandler != null)
			countdouwnVoralarmHandler.removeCallbacks(countdouwnVoralarm);

	}

	public void emergencyPressed() {
		modePressed(false);
	}

	public void testModePressed() {
		modePressed(true);
	}

	/**
	 * Shared by the Emergency and Test tabs. The wake lock is released and taken again so the new
	 * screen starts with a fresh lock, and destroy_2 stops the alarm services before the screen
	 * changes.
	 */
	private void modePressed(boolean test) {
		_cancel = false;
		istVoralarmBeendet = false;
		_configuration.LoadSharedPrefs(getApplicationContext());
		_configuration.setCurrentTab(test ? "Test" : "Emergency");
		_configuration.SaveSharedPrefs(getApplicationContext());
		// Like the other tabs, leaving for the other mode stops this screen's handlers. The same
		// mode comes back to this screen (singleTop), which keeps them.
		if (test != isTestMode())
			stopHandler();

		_configuration.LoadSharedPrefs(getApplicationContext());
		_configuration.setTransientIsAlert(false);
		_configuration.setIsAlarmPossible(true);
		_configuration.setTransientIsEmergency(!test);
		_configuration.SaveSharedPrefs(getApplicationContext());

		MobileCommunication.ReleaseWakeLock(this, this);
		MobileCommunication.SetWakeLock(_context, _activity);

		destroy_2();
		if (test)
			changeToTestMode();
		else
			changeToEmergency();
	}

	/**
	 * Profile, Information and Settings follow the same pattern: store the tab, stop handlers,
	 * release the wake lock, set TransientIsEmergency true, which makes awake return early, then
	 * stop services and switch screens.
	 */
	public void profilePressed() {
		_cancel = false;
		istVoralarmBeendet = false;
		_configuration.LoadSharedPrefs(getApplicationContext());
		_configuration.setCurrentTab("Profile");
		_configuration.SaveSharedPrefs(getApplicationContext());
		stopHandler();

		MobileCommunication.ReleaseWakeLock(this, this);

		_configuration.LoadSharedPrefs(getApplicationContext());
		_configuration.setTransientIsEmergency(true);
		_configuration.setTransientIsAlert(false);
		_configuration.SaveSharedPrefs(getApplicationContext());

		destroy_2();
		changeToProfile();

		return;
	}

	public void informationPressed() {
		_cancel = false;
		istVoralarmBeendet = false;
		_configuration.LoadSharedPrefs(getApplicationContext());
		_configuration.setCurrentTab("Information");
		_configuration.SaveSharedPrefs(getApplicationContext());

		stopHandler();

		MobileCommunication.ReleaseWakeLock(this, this);

		_configuration.LoadSharedPrefs(getApplicationContext());
		_configuration.setTransientIsEmergency(true);
		_configuration.setTransientIsAlert(false);
		_configuration.SaveSharedPrefs(getApplicationContext());

		destroy_2();
		changeToInformation();
		return;
	}

	public void settingsPressed() {
		_cancel = false;
		istVoralarmBeendet = false;
		_configuration.LoadSharedPrefs(getApplicationContext());
		_configuration.setCurrentTab("Settings");
		_configuration.SaveSharedPrefs(getApplicationContext());
		stopHandler();

		MobileCommunication.ReleaseWakeLock(this, this);

		_configuration.LoadSharedPrefs(getApplicationContext());
		_configuration.setTransientIsEmergency(true);
		_configuration.setTransientIsAlert(false);
		_configuration.SaveSharedPrefs(getApplicationContext());

		destroy_2();
		changeToSettings();
		return;
	}

	/**
	 * Used for the mandatory update message from onCreate; it must run on the UI thread.
	 */
	private void createDialog(String p_title, String p_message) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setPositiveButton("OK", null);
		dialog.setTitle(p_title);
		dialog.setMessage(p_message);

		mAlertDialog = dialog.create();
		mAlertDialog.show();

		// dismiss the dialog automatically after 30 seconds
		mHandler.sendEmptyMessageDelayed(MSG_DISMISS_DIALOG, 30000);
	}

	/**
	 * Returns "-" when the package info cannot be read; onCreate treats "-" as no version.
	 */
	private String getVersionName() {
		try {
			return getApplicationContext().getPackageManager().getPackageInfo(
					getApplicationContext().getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "-";
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The static flags survive from earlier instances, so the alarm mode flags are reset here
		// before anything reads them.
		super.onCreate(savedInstanceState);
		Log.i("TerminateEvent", "Emergency Activity onCreate");
		_isSensor = false;
		_isTest = isTestMode();
		_isButtonAlarm = false;
		_isPhoneCallStart = true;

		_context = this;
		_activity = this;
		_configuration = new MobileConfiguration();
		_configuration.LoadSharedPrefs(getApplicationContext());
		_configuration.setCurrentTab(isTestMode() ? "Test" : "Emergency");
		_configuration.SaveSharedPrefs(getApplicationContext());

		// Sensor measurement may have been left suspended by an earlier start press; a new screen
		// resumes it.
		EmergencyModeService.getState().SetSensorMeasurementSuspended(false);

		// First status refresh after 3000 ms; checkStates then reposts itself every 2000 ms.
		checkStateHandler.postDelayed(checkStates, 3000);

		 // Update check failures are swallowed so the screen opens without a network. The check
		 // waits for the server, so it runs beside the UI thread and shows its dialog on it.
		 if (_created != 1) {
		// The update check waits on the network, so it runs on its own thread and posts only the
		// dialog back to the UI thread. The isFinishing check skips the dialog if the screen is
		// closing meanwhile.
		new Thread(new Runnable() { public void run() {
		try {
			final DtoIsUpdateResponse res = RemoteUpdate.getIsUpdateAvailable(getApplicationContext());

			// The dialog appears only when the answer is mandatory, its version equals the
			// installed version name, and neither side is the "-" fallback.
			if (res.get_mandatory()
					&& res.get_versionsNummer().equals(getVersionName())
					&& !"-".equals(getVersionName())
					&& !"-".equals(res.get_versionsNummer())) {

				runOnUiThread(new Runnable() { public void run() {
					if (!isFinishing())
						createDialog(res.get_titel(), res.get_nachricht());
				}});
			}
		} catch (Exception ex) {
		}
		}}).start();
		 }

		// With the test button shown, the button layout is used, otherwise the sensor layout; any
		// other representation uses the plain test layout.
		switch (screenRepresentation) {
		case RugGearBig:
			if (_configuration.getTestNotrufTasteAnzeigen())
				setContentView(R.layout.activity_test_mode_rugbig);
			else
				setContentView(R.layout.activity_test_mode_rugbig_sensor);
			break;
		default:
			setContentView(R.layout.activity_test_mode);
			break;
		}

		_activity = this;
		ElveRixStartApplication.GetData().setEmergncyTab(!isTestMode());
		ElveRixStartApplication.GetData().setEmergency(!isTestMode());
		
		showLoactionInfo();

		_configuration = new MobileConfiguration();
		_configuration.LoadSharedPrefs(getApplicationContext());
		_configuration.setCurrentTab(isTestMode() ? "Test" : "Emergency");
		_configuration.SaveSharedPrefs(getApplicationContext());

		infoServicesHandler.postDelayed(infoServices, 3000);

		// Must run before any Sensor intent, because wakeDevice acquires fullWakeLock without a
		// null check.
		createWakeLocks();

		if (_voralarmHandler == null)
			_voralarmHandler = new Handler();

		if (countdouwnVoralarmHandler == null)
			countdouwnVoralarmHandler = new Handler();

		MobileCommunication.SetWakeLock(this, this);

		if (awakeHandler == null)
			awakeHandler = new Handler();

		// Only the first onCreate of an app run clears the unbreakable flag and shows the
		// leave-app button; IsOnCreateTestDone is set at the end of onCreate.
		if (!ElveRixStartApplication.GetData().IsOnCreateTestDone()) {
			isUnbreakableAlarm = false;
			ShoHideNotrufVerlassen(true);
		}

		((TextView) findViewById(R.id.gsm))
				.setOnClickListener(new View.OnClickListener() {
					// Tapping the GSM, GPS or WiFi status line turns on the sensor analyze mode in
					// app data and renews the wake lock; the level text only renews the lock.
					public void onClick(View v) {
						Toast.makeText(TestModeActivity.this,
								"Analyze Mode ein", Toast.LENGTH_SHORT).show();

						MobileCommunication.SetWakeLock(_context, _activity);

						ElveRixStartApplication.GetData()
								.setIsSensorAnalyzeMode(true);
					}
				});

		((TextView) findViewById(R.id.gps))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Toast.makeText(TestModeActivity.this,
								"Analyze Mode ein", Toast.LENGTH_SHORT).show();

						MobileCommunication.SetWakeLock(_context, _activity);

						ElveRixStartApplication.GetData()
								.setIsSensorAnalyzeMode(true);
					}
				});

		((TextView) findViewById(R.id.wifi))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Toast.makeText(TestModeActivity.this,
								"Analyze Mode ein", Toast.LENGTH_SHORT).show();

						MobileCommunication.SetWakeLock(_context, _activity);

						ElveRixStartApplication.GetData()
								.setIsSensorAnalyzeMode(true);
					}
				});

		final TextView text = ((TextView) findViewById(R.id.notfallStufeText));
		text.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Toast.makeText(TestModeActivity.this, "Analyze Mode ein",
						Toast.LENGTH_SHORT).show();
				MobileCommunication.SetWakeLock(_context, _activity);
			}
		});

		// In Mini layout the level text box is shrunk to one line plus 5 px; for example a 40 px
		// line height gives 45 px for both the text and its layout.
		if ("Mini".equals(_configuration.getLayoutMode())) {
			LinearLayout layout = (LinearLayout) findViewById(R.id.notfallStufeTextLayout);
			if (layout != null) {
				int h = 5 + text.getLineHeight();
				text.setHeight(h);
				layout.getLayoutParams().height = h;
			}
		}

		MobileCommunication.SetWakeLock(this, this);

		// Replaced by a new object, which showHideTabs then loads from preferences; later reads in
		// onCreate use this loaded copy.
		_configuration = new MobileConfiguration();

		showHideTabs();

		_configuration.LoadSharedPrefs(getApplicationContext());
		_configuration.setTransientIsAlert(false);
		_configuration.setIsAlarmPossible(true);
		_configuration.setTransientIsEmergency(!isTestMode());
		_configuration.SaveSharedPrefs(getApplicationContext());

		// Starts the dimming cycle: after 60000 ms dimDown dims the screen if no alarm is running.
		dimDownHandler.postDelayed(dimDown, 60000);

		Button btnApp = (Button) findViewById(R.id.btnNotrufAppVerlassen);
		btnApp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showWechselButton(TabPressedEnum.ExitApp);
			}
		});

		Button btnUnprotect = (Button) findViewById(R.id.btnUnprotect);
		btnUnprotect.setOnClickListener(new View.OnClickListener() {
			// Cancels the Zeitalarm on the server by sending false with the current time for both
			// times and an empty message. Only if the server accepts it are the local flags
			// cleared and the leave-app row shown; otherwise a toast reports the server as
			// unreachable.
			public void onClick(View v) {
				if (_zeitalarm == null)
					_zeitalarm = new DmZeitalarm(getApplicationContext());

				_zeitalarm.Refresh();

				RemoteZeitalarm.zeitalarm(getApplicationContext(), false,
						_zeitalarm.getImeiNr(), Calendar.getInstance().getTime(), Calendar.getInstance()
								.getTime(), "");

				if (RemoteZeitalarm.isOk()) {
					EmergencyModeService.getState()
							.SetSensorMeasurementSuspended(false);

					_zeitalarm.setTimeSet(false);
					_zeitalarm.setAlarm(false);
					_zeitalarm.setVoralarm(false);
					_zeitalarm.setVoralarmAktiv(false);
					LinearLayout ll = (LinearLayout) findViewById(R.id.Unprotect);
					ll.setVisibility(View.GONE);
					ll = (LinearLayout) findViewById(R.id.NotrufAppVerlassen);
					ll.setVisibility(View.VISIBLE);
					_protectionMode = false;
				} else
					Toast.makeText(getApplicationContext(),
							" ! Server is nicht erreichbar ",
							Toast.LENGTH_SHORT).show();
			}
		});

		Button btnWechsel = (Button) findViewById(R.id.btnNotrufRegisterWechsel);
		btnWechsel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				changeTab();
			}
		});

		Button btnStart = (Button) findViewById(R.id.btnNotrufStart);

		btnStart.setOnClickListener(new View.OnClickListener() {

			// Start press flow: register the Zeitalarm with the server if one is set, check that
			// the press is allowed, mark the alarm as user-started, suspend the sensor, stop old
			// services, set the event text, then send Start through ServiceEventHandler.
			public void onClick(View v) {

				try {
					if (_zeitalarm == null)
						_zeitalarm = new DmZeitalarm(_context);

					_zeitalarm.Refresh();

					// The server gets the alarm time plus the Voralarm minutes plus 60 s; for
					// example with 5 minutes at 10:00:00 it gets 10:06:00. If the server fails,
					// the press is dropped. _protectionMode skips this when handleZeitalarm starts
					// the alarm itself.
					if (_zeitalarm.getTimeSet() && !_protectionMode) {
						Calendar calVoralarm = Calendar.getInstance();
						_zeitalarm.CountDown();
						calVoralarm.add(Calendar.MINUTE,
								_zeitalarm.getVoralarmMinuten());
						calVoralarm.add(Calendar.SECOND, 60); 

						Date dtVoralarm = calVoralarm.getTime();

						RemoteZeitalarm.zeitalarm(
								getApplicationContext(), true,
								_zeitalarm.getImeiNr(),
								_zeitalarm.getAlarmCreated(), dtVoralarm,
								_zeitalarm.getSendMessage());

						if (!RemoteZeitalarm.isOk()) {
							Toast.makeText(getApplicationContext(),
									" ! Server is nicht erreichbar ",
									Toast.LENGTH_SHORT).show();
							return;
						}
					}
				} catch (Exception e) {

				}

				try {
					// With the test button hidden by configuration, only an SOS press that set
					// _redButtonPressed gets through; either way the flag is cleared so it applies
					// once.
					if (!_configuration.getTestNotrufTasteAnzeigen()
							&& !_redButtonPressed) {
						
						_redButtonPressed = false;
						return;
					} else {
						_redButtonPressed = false;
					}
				} catch (Exception e) {
				}

				try {
					EmergencyModeService.getState().SetUserAlert();
				} catch (Exception e) {
				}

				try {
					EmergencyModeService.getState()
							.SetSensorMeasurementSuspended(true);
				} catch (Exception e) {
				}

				// The pre-alert is marked not resettable and the alarm flags are saved before the
				// services start, so other readers of the preferences already see an alarm.
				new DmPreAlertInterval(
						getApplicationContext()).setPreAlertIsResetable(false);
				_configuration.LoadSharedPrefs(getApplicationContext());
				_configuration.setAlarmCanceled(false);
				_configuration.setIsAlarm(true);
				_configuration.SaveSharedPrefs(getApplicationContext());

				_isButtonAlarm = true;
				isAlarmInUserProgress = true;

				setIsAlarmPending(true);
				ShoHideNotrufVerlassen(false);

				// awakeHandler is nulled so a queued awake run returns early during the alarm;
				// cancel creates a new one.
				try {
					if (awakeHandler != null)
						awakeHandler.removeCallbacks(awake);

					awakeHandler = null;
				} catch (Exception ex) {
				}

				try {
					MobileCommunication.SetWakeLock(_context, _activity);
				} catch (Exception ex) {
				}

				try {
					stopAlarmServices();
				} catch (Exception e) {

				}

				if (_zeitalarm == null)
					_zeitalarm = new DmZeitalarm(getApplicationContext());

				_zeitalarm.Refresh();
				
				// When the Zeitalarm is already in its Voralarm, the event is labelled O-Protect
				// and the unprotect row is hidden; otherwise the manual alarm text is used for
				// both the view and the sensor state.
				if (_zeitalarm.getTimeSet() && _zeitalarm.getVoralarm()) {

					LinearLayout ll = (LinearLayout) findViewById(R.id.Unprotect);
					ll.setVisibility(View.GONE);

					TextView view2 = (TextView) findViewById(R.id.alarmevent);
					view2.setText(Html
							.fromHtml("O-Protect"));
					EmergencyModeService.getState().SetSensortAlertMessage("O-Protect");
				} else {
					TextView view2 = (TextView) findViewById(R.id.alarmevent);
					view2.setText(Html.fromHtml(getResources().getString(
							R.string.manuellerAlarm)));
					EmergencyModeService.getState().SetSensortAlertMessage(getResources().getString(
									R.string.manuellerAlarm));
					
				}
				
				_serviceState = ServiceEventHandler("Start", _serviceState, GetConfiguration(), MobileServiceEventSource.OnTestAlarm);
			}
		});

		Button btnCancel = (Button) findViewById(R.id.btnNotrufAbbruch);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			// Cancel works for button presses and for the Reset paths, which call performClick on
			// this button. With a Zeitalarm set, the server must accept the cancel first; if it
			// does not, a toast appears and nothing is reset.
			public void onClick(View v) {

				
				try {
					if (_zeitalarm == null)
						_zeitalarm = new DmZeitalarm(getApplicationContext());

					_zeitalarm.Refresh();

					if (_zeitalarm.getTimeSet()) {
										RemoteZeitalarm.zeitalarm(getApplicationContext(), false,
								_zeitalarm.getImeiNr(), Calendar.getInstance().getTime(), Calendar.getInstance()
										.getTime(), "");

						if (RemoteZeitalarm.isOk()) {
							EmergencyModeService.getState()
									.SetSensorMeasurementSuspended(false);

							_zeitalarm.setTimeSet(false);
							_zeitalarm.setAlarm(false);
							_zeitalarm.setVoralarm(false);
							_zeitalarm.setVoralarmAktiv(false);
							LinearLayout ll = (LinearLayout) findViewById(R.id.Unprotect);
							ll.setVisibility(View.GONE);
							ll = (LinearLayout) findViewById(R.id.NotrufAppVerlassen);
							ll.setVisibility(View.VISIBLE);
							_protectionMode = false;
						} else {
							Toast.makeText(getApplicationContext(), " ! Server is nicht erreichbar ", Toast.LENGTH_SHORT).show();
							return;
						}
					}

					// Resets the user, Voralarm, angle and reset-time state, restarts sensor
					// measurement, and clears the pre-alert interval, phone and SMS state, so the
					// next alarm starts from scratch.
					ElveRixStartApplication.GetData().setBleKeyPressed(false);

					EmergencyModeService.getState().ResetUser();

					EmergencyModeService.getState().ResetVoralarm();
					EmergencyModeService.getState().ResetAngleAlert();
					EmergencyModeService.getState().ResetAutomaticResetableTime();
					EmergencyModeService.getState().StartSensorMeasurement();

					new DmPreAlertInterval(
							getApplicationContext()).Reset();

					_isSensor = false;

					if (_phoneState == null)
						_phoneState = new DmPhoneState(_context,
								getApplicationContext());
					_phoneState.Reset();

					if (_smsState == null)
						_smsState = new DmSms(getApplicationContext());
					_smsState.Reset();
					_smsState.setResetVoralarm(true);

					_isButtonAlarm = false;
					// Stores the cancel in preferences: alarm off, cancelled, with a cancel
					// notification, and no pending broadcast trigger.
					_configuration.LoadSharedPrefs(getApplicationContext());
					_configuration.setTransientIsTriggeredFromBroadcast(false);
					_configuration.setAlarmCanceled(true);
					_configuration.setIsAlarm(false);
					_configuration.setAlarmCancelNotification(true);
					_configuration.SaveSharedPrefs(getApplicationContext());

					if (_voralarmHandler != null)
						_voralarmHandler.removeCallbacks(voralarm);

					if (countdouwnVoralarmHandler != null)
						countdouwnVoralarmHandler
								.removeCallbacks(countdouwnVoralarm);

					istVoralarmBeendet = false;
					isAlarmInUserProgress = false;
					// Restores the reset value so the next Voralarm starts its countdown fresh.
					CountDouwnTime = -99000;
					ShoHideNotrufVerlassen(true);

					// A new awake handler runs awake after 20000 ms to pick up a sensor alarm flag
					// set meanwhile.
					awakeHandler = new Handler();
					awakeHandler.postDelayed(awake, 1000 * 20);

					MobileCommunication.SetWakeLock(_context, _activity);

					ShoHideNotrufVerlassen(true);

					TextView view2 = (TextView) findViewById(R.id.alarmevent);
					EmergencyModeService.getState().setSensorInfoWhenEmpty("Reset");

					view2.setText(EmergencyModeService.getState()
							.getSensorInfo());
					if (_serviceVoralarm != null)
						_serviceVoralarm.Stop();

					_configuration.setIsAlarmPossible(true);
					_configuration.SaveSharedPrefs(getBaseContext());

					setIsAlarmPending(false);
					ElveRixStartApplication.RedButton().Save(true);

					// Stops the Voralarm, wait and phone starter services by their static stop
					// methods in addition to the bound Voralarm stop above.
					ServiceVorarlarm.stopService();
					ServiceWait.stopService();
					ServicePhoneStarter.stopService();

					EmergencyModeService.getState().SetSensorMeasurementSuspended(false);
				} catch (Exception e) {
					
				}
				
				// Runs outside the try, so the Cancel event still clears the service flags and
				// resets the level text when a reset step above throws.
				_serviceState = ServiceEventHandler("Cancel", _serviceState, GetConfiguration(), MobileServiceEventSource.OnTestAlarm);
			}
		});

		Button btnEnd = (Button) findViewById(R.id.btnNotrufAppEnde);
		btnEnd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				endAppPressed();
			}
		});

		_serviceState = ServiceScheduler(MobileServiceSet.StartActivityServices,
				_serviceState);

		// A broadcast can ask for an alarm before the screen exists; then the flag is consumed and
		// the alarm starts at once with the sensor Voralarm time text. Otherwise the screen opens
		// idle with navigation disabled.
		if (_configuration.getTransientIsTriggeredFromBroadcast()) {
			_configuration.setTransientIsTriggeredFromBroadcast(false);
			_configuration.setIsAlarm(true);
			_configuration.SaveSharedPrefs(getApplicationContext());

			_serviceState = ServiceEventHandler("Start", _serviceState, GetConfiguration(), MobileServiceEventSource.OnTestAlarm);
			SetNotfallText(NothilfeTexteAuswahl.Voralarm,
					_isTest ? _configuration.GetVoralarmZeitTest() : _configuration.GetVoralarmZeit(),
					_configuration.IsSensorAktiv());
		} else {

			_configuration.LoadSharedPrefs(getApplicationContext());
			_configuration.setAlarmCanceled(false);
			_configuration.SaveSharedPrefs(getApplicationContext());

			SetNotfallText(NothilfeTexteAuswahl.Start, "",
					_configuration.IsSensorAktiv());
			super.setIsNavigationEnabled(false);
			super.setIsAlarmPending(false);
			ShoHideNotrufVerlassen(true);
		}

		// Marks that the first onCreate has run, which keeps later creates from resetting
		// isUnbreakableAlarm.
		ElveRixStartApplication.GetData().SetIsOnCreateTestDone(true);

		handleZeitalarm();
		 
		return;
	}

	/**
	 * Only hides tabs switched off in the configuration; visible tabs are left as the layout
	 * defines them.
	 */
	private void showHideTabs() {
		_configuration.LoadSharedPrefs(getApplicationContext());

		if (!_configuration.getTabRecordingVisible()) {
			LinearLayout ll = (LinearLayout) findViewById(R.id.button_profileRecord);
			ll.setVisibility(View.GONE);
		}

		if (!_configuration.gettTabEmergencyVisible()) {
			LinearLayout ll = (LinearLayout) findViewById(R.id.button_emergency);
			ll.setVisibility(View.GONE);
		}

		if (!_configuration.getTabInfoVisible()) {
			LinearLayout ll = (LinearLayout) findViewById(R.id.button_information);
			ll.setVisibility(View.GONE);
		}

		if (!_configuration.getTabSettingsVisible()) {
			LinearLayout ll = (LinearLayout) findViewById(R.id.button_settings);
			ll.setVisibility(View.GONE);
		}

		if (!_configuration.getTabTestVisible()) {
			LinearLayout ll = (LinearLayout) findViewById(R.id.button_testmode);
			ll.setVisibility(View.GONE);
		}
	}

	/**
	 * Disables navigation and the pending state in the base class, then stops all alarm services;
	 * base-class failures are ignored so the services always get stopped.
	 */
	private void destroy_2() {

		try {

			super.setIsNavigationEnabled(false);
			super.setIsAlarmPending(false);

		} catch (Exception ex) {
		}

		StopServices();
		return;
	}

	private void StopServices() {
		stopAlarmServices();
	}

	/**
	 * For each stage, its receiver is unregistered and its static stop flag is set before the
	 * bound services are stopped. Each step has its own try so a receiver that was never
	 * registered does not keep the rest from stopping.
	 */
	private void stopAlarmServices() {
		try {
			MobileCommunication.UnregisterBroadcastServiceReceiver(this,
					_serviceReceiverVoralarm);
			ServiceVorarlarm.getServiceState().SetStop(
					AlarmServiceStateNames.PreAlert, true);
		} catch (Exception e) {
		}

		try {
			MobileCommunication.UnregisterBroadcastServiceReceiver(this,
					_serviceReceiverResetHandler);
			
		} catch (Exception e) {
		}

		try {
			MobileCommunication.UnregisterBroadcastServiceReceiver(this,
					_serviceReceiverSmsWait);
			ServiceWait.getServiceState().SetStop(
					AlarmServiceStateNames.WaitForSms, true);
		} catch (Exception e) {
		}

		try {
			MobileCommunication.UnregisterBroadcastServiceReceiver(this,
					_serviceReceiverPhoneWaitHandler);
		} catch (Exception e) {
		}

		try {
			MobileCommunication.UnregisterBroadcastServiceReceiver(this,
					_serviceReceiverNahortung);
			ServiceNachalarm.getServiceState().SetStop(
					AlarmServiceStateNames.PostAlert, true);
		} catch (Exception e) {
		}

		try {
			MobileCommunication.UnregisterBroadcastServiceReceiver(this,
					_serviceReceiverPhoneHandler);
			ServicePhoneStarter.getServiceState().SetStop(
					AlarmServiceStateNames.PhoneStarter, true);
		} catch (Exception e) {
		}

		try {
			if (_serviceVoralarm != null)
				_serviceVoralarm.Stop();
		} catch (Exception e) {
		}

		try {
			if (_serviceNachalarm != null)
				_serviceNachalarm.Stop();
		} catch (Exception e) {
		}

		try {
			if (_serviceWait != null)
				_serviceWait.Stop();
		} catch (Exception e) {
		}

		try {
			if (_servicePhoneStarter != null)
				_servicePhoneStarter.Stop();
		} catch (Exception e) {
		}
	}

	/**
	 * Hides the cancel, start and end buttons first, then each stage shows its text and only the
	 * buttons it needs: Start shows start, Voralarm shows cancel, Nahortung and Beenden show end.
	 */
	protected void SetNotfallText(NothilfeTexteAuswahl iVon, String zeitText,
			Boolean iIsSensor) {

		TextView view = (TextView) findViewById(R.id.notfallStufeText);
		Button button1 = (Button) findViewById(R.id.btnNotrufAbbruch);
		Button button2 = (Button) findViewById(R.id.btnNotrufStart);
		Button button3 = (Button) findViewById(R.id.btnNotrufAppEnde);

		button1.setVisibility(android.view.View.GONE);
		button2.setVisibility(android.view.View.GONE);
		button3.setVisibility(android.view.View.GONE);

		switch (iVon) {
		case Aufgelegt:
			view.setText(Html.fromHtml(getResources().getString(
					R.string.testmode_notrufStufe6TextAufgelegt)));
			break;
		case Beenden:
			view.setText(Html.fromHtml(getResources().getString(
					R.string.testmode_notrufStufe8TextBeenden)));
			button3.setVisibility(android.view.View.VISIBLE);
			break;
		case Gespraech:
			view.setText(Html.fromHtml(getResources().getString(
					R.string.testmode_notrufStufe5TextTelGespraech)));
			break;
		case Nahortung:
			// Nahortung dims the screen through the dimmed wake lock.
			MobileCommunication.SetWakeLockDimmed(_context, _activity);
			button3.setVisibility(android.view.View.VISIBLE);
			view.setText(Html.fromHtml(getResources().getString(
					R.string.testmode_notrufStufe7TextNahortung)));
			break;
		case SMS:
			view.setText(Html.fromHtml(getResources().getString(
					R.string.testmode_notrufStufe3TextSMS)));
			break;
		case Start:

			button2.setVisibility(android.view.View.VISIBLE);
			// With the test button hidden by configuration, the Start text stays empty.
			if (_configuration.getTestNotrufTasteAnzeigen()) {
				if (iIsSensor) {
					view.setText(Html.fromHtml(getResources().getString(
							R.string.testmode_notrufStufe1TextSensor)));
				} else {
					view.setText(Html.fromHtml(getResources().getString(
							R.string.testmode_notrufStufe1TextManuell)));
				}
			} else {
				view.setText("");
			}
			break;
		case Verbindung:
			view.setText(Html.fromHtml(getResources().getString(
					R.string.testmode_notrufStufe4TextTelVerbindung)));
			break;
		case Voralarm: {

			button1.setVisibility(android.view.View.VISIBLE);
			_configuration.LoadSharedPrefs(this);
			// Seeds the countdown from the configured duration less 6000 ms, clamped at 0: 30000
			// ms gives 24000 ms, 4000 ms gives 0. countdouwnVoralarm later overwrites it with the
			// service's own time.
			if (!_isSensor)
				CountDouwnTime = (_isTest ? _configuration.getPreAlarmDurationTestButtonSet()
						: _configuration.getPreAlarmDurationButtonSet()) - 6000;
			else
				CountDouwnTime = (_isTest ? _configuration.getPreAlarmDurationTestSet()
						: _configuration.getPreAlarmDurationSet()) - 6000;

			if (CountDouwnTime < 0)
				CountDouwnTime = 0;

			// zeitText fills the placeholder of the Voralarm resource string.
			view.setText(Html.fromHtml(String.format(getResources().getString(
					R.string.testmode_notrufStufe2TextVoralarm), zeitText)));
			break;
		}
		}

		return;
	}

	protected MobileConfiguration GetConfiguration() {
		return _configuration;
	}

	/**
	 * The alarm stages send intents to this same class, which arrive here; the action string
	 * chooses the step and most steps pass to ServiceEventHandler.
	 */
	protected void onNewIntent(Intent intent) {

		if (intent == null)
			return;

		if (intent.getAction() == null)
			return;

		// A Reset stops the activity services and reuses the cancel button's handler by
		// performClick; a non-breakable alert ignores it.
		if (intent.getAction() == "Reset") {

			if (EmergencyModeService.getState().IsNonBreakableAlert) {
				return;
			}

			_isSensor = false;
			CountDouwnTime = -99000;

			isUnbreakableAlarm = false;

			isAlarmInUserProgress = true;
			_serviceState = ServiceScheduler(
					MobileServiceSet.StopActivityServices, _serviceState);
			Button button = (Button) findViewById(R.id.btnNotrufAbbruch);
			ElveRixStartApplication.GetData().setAlarmServiceCancel(true);
			button.performClick();

			return;
		}

		// Only the first Vorarlarm or Zeitalarm after a reset is handled, because
		// istVoralarmBeendet is set below. These actions need a P1 string extra; P1 equal to Reset
		// runs the same reset as the Reset action.
		if ((intent.getAction() == "Vorarlarm" || intent.getAction() == "Zeitalarm") && istVoralarmBeendet == false) {

			if (intent.getExtras().getString("P1").contentEquals("Reset")) {
				if (EmergencyModeService.getState().IsNonBreakableAlert) {
					return;
				}

				_isSensor = false;
				CountDouwnTime = -99000;

				_isSensor = false;
				CountDouwnTime = -99000;

				isUnbreakableAlarm = false;

				isAlarmInUserProgress = true;
				_serviceState = ServiceScheduler(
						MobileServiceSet.StopActivityServices, _serviceState);
				Button button = (Button) findViewById(R.id.btnNotrufAbbruch);
				ElveRixStartApplication.GetData().setAlarmServiceCancel(true);
				button.performClick();

				return;
			}

			// Refreshes the status lines, which also updates the Zeitalarm bar, before the next
			// stage begins.
			showLoactionInfo();

			istVoralarmBeendet = true;

			_serviceState = ServiceEventHandler(intent.getAction(),
					_serviceState, GetConfiguration(), MobileServiceEventSource.OnTestAlarm);

			super.onNewIntent(intent);
			return;
		} else if (intent.getAction() == "SMSWait" || intent.getAction() == "Nahortung") {
			_serviceState = ServiceEventHandler(intent.getAction(),
					_serviceState, GetConfiguration(), MobileServiceEventSource.OnTestAlarm);

			super.onNewIntent(intent);
			return;
		} else if (intent.getAction() == "PHONE_HANGUP") {
			_serviceState = ServiceEventHandler("android.intent.action.PHONE_STATE", _serviceState,
					GetConfiguration(), MobileServiceEventSource.OnTestAlarm);

			if (_servicePhoneStarter != null) {
				_servicePhoneStarter.Stop();
				_servicePhoneStarter = null;
			}

			_configuration.LoadSharedPrefs(getApplicationContext());
			_configuration.setTransientIsHangUp(false);
			_configuration.setTransientPhoneMsgEnabled(false);
			_configuration.SaveSharedPrefs(getApplicationContext());

			super.onNewIntent(intent);
			return;
		} else if (intent.getAction() == "PHONE_WAIT") {
			_serviceState = ServiceEventHandler("PHONE_WAIT",
					_serviceState, GetConfiguration(), MobileServiceEventSource.OnTestAlarm);

			super.onNewIntent(intent);
			return;
		} else if (intent.getAction() == "android.intent.action.PHONE_STATE") {
			_serviceState = ServiceEventHandler(intent.getAction(),
					_serviceState, GetConfiguration(), MobileServiceEventSource.OnTestAlarm);

			super.onNewIntent(intent);
			return;
		} else if (intent.getAction().equals("SOSButton")) {
			_sosButton.postDelayed(sosButton, 1000);
			super.onNewIntent(intent);
			return;
		} else if (intent.getAction() == "Sensor") {

			// A Sensor intent during a running alarm is ignored; otherwise the device is woken,
			// only the cancel button is left, and alarmStarter starts the alarm after 2000 ms.
			if (isAlarmInUserProgress) {
				super.onNewIntent(intent);
				return;
			}

			_isSensor = true;
			wakeDevice();

			_onNewintent = intent;

			isAlarmInUserProgress = true;
			Button btnWechsel = (Button) findViewById(R.id.btnNotrufRegisterWechsel);
			btnWechsel.setVisibility(android.view.View.GONE);
			Button btnStart = (Button) findViewById(R.id.btnNotrufStart);
			btnStart.setVisibility(android.view.View.GONE);
			Button button = (Button) findViewById(R.id.btnNotrufAbbruch);
			button.setVisibility(android.view.View.VISIBLE);
			ElveRixStartApplication.GetData().setAlarmServiceCancel(true);
			alarmHandler.postDelayed(alarmStarter, 2000);
			super.onNewIntent(intent);
			return;
		} else if (intent.getAction() == "AWAKE") {
			MobileCommunication.SetWakeLock(this, this);
			super.onNewIntent(intent);
			return;
		} else {
			super.onNewIntent(intent);
			return;
		}
	}

	/**
	 * The action blocks are separate if statements, not an else chain; Start with the Voralarm on
	 * and Cancel return early, the others fall through to return the updated state. The flags are
	 * changed on the passed object.
	 */
	private MobileServiceState ServiceEventHandler(String iActio,
			MobileServiceState serviceState,
			MobileConfiguration configurationIn,
			MobileServiceEventSource eventSource) {

		serviceState.setCheckActionDone(false);

		// A Zeitalarm skips SMS and phone: it flags the alarm, restarts the Nahortung service,
		// marks the sequence closing, hides the unprotect row and bar, and ends with the Nahortung
		// text.
		if (iActio == "Zeitalarm") {

			if (_zeitalarm == null)
				_zeitalarm = new DmZeitalarm(getApplicationContext());

			_zeitalarm.Refresh();

			_zeitalarm.setAlarm(true);

			
			try {
				MobileCommunication.StopService(getBaseContext(),
						_intentNahortung, connectionNahortung,
						ServiceNachalarm.class.getName());
			} catch (Exception e) {

			}
			serviceState.setNacharlarm(true);
			
			serviceState = ServiceScheduler(MobileServiceSet.Nahortung,
					serviceState); 


			SetNotfallText(NothilfeTexteAuswahl.Beenden, "",
					_configuration.IsSensorAktiv());

			serviceState = ServiceScheduler(MobileServiceSet.CloseApp, serviceState);

			LinearLayout ll = (LinearLayout) findViewById(R.id.Unprotect);
			ll.setVisibility(View.GONE);

			RelativeLayout zeitBalken = (RelativeLayout) findViewById(R.id.zeitalarm_balken);
			zeitBalken.setVisibility(View.GONE);

			LinearLayout zeitVerbleibend = (LinearLayout) findViewById(R.id.zeitalarm_verbleibend);
			zeitVerbleibend.setVisibility(View.GONE);

			SetNotfallText(NothilfeTexteAuswahl.Nahortung, "",
					_configuration.IsSensorAktiv());

			
			Calendar calVoralarm = Calendar.getInstance();
			calVoralarm.add(Calendar.SECOND, 60);
			Date dtVoralarm = calVoralarm.getTime();

			_zeitalarm.Refresh();
			
			// When the transferred alarm time lies more than 60 s ahead, ProtectionAlert is posted
			// after 5000 ms.
			if (_zeitalarm.getTransferedAlarmAb().after(dtVoralarm)) {
				_protectHandler.postDelayed(ProtectionAlert, 5000);
			}
			
		}
		
		// With the Voralarm on, the countdown text uses the button or sensor time and the test or
		// real Voralarm service is started. With it off, a Vorarlarm intent is sent to this
		// activity so the SMS stage follows at once.
		if (iActio == "Start") {

			ElveRixStartApplication.GetData().setAlarmServiceCancel(false);

			if (configurationIn.getPreAlarmOn()) {

				if (_isButtonAlarm)
					SetNotfallText(NothilfeTexteAuswahl.Voralarm,
							_isTest ? _configuration.GetVoralarmZeitTestButton() : _configuration.GetVoralarmZeitButton(),
							_configuration.IsSensorAktiv());
				else
					SetNotfallText(NothilfeTexteAuswahl.Voralarm,
							_isTest ? _configuration.GetVoralarmZeitTest() : _configuration.GetVoralarmZeit(),
							_configuration.IsSensorAktiv());

				return ServiceScheduler(_isTest ? MobileServiceSet.TestAlarmStart : MobileServiceSet.AlarmStart,
						serviceState);
			} else {
				Intent intent = new Intent(this, getClass());

				startActivity(MobileCommunication.PrepareActivityEvent(intent,
						"Vorarlarm", "", ""));
			}
		}


		if (iActio == "Cancel") {

			// Stops the Voralarm service and clears every stage flag, so a later event starts from
			// an idle state.
			_cancel = true;

			try {
				MobileCommunication.StopService(getApplicationContext(),
						_intentVorarlarm); 

			} catch (Exception e) {
			
			}
			
			serviceState.setVoralarm(false);
			serviceState.setAlarm(false);
			serviceState.setSendSMS(false);
			serviceState.setPhoneCall(false);
			serviceState.setNacharlarm(false);
			serviceState.setSendWait(false);

			SetNotfallText(NothilfeTexteAuswahl.Start, "",
					_configuration.IsSensorAktiv());

			return serviceState;
		}
		

		if (iActio == "Vorarlarm") { 

			// The SendSms flag is true only during the SendSms scheduling call.
			serviceState.setSendSMS(false); 

			if (configurationIn.getSmsOn()) {
				SetNotfallText(NothilfeTexteAuswahl.SMS, "",
						_configuration.IsSensorAktiv());
				serviceState.setSendSMS(true);
				serviceState = ServiceScheduler(MobileServiceSet.SendSms,
						serviceState);

				serviceState.setSendSMS(false);
			}

			// With SMS waiting on, the wait service starts and its SMSWait event leads on; with it
			// off, SMSWait is sent to this activity at once.
			serviceState.setSendWait(true);

			if (configurationIn.getSmsWaitOn()) {

				SetNotfallText(NothilfeTexteAuswahl.Verbindung, "",
						_configuration.IsSensorAktiv());

				serviceState.setSendWait(true);

				serviceState = ServiceScheduler(MobileServiceSet.WaitSms,
						serviceState);

			} else {
				Intent eventIntent = new Intent(this, getClass());
				startActivity(MobileCommunication.PrepareActivityEvent(
						eventIntent, "SMSWait", "", ""));
			}

		}

		// When the phone stage is off, the PHONE_STATE event goes straight to this activity.
		if (iActio == "PHONE_WAIT") {

			// PHONE_WAIT takes the same path as SMSWait without stopping the wait service: with
			// phone on, the call starts; with phone off, a PHONE_STATE event is sent.
			serviceState.setPhoneCall(false);
			serviceState.setSendWait(false);
			serviceState.setNacharlarm(true);
			
			if (configurationIn.getPhoneOn()) {
				SetNotfallText(NothilfeTexteAuswahl.Gespraech, "",
						_configuration.IsSensorAktiv());

				serviceState.setPhoneCall(true);
				serviceState.setSendWait(false);

				serviceState = ServiceScheduler(MobileServiceSet.PhoneCall,
						serviceState);
			} else {
				Intent eventIntent = new Intent(this, getClass());
				startActivity(MobileCommunication.PrepareActivityEvent(
						eventIntent, "android.intent.action.PHONE_STATE", "", ""));
			}

		}
		
		// The wait service is stopped before the phone stage starts.
		if (iActio == "SMSWait") { 
			try {
				MobileCommunication.StopService(getApplicationContext(),
						_intentSmsWait, connectionWait,
						ServiceWait.class.getName()); 
			} catch (Exception e) {
			
			}

			
			serviceState.setPhoneCall(false);
			serviceState.setSendWait(false);
			serviceState.setNacharlarm(true);
			if (configurationIn.getPhoneOn()) {
				SetNotfallText(NothilfeTexteAuswahl.Gespraech, "",
						_configuration.IsSensorAktiv());

				serviceState.setPhoneCall(true);
				serviceState.setSendWait(false);

				serviceState = ServiceScheduler(MobileServiceSet.PhoneCall,
						serviceState);
			} else {
				Intent intent = new Intent(this, getClass());
				startActivity(MobileCommunication.PrepareActivityEvent(intent,
						"android.intent.action.PHONE_STATE", "", ""));
			}

		}

		if (iActio == "Nahortung") {
			try {
				MobileCommunication.StopService(getBaseContext(),
						_intentNahortung, connectionNahortung,
						ServiceNachalarm.class.getName());
			} catch (Exception e) {
				
			}
			// Nahortung done: the Nachalarm service stops, the end button shows and CloseApp marks
			// the sequence unbreakable.
			SetNotfallText(NothilfeTexteAuswahl.Beenden, "",
					_configuration.IsSensorAktiv());

			serviceState = ServiceScheduler(MobileServiceSet.CloseApp, serviceState);
		}

		if (iActio == "android.intent.action.PHONE_STATE") {
		
			
			// EndPhoneCall runs before Nahortung because its stopAlarmServices call would
			// otherwise stop the Nachalarm service just started.
			SetNotfallText(NothilfeTexteAuswahl.Nahortung, "",
					_configuration.IsSensorAktiv());

			serviceState.setPhoneCall(false);
			serviceState = ServiceScheduler(MobileServiceSet.EndPhoneCall,
					serviceState);
			serviceState.setNacharlarm(true);
			serviceState = ServiceScheduler(MobileServiceSet.Nahortung,
					serviceState);	
			
		}

		// The GSM, WiFi, BLE and GPS events only refresh status lines and the WiFi and GPS flags;
		// WiFi and GPS need their every-time switch, and BLE text replaces WiFi text when BLE
		// checking is on.
		if (iActio == "GSM") {
			serviceState.setWiFi(true);
			serviceState.setGPS(false);

			MobileServiceInfo info = serviceState.getServiceInfo();
			((TextView) findViewById(R.id.gsm))
					.setText("GSM: " + info.GetGsmInfo());

			
		}

		if (iActio == "WiFi" && configurationIn.getWiFiSetOnEveryTime()) {
			serviceState.setWiFi(true);
			serviceState.setGPS(false);

			MobileServiceInfo info = serviceState.getServiceInfo();
			
			TextView view = ((TextView) findViewById(R.id.wifi));

			if (configurationIn.getBleCheckOn()) {
				
				view.setText("BLE: " + ServiceBLE.nearestDeviceInfo);
			} else {
				view.setText("WiFi: " + info.GetWiFiInfo());
			}

			
		}

		if (iActio == "BLE" && configurationIn.getBleCheckOn()) {
			serviceState.setWiFi(true);
			serviceState.setGPS(false);

			serviceState.getServiceInfo();

			((TextView) findViewById(R.id.wifi)).setText("BLE: " + ServiceBLE.nearestDeviceInfo);

		}

		if (iActio == "GPS" && configurationIn.getGpsSetOnEveryTime()) {
			serviceState.setWiFi(false);
			serviceState.setGPS(true);

			MobileServiceInfo info = serviceState.getServiceInfo();
			((TextView) findViewById(R.id.gps))
					.setText("GPS: " + info.GetGpsInfo());
		}


		return serviceState;
	}

	/**
	 * Starts or stops the services of one stage and returns the flag set; any value without a case
	 * leaves everything unchanged.
	 */
	private MobileServiceState ServiceScheduler(MobileServiceSet serviceScheduled,
			MobileServiceState serviceState) {

		switch (serviceScheduled) {
		// The real start also stores TestAlertState 1 and hides the leave-app button inside the
		// try; otherwise it matches TestAlarmStart. Receivers are unregistered before registering
		// again so the same receiver is never registered twice.
		case AlarmStart:
			isAlarmInUserProgress = true;
			setIsAlarmPending(true);


			try {
				MobileCommunication.SetWakeLock(this, this);
				ShoHideNotrufVerlassen(false);
				stopAlarmServices();
			} catch (Exception e) { 
			}

			_configuration.LoadSharedPrefs(this);
			_configuration.setResetZeitalarm(true);
			_configuration.setTransientIsHangUp(false);
			_configuration.setTransientPhoneMsgEnabled(false);
			_configuration.setTestAlertState(1);
			_configuration.SaveSharedPrefs(this);

			
			try {
				MobileCommunication
						.UnregisterBroadcastServiceReceiver(
								this,
								_serviceReceiverResetHandler);
					MobileCommunication.RegisterBroadcastServiceReceiver(
						this, "Reset",
						_serviceReceiverResetHandler);
			} catch (Exception e) {
			}
			
			MobileCommunication.RegisterBroadcastServiceReceiver(this,
					"Vorarlarm", _serviceReceiverVoralarm);
			_intentVorarlarm = new Intent(getBaseContext(),
					ServiceVorarlarm.class);
			MobileCommunication.StartService(getBaseContext(),
					_intentVorarlarm, connectionVoralarm,
					ServiceVorarlarm.class.getName(), "", "");

			ServiceVorarlarm.getServiceState().SetStop(
					AlarmServiceStateNames.PreAlert, false);

			ServiceVorarlarm.SetAlarmType(_isTest, _isButtonAlarm);
			// voralarm runs once after 1000 ms; the countdown starts only if the Voralarm service
			// has bound by then.
			_voralarmHandler.postDelayed(voralarm, 1000);

			EmergencyModeService.getState().SetDeliveredTime();
			
			break;
		case TestAlarmStart:
			isAlarmInUserProgress = true;
			setIsAlarmPending(true);
			ShoHideNotrufVerlassen(false);

			try {
				MobileCommunication.SetWakeLock(this, this);
				stopAlarmServices();
			} catch (Exception e) {
				
			}

			_configuration.LoadSharedPrefs(this);
			_configuration.setResetZeitalarm(true);
			_configuration.setTransientIsHangUp(false);
			_configuration.setTransientPhoneMsgEnabled(false);
			_configuration.SaveSharedPrefs(this);
			

			try {
				MobileCommunication
						.UnregisterBroadcastServiceReceiver(
								this,
								_serviceReceiverResetHandler);
					MobileCommunication.RegisterBroadcastServiceReceiver(
						this, "Reset",
						_serviceReceiverResetHandler);
			} catch (Exception e) {
			}
			
			try {
				MobileCommunication
						.UnregisterBroadcastServiceReceiver(
								this,
								_serviceReceiverVoralarm);
			} catch (Exception e) {
			}
			
			MobileCommunication.RegisterBroadcastServiceReceiver(this,
					"Vorarlarm", _serviceReceiverVoralarm);

			_intentVorarlarm = new Intent(getBaseContext(),
					ServiceVorarlarm.class);
			MobileCommunication.StartService(getBaseContext(),
					_intentVorarlarm, connectionVoralarm,
					ServiceVorarlarm.class.getName(), "", "");

			ServiceVorarlarm.getServiceState().SetStop(
					AlarmServiceStateNames.PreAlert, false);

			EmergencyModeService.getState().SetDeliveredTime();

			ServiceVorarlarm.SetAlarmType(_isTest, _isButtonAlarm);
			_voralarmHandler.postDelayed(voralarm, 1000);
			
			break;
		// From here on the alarm cannot be left. The Voralarm service stops, the Vorarlarm
		// receiver gives way to SMSWait, and a PHONE_WAIT receiver is registered.
		// _isPhoneCallStart is rearmed so the coming phone stage starts its service again.
		case SendSms:

			_isPhoneCallStart = true;

			MobileCommunication
					.UnregisterBroadcastServiceReceiver(this, _serviceReceiverPhoneWaitHandler);

			MobileCommunication
					.RegisterBroadcastServiceReceiver(this, "PHONE_WAIT", _serviceReceiverPhoneWaitHandler);

			
			isUnbreakableAlarm = true;

			MobileCommunication.SetWakeLock(this, this);

			try {
				MobileCommunication.StopService(getBaseContext(),
						_intentVorarlarm, connectionVoralarm,
						ServiceVorarlarm.class.getName());
				ServiceVorarlarm.getServiceState().SetStop(
						AlarmServiceStateNames.PreAlert, true);
				
			} catch (Exception ex) {

			}

			
			MobileCommunication.UnregisterBroadcastServiceReceiver(this,
					_serviceReceiverVoralarm);

			MobileCommunication.RegisterBroadcastServiceReceiver(this,
					"SMSWait", _serviceReceiverSmsWait);

			// Sends the alert; the WiFi check flag and test mode are passed on.
			MobileCommunication.SendEmergencyAlert(this, _configuration,
					_configuration.getWiFiCheckOn(), _isTest, false); 

			
			if (_smsState == null)
				_smsState = new DmSms(_context);
			_smsState.setSmsStartDelivered(true);

			break;
		case WaitSms:

			// The wait service is started and waitSms invokes it once it has bound; its SMSWait
			// event leads to the phone stage.
			isUnbreakableAlarm = true;

			// The wait service raises SMSWait, with or without an SMS sent before it.
			_intentSmsWait = new Intent(getBaseContext(), ServiceWait.class);
			MobileCommunication.StartService(getBaseContext(),
					_intentSmsWait, connectionWait,
					ServiceWait.class.getName(), "", "");

			ServiceWait.getServiceState().SetStop(
					AlarmServiceStateNames.WaitForSms, true);

			_waitHandler.postDelayed(waitSms, 1000);

			break;
		case Nahortung:

			// The phone call is marked ended before Nahortung starts.
			isUnbreakableAlarm = true;
			
			if (_phoneState == null)
				_phoneState = new DmPhoneState(_context,
						getApplicationContext());

			_phoneState.setPhoneCallEnded(true);


			MobileCommunication.UnregisterBroadcastServiceReceiver(this,
					_serviceReceiverPhoneHandler);

			
			// In silent mode no Nahortung service runs: phone and SMS state are cleared, audio is
			// restored and the device vibrates, and resetCancelButton ends the alarm 500 ms later.
			if (ElveRixStartApplication.GetData().isSilentModeActive()) {

				isUnbreakableAlarm = false;

				if (_smsState == null) {
					_smsState = new DmSms(_context);
				}
				_smsState.setSmsStartDelivered(false);

				_phoneState.setNahortung(false);

				_phoneStateRetries = 0;
				_phoneState.setPhoneCallStarted(false);
				_phoneState.setPhoneCallEnded(false);
				_phoneState.setPhoneCallInternalEnded(false);

				_resetAlarmHandler.postDelayed(resetCancelButton, 500);

				SilentMode.ResetSilent(getApplicationContext());

				SilentMode.Vibrate(getApplicationContext());

				return serviceState;
			} 
			


			
			// Otherwise the Nachalarm service starts, its receiver waits for Nahortung, and
			// nachalarm invokes the service once bound.
			MobileCommunication.RegisterBroadcastServiceReceiver(this, 
					"Nahortung", _serviceReceiverNahortung);

			_intentNahortung = new Intent(getBaseContext(),
					ServiceNachalarm.class);
			MobileCommunication.StartService(getBaseContext(),
					_intentNahortung, connectionNahortung,
					 ServiceNachalarm.class.getName(), "", "");

			ServiceNachalarm.getServiceState().SetStop(
					AlarmServiceStateNames.PostAlert, true);

						
			if (_phoneState == null) {
				_phoneState = new DmPhoneState(_context,
						getApplicationContext());
			}
			_phoneState.setNahortung(true);

			_nachalarmHandler.postDelayed(nachalarm, 1000);
			break;
		case CloseApp:
			isUnbreakableAlarm = true;
			
			break;
		case PhoneCall:

			// In silent mode the current audio is stored and muted for the call; the silent branch
			// of Nahortung restores it.
			if (ElveRixStartApplication.GetData().isSilentModeActive()) {
				SilentMode.StoreCurrentAudio(getApplicationContext());
				SilentMode.SetSilent(getApplicationContext());
			}
			
			isUnbreakableAlarm = true;

			MobileCommunication.SetWakeLock(this, this);
			
			_configuration.LoadSharedPrefs(getBaseContext());
			_configuration.setTransientIsHangUp(false);
			_configuration.SaveSharedPrefs(getBaseContext());

			MobileCommunication.UnregisterBroadcastServiceReceiver(this,
					_serviceReceiverSmsWait);

			
			// First call of an alarm: the PHONE_STATE receiver is registered, the wait service
			// stopped, the phone starter service started and polled, and the phone state counters
			// and start time reset.
			if (_isPhoneCallStart) {
				_isPhoneCallStart = false;

				if (_phoneState == null)
					_phoneState = new DmPhoneState(_context,
							getApplicationContext());

				_phoneState.setNahortung(false);

				MobileCommunication.UnregisterBroadcastServiceReceiver(this,
						_serviceReceiverPhoneHandler);

				MobileCommunication.RegisterBroadcastServiceReceiver(this,
						"android.intent.action.PHONE_STATE", _serviceReceiverPhoneHandler);

		
					if (_serviceWait != null)
					_serviceWait.Stop();

				_intentPhoneService = new Intent(getBaseContext(),
						ServicePhoneStarter.class);
				MobileCommunication.StartService(getBaseContext(),
						_intentPhoneService, connectionPhoneService,
						ServicePhoneStarter.class.getName(), "", "");

				ServicePhoneStarter.getServiceState().SetStop(
						AlarmServiceStateNames.PhoneStarter, false);

				if (_smsState == null)
					_smsState = new DmSms(_context);
				_smsState.setPhoneStartSequenceStartDelivered(true);

				_phoneHandler.postDelayed(phoneStarter, 1000);

				if (_phoneState == null)
					_phoneState = new DmPhoneState(_context,
							getApplicationContext());
				_phoneStateRetries = 0;
				_phoneState.setPhoneCallStarted(false);
				_phoneState.setPhoneCallEnded(false);
				_phoneState.setPhoneCallInternalEnded(false);

				_phoneState.setStartTime();
			}

			// The dial intent uses the test number on the Test tab, the emergency number otherwise.
			Intent intent = MobileCommunication.PreparePhoneCall(_isTest
					? _configuration.getEmergencyTestTelNr() : _configuration.getEmergencyTelNr());
			
			// _phoneReceiver is unregistered before it is registered again; unregisterReceiver
			// throws IllegalArgumentException when it was not registered, which is caught so the
			// dial still goes out.
			try {
				if (_phoneReceiver != null)
					unregisterReceiver(_phoneReceiver);
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			try {
				IntentFilter intentFilter = new IntentFilter(
						"android.intent.action.PHONE_STATE");
				registerReceiver(_phoneReceiver, intentFilter);

				startActivity(intent);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		// Both stop cases stop the Voralarm and all alarm services, reset user, phone and SMS
		// state and release the wake lock; TestAlarmCancel also clears the Voralarm flag.
		case TestAlarmCancel:
			try {
				MobileCommunication.StopService(getBaseContext(),
						_intentVorarlarm, connectionVoralarm,
						ServiceVorarlarm.class.getName());
				ServiceVorarlarm.getServiceState().SetStop(
						AlarmServiceStateNames.PreAlert, true);
			} catch (Exception ex) {
			}

			stopAlarmServices();
			EmergencyModeService.getState().ResetUser();

			if (_phoneState == null)
				_phoneState = new DmPhoneState(_context,
						getApplicationContext());
			_phoneState.Reset();

			if (_smsState == null)
				_smsState = new DmSms(getApplicationContext());
			_smsState.Reset();
			_smsState.setResetVoralarm(true);

			serviceState.setVoralarm(false);
			
			MobileCommunication.ReleaseWakeLock(this, this);
			
			break;

		case TestAlarmStop:
			
			try {
				MobileCommunication.StopService(getBaseContext(),
						_intentVorarlarm, connectionVoralarm,
						ServiceVorarlarm.class.getName());
				ServiceVorarlarm.getServiceState().SetStop(
						AlarmServiceStateNames.PreAlert, true);
			} catch (Exception ex) {
			}

			stopAlarmServices();
			EmergencyModeService.getState().ResetUser();

			if (_phoneState == null)
				_phoneState = new DmPhoneState(_context,
						getApplicationContext());
			_phoneState.Reset();

			if (_smsState == null)
				_smsState = new DmSms(getApplicationContext());
			_smsState.Reset();
			_smsState.setResetVoralarm(true);
			
			MobileCommunication.ReleaseWakeLock(this, this);

			
			break;
			

		// Stops the alarm services and the phone receiver; the Nahortung case that follows starts
		// the Nachalarm service again.
		case EndPhoneCall:

			isUnbreakableAlarm = true;
			
			stopAlarmServices();

			try {
				if (_phoneReceiver != null)
					unregisterReceiver(_phoneReceiver);
			} catch (Exception e) {
			}
			break;
			
		// Used by the reset paths before the cancel click; it unregisters the sensor and activity
		// receivers, then stops all alarm services.
		case StopActivityServices:
			MobileCommunication.UnregisterBroadcastServiceReceiver(this,
					_serviceReceiverSensor);

			MobileCommunication.UnregisterBroadcastServiceReceiver(this,
					_serviceReceiverActivity);

			StopServices();

			break;
		}

		return serviceState;
	}

	/**
	 * The sensor text is written only when no angle or movement alert is active, so alert texts
	 * stay on screen. Runs every 3000 ms through infoServices and ends with handleZeitalarm, which
	 * can start the alarm itself.
	 */
	private void showLoactionInfo() {

		String message = EmergencyModeService.getState().getSensorInfo();
		
		if (message != null) {
			if (!EmergencyModeService.getState().IsAngleAlert()) {
				if (!EmergencyModeService.getState().IsMovementAlert()) {
					TextView view = (TextView) findViewById(R.id.alarmevent);
					view.setText(message);
				}
			}
		}

		if (_configuration.getGpsSetOnEveryTime()) {
			ServiceGpsData gpsData = ServiceGPS.GetData();
			gpsData.Refresh();
			((TextView) findViewById(R.id.gps))
					.setText("GPS: " + gpsData.getGpsDisplay());

			// While tracking is on, the position goes to the server by the interval and distance
			// of the server's tracking answer.
			if (ElveRixStartApplication.GetData().isTrackingOn()) {
				DmTrackingInfo.setConfiguration(getApplicationContext(),
						ElveRixStartApplication.GetData().getTrackingMilliSeconds(),
						ElveRixStartApplication.GetData().getTrackingMeters());
				DmTrackingInfo.sendTrackingInfo(false, false);
			}
		}

		((TextView) findViewById(R.id.gsm))
				.setText("GSM: " + ServiceGSM.GetData().getSignalStrengthInPercent());

		// The WiFi line shows WiFi data only without BLE checking; with BLE checking it shows the
		// nearest BLE device.
		if (_configuration.getWiFiSetOnEveryTime()) {
			if (!_configuration.getBleCheckOn()) {
				DmWiFi wifiInfo = new DmWiFi(_context);
				wifiInfo.Refresh();
				((TextView) findViewById(R.id.wifi))
						.setText("WIFI: " + wifiInfo.getwifidisplay());
			}
		}

		if (_configuration.getBleCheckOn()) {
			((TextView) findViewById(R.id.wifi)).setText("BLE: " + ServiceBLE.nearestDeviceInfo);
		}

		handleZeitalarm();

	}

	/**
	 * Shows the sensor info, passes the P1 and P2 extras to the service info, starts the alarm as
	 * Start, then clears the stored sensor alarm flag so awake does not take it again.
	 */
	private void onNewSensorIntent(Intent intent) {

		try {
			TextView view = (TextView) findViewById(R.id.alarmevent);
			view.setText(EmergencyModeService.getState().getSensorInfo());
		} catch (Exception ex) {
		}

		try {
			_serviceState.getServiceInfo()
					.Sensor(intent.getExtras().getString("P1"),
							intent.getExtras().getString("P2"));
		} catch (Exception ex) {
		}

		_serviceState = ServiceEventHandler("Start", _serviceState,
				GetConfiguration(), MobileServiceEventSource.OnTestAlarm); 

		super.onNewIntent(intent);
		
		_configuration.LoadSharedPrefs(getApplicationContext());
		_configuration.setIsSensorAlarm(false);
		_configuration.SaveSharedPrefs(getApplicationContext());
		
	}

	/**
	 * The full lock turns the screen on when acquired; the partial lock keeps only the CPU on.
	 */
	protected void createWakeLocks() {
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		fullWakeLock = pm.newWakeLock(
				PowerManager.FULL_WAKE_LOCK
						| PowerManager.ACQUIRE_CAUSES_WAKEUP, "FULL WAKE LOCK");

		partialWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				"PARTIAL WAKE LOCK");

	}

	/**
	 * Undoes wakeDevice: clears the lock-screen, keep-on and fullscreen flags and releases the
	 * full wake lock if held.
	 */
	public void resetDevice() {

		Window window = this.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		window.clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		window.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		if (fullWakeLock != null && fullWakeLock.isHeld())
			fullWakeLock.release();

	}

	/**
	 * Acquires the full lock if it is not held, replaces all window flags with
	 * FLAG_NOT_TOUCH_MODAL and sets a negative brightness, which makes the window follow the
	 * user's brightness. Then it adds show-when-locked, dismiss-keyguard and turn-screen-on.
	 */
	public void wakeDevice() {

		if (!fullWakeLock.isHeld())
			fullWakeLock.acquire();

		WindowManager.LayoutParams params = getWindow().getAttributes();

		params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

		params.screenBrightness = -1 / 255f;

		getWindow().setAttributes(params);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

	}

	/**
	 * Every touch is passed on first, then the wake state from wakeDevice is undone. The result is
	 * always true whatever super returned.
	 */
	public boolean dispatchTouchEvent(MotionEvent event) {

		super.dispatchTouchEvent(event);
		
		WindowManager.LayoutParams params = getWindow().getAttributes();

		params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

		params.screenBrightness = -1 / 255f;

		getWindow().setAttributes(params);
		
		resetDevice();

		return true;

	}

	// true if the alarm event text contains a number above 500000
	private Boolean isZahlZuGross() {
		// Each signed integer in the event text is checked: "x 600000" gives true, "-700000" gives
		// false. A number outside int range throws in parseInt and gives false.
		try {
			TextView view = (TextView) findViewById(R.id.alarmevent);
			if (view.getText() != null) {
				String text = view.getText().toString();
				Matcher matcher = Pattern.compile("-?\\d+").matcher(text);
				while (matcher.find()) {
					if (Integer.parseInt(matcher.group()) > 500000) {
						return true;
					}
				}
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Clicks start with _redButtonPressed set, so the SOS press starts an alarm even when the
	 * start button is hidden by configuration.
	 */
	private Runnable sosButton = new Runnable() {
		public void run() {

			if (!ElveRixStartApplication.isAppRunning())
				return;
			
			Log.i("TerminateEvent", "Emergency Activity SosButton");

			
			Button btnStart = (Button)findViewById(R.id.btnNotrufStart);
			_redButtonPressed = true;
			btnStart.performClick();
		}
	};

	/**
	 * Sends AWAKE to this activity to renew the wake lock, then starts the stored sensor alarm.
	 */
	private Runnable alarmStarter = new Runnable() {
		public void run() {

			if (!ElveRixStartApplication.isAppRunning())
				return;
			
			Intent i = new Intent(_context, _context.getClass());
			_context.startActivity(MobileCommunication.PrepareActivityEvent(i,
					"AWAKE", "", ""));
			onNewSensorIntent(_onNewintent);
		}
	};

	/**
	 * Returns early once stopHandler nulled the handler or another tab set TransientIsEmergency. A
	 * sensor alarm flag set meanwhile becomes an alarm flag with a Zeitalarm reset request and is
	 * saved.
	 */
	private Runnable awake = new Runnable() {
		public void run() {

			if (!ElveRixStartApplication.isAppRunning())
				return;
			
			Log.i("TerminateEvent", "Emergency Activity awake");

			if (awakeHandler == null)
				return;

			_configuration.LoadSharedPrefs(getApplicationContext());

			try {
				TextView view = (TextView) findViewById(R.id.alarmevent);
				view.setText(EmergencyModeService.getState().getSensorInfo());
			} catch (Exception ex) {
			}

			if (_configuration.getTransientIsEmergency()) {
				return;
			}

			if (_configuration.getIsSensorAlarm()) {
				_configuration.setIsSensorAlarm(false);
				_configuration.setIsAlarm(true);
				_configuration.setResetZeitalarm(true);
				_configuration
						.SaveSharedPrefs(getApplicationContext());
			}

			if (isAlarmInUserProgress)
				return;

		}
	}; 

	/**
	 * Refreshes the status lines and reposts itself every 3000 ms until stopHandler removes it or
	 * the app is not running.
	 */
	private Runnable infoServices = new Runnable() {
		public void run() {

			if (!ElveRixStartApplication.isAppRunning())
				return;
			
			Log.i("TerminateEvent", "Emergency Activity infoServices");
			showLoactionInfo();

			infoServicesHandler.postDelayed(infoServices, 3000);

			if (isAlarmInUserProgress)  
				return;

		}
	};

	/**
	 * Dims only while no alarm runs, and reposts every 60000 ms only while in the foreground with
	 * the screen on; once it stops, only a new onCreate starts it again.
	 */
	private Runnable dimDown = new Runnable() {
		public void run() {

			if (!ElveRixStartApplication.isAppRunning())
				return;
			
			Log.i("TerminateEvent", "Emergency Activity dimDown");

			if (ElveRixStartApplication.GetData().getInForeground()) {
				if (!ElveRixStartApplication.GetData().getScreenOff()) {
					if (!isAlarmInUserProgress) {
						MobileCommunication.SetWakeLockDimmed(_context,
								_activity);
					}

					dimDownHandler.postDelayed(dimDown, 60000);
				}
			}
		}
	};

	/**
	 * A non-breakable alert stops the countdown for good. Otherwise any running countdown is
	 * restarted 1000 ms later, and only the cancel button is left visible.
	 */
	private Runnable voralarm = new Runnable() {
		public void run() {

			if (!ElveRixStartApplication.isAppRunning())
				return;
			
			Log.i("TerminateEvent", "Emergency Activity voralarm");
			
			try {
				if (EmergencyModeService.getState().IsNonBreakableAlert) {

					if (countdouwnVoralarmHandler != null)
						countdouwnVoralarmHandler
								.removeCallbacks(countdouwnVoralarm);
					_voralarmHandler.removeCallbacks(voralarm);
					return;
				}
			} catch (Exception e) {
				
			}
			
			if (_serviceVoralarm == null) {

				return;
			}

			if (countdouwnVoralarmHandler != null) {
				try {
					countdouwnVoralarmHandler
							.removeCallbacks(countdouwnVoralarm);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			countdouwnVoralarmHandler.postDelayed(countdouwnVoralarm, 1000);

			Button button1 = (Button) findViewById(R.id.btnNotrufRegisterWechsel);
			button1.setVisibility(android.view.View.GONE);
			Button btnNotrufStart = (Button) findViewById(R.id.btnNotrufStart);
			btnNotrufStart.setVisibility(android.view.View.GONE);
			Button button2 = (Button) findViewById(R.id.btnNotrufAbbruch);
			button2.setVisibility(android.view.View.VISIBLE);
		}
	};

	/**
	 * Stops when no alarm runs, the alarm is unbreakable, or the alert is non-breakable. Each tick
	 * asks the service for the remaining time, clamped at 0, and shows whole seconds: 14500 ms
	 * shows "14 Sek.". At 0 the cancel button is hidden and the tick stops.
	 */
	private Runnable countdouwnVoralarm = new Runnable() {
		public void run() {

			if (!ElveRixStartApplication.isAppRunning())
				return;
			
			Log.i("TerminateEvent", "Emergency Activity countDownVoralarm");

			try {
				Log.i("Voralarm", "CountDown");

				if (!isAlarmInUserProgress || isUnbreakableAlarm) {
					countdouwnVoralarmHandler
							.removeCallbacks(countdouwnVoralarm);
					return;
				}

				if (EmergencyModeService.getState().IsNonBreakableAlert) {
					countdouwnVoralarmHandler
							.removeCallbacks(countdouwnVoralarm);
					return;
				}

				_configuration.LoadSharedPrefs(getApplicationContext());
				_configuration.setResetZeitalarm(true);
				_configuration.SaveSharedPrefs(getApplicationContext());

				try {
					CountDouwnTime = ServiceVorarlarm.getPreAlertTime();
				} catch (Exception ex) {
				}

				if (CountDouwnTime < 0)
					CountDouwnTime = 0;

				TextView view = (TextView) findViewById(R.id.notfallStufeText);
				view.setText(Html.fromHtml(String.format(getResources()
						.getString(
								R.string.testmode_notrufStufe2TextVoralarm),
						String.valueOf(CountDouwnTime / 1000) + " Sek.")));

				if (CountDouwnTime > 0) {

					countdouwnVoralarmHandler.postDelayed(countdouwnVoralarm,
							1000);
				} else {
					Button button2 = (Button) findViewById(R.id.btnNotrufAbbruch);
					button2.setVisibility(android.view.View.GONE);
				}
			} catch (Exception ex) { 
			}
		}
	};

	/**
	 * nachalarm, waitSms and phoneStarter retry every 1000 ms until their service has bound, then
	 * invoke it once and stop.
	 */
	private Runnable nachalarm = new Runnable() { 
		public void run() {

			if (!ElveRixStartApplication.isAppRunning())
				return;
			
			Log.i("TerminateEvent", "Emergency Activity nachalarm");

			if (_serviceNachalarm != null)
				_serviceNachalarm.Invoke();
			else {

				_nachalarmHandler.postDelayed(nachalarm, 1000);
			}
		}
	};

	private Runnable waitSms = new Runnable() {
		public void run() {

			if (!ElveRixStartApplication.isAppRunning())
				return;
			
			Log.i("TerminateEvent", "Emergency Activity waitSms");

			if (_serviceWait != null)
				_serviceWait.Invoke();
			else {
				
				_waitHandler.postDelayed(waitSms, 1000);
			}
		}
	};

	private Runnable phoneStarter = new Runnable() {
		public void run() {

			if (!ElveRixStartApplication.isAppRunning())
				return;
			
			Log.i("TerminateEvent", "Emergency Activity phoneStarter");

			if (_servicePhoneStarter != null)
				_servicePhoneStarter.Invoke();
			else {

				_phoneHandler.postDelayed(phoneStarter, 1000);
			}
		}
	};

	/**
	 * Ends the switch offer from showWechselButton: the switch button goes, and the start button
	 * comes back only when no alarm runs.
	 */
	private Runnable wechselButtonVisible = new Runnable() {
		public void run() {

			if (!ElveRixStartApplication.isAppRunning())
				return;
			
			Log.i("TerminateEvent", "Emergency Activity wechselButtonVisible");

			if (isAlarmInUserProgress) {

				Button btnWechsel = (Button) findViewById(R.id.btnNotrufRegisterWechsel);
				btnWechsel.setVisibility(android.view.View.GONE);
				return;
			}

			Button btnWechsel = (Button) findViewById(R.id.btnNotrufRegisterWechsel);
			btnWechsel.setVisibility(android.view.View.GONE);

			Button btnNotrufStart = (Button) findViewById(R.id.btnNotrufStart);
			btnNotrufStart.setVisibility(android.view.View.VISIBLE);

		}
	};

	/**
	 * Same steps as the Reset action, without the non-breakable check: clear the flags, stop the
	 * activity services and click cancel.
	 */
	private Runnable resetCancelButton = new Runnable() {
		public void run() {

			if (!ElveRixStartApplication.isAppRunning())
				return;
			
			Log.i("TerminateEvent", "Emergency Activity resetCancelButton");

			_isSensor = false;
			CountDouwnTime = -99000;
			isUnbreakableAlarm = false;

			isAlarmInUserProgress = true;
			_serviceState = ServiceScheduler(
					MobileServiceSet.StopActivityServices, _serviceState);
			Button button = (Button) findViewById(R.id.btnNotrufAbbruch);
			ElveRixStartApplication.GetData().setAlarmServiceCancel(true);
			button.performClick();

		}
	};

	private Runnable ProtectionAlert = new Runnable() {

		public void run() {

			if (_zeitalarm == null)
				_zeitalarm = new DmZeitalarm(
						_context);

			Calendar now = Calendar.getInstance();
			Date ts = now.getTime();
		
		}
	};
	
	private Handler checkStateHandler = new Handler();
	/**
	 * Repaints status colours every 2000 ms until onDestroy: sensor text by event age under 1000
	 * ms and by suspension, BLE age, service run states, and button and tracking icons.
	 */
	private Runnable checkStates = new Runnable() { 
		public void run() {

			
			try {
				if (!ElveRixStartApplication.isAppRunning())
					return;
			} catch (Exception ex) { 
			}

			TextView view = (TextView) findViewById(R.id.alarmevent);

			if (EmergencyModeService.getState().getSensorEventDifference() < 1000) {
				if (EmergencyModeService.getState().IsSensorMeasurementSuspended() == false)
					view.setTextColor(Color.rgb(0, 75, 0));
				else
					view.setTextColor(Color.rgb(204, 102, 0));

			} else {
				if (EmergencyModeService.getState().IsSensorMeasurementSuspended() == false)
					view.setTextColor(Color.RED);
				else
					view.setTextColor(Color.rgb(255, 0, 255));
			}

			Log.i("SensorTimestamp", "Acceleration Sensor: " + String.valueOf(EmergencyModeService.getState().getSensorEventDifference()));
			Log.i("SensorTimestamp", "BLE Sensor: " + String.valueOf(ServiceBLE.get().GetTimerTimestampDifference()));
			Log.i("SensorTimestamp", "BLE Timer: " + String.valueOf(ServiceBLE.get().GetSensorTimestampDifference()));
					
			if (ElveRixStartApplication.GetData().isBleOn()) {
				if (!gattListener.isGattEnabled()) {

				TextView bleView = (TextView) findViewById(R.id.wifi);

				// BLE line colour falls through three steps: timer age under 90000 ms, else sensor
				// age under 90000 ms, each split by the minimal BLE gap under 60000 ms; anything
				// older turns red.
				if (ServiceBLE.get().GetTimerTimestampDifference() < 90000) { 
					if (ServiceBLE.get().GetMinBleTimeDifference() < 60000)
						bleView.setTextColor(Color.rgb(0, 75, 0));
					else
						bleView.setTextColor(Color.rgb(0, 0, 153));
				} else {
					if (ServiceBLE.get().GetSensorTimestampDifference() < 90000) {
						if (ServiceBLE.get().GetMinBleTimeDifference() < 60000)
								bleView.setTextColor(Color.rgb(0, 0, 153));
						else
								bleView.setTextColor(Color.rgb(204, 102, 0));
						} else
							bleView.setTextColor(Color.RED);
				}
				}
			}

					

			// Each service indicator shows one colour for run state 0, another for positive and a
			// third for negative.
			ImageView ls = (ImageView) findViewById(R.id.ServiceVoralarm);
			if (ServiceVorarlarm.getRunState() == 0)
				ls.setBackgroundColor(Color.rgb(
						255, 255, 255));
			if (ServiceVorarlarm.getRunState() > 0)
				ls.setBackgroundColor(Color.rgb(0, 128, 0));
			if (ServiceVorarlarm.getRunState() < 0)
				ls.setBackgroundColor(Color.rgb(152, 251, 152));


			ImageView h = (ImageView) findViewById(R.id.ServiceSms);
			if (ServiceWait.getRunState() == 0)
				h.setBackgroundColor(Color.rgb(
						255, 255, 255));
			if (ServiceWait.getRunState() > 0)
				h.setBackgroundColor(Color.rgb(
						255, 204, 153));
			if (ServiceWait.getRunState() < 0)
				h.setBackgroundColor(Color.rgb(255, 128, 0));

			ImageView i = (ImageView) findViewById(R.id.ServicePhone);
			if (ServicePhoneStarter.getRunState() == 0)
				i.setBackgroundColor(Color.rgb(
						255, 255, 255));
			if (ServicePhoneStarter.getRunState() > 0)
				i.setBackgroundColor(Color.rgb(
						255, 153, 153));
			if (ServicePhoneStarter.getRunState() < 0)
				i.setBackgroundColor(Color.rgb(204, 0, 0));

			ImageView j = (ImageView) findViewById(R.id.ServiceNachalarm);
			if (ServiceNachalarm.getRunState() == 0)
				j.setBackgroundColor(Color.rgb(
						255, 255, 255));
			if (ServiceNachalarm.getRunState() > 0)
				j.setBackgroundColor(Color.rgb(
						153, 153, 255));
			if (ServiceNachalarm.getRunState() < 0)
				j.setBackgroundColor(Color.rgb(128, 128, 128));

		
			// With GATT enabled, the tracking icon follows tracking in silent mode and the button
			// indicator follows buttonOnline; otherwise the indicator is only ever set on, never
			// off.
			if (gattListener.isGattEnabled()) {
			if (ElveRixStartApplication.GetData().isSilentModeActive()) {
					if (ElveRixStartApplication.GetData().isTrackingOn()) {
						((ImageView) findViewById(R.id.tracking))
							.setVisibility(android.view.View.VISIBLE);
					} else {
						((ImageView) findViewById(R.id.tracking))
							.setVisibility(android.view.View.GONE);
					}
				}


				ImageView b = (ImageView) findViewById(R.id.BleConnected);
				ImageView bblue = (ImageView) findViewById(R.id.bluetooth);

				if (gattListener.buttonOnline) {
					b.setBackgroundColor(Color.rgb(0, 0, 255));
					bblue.setVisibility(android.view.View.VISIBLE);
				} else {
					b.setBackgroundColor(Color.rgb(255, 255, 255));
					bblue.setVisibility(android.view.View.GONE);
				}
			} else {
			
				if (ElveRixStartApplication.GetData().geBleKeyConnected()) {
					ImageView b = (ImageView) findViewById(R.id.BleConnected);
					b.setBackgroundColor(Color.rgb(0, 0, 255));
				}
			}

			checkStateHandler.postDelayed(checkStates, 2000);
		
		}
	};


	/**
	 * From API 23 on it sets music, notification, alarm, ring and system volume to 1, mutes those
	 * streams, switches off the speakerphone and sets the ringer silent; on older versions it does
	 * nothing.
	 */
	public void MuteAudio(Context iContext) {
		AudioManager amanager = (AudioManager) iContext
				.getSystemService(Context.AUDIO_SERVICE);

		if (Build.VERSION.SDK_INT >= 23) {

			amanager.setSpeakerphoneOn(false);
			amanager.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 1);
			amanager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 1, 1);
			amanager.setStreamVolume(AudioManager.STREAM_ALARM, 1, 1);
			amanager.setStreamVolume(AudioManager.STREAM_RING, 1, 1);
			amanager.setStreamVolume(AudioManager.STREAM_SYSTEM, 1, 1);
			amanager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
			amanager.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION,
					AudioManager.ADJUST_MUTE, 1);
			amanager.adjustStreamVolume(AudioManager.STREAM_ALARM,
					AudioManager.ADJUST_MUTE, 1);
			amanager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_MUTE, 1);
			amanager.adjustStreamVolume(AudioManager.STREAM_RING,
					AudioManager.ADJUST_MUTE, 1);
			amanager.adjustStreamVolume(AudioManager.STREAM_SYSTEM,
					AudioManager.ADJUST_MUTE, 1);
			amanager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
			amanager.setSpeakerphoneOn(false);

		}
	}

	@Override
	public void onDestroy() {
		
		// Only the checkStates loop and the full wake lock are ended here; the static handlers
		// keep their callbacks until stopHandler or the runnables stop themselves.
		Log.i("TerminateEvent", "Emergency Activity onDestroy");

		checkStateHandler.removeCallbacks(checkStates);

		if (fullWakeLock != null && fullWakeLock.isHeld())
			fullWakeLock.release();
		
		super.onDestroy();
		
	}

	@Override
	public void onStart() {
	
		Log.i("TerminateEvent", "Emergency Activity onStart");
		
		super.onStart();		
	}


	/**
	 * Shows the unprotect row instead of leave-app while a Zeitalarm is set, draws the
	 * four-segment bar and remaining text, and starts the alarm by itself when the Zeitalarm
	 * reaches its Voralarm. Views are looked up once and cached.
	 */
	private void handleZeitalarm() {

		if (_zeitalarm == null)
			_zeitalarm = new DmZeitalarm(
					getApplicationContext());

		_zeitalarm.Refresh();

		if (btnAppEnde == null)
			btnAppEnde = (LinearLayout) 
			findViewById(R.id.NotrufAppVerlassen);
		if (btnUnprotect == null)
			btnUnprotect = (LinearLayout) 
			findViewById(R.id.Unprotect);

		if (_zeitalarm.getTimeSet()) {
			btnAppEnde.setVisibility(android.view.View.GONE);
			btnUnprotect.setVisibility(android.view.View.VISIBLE);
		} else {
			btnUnprotect.setVisibility(android.view.View.GONE);
			btnAppEnde.setVisibility(android.view.View.VISIBLE);
		}

		

		if (zeitBalken == null) {
			zeitBalken = (RelativeLayout) findViewById(R.id.zeitalarm_balken);
			zeitVerbleibend = (LinearLayout) findViewById(R.id.zeitalarm_verbleibend);
		}

		if (txt_zeitalarm_anzeige == null) {
			txt_zeitalarm_anzeige = (TextView) 
					findViewById(R.id.txt_zeitalarm_anzeige);
		}
  
		
		if (seg1 == null) {
			seg1 = (ImageView) 
					findViewById(R.id.Segment1);
			seg2 = (ImageView) 
					findViewById(R.id.Segment2);
			seg3 = (ImageView) 
					findViewById(R.id.Segment3);
			seg4 = (ImageView) 
					findViewById(R.id.Segment4);
		}


		_zeitalarm.Refresh();

		if (_zeitalarm.getTimeSet()) {
			// All segments start in the base colour; the red interval count colours that many
			// segments from the first, and the orange count marks the segment at that position.
			// For example red 2 and orange 3 colour segments 1 and 2 red, 3 orange, 4 base.
			DtoZeitalarmAnzeige anzeige = _zeitalarm.CountDown();
		

			seg1.setBackgroundColor(Color.parseColor("#579A15"));
			seg2.setBackgroundColor(Color.parseColor("#579A15"));
			seg3.setBackgroundColor(Color.parseColor("#579A15"));
			seg4.setBackgroundColor(Color.parseColor("#579A15"));

			if (anzeige.getIntervallRed() == 4) {
				seg1.setBackgroundColor(Color.parseColor("#CC0000"));
				seg2.setBackgroundColor(Color.parseColor("#CC0000"));
				seg3.setBackgroundColor(Color.parseColor("#CC0000"));
				seg4.setBackgroundColor(Color.parseColor("#CC0000"));
			}

			if (anzeige.getIntervallOrange() == 4) { 
				seg4.setBackgroundColor(Color.parseColor("#ffa726"));
			}

			if (anzeige.getIntervallRed() == 3) { 
				seg1.setBackgroundColor(Color.parseColor("#CC0000"));
				seg2.setBackgroundColor(Color.parseColor("#CC0000"));
				seg3.setBackgroundColor(Color.parseColor("#CC0000"));
			}

			if (anzeige.getIntervallOrange() == 3) { 
				seg3.setBackgroundColor(Color.parseColor("#ffa726"));
			}

			if (anzeige.getIntervallRed() == 2) {
				seg1.setBackgroundColor(Color.parseColor("#CC0000"));
				seg2.setBackgroundColor(Color.parseColor("#CC0000"));
			}

			if (anzeige.getIntervallOrange() == 2) { 
				seg2.setBackgroundColor(Color.parseColor("#ffa726"));
			}

			if (anzeige.getIntervallRed() == 1) { 
				seg1.setBackgroundColor(Color.parseColor("#CC0000"));
			}

			if (anzeige.getIntervallOrange() == 1) { 
				seg1.setBackgroundColor(Color.parseColor("#ffa726"));
			}

			txt_zeitalarm_anzeige.setText(anzeige.getAnzeige());

			
			zeitBalken.setVisibility(android.view.View.VISIBLE);
			zeitVerbleibend.setVisibility(android.view.View.VISIBLE);

		} else {
			zeitBalken.setVisibility(android.view.View.GONE);
			zeitVerbleibend.setVisibility(android.view.View.GONE);
		}

		
		if (_zeitalarm.getTimeSet()) {
			// An active Voralarm paints all segments in the red-interval colour and replaces the
			// text, overriding the bar drawn above.
			if (_zeitalarm.getVoralarmAktiv()) {
				seg1.setBackgroundColor(Color.parseColor("#CC0000"));
				seg2.setBackgroundColor(Color.parseColor("#CC0000"));
				seg3.setBackgroundColor(Color.parseColor("#CC0000"));
				seg4.setBackgroundColor(Color.parseColor("#CC0000"));
				txt_zeitalarm_anzeige
						.setText("Voralarm ! - Abbruch erfordert Netz");
				LinearLayout ll = (LinearLayout) findViewById(R.id.Unprotect);
				ll.setVisibility(View.GONE);
			}
			
			if (_zeitalarm.getVoralarm() || _zeitalarm.getAlarm()) {
				LinearLayout ll = (LinearLayout) findViewById(R.id.Unprotect);
				ll.setVisibility(View.GONE);
			}
			
			// A Zeitalarm in Voralarm, not yet alarmed and not started by button, clicks start
			// with _protectionMode set, so no new server registration is sent; the flag is cleared
			// right after the click.
			if (_zeitalarm.getVoralarm() && !_isButtonAlarm && !_zeitalarm.getAlarm()) {
				Button button1 = (Button) findViewById(R.id.btnNotrufStart);
				_protectionMode = true;
				button1.callOnClick();
				_protectionMode = false;
			}
			
			if (_zeitalarm.getAlarm()) {
				zeitBalken.setVisibility(android.view.View.GONE);
				zeitVerbleibend.setVisibility(android.view.View.GONE);
			}
		}
	}

	/**
	 * Back does nothing here, and dispatchKeyEvent already consumes the key.
	 */
	@Override
	public void onBackPressed() {
	}
 }
