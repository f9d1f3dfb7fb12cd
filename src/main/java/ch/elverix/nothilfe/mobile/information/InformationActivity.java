/*
 * Builds the information tab screen. On creation it suspends sensor measurement, records the tab
 * in stored configuration and disables alarms. It then fills a vertical box with collapsible
 * title/text pairs, including an HTML summary of the stored configuration with phone numbers cut
 * to their last three characters. Below that it adds one action button depending on mode: in
 * silent mode a tracking on/off toggle, otherwise, if the BLE check is enabled, a button that
 * loads BLE units and reports their count in a dialog posted through a handler. Hardware keys,
 * including back, cannot navigate away from the screen. MobileConfiguration is reloaded from
 * shared preferences before each change and saved afterwards.
 */
package ch.elverix.nothilfe.mobile.information;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.elverix.nothilfe.mobile.ElveRixStartApplication;
import ch.elverix.nothilfe.mobile.DataModel.DmTrackingInfo;
import ch.elverix.nothilfe.mobile.FinishScreenActivity;
import ch.elverix.nothilfe.mobile.LayoutBaseActivity;
import ch.elverix.nothilfe.mobile.R;
import ch.elverix.nothilfe.mobile.domainmodel.DtoBleUnits;
import ch.elverix.nothilfe.mobile.emergency.EmergencyModeService;
import ch.elverix.nothilfe.mobile.services.MobileConfiguration;
import ch.elverix.nothilfe.mobile.services.ServiceBLE;
import ch.elverix.nothilfe.mobile.services.ServiceBroadcastReceiver;
import ch.elverix.nothilfe.mobile.utilities.Imei;
import ch.elverix.nothilfe.mobile.utilities.MobileCommunication;
import ch.elverix.nothilfe.mobile.utilities.RemoteBle;

/**
 * Only onCreate builds the screen; the button and context fields are static, so the click listener
 * and the delayed dialog reach the instance created most recently.
 */
@SuppressLint("InflateParams")
public class InformationActivity extends LayoutBaseActivity {

    /**
     * Emptied and then filled by onCreate; every collapsible pair and the action button are
     * appended to it in call order.
     */
    private LinearLayout behaviorBox;

    /**
     * Replaced by a fresh instance in onCreate; each method that changes it first calls
     * LoadSharedPrefs, so it writes over the latest stored values and not over this
     * default-constructed state.
     */
    MobileConfiguration _configuration = new MobileConfiguration();

    /**
     * Set in onCreate and used by dialogRun to build its dialog, so the runnable must only run
     * after an instance has been created.
     */
    private static Context _context;

    /**
     * Static, so all instances share this receiver; within this class it is only touched by
     * stopEmergencyEnsurance, which unregisters it.
     */
    private static final ServiceBroadcastReceiver _serviceReceiverEnsureEmergency = new ServiceBroadcastReceiver();
    private static Intent _intentEnsureEmergency;

    private static Button btn;

    /**
     * Created during field initialisation on the thread that builds the activity, so dialogRun,
     * posted through it, runs on that thread's looper, where dialogs may be shown.
     */
    private Handler dialogHandler = new Handler();

    /**
     * Posted 100 ms after a successful BLE load; it reads the unit list back from ServiceBLE
     * instead of using the fetched result directly.
     */
    private Runnable dialogRun = new Runnable() {
        @Override
        public void run() {
            AlertDialog.Builder builder = new AlertDialog.Builder(_context);
            int c = 0;
            try {
                // Any exception while building the information list leaves the count at 0, so the
                // dialog still appears.
                c = ServiceBLE.get().GenerateBleUnitInformationList(ServiceBLE.get().getBleUnits()).size();
            } catch (Exception ex){

            }

            // A null unit list also forces the count to 0, even if the line above succeeded.
            if(ServiceBLE.get().getBleUnits() == null || "".equals(ServiceBLE.get().getBleUnits())) c = 0;
            builder.setMessage(c +" BLE Einheiten eingelesen");
            builder.setTitle("BLE");
            builder.setPositiveButton("OK", null);
            // Not cancelable: only the OK button closes the dialog, and its listener does nothing
            // beyond closing it.
            builder.setCancelable(false);
            builder.setPositiveButton("Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

            builder.create();
            builder.show();
        }
    };

    /**
     * Formats the value unchanged as a decimal integer. Callers divide by 1000 or 60000
     * beforehand, so for integer inputs the division truncates: 15500/1000 gives 15. On a
     * formatting exception it returns an empty string, so the summary line still builds.
     */
    private String StringMillisecondsToSeconds (long milliseconds){
        try {
            return String.format("%d",milliseconds);
        } catch (Exception ex){
            return "";
        }
    }

    /**
     * Chosen when the argument is floating point; %.0f rounds half up to whole units, so 15.5
     * becomes 16 and does not truncate to 15.
     */
    private String StringMillisecondsToSeconds (double millisecondsDouble){
        try {
            return String.format("%.0f",millisecondsDouble);
        } catch (Exception ex){
            return "";
        }
    }

    /**
     * Three decimals, e.g. 0.25 becomes 0.250; String.format uses the default locale, so the
     * decimal separator may be a comma.
     */
    private String StringGDifference (double Gdifference ){
        try {
            return String.format("%.03f",Gdifference );
        } catch (Exception ex){
            return "";
        }
    }
    /**
     * Every key is reported as handled, so none reaches the base class handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        event.getKeyCode();
        return true; //true = consumed and not passed on
    }

    /**
     * Returning without calling super stops each key event before any view or onKeyDown sees it,
     * so hardware keys have no effect on this screen.
     */
    @Override
    public boolean dispatchKeyEvent (KeyEvent event) {
        event.getKeyCode();
        return true; //true = consumed and not passed on
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);

        // Measurement stays suspended while this screen is shown; nothing in this class resumes
        // it.
        EmergencyModeService.getState().SetSensorMeasurementSuspended(true);

        _context = this;
        // The tab name is saved before showHideTabs runs, and showHideTabs reloads preferences, so
        // it sees the saved value.
        _configuration = new MobileConfiguration();
        _configuration.LoadSharedPrefs(getApplicationContext());
        _configuration.setCurrentTab("Information");
        _configuration.SaveSharedPrefs(getApplicationContext());
        ElveRixStartApplication.GetData().resetReverseGeocodingPosition();
        showHideTabs();
        // Reloads before setting the alarm flag, so the save writes over the freshly stored state
        // and keeps the tab saved above.
        _configuration.LoadSharedPrefs(getApplicationContext());
        _configuration.setIsAlarmPossible(false);
        _configuration.SaveSharedPrefs(getApplicationContext());

        this.behaviorBox = (LinearLayout) findViewById(R.id.behaviorBox);
        // Empties existing content (e.g. title)
        this.behaviorBox.removeAllViews();

        // Add subcontent
        StringBuilder sberror = new StringBuilder();

        addSubContent(this.behaviorBox, getResources().getString(R.string.information_batteryTitle),
                getResources().getString(R.string.information_batteryText));
        addSubContent(this.behaviorBox, getResources().getString(R.string.information_falseAlarmTitle),
                getResources().getString(R.string.information_falseAlarmText));
        addSubContent(this.behaviorBox, getResources().getString(R.string.information_techEmergencyTitle),
                getResources().getString(R.string.information_techEmergencyText));
        addSubContent(this.behaviorBox, getResources().getString(R.string.information_testAlarmTitle),
                getResources().getString(R.string.information_testAlarmText));
        // Every occurrence of the placeholders x1 and x2 is replaced with version and key info; if
        // a placeholder is absent, the text stays unchanged.
        addSubContent(this.behaviorBox, getResources().getString(R.string.information_infoGeneralTitle),
                getResources().getString(R.string.information_infoGeneralText)
                        .replace("x1",MobileCommunication.GetVersionInfo(this))
                        .replace("x2",MobileCommunication.GetKeyInfo(this))
        );
        // Because this text contains a https link, addSubContent takes its HTML branch and makes
        // the link clickable.
        addSubContent(this.behaviorBox, "Versionsupdate",
                "Aktuelle Version <a href='https://www.vendor.example/downloads/mobile/'>download</a>");
        // Builds the configuration summary as HTML; since it contains closing tags, addSubContent
        // renders it through Html.fromHtml. Durations appear in seconds, except the post-alarm
        // duration, which is divided by 60000 and shown in minutes.
        sberror = sberror.append("<strong>Imei - Nummer(n)</strong>").append("<br />")
                .append(Imei.GetImeiNr(getApplicationContext())).append("<br />")
                .append("<strong>Voralarm Notfall (Sek.)</strong>").append("<br />")
                .append("Taste ")
                .append(StringMillisecondsToSeconds(_configuration.getPreAlarmDurationButtonSet()/1000))
                .append(" / Sensor ")
                .append(StringMillisecondsToSeconds(_configuration.getPreAlarmDurationSet()/1000)).append("")
                .append("<br />")
                .append("<strong>Voralarm Test (Sek.)</strong>").append("<br />")
                .append("Taste ")
                .append(StringMillisecondsToSeconds(_configuration.getPreAlarmDurationTestButtonSet()/1000))
                .append(" / Sensor ")
                .append(StringMillisecondsToSeconds(_configuration.getPreAlarmDurationTestSet()/1000)).append("")
                .append("<br />")
                .append("<Strong>Lage:</Strong> ")
                .append(_configuration.getAngleCheckOn()?"Ein ":"Aus ")
                .append(" / ")
                .append(StringMillisecondsToSeconds(_configuration.getAngleTimeSet()/1000))
                .append(" S. / ")
                .append(StringMillisecondsToSeconds (_configuration.getAngleDegreeSet()))
                .append(" Grad").append("<br />")
                .append("<Strong>Reglos:</Strong> ")
                .append(_configuration.getMotionCheckOn()?"Ein":"Aus")
                .append(" / ")
                .append(StringMillisecondsToSeconds(_configuration.getMotionTimeSet()/1000))
                .append(" S. / ")
                .append(StringGDifference(_configuration.getMotionThreshold()))
                .append(" G").append("<br />")
                .append("<Strong>Aufprall:</Strong> ")
                .append(_configuration.getImpactCheckOn()?"Ein":"Aus")
                .append(" / ")
                .append(StringMillisecondsToSeconds (_configuration.getImpactTimeSet()/1000))
                .append(" S. / ")
                .append(StringMillisecondsToSeconds(_configuration.getImpactGravSet()))
                .append(" G").append("<br />")
                .append("<Strong>Freifall:</Strong> ")
                .append("Aus")
                .append(" / ")
                .append(StringMillisecondsToSeconds (_configuration.getFreefallTimeSet()/1000))
                .append(" S. / ")
                .append(StringMillisecondsToSeconds(_configuration.getFreefallGravSet()))
                .append(" G").append("<br />")
                .append("<Strong>GSM:</Strong> ")
                .append(_configuration.getGsmCheckOn()?"Ein":"Aus")
                .append(" / ")
                .append(StringMillisecondsToSeconds (_configuration.getGsmSignalTimeMin()/1000))
                .append(" S. / ")
                .append(StringMillisecondsToSeconds (_configuration.getGsmSignalStrengthPercent()))
                .append(" %").append("<br />")
                .append("<Strong>GPS-Standort:</Strong> ")
                .append(_configuration.getGpsSetOnEveryTime()?"Ein":"Aus")
                .append("<br />")
                .append("<Strong>GPS-Check:</Strong> ")
                .append(_configuration.getGpsCheckOn()?"Ein":"Aus")
                .append("<br />")
                .append("<Strong>WLAN-Standort:</Strong> ")
                .append(_configuration.getWiFiSetOnEveryTime()?"Ein":"Aus")
                .append("<br />")
                .append("<Strong>WLAN-Check:</Strong> ")
                .append(_configuration.getWiFiCheckOn()?"Ein":"Aus")
                .append("<br />")
                .append("<Strong>Nachalarm:</Strong> ")
                .append(_configuration.getPostAlarmOn()?"Ein":"Aus")
                .append(" / ")
                .append(StringMillisecondsToSeconds (_configuration.getPostAlarmDurationSet()/60000))
                .append(" Min.").append("<br />")
                .append("<Strong>Alarm Button:</Strong> ")
                .append(_configuration.getBleSilentAlarmOn()?"Ein":"Aus")
                .append("<br />")
                .append("<Strong>Auto Start:</Strong> ")
                .append(_configuration.getStartupModeOn()?"Ein":"Aus")
                .append("<br />")
                .append("<Strong>Notfall Telefon:</Strong> ")
                .append("... ")
                .append(_configuration.getEmergencyTelNr().substring(Math.max(0, _configuration.getEmergencyTelNr().length() - 3)))
                .append("<br />")
                .append("<Strong>Notfall SMS:</Strong> ")
                .append("... ")
                .append(_configuration.getEmergencySMSNr().substring(Math.max(0, _configuration.getEmergencySMSNr().length() - 3)))
                .append("<br />")
                .append("<Strong>Test Telefon:</Strong> ")
                .append("... ")
                .append(_configuration.getEmergencyTestTelNr().substring(Math.max(0, _configuration.getEmergencyTestTelNr().length() - 3)))
                .append("<br />")
                .append("<Strong>Test SMS:</Strong> ")
                .append("... ")
                .append(_configuration.getEmergencyTestSMSNr().substring(Math.max(0, _configuration.getEmergencyTestSMSNr().length() - 3)))
                .append("<br />");
        
        // Each phone number above is shown as an ellipsis plus its last three characters. For
        // 0791234567 the length is 10, so substring(7) gives 567; numbers of three or fewer
        // characters, including empty ones, appear whole because the start index clamps to 0.
        addSubContent(this.behaviorBox, "Konfigurationsparameter", sberror.toString());

        // At most one button is added: silent mode gets the tracking toggle; otherwise the BLE
        // loader appears only when the BLE check is on, and with the check off no button is added.
        if(!ElveRixStartApplication.GetData().isSilentModeActive()) {
            if (_configuration.getBleCheckOn()) {
                btn = new Button (this);

                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int width = size.x;
                int height = size.y;
                // Sizes are in pixels and depend only on display width: 320 keeps 180x40, 540
                // gives 360x80 and 720 gives 460x120; both margins are 10 px.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(180, 40);

        // normales Smartphone
                if (width >= 480 && width < 600) {
                    params = new LinearLayout.LayoutParams(360, 80);
                }
        // bis 7" portrait
                if (width >= 600) {
                    params = new LinearLayout.LayoutParams(460, 120);
                }
                params.leftMargin = 10;
                params.topMargin = 10;
                btn.setText("BLE Komponenten laden");
                // The background drawable is looked up by name; getIdentifier returns 0 if no such
                // resource exists, and setBackgroundResource treats 0 as no background.
                int id_pic = getResources().getIdentifier("emergency_button_manuell", "drawable", getPackageName());
                btn.setTextSize(12);
                btn.setBackgroundResource(id_pic);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Fetches the units, stores them with their timestamp, then shows the
                            // count dialog 100 ms later. Any exception skips the remaining steps,
                            // including the count dialog, and shows an error dialog instead.
                            DtoBleUnits bes = RemoteBle.getBleUnits(InformationActivity.this.getApplicationContext());
                            ServiceBLE.get().setBleUnits(bes.getBleUnits(), InformationActivity.this.getApplicationContext());
                            ServiceBLE.get().setBleUnitsZeitstempel(bes.getZeitstempel());
                            dialogHandler.postDelayed(dialogRun, 100);
                        } catch (Exception ex) {
                            new AlertDialog.Builder(InformationActivity.this)
                                    .setTitle("BLE")
                                    .setMessage("BLE Einheiten konnten nicht geladen werden")
                                    .setPositiveButton("OK", null)
                                    .show();
                        }
                    }
                });
                behaviorBox.addView(btn, params);
            }
        } else {
            // Same sizing as the BLE button; the label reflects the tracking state at the moment
            // the screen opens.
            btn = new Button (this);

            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(180, 40);

            // normales Smartphone
            if (width >= 480 && width < 600) {
                params = new LinearLayout.LayoutParams(360, 80);
            }
            // bis 7" portrait
            if (width >= 600) {
                params = new LinearLayout.LayoutParams(460, 120);
            }
            params.leftMargin = 10;
            params.topMargin = 10;
            if(ElveRixStartApplication.GetData().isTrackingOn())
                btn.setText("Tracking ausschalten");
            else
                btn.setText("Tracking einschalten");
            int id_pic = getResources().getIdentifier("emergency_button_manuell", "drawable", getPackageName());
            btn.setTextSize(12);
            btn.setBackgroundResource(id_pic);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Turning off resets the tracking parameters before the start time, while
                        // turning on resets the start time first; each path ends with the matching
                        // DmTrackingInfo query. Unlike the BLE button, failures here are caught
                        // with no dialog.
                        if(ElveRixStartApplication.GetData().isTrackingOn()) { // war an
                            btn.setText("Tracking einschalten");
                            ElveRixStartApplication.GetData().setTracking(false);
                            ElveRixStartApplication.GetData().resetTrackingParams();
                            DmTrackingInfo.resetTrackingStart();
                            DmTrackingInfo.queryTrackingInfoOff();
                        }else {
                            btn.setText("Tracking ausschalten");
                            ElveRixStartApplication.GetData().setTracking(true);
                            DmTrackingInfo.resetTrackingStart();
                            ElveRixStartApplication.GetData().resetTrackingParams();
                            DmTrackingInfo.queryTrackingInfoOn();
                        }
                    } catch (Exception ex) {
                    }
                }
            });
            behaviorBox.addView(btn, params);
        }

        startEmergencyEnsurance();
    }

    /**
     * Marks the app finished both in the application data and in stored configuration, disables
     * alarms and unregisters the receiver before switching screens. CLEAR_TASK removes this
     * activity along with the rest of its task. Any exception skips the remaining steps, including
     * the screen switch, without notice.
     */
    public void endApp(){
        try {
            ElveRixStartApplication.GetData().setIsAppFinish(true);
            _configuration.LoadSharedPrefs(getApplicationContext());
            _configuration.setIsAppFinish(true);
            _configuration.setIsAlarmPossible(false);
            _configuration.SaveSharedPrefs(getApplicationContext());
            stopEmergencyEnsurance();

            Intent intent = new Intent(getApplicationContext(), FinishScreenActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } catch(Exception ex){}
    }
    /**
     * Opens the same finish screen as endApp with the same flags, but changes no stored state and
     * unregisters nothing.
     */
    public void refresh(){
        Intent intent = new Intent(getApplicationContext(), FinishScreenActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    protected void startEmergencyEnsurance() {
    }

    protected void stopEmergencyEnsurance() {
        MobileCommunication.UnregisterBroadcastServiceReceiver(this, _serviceReceiverEnsureEmergency);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    // Update tabs depending on configuration
    private void showHideTabs() {
        // Only hides tabs: each tab whose flag is false is set to GONE, and nothing here makes a
        // tab visible again.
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

    /**
     * Appends a title view followed by its hidden text view, so pairs appear in contentBox in call
     * order. Inflating with a null parent drops the template root's layout attributes, which is
     * why the title's layout params are set in code.
     */
    @SuppressLint("InflateParams")
    private void addSubContent(LinearLayout contentBox, String subtitle, String subcontent) {
        final LayoutInflater inflater = LayoutInflater.from(this);

        // Subconent title
        final TextView subTitle = (TextView) inflater.inflate(R.layout.template_informationsubtitle, null);
        subTitle.setGravity(Gravity.CENTER_VERTICAL);

        // Full width, with a fixed height from the dimension resource and equal side margins.
        LinearLayout.LayoutParams subTitleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (getResources().getDimensionPixelSize(R.dimen.ACSubTitle_height)));
        subTitleParams.setMargins(getResources().getDimensionPixelSize(R.dimen.ACContent_marginRightLeft), 0, getResources().getDimensionPixelSize(R.dimen.ACContent_marginRightLeft), 0);
        subTitle.setLayoutParams(subTitleParams);

        subTitle.setPadding(getResources().getDimensionPixelSize(R.dimen.ACContent_std_borderSpace), 0, 0, 0);
        subTitle.setText(subtitle);
        subTitle.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.ACSubTitle_paddingDrawable));

        contentBox.addView(subTitle);

        // Subcontent content (show if subcontent title is clicked)
        final TextView subText = (TextView) inflater.inflate(R.layout.template_contenttext, null);
        // Chooses the rendering: a https link means HTML with clickable links, a closing tag means
        // HTML without link handling, and anything else is plain text. These are substring tests,
        // so plain text that merely contains a https URL is also parsed as HTML.
        if (subcontent.indexOf("https://") >= 0) {
            subText.setText(Html.fromHtml(subcontent));
            subText.setMovementMethod(LinkMovementMethod.getInstance());
        }
        else if (subcontent.indexOf("</") >= 0) {
            subText.setText(Html.fromHtml(subcontent));
        }
        else {
            subText.setText(subcontent);
        }
        // Starts hidden; only the title's click listener shows it.
        subText.setVisibility(View.GONE);

        contentBox.addView(subText);

        // Subcontent: Listener to show/hide content on title click
        subTitle.setOnClickListener(new View.OnClickListener() {
            // Defaults to closed
            boolean open = false;

            // Each listener keeps its own open flag, so every section toggles independently, and
            // the title icon switches between expand and collapse to match.
            @Override
            public void onClick(View view) {
                if (open) {
                    subText.setVisibility(View.GONE);
                    subTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_info_expand, 0);
                    open = false;
                }
                else {
                    subText.setVisibility(View.VISIBLE);
                    subTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_info_collapse, 0);
                    open = true;
                }
            }
        });
    }

    /**
     * Apart from buttonInformation, which does nothing here, each tab handler only delegates to
     * the base activity.
     */
    @Override
    public void buttonTestMode(View view) {
        super.buttonTestMode(view);
    }

    @Override
    public void buttonEmergency(View view) {
        super.buttonEmergency(view);
    }

    // Already on the information tab
    @Override
    public void buttonInformation(View view) {
    }

    @Override
    public void buttonSettings(View view) {
        super.buttonSettings(view);
    }

    @Override
    public void buttonProfileRecord(View view) {
        super.buttonProfileRecord(view);
    }

    // Back navigation is disabled
    @Override
    public void onBackPressed() {
    }

}
