/*
 * Runs the emergency screen, with a state text, start and stop buttons that follow
 * EmergencyModeService.isRunning(), a log of entries and an expert-log switch saved in shared
 * preferences. onCreate binds the views, hides tabs according to MobileConfiguration and saves the
 * switch on every change. onResume reloads the switch and the state, and when the profile name is
 * not empty it launches EmergencyLogDataReaderAsync with this activity; fillLog is the public
 * method that replaces all log rows. The start and stop buttons add a row at the top, start or
 * stop the service and update the display. The back key and the other tab buttons open an info
 * dialog instead of leaving.
 */
package ch.elverix.nothilfe.mobile.emergency;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import ch.elverix.nothilfe.mobile.LayoutBaseActivity;
import ch.elverix.nothilfe.mobile.R;
import ch.elverix.nothilfe.mobile.gui.CustomDialogFragment;
import ch.elverix.nothilfe.mobile.gui.GUIHelper;
import ch.elverix.nothilfe.mobile.services.MobileConfiguration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/*
 * Mobile Client - Emergency Start Activity
 * This class implements the Emergency start activity.
 * It shows a log with all emergency-information and allows
 * to start and stop the emergency mode.
 * 
 */

@SuppressLint("InflateParams")
public class EmergencyStartActivity extends LayoutBaseActivity implements CustomDialogFragment.CustomDialogFragmentClickListener {
	
	/**
	 * Code passed to CustomDialogFragment to identify the help dialog; onPositiveClick and
	 * onNegativeClick receive codes but ignore them.
	 */
	private static final int EMERGENCYSTART_HELP_CODE = 40;
	/**
	 * Code for the "service is running" dialog shown on back press and on tab buttons.
	 */
	private static final int EMERGENCYSTART_SERVICEISRUNNING_CODE = 41;
	
	private Button startButton;
	private Button stopButton;
	
	private TextView emergencyStateText;
	private LinearLayout statusLogBox;
	private TextView emergencyTitle;
	private LinearLayout infoLayer;
	private LinearLayout contentBox;
	private Switch logSwitch;
	
	/**
	 * Name shown in the title and passed as the format argument of the start and stop log
	 * messages; an empty value puts the screen into the info-layer state in onResume.
	 */
	private String profileName;
	
    /**
     * Loaded from preferences in each onResume and used there only to set the switch.
     */
    private boolean expertLogMode;
	private SharedPreferences sharedPref;
	/**
	 * A single editor is kept and reused by the switch listener for every write.
	 */
	private SharedPreferences.Editor sharedPrefEditor;

	/**
	 * Explicit intent for EmergencyModeService, reused for every start and stop call.
	 */
	private Intent emergencyModeIntent;
	private MobileConfiguration _configuration = new MobileConfiguration();
		

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_emergency_start);
		// Must follow setContentView, because showHideTabs looks up the tab views in this layout.
		showHideTabs();
		
		startButton 		= (Button) 		findViewById(R.id.button_start);
		stopButton 			= (Button) 		findViewById(R.id.button_stop);
		emergencyStateText 	= (TextView) 	findViewById(R.id.stateText);
		statusLogBox 		= (LinearLayout) findViewById(R.id.statusLogBox);
		emergencyTitle 		= (TextView) 	findViewById(R.id.title);
		infoLayer 			= (LinearLayout) findViewById(R.id.infoLayer);
		contentBox 			= (LinearLayout) findViewById(R.id.contentBox);
		logSwitch 			= (Switch) 		findViewById(R.id.logSwitch);
		// Built once here because both startService and stopService use the same intent.
		emergencyModeIntent = new Intent(this, EmergencyModeService.class);
		
		sharedPref =  getSharedPreferences("ch.elverix.nothilfe.mobile", Context.MODE_PRIVATE);
		sharedPrefEditor = sharedPref.edit();
		
		logSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			   @Override
			   public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			        sharedPrefEditor.putBoolean("expertLogMode", isChecked);
			        // commit writes synchronously, so the value is already stored when onResume
			        // reads it again.
			        sharedPrefEditor.commit();
			   }
			});
	
		
	}
	
	//************************************************************************************
	// Shows or hides main and sublevel tabs buttons - dependendant on the shared preferences  
    private void showHideTabs()
    {         
    
             
    	 // Must run before the getters below, which report the tab flags loaded here.
    	 _configuration.LoadSharedPrefs(getApplicationContext());                            //get shared values 
        									       		 
         // Each hidden tab uses GONE, so it takes no space and the remaining tabs close up.
         if (!_configuration.getTabRecordingVisible())                      
         {
             LinearLayout recordingTab = (LinearLayout) findViewById(R.id.button_profileRecord);
             recordingTab.setVisibility(View.GONE);
         }
         if (!_configuration.gettTabEmergencyVisible())                      
         {
             LinearLayout emergencyTab = (LinearLayout) findViewById(R.id.button_emergency);
             emergencyTab.setVisibility(View.GONE);
         }
         if (!_configuration.getTabInfoVisible())
         {
             LinearLayout infoTab = (LinearLayout) findViewById(R.id.button_information);
             infoTab.setVisibility(View.GONE);
         }
         if (!_configuration.getTabSettingsVisible())
         {
             LinearLayout settingsTab = (LinearLayout) findViewById(R.id.button_settings);
             settingsTab.setVisibility(View.GONE);
         }
         if (!_configuration.getTabTestVisible())
         {
             LinearLayout testTab = (LinearLayout) findViewById(R.id.button_testmode);
             testTab.setVisibility(View.GONE);
         }
         
        
     
    }

	//************************************************************************************
	@Override
	protected void onResume() {
		super.onResume();
		
		profileName = "Master";
		// Defaults to false when the key has never been written.
		expertLogMode = sharedPref.getBoolean("expertLogMode", false);

		// setChecked fires the listener when the state changes, which stores the same value again.
		logSwitch.setChecked(expertLogMode);
		// On every resume the screen shows whether the emergency service runs.
		if (EmergencyModeService.isRunning())
			showEmergencyActive();
		else
			showEmergencyNotActive();
		
		// An empty name shows the info layer, blocks the start button and the switch, uses tight
		// dp padding and clears the title; the log is not loaded in this case.
		if("".equals(profileName)) {
			infoLayer.setVisibility(View.VISIBLE);
			startButton.setClickable(false);
			logSwitch.setClickable(false);
			logSwitch.setEnabled(false);
			contentBox.setPadding(GUIHelper.dpToPixels(this, 3.0f), GUIHelper.dpToPixels(this, 2.7f), GUIHelper.dpToPixels(this, 3.0f), 0); 
			emergencyTitle.setText("");
		}
		else {
			infoLayer.setVisibility(View.GONE);
			startButton.setClickable(true);
			logSwitch.setClickable(true);
			logSwitch.setEnabled(true);
			// The same dimension resource is used for left, top and right; bottom padding stays 0
			// in both branches.
			contentBox.setPadding(getResources().getDimensionPixelSize(R.dimen.ACInnerShadowContentBox_padding), getResources().getDimensionPixelSize(R.dimen.ACInnerShadowContentBox_padding), getResources().getDimensionPixelSize(R.dimen.ACInnerShadowContentBox_padding), 0);
			emergencyTitle.setText(getResources().getString(R.string.profile) + ": " + profileName);
			
			// A new reader task is started on each resume, so the log is refreshed whenever the
			// screen returns.
			new EmergencyLogDataReaderAsync(this).execute();
		}
	}

	@Override
	protected void onDestroy() {
		
		// Logs whether the activity is finishing or being destroyed for another reason, such as a
		// configuration change.
		Log.d(getClass().getSimpleName(), "onDestroy() called - isFinishing?: " + isFinishing());
		
		isFinishing();
		
		super.onDestroy();
	}
	
	//************************************************************************************

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.emergency_start, menu);
		return true;
	}

	//************************************************************************************

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.

		if (item.getItemId() == R.id.action_emergencystart_help) {
			// The close text is the only button label; the negative label is null.
			CustomDialogFragment fragment = CustomDialogFragment.newInstance(
					EMERGENCYSTART_HELP_CODE, 
					getResources().getString(R.string.close), 
					null, 
					R.drawable.ic_dialog_help, 
					getResources().getString(R.string.emergencyStart_helpTitle), 
					getResources().getString(R.string.emergencyStart_helpText), 
					true);
			fragment.show(getSupportFragmentManager(), "emergencyStartHelp_Dialog");
			
			return true;
		}
		// Items other than help go to the default handling.
		return super.onOptionsItemSelected(item);
	}

	//************************************************************************************

	@Override
	public void onBackPressed() {
		// Does not call super, so the back key never closes this activity and only shows the
		// dialog.
		showServiceIsRunningDialog();
	}
	
	//************************************************************************************

	@Override
	public void onPositiveClick(int code) {
	}

	//************************************************************************************

	@Override
	public void onNegativeClick(int code) {
	}

	//************************************************************************************

	@Override
	public void buttonProfileRecord(View view) {
		// Overrides the base tab handler, so switching to recording is replaced by the info
		// dialog.
		showServiceIsRunningDialog();
	}
	
	/**
	 * This is the current tab, so a tap on it does nothing.
	 */
	@Override
	public void buttonEmergency(View view) {
	}

	@Override
	public void buttonSettings(View view) {
		showServiceIsRunningDialog();
	}

	@Override
	public void buttonInformation(View view) {
		showServiceIsRunningDialog();
	}
	
	//************************************************************************************

	public void fillLog(ArrayList<EmergencyLogDataStorage.LogEntry> entries) {

    	//erase previous entries
    	statusLogBox.removeAllViews();
    	
        // Rows are added in list order, so the screen shows the entries in the order the caller
        // supplies.
        for(EmergencyLogDataStorage.LogEntry entry : entries) {
    		emergencyLogEntry e = new emergencyLogEntry(this, entry);
    		statusLogBox.addView(e);
    	}
    }
		
	//************************************************************************************

	private void showServiceIsRunningDialog() {
		// Shown whatever the service state is; only an OK button is given.
		CustomDialogFragment fragment = CustomDialogFragment.newInstance(
				EMERGENCYSTART_SERVICEISRUNNING_CODE, 
				getResources().getString(android.R.string.ok), 
				null, 
				R.drawable.ic_dialog_info, 
				getResources().getString(R.string.emergency_serviceIsRunningTitle), 
				getResources().getString(R.string.emergency_serviceIsRunningText), 
				true);
		fragment.show(getSupportFragmentManager(), "serviceIsRunning_Dialog");
	}
	
	//************************************************************************************
	
	/**
	 * Log-Entry for the emergency-log: icon - date - log text
	 */
	@SuppressLint("InflateParams")
	private class emergencyLogEntry extends LinearLayout {
		
		/**
		 * Builds one vertical row made of a text line with a type icon, followed by a dotted
		 * divider.
		 */
		public emergencyLogEntry(Context context, EmergencyLogDataStorage.LogEntry entry) {
			super(context);
			
			LayoutInflater inflater = LayoutInflater.from(context);
	
			// Full width and content height, so the row stretches across statusLogBox.
			setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			setOrientation(LinearLayout.VERTICAL);
			setPadding(getResources().getDimensionPixelSize(R.dimen.ACContent_std_borderSpace), 0, getResources().getDimensionPixelSize(R.dimen.ACContent_std_borderSpace), 0);
			
			// Inflated with a null root, hence the InflateParams suppression; layout params from
			// the template root are not applied.
			TextView textView = (TextView) inflater.inflate(R.layout.template_contenttext, null);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			
			int icon = R.drawable.ic_emergency_info;
			
			// Chooses the left icon by entry type; INFO and any other value get the info icon.
			switch(entry.getType()) {
			
				case START:		icon = R.drawable.ic_emergency_start; 		break;
				case STOP:		icon = R.drawable.ic_emergency_stop; 		break;
				case PREALARM:	icon = R.drawable.ic_emergency_prealarm; 	break;
				case ALARM:		icon = R.drawable.ic_emergency_alarm; 		break;
				case RECOVER:	icon = R.drawable.ic_emergency_recover; 	break;
				default: icon = R.drawable.ic_emergency_info; 				break;
			}
			
			textView.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
			// Gap of 5 dp between the icon and the text.
			textView.setCompoundDrawablePadding(GUIHelper.dpToPixels(context, 5.0f));
			// The formatted date comes directly before the entry text with no separator added, so
			// any separator must be part of the date pattern resource.
			textView.setText(getFormatedTime(entry.getTime(), context.getResources().getString(R.string.emergency_logmsg_entryDate)) + entry.getEntry());
			textView.setPadding(0, getResources().getDimensionPixelSize(R.dimen.ACContent_std_borderSpace), 0, getResources().getDimensionPixelSize(R.dimen.ACContent_std_borderSpace));
			
			addView(textView);
			
			View bottomLine = inflater.inflate(R.layout.template_dottedline, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// Negative top and bottom margins (-10 dp and -13 dp) pull the divider up into the
			// text padding and pull the next row closer, offsetting the vertical padding set
			// above.
			params.setMargins(0, GUIHelper.dpToPixels(context, -10.0f), 0, GUIHelper.dpToPixels(context, -13.0f));
			bottomLine.setLayoutParams(params);
			
			addView(bottomLine);
		}
		
		/**
		 * Formats a millisecond timestamp with the given SimpleDateFormat pattern; the German
		 * locale sets month and day names, and the time zone is the device default.
		 */
		private String getFormatedTime(long timestamp, String format) {
			Date date = new Date(timestamp);
			// A new formatter is made on each call, so no instance is shared between rows.
			SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.GERMAN);
			
			return sdf.format(date);
		}
	}
	
	//************************************************************************************
	
	/**
	 * Starts emergency mode service
	 * @param View (Button) view
	 */
	public void buttonEmergencyStart(View view) {
		startService();
	}
	
	//************************************************************************************
	
	/**
	 * Stops emergency mode service
	 * @param View (Button) view
	 */
	public void buttonEmergencyStop(View view) {
		stopService();
	}
	
	//************************************************************************************
	/**
	 * Writes the log-entry for starting the emergency service
	 */
	private void startService() {    
    	String msg = getResources().getString(R.string.emergency_logmsg_start);
		// The entry uses the current wall-clock time, and profileName fills the placeholder in the
		// message resource.
		EmergencyLogDataStorage.LogEntry entry = new EmergencyLogDataStorage.LogEntry(LogEntryType.START, System.currentTimeMillis(), String.format(msg, profileName));
		
		//Add log entry
		statusLogBox.addView(new emergencyLogEntry(this, entry), 0);
		
		// Stopping first means a running service is destroyed and a fresh instance is created by
		// the start call below, rather than the old one only receiving another start command.
		stopService(emergencyModeIntent);
		startService(emergencyModeIntent);
		
		// Updated at once, without waiting to learn whether the service really started.
		showEmergencyActive();
    }
	
	//************************************************************************************
    /**
     * Writes the log-entry for stopping the emergency service
     */
    private void stopService() {
    	String msg = getResources().getString(R.string.emergency_logmsg_stop);
		// Same pattern as startService, with the stop message and type.
		EmergencyLogDataStorage.LogEntry entry = new EmergencyLogDataStorage.LogEntry(LogEntryType.STOP, System.currentTimeMillis(), String.format(msg, profileName));
		
		//Add log entry
		statusLogBox.addView(new emergencyLogEntry(this, entry), 0);
		
    	// The stop request is sent even when no service is running, and the screen switches to the
    	// inactive state either way.
    	stopService(emergencyModeIntent);
        
    	showEmergencyNotActive();
    }
    
    //************************************************************************************

	/**
	 * Show that the emergency service is running
	 */
	private void showEmergencyActive() {
		// Only one of the two buttons is visible at a time, so start and stop cannot both be
		// tapped.
		startButton.setVisibility(View.GONE);
		stopButton.setVisibility(View.VISIBLE);
		
		emergencyStateText.setText(getResources().getString(R.string.emergencyStart_emergencyActive));
		// The text and color come from resources, so the active look is set in the resource files.
		emergencyStateText.setTextColor(getResources().getColor(R.color.ACEmergencyStateActive));
    }
    
    //************************************************************************************
	/**
	 * Show that the emergency service is NOT running
	 */
	private void showEmergencyNotActive() {
		startButton.setVisibility(View.VISIBLE);
		stopButton.setVisibility(View.GONE);
    	
		emergencyStateText.setText(getResources().getString(R.string.emergencyStart_emergencyInactive));
		// Mirror of showEmergencyActive; onResume uses one or the other based on isRunning().
		emergencyStateText.setTextColor(getResources().getColor(R.color.ACEmergencyStateInactive));
    }
    
    //************************************************************************************

	/**
	 * Kinds of entries in the emergency log
	 */
	public enum LogEntryType {
		/**
		 * Each type chooses its own row icon in emergencyLogEntry.
		 */
		START,
		STOP,
		PREALARM,
		ALARM,
		RECOVER,
		/**
		 * Uses the same icon as the default case.
		 */
		INFO
	}
    
}
