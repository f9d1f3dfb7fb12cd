/*
 * Shows the result of a profile recording. onCreate reads the profile name and recording times
 * from shared preferences, shows the recorded duration, starts a RecordingDataAnalysis and writes
 * a TIME limit row for the profile. updateVisualisation reads each event type's limits from
 * LimitDataStorage and its check flag from the shared _configuration. It then adds four read-only
 * EventVisualization views to the content box in a fixed order. updateVisualisation relies on
 * profileName and _configuration, so it only works after onCreate has set them. The accept and
 * edit buttons both open SettingsActivity and close this screen; accept first transfers the
 * recorded profile into the configuration.
 */
package ch.elverix.nothilfe.mobile.profilerecording;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.elverix.nothilfe.mobile.ElveRixConst;
import ch.elverix.nothilfe.mobile.LayoutBaseActivity;
import ch.elverix.nothilfe.mobile.R;
import ch.elverix.nothilfe.mobile.gui.CustomDialogFragment;
import ch.elverix.nothilfe.mobile.gui.eventvisualization.Angle90SBChangeListener;
import ch.elverix.nothilfe.mobile.gui.eventvisualization.EventVisualization;
import ch.elverix.nothilfe.mobile.gui.eventvisualization.G4SBChangeListener;
import ch.elverix.nothilfe.mobile.gui.eventvisualization.G51SBChangeListener;
import ch.elverix.nothilfe.mobile.gui.eventvisualization.G5SBChangeListener;
import ch.elverix.nothilfe.mobile.gui.eventvisualization.Time10sSBChangeListener;
import ch.elverix.nothilfe.mobile.gui.eventvisualization.Time24hSBChangeListener;
import ch.elverix.nothilfe.mobile.gui.eventvisualization.Time500msSBChangeListener;
import ch.elverix.nothilfe.mobile.profilerecording.dataanalysis.LimitDataStorage;
import ch.elverix.nothilfe.mobile.profilerecording.dataanalysis.RecordingDataAnalysis;
import ch.elverix.nothilfe.mobile.services.MobileConfiguration;
import ch.elverix.nothilfe.mobile.settings.SettingsActivity;
import ch.elverix.nothilfe.mobile.utilities.ManageConfiguration;

import java.util.concurrent.TimeUnit;

public class ProfileRecordingFinishActivity extends LayoutBaseActivity implements CustomDialogFragment.CustomDialogFragmentClickListener
{
	/**
	 * Static, so it is shared by every instance of this activity; each onCreate replaces it with a
	 * freshly loaded configuration that updateVisualisation later reads.
	 */
	private static MobileConfiguration _configuration;
	private static ManageConfiguration _manage = new ManageConfiguration();
	
	private long startTime;
	private long endTime;
	private long duration;
	private String profileName;
	private RecordingDataAnalysis analysis;
	
	/**
	 * Counts the event views added so far, so that each view is inserted right after the one
	 * before it; updateVisualisation resets it to 0.
	 */
	private int eventCounter = 0;
	
	//Help Dialog Code variable
	private static final int PROFILERECORDINGFINISH_HELP_CODE = 30;
	
	//Variables used for analysis calculation and visualization
	private final int IMPACT_TIME_MAX = Time500msSBChangeListener.valueToProgressHelper(500);
	/**
	 * Each limit is converted into seek bar progress units by the helper of the listener that
	 * later drives that bar. MAX sets the bar's full range, and REC_MIN/REC_MAX set the
	 * recommended band handed to EventVisualization.
	 */
	private final int IMPACT_TIME_REC_MIN = Time500msSBChangeListener.valueToProgressHelper(20);
	private final int IMPACT_TIME_REC_MAX = Time500msSBChangeListener.valueToProgressHelper(40);
	private final int IMPACT_GVALUE_MAX = G51SBChangeListener.valueToProgressHelper(51);
	private final int IMPACT_GVALUE_REC_MIN = G51SBChangeListener.valueToProgressHelper(18);
	private final int IMPACT_GVALUE_REC_MAX = G51SBChangeListener.valueToProgressHelper(40);
	
	/**
	 * The raw values are milliseconds: 86400000 is 24 h, 30000 is 30 s and 600000 is 10 min.
	 */
	private final int MOTIONLESS_TIME_MAX = Time24hSBChangeListener.valueToProgressHelper(86400000); // milliseconds
	private final int MOTIONLESS_TIME_REC_MIN = Time24hSBChangeListener.valueToProgressHelper(30000); // milliseconds
	private final int MOTIONLESS_TIME_REC_MAX = Time24hSBChangeListener.valueToProgressHelper(600000); // milliseconds
	private final int MOTIONLESS_GVALUE_MAX = G5SBChangeListener.valueToProgressHelper(5);
	private final int MOTIONLESS_GVALUE_REC_MIN = G5SBChangeListener.valueToProgressHelper(0);
	private final int MOTIONLESS_GVALUE_REC_MAX = G5SBChangeListener.valueToProgressHelper(3);
	
	/**
	 * Same 24 h scale as the motionless time, with a recommended band from 60000 ms (1 min) to
	 * 600000 ms (10 min).
	 */
	private final int ANGLE_TIME_MAX = Time24hSBChangeListener.valueToProgressHelper(86400000); //milliseconds
	private final int ANGLE_TIME_REC_MIN = Time24hSBChangeListener.valueToProgressHelper(60000); // milliseconds
	private final int ANGLE_TIME_REC_MAX = Time24hSBChangeListener.valueToProgressHelper(600000); // milliseconds
	private final int ANGLE_GVALUE_MAX = Angle90SBChangeListener.valueToProgressHelper(90);
	private final int ANGLE_GVALUE_REC_MIN = Angle90SBChangeListener.valueToProgressHelper(15);
	private final int ANGLE_GVALUE_REC_MAX = Angle90SBChangeListener.valueToProgressHelper(55);
	
	private final int FREEFALL_TIME_MAX = Time10sSBChangeListener.valueToProgressHelper(10000);
	private final int FREEFALL_TIME_REC_MIN = Time10sSBChangeListener.valueToProgressHelper(100);
	private final int FREEFALL_TIME_REC_MAX = Time10sSBChangeListener.valueToProgressHelper(2000);
	private final int FREEFALL_GVALUE_MAX = G4SBChangeListener.valueToProgressHelper(4);
	/**
	 * The free-fall g limits are fractional, so here the helper takes float arguments such as 0.7F
	 * and 2.4F.
	 */
	private final int FREEFALL_GVALUE_REC_MIN = G4SBChangeListener.valueToProgressHelper(0.7F);
	private final int FREEFALL_GVALUE_REC_MAX = G4SBChangeListener.valueToProgressHelper(2.4F);
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout must be set before showHideTabs and the findViewById calls below, because
		// they look up views in it.
		setContentView(R.layout.activity_profile_recording_finish);

		// Manage configuration, init from shared prefs
		_configuration = new MobileConfiguration();
		_configuration.LoadSharedPrefs(this);
		showHideTabs();

		//SharedPreferences
		SharedPreferences prefs = getSharedPreferences("ch.elverix.nothilfe.mobile", MODE_PRIVATE);
		// Missing keys fall back to an empty name and 0 for every time value, which would give a
		// recorded time of 0 and show 00:00:00.
		profileName = prefs.getString("profileName", "");
		duration = prefs.getLong("recordTimeDuration", 0);
		startTime = prefs.getLong("recordStartTime", 0);
		endTime = prefs.getLong("recordEndTime", 0);

		//Add profilename to textView
		TextView profileNameTextView = (TextView) findViewById(R.id.title);
		profileNameTextView.setText(getResources().getString(R.string.profile) + ": " + profileName);
		
		//Calculate time of recording
		long recordedTime = endTime - startTime;
		//Limits the recorded time to the chosen time duration
		if(recordedTime > duration)
			recordedTime = duration;
		
		//Set chosen time until recording finished
		TextView time = (TextView) findViewById(R.id.duration);
		// The time is capped at the chosen duration before it is formatted; for example, a
		// recording of 3725000 ms shows as 01:02:05.
		setChosenTime(time, recordedTime, "%02d:%02d:%02d");

		//Analyze recorded data and update visualization
		analysis = new RecordingDataAnalysis(this, getResources().getString(R.string.profileProgressAnalysis));
        // The analysis is given this activity and a progress message string.
        analysis.execute();

        //Save data in limit table
        LimitDataStorage limitStorage = new LimitDataStorage(this);
        limitStorage.saveValue(profileName, ElveRixConst.EventType.TIME.name, false, 0, 600000); //600000 milliseconds = 10 min
    }//onCreate

	/**
	 * Hides each of the five tab buttons whose visibility flag in the configuration is false by
	 * setting it to GONE; tabs whose flag is true keep the visibility set in the layout.
	 */
	private void showHideTabs() {
		// Loads the tab visibility from the configuration object
		_configuration.LoadSharedPrefs(getApplicationContext());

		// Shows/hides the tabs
		if(!_configuration.getTabRecordingVisible()) {
			LinearLayout btnProfileRecord = (LinearLayout) findViewById(R.id.button_profileRecord);
			btnProfileRecord.setVisibility(View.GONE);
		}
		if(!_configuration.gettTabEmergencyVisible()) {
			LinearLayout btnEmergency = (LinearLayout) findViewById(R.id.button_emergency);
			btnEmergency.setVisibility(View.GONE);
		}
		if(!_configuration.getTabInfoVisible()) {
			LinearLayout btnInformation = (LinearLayout) findViewById(R.id.button_information);
			btnInformation.setVisibility(View.GONE);
		}
		if(!_configuration.getTabSettingsVisible()) {
			LinearLayout btnSettings = (LinearLayout) findViewById(R.id.button_settings);
			btnSettings.setVisibility(View.GONE);
		}
		if(!_configuration.getTabTestVisible()) {
			LinearLayout btnTest = (LinearLayout) findViewById(R.id.button_testmode);
			btnTest.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the four event views. For each of impact, motionless, angle and free fall, it reads
	 * the time and g or angle limit stored for this profile under that type name, plus the
	 * configuration's on/off flag. Each view's first bar shows the g or angle value and its second
	 * bar shows the time.
	 */
	public void updateVisualisation()
	{
		LimitDataStorage limitdata = new LimitDataStorage(this);
		 
		float startImpactTime = limitdata.getTValue(profileName, "Impact");
		float startImpactGValue = limitdata.getGValue(profileName, "Impact");
		boolean startImpactCheck = _configuration.getImpactCheckOn();
		
		float startMotionlessTime = limitdata.getTValue(profileName, "Motionless");
		float startMotionlessGValue = limitdata.getGValue(profileName, "Motionless");
		boolean startMotionlessCheck = _configuration.getMotionCheckOn();
		
		float startAngleTime = limitdata.getTValue(profileName, "Angle");
		float startAngleGValue = limitdata.getGValue(profileName, "Angle");
		boolean startAngleCheck = _configuration.getAngleCheckOn();
		
		float startFreefallTime = limitdata.getTValue(profileName, "Freefall");
		float startFreefallGValue = limitdata.getGValue(profileName, "Freefall");
		boolean startFreefallCheck = _configuration.getFreefallCheckOn();
	
		String posTimeText = getResources().getString(R.string.impactTimeDisplayText);
		String posGValueText = getResources().getString(R.string.impactGValueDisplayText);
		String posTimeText2 = getResources().getString(R.string.motionlessTimeDisplayText);
		String posGValueText2 = getResources().getString(R.string.motionlessGValueDisplayText);
		String posTimeText3 = getResources().getString(R.string.angleTimeDisplayText);
		String posGValueText3 = getResources().getString(R.string.angleGValueDisplayText);
		String posTimeText4 = getResources().getString(R.string.freefallTimeDisplayText);
		String posGValueText4 = getResources().getString(R.string.freefallGValueDisplayText);	
		/**
		 * Eventvisualization for Impact, Motionless, Angle and Freefall and load the begin parameters
		 */
		
		eventCounter = 0;
		// Constructor arguments per bar are the normal and disabled background drawables, the
		// maximum progress, the start value from the limit table, and the recommended min and max.
		EventVisualization impactEventVI = new EventVisualization(this, ElveRixConst.EventType.IMPACT, 
				getResources().getString(R.string.impactDetection), 
				getResources().getDrawable(R.drawable.seekbar_g_13to51_bg), getResources().getDrawable(R.drawable.seekbar_g_13to51_bg_disabled), IMPACT_GVALUE_MAX, startImpactGValue, IMPACT_GVALUE_REC_MIN, IMPACT_GVALUE_REC_MAX,
				getResources().getDrawable(R.drawable.seekbar_time_500ms_bg), getResources().getDrawable(R.drawable.seekbar_time_500ms_bg_disabled), IMPACT_TIME_MAX, startImpactTime, IMPACT_TIME_REC_MIN, IMPACT_TIME_REC_MAX);
		EventVisualization event1 = impactEventVI;
		// The listeners take their recommended band back from the view itself, so they always use
		// the same band that was passed to the constructor.
		event1.setSeekBar1ChangeListener(new G51SBChangeListener(this, impactEventVI, 13, impactEventVI.getSeekBar1_recMin(), impactEventVI.getSeekBar1_recMax(), 0.2f, impactEventVI.getSeekBar1Text(), posGValueText));
		event1.setSeekBar2ChangeListener(new Time500msSBChangeListener(this, impactEventVI, 0, impactEventVI.getSeekBar2_recMin(), impactEventVI.getSeekBar2_recMax(), 20, impactEventVI.getSeekBar2Text(), posTimeText));
		// Impact is the only event passed false for quadratic scaling, so it is the only one drawn
		// without the top gradient line.
		prepareEventVisualization(this, event1, false, startImpactCheck);
		
		EventVisualization motionlessEventVI = new EventVisualization(this, ElveRixConst.EventType.MOTIONLESS, 
				getResources().getString(R.string.motionlessDetection), 
				getResources().getDrawable(R.drawable.seekbar_g_0to5_bg), getResources().getDrawable(R.drawable.seekbar_g_0to5_bg_disabled), MOTIONLESS_GVALUE_MAX, startMotionlessGValue, MOTIONLESS_GVALUE_REC_MIN, MOTIONLESS_GVALUE_REC_MAX,
				getResources().getDrawable(R.drawable.seekbar_time_24h_bg), getResources().getDrawable(R.drawable.seekbar_time_24h_bg_disabled), MOTIONLESS_TIME_MAX, startMotionlessTime, MOTIONLESS_TIME_REC_MIN, MOTIONLESS_TIME_REC_MAX);
		EventVisualization event2 = motionlessEventVI;
		event2.setSeekBar1ChangeListener(new G5SBChangeListener(this, motionlessEventVI, 0, motionlessEventVI.getSeekBar1_recMin(), motionlessEventVI.getSeekBar1_recMax(), 0.1f, motionlessEventVI.getSeekBar1Text(), posGValueText2));
		event2.setSeekBar2ChangeListener(new Time24hSBChangeListener(this, motionlessEventVI, 15000, motionlessEventVI.getSeekBar2_recMin(), motionlessEventVI.getSeekBar2_recMax(), 15000, motionlessEventVI.getSeekBar2Text(), posTimeText2));
		prepareEventVisualization(this, event2, true, startMotionlessCheck);
		
		EventVisualization angleEventVI = new EventVisualization(this, ElveRixConst.EventType.ANGLE, 
				getResources().getString(R.string.angleDetection), 
				getResources().getDrawable(R.drawable.seekbar_angle_5to90_bg), getResources().getDrawable(R.drawable.seekbar_angle_5to90_bg_disabled), ANGLE_GVALUE_MAX, startAngleGValue, ANGLE_GVALUE_REC_MIN, ANGLE_GVALUE_REC_MAX,
				getResources().getDrawable(R.drawable.seekbar_time_24h_bg), getResources().getDrawable(R.drawable.seekbar_time_24h_bg_disabled), ANGLE_TIME_MAX, startAngleTime, ANGLE_TIME_REC_MIN, ANGLE_TIME_REC_MAX);
		EventVisualization event3 = angleEventVI;
		event3.setSeekBar1ChangeListener(new Angle90SBChangeListener(this, angleEventVI, 5, angleEventVI.getSeekBar1_recMin(), angleEventVI.getSeekBar1_recMax(), 5, angleEventVI.getSeekBar1Text(), posGValueText3));
		event3.setSeekBar2ChangeListener(new Time24hSBChangeListener(this, angleEventVI, 15000, angleEventVI.getSeekBar2_recMin(), angleEventVI.getSeekBar2_recMax(), 15000, angleEventVI.getSeekBar2Text(), posTimeText3));
		prepareEventVisualization(this, event3, true, startAngleCheck);
			
		EventVisualization freefallEventVI = new EventVisualization(this, ElveRixConst.EventType.FREEFALL, 
				getResources().getString(R.string.freefallDetection), 
				getResources().getDrawable(R.drawable.seekbar_g_0to4_bg), getResources().getDrawable(R.drawable.seekbar_g_0to4_bg_disabled), FREEFALL_GVALUE_MAX, startFreefallGValue, FREEFALL_GVALUE_REC_MIN, FREEFALL_GVALUE_REC_MAX,
				getResources().getDrawable(R.drawable.seekbar_time_10s_bg), getResources().getDrawable(R.drawable.seekbar_time_10s_bg_disabled), FREEFALL_TIME_MAX, startFreefallTime, FREEFALL_TIME_REC_MIN, FREEFALL_TIME_REC_MAX);
		EventVisualization event4 = freefallEventVI;
		event4.setSeekBar1ChangeListener(new G4SBChangeListener(this, freefallEventVI, 0, freefallEventVI.getSeekBar1_recMin(), freefallEventVI.getSeekBar1_recMax(), 0.1f, freefallEventVI.getSeekBar1Text(), posGValueText4));
		event4.setSeekBar2ChangeListener(new Time10sSBChangeListener(this, freefallEventVI, 20, freefallEventVI.getSeekBar2_recMin(), freefallEventVI.getSeekBar2_recMax(), 20, freefallEventVI.getSeekBar2Text(), posTimeText4));
		prepareEventVisualization(this, event4, true, startFreefallCheck);
	}
	
	//Creates the options menu with help dialog button
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Returning true makes the inflated menu, which holds the help item, visible.
		getMenuInflater().inflate(R.menu.profile_recording_finish, menu);
		return true;
	}//onCreateOptionsMenu
	
	//Opens help dialog when the help menu item is selected
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		// Only the help item is handled here; every other item goes to the base class.
		if (id == R.id.action_recordingfinish_help)
		{
			// Request code 30 comes back through onPositiveClick and onNegativeClick, and both are
			// empty, so closing the dialog triggers nothing further.
			CustomDialogFragment.newInstance(PROFILERECORDINGFINISH_HELP_CODE, getResources().getString(R.string.close), null, R.drawable.ic_dialog_help,
					getResources().getString(R.string.recordingFinish_helpTitle), getResources().getString(R.string.recordingFinish_helpText), true).
					show(getSupportFragmentManager(), "profileRecordingFinish_helpdialog");
			return true;
		}//if statement
		return super.onOptionsItemSelected(item);
	}//onOptionsItemSelected
	
    //Needed for help dialog
	@Override
	public void onPositiveClick(int requestCode)
	{
	}//onPositiveClick
	
	//Needed for help dialog
	@Override
	public void onNegativeClick(int requestCode)
	{
	}//onNegativeClick
    
	/**
	 * Adds a read-only event visualization to the content box
	 */
	private void prepareEventVisualization(Activity act, EventVisualization event, boolean isQuadraticScaled, boolean isChecked)
	{
		// Only bars marked as quadratically scaled get the top gradient line.
		if (isQuadraticScaled)
			event.setTopGradientLine(true); // show a gradient line for quadratic scaled seek bars

		// block interactive access
		event.setSeekBar1Clickable(false); 
		// With both bars and the switch not clickable, the view only displays the analysed values.
		event.setSeekBar2Clickable(false);
		event.setEventSwitchClickable(false);
		
		// When detection is off for this event, the switch is shown off and the info box explains
		// that detection is not appropriate. When it is on, the switch is shown on and the info
		// box keeps whatever state the view was built with.
		if(!isChecked) {
			event.setEventSwitchChecked(false);
			event.setInfoBoxLayoutVisibility(true);
			event.setInfoText(getResources().getString(R.string.infoDetectionNotAppropriate));
		}
		else {
			event.setEventSwitchChecked(true);
		}
		
		// insert after the first six views of the content box
		LinearLayout eVManagement = (LinearLayout) findViewById(R.id.ACInnerShadowContentBox);
		// The index starts at 6, so the four events land at positions 6, 7, 8 and 9, in the order
		// they were built. The content box must already have at least six children at this point,
		// or addView throws an IndexOutOfBoundsException.
		eVManagement.addView(event, 6 + eventCounter);
		eventCounter++;
	}//prepareEventVisualization
	
	public void setChosenTime(TextView timeTV, long timeInMillis, String pattern)
	{
		// Each field subtracts the larger units already counted. For 3725000 ms: hours = 1;
		// minutes = 62 − 60 = 2; seconds = 3725 − 3720 = 5, giving 01:02:05. Hours are not
		// wrapped, so 100 h or more prints three digits.
		timeTV.setText(String.format(pattern,
					TimeUnit.MILLISECONDS.toHours(timeInMillis), 
					TimeUnit.MILLISECONDS.toMinutes(timeInMillis) -
	                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timeInMillis)),
					TimeUnit.MILLISECONDS.toSeconds(timeInMillis) - 
				    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeInMillis))));
	}//setChosenTime
	
	/**
	 * Opens the settings screen with the editProfile extra set to true, then finishes so that Back
	 * does not return to this result screen.
	 */
	public void buttonEditProfile(View view)
	{
		Activity act = this;
		Intent settings = new Intent(act, SettingsActivity.class);
		settings.putExtra("editProfile", true);
		startActivity(settings);
		this.finish();
	}//buttonEditProfile

	public void buttonAcceptProfile(View view)
	{
		// The profile is transferred into the configuration before the settings screen is started.
		SaveProfileToKonfiguration();
		Activity act = this;
		Intent settings = new Intent(act, SettingsActivity.class);
		startActivity(settings);
		this.finish();
	}//buttonAcceptProfile

	/**
	 * Works on its own freshly loaded configuration rather than the static _configuration, and
	 * hands it to ManageConfiguration together with the base context so the recorded profile is
	 * copied into it.
	 */
	public void SaveProfileToKonfiguration() {
		// Manage configuration, init from shared prefs
		MobileConfiguration configuration = new MobileConfiguration();
		configuration.LoadSharedPrefs(getApplicationContext());
		ManageConfiguration manage = new ManageConfiguration();
		manage.TransferRecorderProfileToConfig(configuration, getBaseContext());
	}
	
	@Override
	public void buttonProfileRecord(View view) {
		// The base class handles navigation to the recording tab, and finish then closes this
		// screen so it is not left on the back stack.
		super.buttonProfileRecord(view);
		finish();
	}


	@Override
	public void buttonEmergency(View view) {
		// Same pattern: the base class opens the emergency tab, then this screen is closed.
		super.buttonEmergency(view);
		finish();
	}


	@Override
	public void buttonSettings(View view) {
		// The base class opens the settings tab, then this screen is closed.
		super.buttonSettings(view);
		finish();
	}


	@Override
	public void buttonInformation(View view) {
		// The base class opens the information tab, then this screen is closed.
		super.buttonInformation(view);
		finish();
	}
}
