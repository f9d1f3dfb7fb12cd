/*
 * Shows the pre-alarm and sensor-check settings, lets the user edit them, and saves them. onCreate
 * pauses sensor measurement, marks this tab as current, turns off alarms, and copies the stored
 * configuration into switches and text fields. Each switch saves its flag as soon as it is
 * toggled. The twelve text fields are written back only when Save is pressed, which saves to
 * shared preferences and to the workspace. Reset replaces the configuration, unregisters the
 * receiver and restarts the activity, so onCreate fills every widget again from the reset values.
 */
package ch.elverix.nothilfe.mobile.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;

import ch.elverix.nothilfe.mobile.ElveRixStartApplication;
import ch.elverix.nothilfe.mobile.LayoutBaseActivity;
import ch.elverix.nothilfe.mobile.R;
import ch.elverix.nothilfe.mobile.emergency.EmergencyModeService;
import ch.elverix.nothilfe.mobile.services.MobileConfiguration;
import ch.elverix.nothilfe.mobile.services.ServiceBroadcastReceiver;
import ch.elverix.nothilfe.mobile.utilities.ManageConfiguration;
import ch.elverix.nothilfe.mobile.utilities.MobileCommunication;

	/**
	 * The four tab-button callbacks required by LayoutBaseActivity are implemented below with
	 * empty bodies, so pressing those tabs does nothing on this page.
	 */
	public class SettingsActivity extends LayoutBaseActivity {
		
		/**
		 * Widgets belong to the instance; configuration is static. Each onCreate reassigns them,
		 * and the listeners read _configuration when they fire, not when they were created.
		 */
		private Switch preAlarmSoundVibrationOnSwitch;
		private Switch preAlarmSoundOnSwitch;
		private Switch tragRichtungVertikalSwitch;
		private EditText preAlarmDurationSet;
		private EditText preAlarmDurationButtonSet;
		private EditText preAlarmDurationTestSet;
		private EditText preAlarmDurationTestButtonSet;
		private Switch angleCheckOnSwitch;
		private EditText angleDegreeSet;
		private EditText angleTimeSet;
		private Switch motionCheckOnSwitch;
		private EditText motionGravSet;
		private EditText motionTimeSet;
		private Switch impactCheckOnSwitch;
		private EditText impactGravSet;
		private EditText impactTimeSet;
		private Switch freeFallCheckOnSwitch;
		private EditText freefallGravSet;
		private EditText freefallTimeSet;
		/**
		 * Static, so it outlives a single activity instance. It is replaced in onCreate and again
		 * by the reset handler, and the listeners always use whichever object is current.
		 */
		private static MobileConfiguration _configuration;
		private static ManageConfiguration _manage;
		
		/**
		 * The listeners save through the application context rather than the activity.
		 */
		private static Context _context;
	
		/**
		 * Created once when the class loads and shared by all instances; stopEmergencyEnsurance
		 * unregisters this same object.
		 */
		private static final ServiceBroadcastReceiver _serviceReceiverEnsureEmergency = new ServiceBroadcastReceiver();
		private static Intent _intentEnsureEmergency;
		
	
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState); 
	        setContentView(R.layout.activity_settings);
	
	        // Sensor measurement is suspended as soon as the settings page opens, so fall and
	        // motion checks do not run while thresholds are being edited.
	        EmergencyModeService.getState().SetSensorMeasurementSuspended(true);
	        
			// Must run after setContentView, because it walks the inflated view tree under the
			// scroll view.
			setupUI(findViewById(R.id.ACScrollView));
			
	        // Keeps the keyboard closed on entry until the user taps a field, even though the text
	        // fields are focusable.
	        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);  
			
			// A fresh object holds only its own defaults until LoadSharedPrefs below fills it.
			_configuration = new MobileConfiguration();
			
			_context = getApplicationContext();
			
			// reset reverse geocoding position
	        ElveRixStartApplication.GetData().resetReverseGeocodingPosition();
	
	        // modify display time out to allow for testing set value to (2hr)
	    	try { android.provider.Settings.System.putInt(this.getContentResolver(), android.provider.Settings.System.SCREEN_OFF_TIMEOUT, 2 * 3600 * 1000);} catch (Exception ex){} 
	        
	    	// The load comes before the tab change, so the save that follows writes the stored
	    	// values back with only the current tab changed.
	    	_configuration.LoadSharedPrefs(getApplicationContext());
	        // mark settings as the current tab
	        _configuration.setCurrentTab("Settings");
	    	_configuration.SaveSharedPrefs(getApplicationContext());
	        // showHideTabs loads preferences again itself before reading the visibility flags.
	        this.showHideTabs();
			// Reloaded so the alarm flag is cleared on the latest stored state, then saved at
			// once. Other components that read the preferences then see that no alarm is possible.
			_configuration.LoadSharedPrefs(getApplicationContext());
			// no alarm possible while on the settings page
			_configuration.setIsAlarmPossible(false);
	    	_configuration.SaveSharedPrefs(getApplicationContext());
	
			_manage =  new ManageConfiguration();
	
			_configuration.getPreAlarmDurationSet();
			
			preAlarmSoundVibrationOnSwitch = (Switch)findViewById(R.id.PreAlarmSoundVibrationOn);
			preAlarmSoundOnSwitch = (Switch)findViewById(R.id.PreAlarmSoundOn);
			tragRichtungVertikalSwitch = (Switch)findViewById(R.id.TragRichtungVertikal);
			// The switches are set before any listener is attached, so filling them here does not
			// trigger a save.
			preAlarmSoundVibrationOnSwitch.setChecked(_configuration.getPreAlarmSoundVibrationOn());
			preAlarmSoundOnSwitch.setChecked(_configuration.getPreAlarmSoundOn());
			tragRichtungVertikalSwitch.setChecked(_configuration.getTragRichtungVertikal());
			
			preAlarmDurationSet = (EditText) findViewById(R.id.PreAlarmDurationSet);
			// Durations are shown as integers. Angle and gravity values use Float.toString, so a
			// stored 45 appears as "45.0".
			preAlarmDurationSet.setText(Integer.toString(_configuration.getPreAlarmDurationSet()));
	
			preAlarmDurationButtonSet = (EditText) findViewById(R.id.PreAlarmDurationButtonSet);
			preAlarmDurationButtonSet.setText(Integer.toString(_configuration.getPreAlarmDurationButtonSet()));
	
			preAlarmDurationTestSet = (EditText) findViewById(R.id.PreAlarmDurationTestSet);
			preAlarmDurationTestSet.setText(Integer.toString(_configuration.getPreAlarmDurationTestSet()));
	
			preAlarmDurationTestButtonSet = (EditText) findViewById(R.id.PreAlarmDurationTestButtonSet);
			preAlarmDurationTestButtonSet.setText(Integer.toString(_configuration.getPreAlarmDurationTestButtonSet()));
	
			angleCheckOnSwitch = (Switch)findViewById(R.id.AngleCheckOn);
			angleCheckOnSwitch.setChecked(_configuration.getAngleCheckOn());
			angleDegreeSet = (EditText) findViewById(R.id.AngleDegreeSet);
			angleDegreeSet.setText(Float.toString(_configuration.getAngleDegreeSet()));
			angleTimeSet = (EditText) findViewById(R.id.AngleTimeSet);
			angleTimeSet.setText(Integer.toString(_configuration.getAngleTimeSet()));
	
			motionCheckOnSwitch = (Switch)findViewById(R.id.MotionCheckOn);
			motionCheckOnSwitch.setChecked(_configuration.getMotionCheckOn());		
			motionGravSet = (EditText) findViewById(R.id.MotionGravSet);
			motionGravSet.setText(Float.toString(_configuration.getMotionGravSet()));
			motionTimeSet = (EditText) findViewById(R.id.MotionTimeSet);
			motionTimeSet.setText(Integer.toString(_configuration.getMotionTimeSet()));
	
			impactCheckOnSwitch = (Switch)findViewById(R.id.ImpactCheckOn);
			impactCheckOnSwitch.setChecked(_configuration.getImpactCheckOn());		
			impactGravSet = (EditText) findViewById(R.id.ImpactGravSet);
			impactGravSet.setText(Float.toString(_configuration.getImpactGravSet()));
			impactTimeSet = (EditText) findViewById(R.id.ImpactTimeSet);
			impactTimeSet.setText(Integer.toString(_configuration.getImpactTimeSet()));
	
			freeFallCheckOnSwitch = (Switch)findViewById(R.id.FreefallCheckOn);
			freeFallCheckOnSwitch.setChecked(_configuration.getFreefallCheckOn());		
			freefallGravSet = (EditText) findViewById(R.id.FreefallGravSet);
			freefallGravSet.setText(Float.toString(_configuration.getFreefallGravSet()));
			freefallTimeSet = (EditText) findViewById(R.id.FreefallTimeSet);
			freefallTimeSet.setText(Integer.toString(_configuration.getFreefallTimeSet()));

			// Toggling a switch saves the whole configuration right away. Numbers typed into the
			// text fields at that moment are not yet in the object, so only the flag changes.
			preAlarmSoundVibrationOnSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			    	_configuration.setPreAlarmSoundVibrationOn(isChecked);
					_configuration.SaveSharedPrefs(_context);
			    }
			});
			
			preAlarmSoundOnSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			    	_configuration.setPreAlarmSoundOn(isChecked);
					_configuration.SaveSharedPrefs(_context);
			    }
			});
			
			tragRichtungVertikalSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			    	_configuration.setTragRichtungVertikal(isChecked);
					_configuration.SaveSharedPrefs(_context);
			    }
			});
    
			angleCheckOnSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			    	_configuration.setAngleCheckOn(isChecked);
					_configuration.SaveSharedPrefs(_context);
			    }
			});

			motionCheckOnSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			    	_configuration.setMotionCheckOn(isChecked);
					_configuration.SaveSharedPrefs(_context);
			    }
			});

			impactCheckOnSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			    	_configuration.setImpactCheckOn(isChecked);
					_configuration.SaveSharedPrefs(_context);
			    }
			});

			freeFallCheckOnSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			    	_configuration.setFreefallCheckOn(isChecked);
					_configuration.SaveSharedPrefs(_context);
			    }
			});

			Button bt = (Button) findViewById(R.id.btnSave);
			bt.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					save();				
				}
			});
			bt = (Button) findViewById(R.id.btnReset);
			bt.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					// ResetConfiguration returns the object that becomes the new static
					// configuration. Finishing and restarting with the same intent runs onCreate
					// again, which reloads every widget from the reset values.
					_configuration = new ManageConfiguration().ResetConfiguration(getApplicationContext(), _configuration);
					stopEmergencyEnsurance();
					finish();
					startActivity(getIntent());

				}
			});
			
	        startEmergencyEnsurance();
			
	    }
	
	    /**
	     * Each text field is parsed into the matching setting, and the setting's current value is
	     * passed as the fallback. An empty or invalid field therefore keeps the previous value
	     * instead of failing. For example, "2.5" in an integer field makes parseInt throw, so the
	     * old duration stays. After all twelve fields are set, the configuration is saved to
	     * shared preferences and then to the workspace.
	     */
	    private void save(){
	    	_configuration.setPreAlarmDurationSet(
	    			this.getInt(this.preAlarmDurationSet.getText().toString(), _configuration.getPreAlarmDurationSet()));
	    	_configuration.setPreAlarmDurationButtonSet(
	    			this.getInt(this.preAlarmDurationButtonSet.getText().toString(), _configuration.getPreAlarmDurationButtonSet()));
	    	_configuration.setPreAlarmDurationTestSet(
	    			this.getInt(this.preAlarmDurationTestSet.getText().toString(), _configuration.getPreAlarmDurationTestSet()));
	    	_configuration.setPreAlarmDurationTestButtonSet(
	    			this.getInt(this.preAlarmDurationTestButtonSet.getText().toString(), _configuration.getPreAlarmDurationTestButtonSet()));	
	    	_configuration.setAngleDegreeSet(
	    			this.getFloat(this.angleDegreeSet.getText().toString(), _configuration.getAngleDegreeSet()));
	    	_configuration.setAngleTimeSet(
	    			this.getInt(this.angleTimeSet.getText().toString(), _configuration.getAngleTimeSet()));	
	    	_configuration.setMotionGravSet(
	    			this.getFloat(this.motionGravSet.getText().toString(), _configuration.getMotionGravSet()));
	    	_configuration.setMotionTimeSet(
	    			this.getInt(this.motionTimeSet.getText().toString(), _configuration.getMotionTimeSet()));	
	    	_configuration.setImpactGravSet(
	    			this.getFloat(this.impactGravSet.getText().toString(), _configuration.getImpactGravSet()));
	    	_configuration.setImpactTimeSet(
	    			this.getInt(this.impactTimeSet.getText().toString(), _configuration.getImpactTimeSet()));		
	    	_configuration.setFreefallGravSet(
	    			this.getFloat(this.freefallGravSet.getText().toString(), _configuration.getFreefallGravSet()));
	    	_configuration.setFreefallTimeSet(
	    			this.getInt(this.freefallTimeSet.getText().toString(), _configuration.getFreefallTimeSet()));	
	    	
			_configuration.SaveSharedPrefs(getApplicationContext());
			_manage.SaveConfigurationToWorkspace(this,_configuration);
	    	_manage.GetConfiguration(getApplicationContext());
	
	    }
	    
		/**
		 * Float.parseFloat ignores leading and trailing spaces and accepts forms such as "1e1". A
		 * comma decimal such as "1,5" throws and yields defaultValue. Catching Exception also
		 * covers a null string.
		 */
		private Float getFloat(String _s, Float defaultValue){
			try {
				return Float.parseFloat(_s);
			}catch (Exception e) {
		        return defaultValue; 
			}
		}
	
		/**
		 * Integer.parseInt does not trim, so " 5" yields defaultValue. Any value beyond the int
		 * range, such as "2147483648", throws NumberFormatException and also yields defaultValue.
		 */
		private Integer getInt(String _s, Integer defaultValue){
			try {
				return Integer.parseInt(_s);
			}catch (Exception e) {
		        return defaultValue; 
			}
		}
	
	@Override
	public void buttonEmergencyPressed() {
		
	}
	    
	@Override
	public void buttonTestModePressed() {
		
	}
	
	@Override
	public void buttonProfilePressed() {
	
	}

	@Override
	public void buttonInformationPressed() {
	
	}
	
		/**
		 * Each tab button whose flag is false is set to GONE. Nothing here makes a button visible,
		 * so tabs with a true flag keep whatever visibility the layout gives them.
		 */
		private void showHideTabs() {
		_configuration.LoadSharedPrefs(getApplicationContext());
		if (!_configuration.getTabRecordingVisible())
			((LinearLayout)this.findViewById(R.id.button_profileRecord)).setVisibility(View.GONE);
	
		// The getter name has a double "t", as declared on MobileConfiguration.
		if (!_configuration.gettTabEmergencyVisible())
			((LinearLayout)this.findViewById(R.id.button_emergency)).setVisibility(View.GONE);
	
		if (!_configuration.getTabInfoVisible())
			((LinearLayout)this.findViewById(R.id.button_information)).setVisibility(View.GONE);
	
		if (!_configuration.getTabSettingsVisible())
			((LinearLayout)this.findViewById(R.id.button_settings)).setVisibility(View.GONE);
	
		if (!_configuration.getTabTestVisible())
			((LinearLayout)this.findViewById(R.id.button_testmode)).setVisibility(View.GONE);
		
		}
	
	    @Override
	    protected void onStop() {
	        super.onStop();
	    }
	
	    protected void startEmergencyEnsurance() {
	    }
	
	    /**
	     * This is only called from the reset handler before the activity restarts, so the receiver
	     * is unregistered before a new instance is created.
	     */
	    protected void stopEmergencyEnsurance() {
	        MobileCommunication.UnregisterBroadcastServiceReceiver(this, _serviceReceiverEnsureEmergency);
	    }
	
	    @Override
	    protected void onPause() {
	        super.onPause();
	    }
	
	    /**
	     * Walks the tree recursively. Every view that is not an EditText, containers included,
	     * gets a touch listener that closes the keyboard. EditTexts are skipped, so tapping them
	     * still opens it.
	     */
	    public void setupUI(View view) {
	        //Set up touch listener for non-text box views to hide keyboard.
	        if(!(view instanceof EditText)) {
	
	            view.setOnTouchListener(new View.OnTouchListener() {
	
	                public boolean onTouch(View v, MotionEvent event) {
	                    hideSoftKeyboard();
	                    // Returning false leaves the touch unconsumed, so buttons and switches
	                    // still get their normal click and toggle handling after the keyboard is
	                    // hidden.
	                    return false;
	                }
	
	            });
	        }
	
	        //If a layout container, iterate over children and seed recursion.
	        if (view instanceof ViewGroup) {
	
	            // The recursion reaches children of nested containers too, so views at every depth
	            // get the listener.
	            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
	
	                View innerView = ((ViewGroup) view).getChildAt(i);
	
	                setupUI(innerView);
	            }
	        }
	    }
	
	    /**
	     * If no view has focus there is no window token to pass, so the method returns without
	     * doing anything. Otherwise the keyboard is hidden using the focused view's token, with
	     * flags 0.
	     */
	    public void hideSoftKeyboard() {
	        View focusedView = getCurrentFocus();
	        if (focusedView == null) {
	            return;
	        }
	        InputMethodManager inputMethodManager = 
	        		(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	        	    inputMethodManager.hideSoftInputFromWindow(
	        		   focusedView.getWindowToken(), 0);
	    }
	}
