/*
 * Prepares and starts a profile recording. onCreate marks the profile tab as current, switches
 * alarms off in MobileConfiguration, lengthens the screen-off timeout and registers a receiver for
 * screen on and off. While the screen is off, a handler repeats an insistent notification every
 * ten seconds until the screen comes on again or the receiver is removed. buttonRecordStart checks
 * the name and maps the chosen duration to milliseconds. It deletes the previous profile's stored
 * data, commits the name, start time and duration to shared preferences, then opens
 * ProfileRecordingRunActivity and restarts RecordingService with the duration in seconds. The
 * navigation buttons remove the receiver and pending callbacks before they delegate to the base
 * activity.
 */
package ch.elverix.nothilfe.mobile.profilerecording;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import ch.elverix.nothilfe.mobile.LayoutBaseActivity;
import ch.elverix.nothilfe.mobile.R;
import ch.elverix.nothilfe.mobile.gui.CustomDialogFragment;
import ch.elverix.nothilfe.mobile.profilerecording.dataanalysis.LimitDataStorage;
import ch.elverix.nothilfe.mobile.services.MobileConfiguration;
import ch.elverix.nothilfe.mobile.services.ServiceBroadcastReceiver;

public class ProfileRecordingStartActivity extends LayoutBaseActivity
        implements CustomDialogFragment.CustomDialogFragmentClickListener {

    private static final int PROFILERECORDINGSTART_HELP_CODE = 10;
    private static Intent _intentEnsureEmergency;
    /**
     * Static so that notifyApp, run from the handler, can reach a context. It holds the most
     * recent instance and is cleared in onDestroy.
     */
    private static Context _context;
    /**
     * Shared by all instances. Posted callbacks outlive a single activity until
     * UnregisterReceivers or a screen-on broadcast removes them.
     */
    private static Handler _activityScreenOffHandler = new Handler();
    private static final ServiceBroadcastReceiver _serviceReceiverEnsureEmergency = new ServiceBroadcastReceiver();

    private MobileConfiguration _configuration = new MobileConfiguration();
    /**
     * Reposts itself after 10000 ms, so once started it notifies every ten seconds until
     * removeCallbacks stops it.
     */
    private Runnable notificationActivityScreenOff = new Runnable(){
        public void run() {
            notifyApp();
            _activityScreenOffHandler.postDelayed(notificationActivityScreenOff, 10000);
        }
    };
    /**
     * Screen on and off broadcasts are delivered only to receivers registered in code, which is
     * why RegisterReceivers registers this one at runtime.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent i) {

            // Stores the screen state in the shared configuration, then starts the notification
            // loop one second later.
            if (i.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                _configuration.LoadSharedPrefs(getApplicationContext());
                _configuration.setScreenOff(true);
                _configuration.SaveSharedPrefs(getApplicationContext());

                _activityScreenOffHandler.postDelayed(notificationActivityScreenOff, 1000);
            }

            if (i.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                _configuration.LoadSharedPrefs(getApplicationContext());
                _configuration.setScreenOff(false);
                _configuration.SaveSharedPrefs(getApplicationContext());

                // Removing the pending repeat ends the loop; a notification that was already
                // posted stays.
                _activityScreenOffHandler.removeCallbacks(notificationActivityScreenOff);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_recording_start);

        // 7200000 ms is two hours. Writing system settings can fail without the needed permission,
        // and any failure is ignored.
        try {
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 7200000);
        } catch (Exception e) {
        }

        // Each configuration change reloads from shared preferences first, so the change is
        // applied to the stored values.
        _configuration = new MobileConfiguration();
        _configuration.LoadSharedPrefs(getApplicationContext());
        _configuration.setCurrentTab("Profile");
        _configuration.SaveSharedPrefs(getApplicationContext());

        _context = this;
        RegisterReceivers();
        showHideTabs();

        _configuration.LoadSharedPrefs(getApplicationContext());
        // Alarms stay off while this start screen is in use.
        _configuration.setIsAlarmPossible(false);
        _configuration.SaveSharedPrefs(getApplicationContext());
        startEmergencyEnsurance();

        EditText profileName = (EditText) findViewById(R.id.inputProfileName);
        // until defining profile name is not used, set hard coded profile name 'Master'
        profileName.setText("Master");
        profileName.setEnabled(false);

        final EditText finalProfileName = profileName;
        profileName.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning true consumes ENTER so no newline is inserted; every other key gets
                // default handling.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // send ENTER as a soft cancel, hide the soft keyboard and lose focus
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(finalProfileName.getWindowToken(), 0);
                    finalProfileName.setFocusable(false);
                    finalProfileName.setFocusableInTouchMode(true);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void buttonInformation(View v) {
        // The receiver and callbacks are removed before leaving, so the screen-off notification
        // loop does not go on behind another screen; the other navigation buttons do the same.
        UnregisterReceivers();
        super.buttonInformation(v);
    }

    /**
     * This is already the profile tab, so the base navigation is not called.
     */
    @Override
    public void buttonProfileRecord(View v) {
        //do nothing
    }

    @Override
    public void buttonTestMode(View v) {
        UnregisterReceivers();
        super.buttonTestMode(v);
    }

    @Override
    public void buttonEmergency(View v) {
        UnregisterReceivers();
        super.buttonEmergency(v);
    }

    @Override
    public void buttonSettings(View v) {
        UnregisterReceivers();
        super.buttonSettings(v);
    }

    /**
     * Hides each bottom tab whose visibility flag is off, after reloading the flags from shared
     * preferences.
     */
    private void showHideTabs() {
        _configuration.LoadSharedPrefs(getApplicationContext());
        if (!_configuration.getTabRecordingVisible()) {
            ((LinearLayout) findViewById(R.id.button_profileRecord)).setVisibility(View.GONE);
        }
        if (!_configuration.gettTabEmergencyVisible()) {
            ((LinearLayout) findViewById(R.id.button_emergency)).setVisibility(View.GONE);
        }
        if (!_configuration.getTabInfoVisible()) {
            ((LinearLayout) findViewById(R.id.button_information)).setVisibility(View.GONE);
        }
        if (!_configuration.getTabSettingsVisible()) {
            ((LinearLayout) findViewById(R.id.button_settings)).setVisibility(View.GONE);
        }
        if (!_configuration.getTabTestVisible()) {
            ((LinearLayout) findViewById(R.id.button_testmode)).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.profile_recording_start, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_recordingstart_help) {
            // This screen's help text is shown followed by the running screen's help text.
            String helpText = getResources().getString(R.string.recordingStart_helpText) +
                    getResources().getString(R.string.recordingRun_helpText);
            CustomDialogFragment _helpDialog = CustomDialogFragment.newInstance(
                    PROFILERECORDINGSTART_HELP_CODE,
                    getResources().getString(R.string.close),
                    null,
                    R.drawable.ic_dialog_help,
                    getResources().getString(R.string.recordingStart_helpTitle),
                    helpText,
                    true);
            _helpDialog.show(getSupportFragmentManager(), "profileRecordingStart_helpdialog");
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Does nothing when the name is empty or longer than 17 characters. The fixed name "Master"
     * passes the check.
     */
    public void buttonRecordStart(View v) {
        EditText profileNameInput = (EditText) findViewById(R.id.inputProfileName);
        Log.d(getClass().getSimpleName(), "buttonRecordStart: " + profileNameInput.getText());
        if (!"".equals(profileNameInput.getText().toString()) && profileNameInput.getText().toString().length() <= 17) {
            hideSoftKeyboard();
            RadioGroup radioGroupDuration = (RadioGroup) findViewById(R.id.recordingDurationGroup);
            View checkedRadioBtn = radioGroupDuration.findViewById(radioGroupDuration.getCheckedRadioButtonId());
            int idx = radioGroupDuration.indexOfChild(checkedRadioBtn);
            long timeDuration = 0;

            // Index 0 is 5 min = 300000 ms, 1 is 60 min = 3600000 ms and 2 is 240 min = 14400000
            // ms; any other index leaves the duration at 0.
            switch (idx) {
                case 0:
                    timeDuration = 5 * 60 * 1000;
                    break;
                case 1:
                    timeDuration = 60 * 60 * 1000;
                    break;
                case 2:
                    timeDuration = 240 * 60 * 1000;
                    break;
                default:
                    break;
            }

            SharedPreferences sharedPref = getSharedPreferences("ch.elverix.nothilfe.mobile", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();

            // delete old data
            if (sharedPref.contains("profileName")) {
                // The previous profile's rows are deleted from limit and sensor storage before its
                // name is overwritten below, because after that the old name is no longer in
                // preferences.
                String lastProfileName = sharedPref.getString("profileName", "");
                LimitDataStorage limitDb = new LimitDataStorage(this);
                SensorDataStorage sensDb = new SensorDataStorage(this);
                int deletedLimitData = limitDb.deleteProfile(lastProfileName);
                int deletedSensorData = sensDb.deleteProfile(lastProfileName);
                Log.d(getClass().getSimpleName(), "Profile: " + lastProfileName +
                        "; Deleted LimitData: " + deletedLimitData +
                        "; SensorData: " + deletedSensorData);
            }

            editor.putString("profileName", profileNameInput.getText().toString());
            editor.putLong("recordStartTime", System.currentTimeMillis());
            editor.putLong("recordTimeDuration", timeDuration);
            // commit() writes synchronously, so ProfileRecordingRunActivity sees the new values
            // when its onCreate reads these keys.
            editor.commit();

            ProfileDataStorage db = new ProfileDataStorage(this);
            db.saveProfileName(profileNameInput.getText().toString());

            // start recording activity
            Intent intentRunning = new Intent(this, ProfileRecordingRunActivity.class);
            startActivity(intentRunning);

            // start recording service
            Intent intentRecord = new Intent(this, RecordingService.class);
            // The cast applies to timeDuration before the division, which yields seconds: 14400000
            // becomes 14400. Stopping first ends a running service, so the fresh start receives
            // this duration.
            intentRecord.putExtra("RECORDING_DURATION", (int) timeDuration / 1000);
            stopService(intentRecord);
            startService(intentRecord);
        }
    }

    private void hideSoftKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus is null when no view has focus; the exception this causes is
            // swallowed.
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }
    }

    protected void startEmergencyEnsurance() {
    }

    /**
     * Uses the static _context. The fixed id 9999 makes each repeat replace the previous
     * notification instead of adding one. FLAG_INSISTENT repeats the sound until the notification
     * is cancelled or opened, and ONGOING together with NO_CLEAR keeps it from being cleared by
     * the user. Any error, including a null _context, is ignored.
     */
    private void notifyApp() {
        try {
            Intent intent = new Intent();

            PendingIntent pending = PendingIntent.getActivity(_context, 0, intent, 0);

            NotificationManager mNotificationManager = (NotificationManager) _context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            Notification noti = new NotificationCompat.Builder(_context)
                    .setAutoCancel(true)
                    .setColor(Color.RED)
                    .setContentTitle("Nothilfe")
                    .setContentText("Nachricht")
                    .setContentIntent(pending)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setWhen(System.currentTimeMillis())
                    .setSound(
                            Uri.parse("android.resource://"
                                    + _context.getPackageName() + "/raw/alarmsound"))
                    .setDefaults(Notification.DEFAULT_VIBRATE).build();
            noti.ledARGB = 0xFFFF00FF;
            // LED on-time and off-time in milliseconds: 300 ms lit, 3000 ms dark.
            noti.ledOnMS = 300;
            noti.ledOffMS = 3000;
            noti.flags = noti.flags | Notification.FLAG_ONGOING_EVENT | Notification.FLAG_INSISTENT | Notification.FLAG_NO_CLEAR;

            mNotificationManager.notify(9999, noti);
        } catch (Exception ex) {
        }
    }

    public void RegisterReceivers() {
        try {
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            registerReceiver(mReceiver, filter);
        } catch (Exception ex) {
        }
    }

    /**
     * May run more than once, for example from a navigation button and then from onDestroy.
     * Unregistering a receiver that is not registered throws IllegalArgumentException, which is
     * swallowed here. The screen-off flag is reset to false on every call.
     */
    public void UnregisterReceivers() {
        try {
            if (_activityScreenOffHandler != null)
                _activityScreenOffHandler.removeCallbacks(notificationActivityScreenOff);

            _configuration.LoadSharedPrefs(getApplicationContext());
            _configuration.setScreenOff(false);
            _configuration.SaveSharedPrefs(getApplicationContext());

            unregisterReceiver(mReceiver);
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onDestroy() {
        UnregisterReceivers();
        // Clears the static reference only if no newer instance has replaced it.
        if (_context == this)
            _context = null;
        super.onDestroy();
    }

    /**
     * Only the help dialog uses this listener, and its button needs no action.
     */
    @Override
    public void onPositiveClick(int requestCode) {

    }

    @Override
    public void onNegativeClick(int requestCode) {

    }
}
