/*
 * Screen where the user picks an offset and a lead time with buttons, sees the resulting alarm
 * time, and then sets or clears a timed alarm. Setting and clearing both call
 * MobileCommunication.SendEmergencyAlert. They pass its returned message, the IMEI and the
 * computed times to RemoteZeitalarm. Only if that call reports success do they update the shared
 * DmZeitalarm record, switch sensor suspension and open the test or emergency screen. A mode
 * button swaps every minute value between a normal set and a shorter test set. All anonymous click
 * handlers share the fields holding the chosen minutes and the last computed dates, so the result
 * of one click depends on which handlers ran before it.
 */
package ch.elverix.nothilfe.mobile.Zeitalarm;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import ch.elverix.nothilfe.mobile.ElveRixStartApplication;
import ch.elverix.nothilfe.mobile.DataModel.DmZeitalarm;
import ch.elverix.nothilfe.mobile.EmergencyActivity;
import ch.elverix.nothilfe.mobile.LayoutBaseActivity;
import ch.elverix.nothilfe.mobile.R;
import ch.elverix.nothilfe.mobile.emergency.EmergencyModeService;
import ch.elverix.nothilfe.mobile.services.MobileConfiguration;
import ch.elverix.nothilfe.mobile.test.TestModeActivity;
import ch.elverix.nothilfe.mobile.utilities.Imei;
import ch.elverix.nothilfe.mobile.utilities.MobileCommunication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Implements View.OnClickListener only for the date and time picker buttons; every other button
 * gets its own anonymous listener in onCreate.
 */
@SuppressLint("InflateParams")
public class PopupZeitalarmActivity extends LayoutBaseActivity implements View.OnClickListener
{
    /*
     * Alarm
     */
    private static DmZeitalarm dmZeitalarm;
    /**
     * Replaced by a fresh instance in onCreate before any use, and that instance then loads the
     * shared preferences.
     */
    MobileConfiguration _configuration = new MobileConfiguration();
    /**
     * Minutes from now to _voralarm; the btn_5, btn_10 and btn_15 handlers copy one of the three
     * _offsetMInuten values here, and the mode button resets it to the default of the active set.
     */
    int _offsetMinuten = 4;
    /**
     * Offsets shown on btn_5, btn_10 and btn_15: 4, 8 and 12 minutes in normal mode, 2, 4 and 6 in
     * test mode.
     */
    int _offsetMInuten1 = 4;
    int _offsetMInuten2 = 8;
    int _offsetMInuten3 = 12;
    /**
     * Lead times offered by btn_v4 and btn_v6: 4 and 6 minutes normally, 2 and 4 in test mode.
     */
    int _voralarmMinuten1 = 4;
    int _voralarmMinuten2 = 6;
    /**
     * Minutes added on top of _voralarm to reach _alarm, because both additions go to the same
     * Calendar.
     */
    int _voralarmMinuten = 4;
    /**
     * Text returned by SendEmergencyAlert; it is passed to RemoteZeitalarm and, after a successful
     * protect call, stored in dmZeitalarm.
     */
    String _alertMessage = "";
    /**
     * Starts false, so the screen opens with the normal values; only the mode button flips it.
     */
    Boolean _isTestMode = false;
    /**
     * Last computed times. _current and _alarm are what the unprotect button sends, so they
     * reflect whichever handler last recomputed them.
     */
    Date _current;
    Date _voralarm;
    Date _alarm;
    Button btn_v4;
    Button btn_v6;
    Button btn_5;
    Button btn_10;
    Button btn_15;
    Button btn_protect;
    Button btn_unprotect;
    Button btn_mode;
    TextView txt_alarm_datetime;
    TextView txt_voralarm_minutes;

    EditText txtDate;
    EditText txtTime;
    Button btnDatePicker;
    Button btnTimePicker;
    /**
     * Picker defaults, read from the clock each time a picker button is clicked.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must run before any findViewById call and before showHideTabs, which also looks up
        // views.
        setContentView(R.layout.activity_popup_zeitalarm);

        // dmZeitalarm is static, so the instance built from the application context on the first
        // onCreate is reused by every later instance of this activity.
        if (dmZeitalarm == null)
        {
            dmZeitalarm = new DmZeitalarm(getApplicationContext());
        }

        // zeitalarm
        txt_alarm_datetime = (TextView) findViewById(R.id.txt_alarm_datetime);
        txt_voralarm_minutes = (TextView) findViewById(R.id.txt_voralarm_minutes);

        // zeitalarm
        ElveRixStartApplication.GetData().resetReverseGeocodingPosition();

        // Worked example at 10:00:00 in normal mode: _current is 10:00:00, _voralarm is 10:04:00
        // and _alarm is 10:08:00, because AddMinutes keeps adding to the same Calendar.
        Calendar calendar = GetCalendar();

        _current = GetTime(calendar);
        _voralarm = AddMinutes(calendar, _offsetMinuten);
        _alarm = AddMinutes(calendar, _voralarmMinuten);

        DisplayDateTime(_alarm);

        // sensors
        EmergencyModeService.getState().SetSensorMeasurementSuspended(true);

        // settings
        _configuration = new MobileConfiguration();
        // Each change is bracketed by a load and a save, so the second save keeps the current tab
        // written by the first while also storing setIsAlarmPossible(false).
        _configuration.LoadSharedPrefs(this.getApplicationContext());
        _configuration.setCurrentTab("Information");
        _configuration.SaveSharedPrefs(this.getApplicationContext());
        showHideTabs();
        _configuration.LoadSharedPrefs(this.getApplicationContext());
        _configuration.setIsAlarmPossible(false);
        _configuration.SaveSharedPrefs(this.getApplicationContext());

        // button
        btn_mode = (Button) findViewById(R.id.btn_Mode);
        // The handler uses btn_5, btn_10, btn_15, btn_v4 and btn_v6, which are assigned further
        // down in onCreate; this works because a click can only arrive after onCreate has
        // returned.
        btn_mode.setOnClickListener((View.OnClickListener) new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Switching resets every minute field to the first value of the new set, so any
                // offset or lead time picked earlier is discarded.
                if (!_isTestMode)
                {
                    _offsetMinuten = 2;
                    _voralarmMinuten = 2;
                    _offsetMInuten1 = 2;
                    _offsetMInuten2 = 4;
                    _offsetMInuten3 = 6;
                    _voralarmMinuten1 = 2;
                    _voralarmMinuten2 = 4;

                    _isTestMode = true;
                    btn_mode.setText("Test");
                }
                else
                {
                    _offsetMinuten = 4;
                    _voralarmMinuten = 4;
                    _offsetMInuten1 = 4;
                    _offsetMInuten2 = 8;
                    _offsetMInuten3 = 12;
                    _voralarmMinuten1 = 4;
                    _voralarmMinuten2 = 6;

                    _isTestMode = false;
                    btn_mode.setText("Notfall");
                }

                btn_5.setText(" +" + _offsetMInuten1 + " min ");
                btn_10.setText(" +" + _offsetMInuten2 + " min ");
                btn_15.setText(" +" + _offsetMInuten3 + " min ");

                btn_v4.setText(" " + _voralarmMinuten1 + " min ");
                btn_v6.setText(" " + _voralarmMinuten2 + " min ");

                // In test mode at 10:00:00 this gives _voralarm 10:02:00 and _alarm 10:04:00; back
                // in normal mode it gives 10:04:00 and 10:08:00.
                Calendar calendar = GetCalendar();

                _current = GetTime(calendar);
                _voralarm = AddMinutes(calendar, _offsetMinuten);
                _alarm = AddMinutes(calendar, _voralarmMinuten);

                DisplayDateTime(_alarm);
                txt_voralarm_minutes.setText("" + _voralarmMinuten + " min");
            }
        });

        // button
        btn_protect = (Button) findViewById(R.id.btn_protect);
        btn_protect.setOnClickListener((View.OnClickListener) new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The alert is sent before the times are computed, and its returned text is what
                // RemoteZeitalarm receives.
                _alertMessage = MobileCommunication.SendEmergencyAlert(
                        getApplicationContext(),
                        _configuration,
                        false,
                        _isTestMode,
                        true);

                // Times are recomputed from the clock at click time, not taken from the value
                // shown on screen.
                Calendar calendar = GetCalendar();

                _current = GetTime(calendar);
                _voralarm = AddMinutes(calendar, _offsetMinuten);
                _alarm = AddMinutes(calendar, _voralarmMinuten);
                // The extra 60 seconds land on the same Calendar, so with offset 4 and lead 4 at
                // 10:00:00, _voralarm is 10:04:00 and _alarm becomes 10:09:00.
                _alarm = AddSeconds(calendar, 60);

                // true marks this as the setting call; the unprotect button makes the same call
                // with false.
                RemoteZeitalarm.zeitalarm(
                        getApplicationContext(),
                        true,
                        Imei.GetImeiNr(getApplicationContext()),
                        _current,
                        _alarm,
                        _alertMessage);

                // Success is read from RemoteZeitalarm.isOk() after the call rather than from a
                // return value; on failure nothing is stored and the user stays on this screen
                // with a toast.
                if (RemoteZeitalarm.isOk())
                {
                    EmergencyModeService.getState().SetSensorMeasurementSuspended(true);

                    // The record stores _voralarm through setAlarmAb and the later _alarm,
                    // including the extra minute, through setTransferedAlarmAb.
                    dmZeitalarm.setImeiNr(Imei.GetImeiNr(getApplicationContext()));
                    dmZeitalarm.setTimeSet(true);
                    dmZeitalarm.setAlarm(false);
                    dmZeitalarm.setVoralarm(false);
                    dmZeitalarm.setVoralarmMinuten(_voralarmMinuten);
                    dmZeitalarm.setAlarmCreated(_current);
                    dmZeitalarm.setAlarmAb(_voralarm);
                    dmZeitalarm.setTransferedAlarmAb(_alarm);
                    dmZeitalarm.setTest(_isTestMode);
                    dmZeitalarm.setSendMessage(_alertMessage);

                    // The next screen depends on the mode at the moment of the click.
                    if (_isTestMode == true)
                    {
                        startActivity(new Intent(getApplicationContext(), TestModeActivity.class));
                    }
                    else
                    {
                        startActivity(new Intent(getApplicationContext(), EmergencyActivity.class));
                    }
                }
                else
                {
                    Toast.makeText(getApplicationContext(), " ! Server is nicht erreichbar ", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // button
        btn_unprotect = (Button) findViewById(R.id.btn_unprotect);
        btn_unprotect.setOnClickListener((View.OnClickListener) new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Makes the same alert call as the protect button, but sends the times last stored
                // in _current and _alarm instead of computing new ones.
                _alertMessage = MobileCommunication.SendEmergencyAlert(
                        getApplicationContext(),
                        _configuration,
                        false,
                        _isTestMode,
                        true);
                RemoteZeitalarm.zeitalarm(
                        getApplicationContext(),
                        false,
                        Imei.GetImeiNr(getApplicationContext()),
                        _current,
                        _alarm,
                        _alertMessage);

                if (RemoteZeitalarm.isOk())
                {
                    // Sensor measurement resumes only when the server call succeeds; only the
                    // three flags are reset in dmZeitalarm, while the stored times and message
                    // stay as they were.
                    EmergencyModeService.getState().SetSensorMeasurementSuspended(false);

                    dmZeitalarm.setImeiNr(Imei.GetImeiNr(getApplicationContext()));
                    dmZeitalarm.setTimeSet(false);
                    dmZeitalarm.setAlarm(false);
                    dmZeitalarm.setVoralarm(false);

                    if (_isTestMode == true)
                    {
                        startActivity(new Intent(getApplicationContext(), TestModeActivity.class));
                    }
                    else
                    {
                        startActivity(new Intent(getApplicationContext(), EmergencyActivity.class));
                    }
                }
                else
                {
                    Toast.makeText(getApplicationContext(), " ! Server is nicht erreichbar ", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // button
        btn_5 = (Button) findViewById(R.id.btn_5);
        btn_5.setOnClickListener((View.OnClickListener) new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The shown time is now plus the offset only, without _voralarmMinuten; the
                // protect button later computes its times from _offsetMinuten and
                // _voralarmMinuten. At 10:00:00 this button shows 10:04:00 in normal mode.
                _offsetMinuten = _offsetMInuten1;

                Calendar calendar = GetCalendar();

                _current = GetTime(calendar);
                _alarm = AddMinutes(calendar, _offsetMinuten);

                DisplayDateTime(_alarm);
            }
        });

        // button
        btn_10 = (Button) findViewById(R.id.btn_10);
        btn_10.setOnClickListener((View.OnClickListener) new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Same as btn_5 but with the second offset: 8 minutes normally, 4 in test mode.
                _offsetMinuten = _offsetMInuten2;

                Calendar calendar = GetCalendar();

                _current = GetTime(calendar);
                _alarm = AddMinutes(calendar, _offsetMinuten);

                DisplayDateTime(_alarm);
            }
        });

        // button
        btn_15 = (Button) findViewById(R.id.btn_15);
        btn_15.setOnClickListener((View.OnClickListener) new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Same as btn_5 but with the third offset: 12 minutes normally, 6 in test mode.
                _offsetMinuten = _offsetMInuten3;

                Calendar calendar = GetCalendar();

                _current = GetTime(calendar);
                _alarm = AddMinutes(calendar, _offsetMinuten);

                DisplayDateTime(_alarm);
            }
        });

        // button
        btn_v4 = (Button) findViewById(R.id.btn_V4);
        btn_v4.setOnClickListener((View.OnClickListener) new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Only the field and its label change; no time is recomputed or redisplayed, and
                // the new value takes effect when the protect button computes its times.
                _voralarmMinuten = _voralarmMinuten1;

                txt_voralarm_minutes.setText("" + _voralarmMinuten + " min");
            }
        });

        // button
        btn_v6 = (Button) findViewById(R.id.btn_V6);
        btn_v6.setOnClickListener((View.OnClickListener) new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Same as btn_v4 but with the second lead time.
                _voralarmMinuten = _voralarmMinuten2;

                txt_voralarm_minutes.setText("" + _voralarmMinuten + " min");
            }
        });

        /*
         *  Einbindung eines Date- und Timepickers
         */
        btnDatePicker = (Button) findViewById(R.id.btn_date);
        btnTimePicker = (Button) findViewById(R.id.btn_time);
        txtDate = (EditText) findViewById(R.id.in_date);
        txtTime = (EditText) findViewById(R.id.in_time);
        // Both picker buttons use this activity's onClick, which tells them apart by view
        // identity.
        btnDatePicker.setOnClickListener(this);
        btnTimePicker.setOnClickListener(this);
    }

    /**
     * Each handler takes a fresh Calendar at the current time, so additions never carry over
     * between clicks.
     */
    private Calendar GetCalendar()
    {
        return Calendar.getInstance();
    }

    /**
     * Calendar.getTime returns a separate Date, so later additions to the Calendar do not change a
     * value already taken.
     */
    private Date GetTime(Calendar calendar)
    {
        return calendar.getTime();
    }

    /**
     * Moves the Calendar itself forward and returns the new time, so consecutive calls add up:
     * adding 4 and then 4 minutes from 10:00:00 yields 10:04:00 and then 10:08:00.
     */
    private Date AddMinutes(Calendar calendar, int minuten)
    {
        calendar.add(Calendar.MINUTE, minuten);
        return (calendar.getTime());
    }

    /**
     * Works like AddMinutes but in seconds, so 60 seconds carries over into the next minute.
     */
    private Date AddSeconds(Calendar calendar, int seconds)
    {
        calendar.add(Calendar.SECOND, seconds);
        return (calendar.getTime());
    }

    private void DisplayDateTime(Date date)
    {
        // Uses day.month.year with a 24-hour clock in the default time zone, so an evening time
        // shows as 18:30:00 rather than 6:30.
        SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        String timeStamp = "Alarm: " + df.format(date);

        txt_alarm_datetime.setText(timeStamp);
    }

    @Override
    public void onClick(View v)
    {
        // The two checks are independent, and a view can match at most one of the buttons.
        if (v == btnDatePicker)
        {
            final Calendar c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener()
            {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
                {
                    // monthOfYear is zero-based, hence the +1, so month index 2 shows as 3; the
                    // day and month are not zero-padded.
                    txtDate.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
                }
            }, mYear, mMonth, mDay);
            datePickerDialog.show();
        }
        if (v == btnTimePicker)
        {

            // Get Current Time
            final Calendar c = Calendar.getInstance();
            mHour = c.get(Calendar.HOUR_OF_DAY);
            mMinute = c.get(Calendar.MINUTE);

            // Launch Time Picker Dialog
            TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener()
            {

                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute)
                {

                    // Neither part is zero-padded, so 9 hours 5 minutes shows as "9:5". The dialog
                    // opens with a 12-hour clock, but hourOfDay still arrives in the range 0 to
                    // 23.
                    txtTime.setText(hourOfDay + ":" + minute);
                }
            }, mHour, mMinute, false);
            timePickerDialog.show();
        }
    }

    /**
     * Reloads the preferences and hides each navigation entry whose flag is false. Entries whose
     * flag is true keep the visibility from the layout, so nothing here makes a hidden entry
     * visible again.
     */
    private void showHideTabs()
    {
        _configuration.LoadSharedPrefs(getApplicationContext());

        if (_configuration.getTabRecordingVisible() == false)
        {
            LinearLayout navigation_profileRecord = (LinearLayout) findViewById(R.id.button_profileRecord);
            navigation_profileRecord.setVisibility(View.GONE);
        }
        if (_configuration.gettTabEmergencyVisible() == false)
        {
            LinearLayout navigation_emergency = (LinearLayout) findViewById(R.id.button_emergency);
            navigation_emergency.setVisibility(View.GONE);
        }
        if (_configuration.getTabInfoVisible() == false)
        {
            LinearLayout navigation_information = (LinearLayout) findViewById(R.id.button_information);
            navigation_information.setVisibility(View.GONE);
        }
        if (_configuration.getTabSettingsVisible() == false)
        {
            LinearLayout navigation_settings = (LinearLayout) findViewById(R.id.button_settings);
            navigation_settings.setVisibility(View.GONE);
        }
        if (_configuration.getTabTestVisible() == false)
        {
            LinearLayout navigation_testmode = (LinearLayout) findViewById(R.id.button_testmode);
            navigation_testmode.setVisibility(View.GONE);
        }
    }

    /**
     * These overrides pass the navigation clicks straight to LayoutBaseActivity.
     */
    @Override
    public void buttonTestMode(View v)
    {
        super.buttonTestMode(v);
    }

    @Override
    public void buttonEmergency(View v)
    {
        super.buttonEmergency(v);
    }

    @Override
    public void buttonInformation(View v)
    {
        super.buttonInformation(v);
    }

    @Override
    public void buttonProfileRecord(View v)
    {
        super.buttonProfileRecord(v);
    }

    @Override
    public void buttonSettings(View v)
    {
    }

}
