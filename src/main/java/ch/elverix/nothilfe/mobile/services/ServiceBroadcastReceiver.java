/*
 * Routes app broadcasts to the emergency or test screen. onReceive loads the stored configuration
 * and returns at once when the app-finish flag is set. It then matches the intent action. Four
 * status actions are forwarded only when the current tab fits the transient emergency flag.
 * GoToEmergency re-arms alarms and may open the emergency screen. XXXButton and Sensor start an
 * alarm screen only while the stored alarm-possible flag is set, clearing it first. Configuration
 * and context are static and shared by all receiver instances.
 */
package ch.elverix.nothilfe.mobile.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ch.elverix.nothilfe.mobile.ElveRixStartApplication;
import ch.elverix.nothilfe.mobile.EmergencyActivity;
import ch.elverix.nothilfe.mobile.test.TestModeActivity;
import ch.elverix.nothilfe.mobile.utilities.MobileCommunication;

public class ServiceBroadcastReceiver extends  BroadcastReceiver
{
    /**
     * Static, so each onReceive replaces the instance; TerminateService creates one only if none
     * exists yet.
     */
    private static MobileConfiguration _configuration;
	/**
	 * Set at the start of every onReceive; TerminateService and the GoToEmergency branch load
	 * preferences through it, so it must be assigned before either runs.
	 */
	private static Context _context;
	/**
	 * Returns true when the configuration reports the app as finished; it reloads preferences on
	 * each call, so it reflects the stored value rather than the one read earlier.
	 */
	private Boolean TerminateService()
		{
			if (_configuration==null)_configuration = new MobileConfiguration();
			_configuration.LoadSharedPrefs(_context);
			if(_configuration.getIsAppFinish()) return true;
			return false;
		}
    public void onReceive(Context context, Intent intent)
    	{
			_context=context; 
			String action = intent.getAction();
			Bundle b = intent.getExtras();
			// A fresh configuration per broadcast; the tab below comes from this load, before the
			// finish check reloads preferences.
			_configuration = new MobileConfiguration(); _configuration.LoadSharedPrefs(context);
		    String currentTab = _configuration.getCurrentTab();
			if (TerminateService()) return;

			// Nahortung, PHONE_HANGUP and SMSWait share one rule. In emergency mode the event goes
			// to EmergencyActivity only if the Emergency tab is current; otherwise it goes to
			// TestModeActivity only if the Test tab is current; any other case drops it. Each
			// branch returns, so no later action check runs.
			if("Nahortung".equals(action))
				{
					if (_configuration.getTransientIsEmergency())
			   		{
						 if(currentTab.equals("Emergency")) context.startActivity(MobileCommunication.PrepareActivityEvent(new Intent(context, EmergencyActivity.class),action,"",""));
			   		}
					else
					{
						if(currentTab.equals("Test")) context.startActivity(MobileCommunication.PrepareActivityEvent(new Intent(context, TestModeActivity.class),action,"",""));
					}
			    	return;
				}
			if("PHONE_HANGUP".equals(action))
				{
					if (_configuration.getTransientIsEmergency())
			   		{
						if(currentTab.equals("Emergency")) context.startActivity(MobileCommunication.PrepareActivityEvent(new Intent(context, EmergencyActivity.class),action,"",""));
			   		}
					else
					{
						if(currentTab.equals("Test")) context.startActivity(MobileCommunication.PrepareActivityEvent(new Intent(context, TestModeActivity.class),action,"",""));
					}
			    	return;
				}
			if("SMSWait".equals(action))
			{
				if (_configuration.getTransientIsEmergency())
		   		{
					if(currentTab.equals("Emergency")) context.startActivity(MobileCommunication.PrepareActivityEvent(new Intent(context, EmergencyActivity.class),action,"",""));
		   		}
				else
				{
					if(currentTab.equals("Test")) context.startActivity(MobileCommunication.PrepareActivityEvent(new Intent(context, TestModeActivity.class),action,"",""));
				}
		    	return;
			}
			if("Vorarlarm".equals(action))
			{
				// Same routing as the status actions above, but the P1 extra is passed on to the
				// screen.
				String p1 = b.getString("P1");
				if (_configuration.getTransientIsEmergency())
		   		{
					if(currentTab.equals("Emergency")) context.startActivity(MobileCommunication.PrepareActivityEvent(new Intent(context, EmergencyActivity.class),action,p1,""));
		   		}
				else
				{
					if(currentTab.equals("Test")) context.startActivity(MobileCommunication.PrepareActivityEvent(new Intent(context, TestModeActivity.class),action,p1,""));
				}
		    	return;
			}
           // This block has no return, so control falls through to the XXXButton and Sensor
           // checks, which cannot match this action.
           if("GoToEmergency".equals(action))
        {
            // Ignored in silent mode or when the Emergency tab is already showing.
            if (ElveRixStartApplication.GetData().isSilentModeActive()) return;
            _configuration.LoadSharedPrefs(_context);
            if(_configuration.getCurrentTab().equals("Emergency"))return;

            // Marks the app as in emergency and re-arms the alarm gate that XXXButton and Sensor
            // consume; preferences are reloaded first, so the save starts from the stored state.
            ElveRixStartApplication.GetData().setEmergency(true);
            _configuration.LoadSharedPrefs(_context);
            _configuration.setIsAlarmPossible(true);
            _configuration.SaveSharedPrefs(_context);
            // The screen opens only when the app is in the foreground with the screen on;
            // otherwise only the flags above change.
            if (ElveRixStartApplication.GetData().getInForeground() && !ElveRixStartApplication.GetData().getScreenOff()){
                final Intent i = new Intent();
                i.setClass(context, EmergencyActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                String p1_free= b.getString("P1");
                Boolean isMapped=false;
                // Every P1 value, known or not, leads to the same start call, except
                // ProfileRecordingStartActivity, which marks itself mapped and starts nothing.
                // Example: P1 = "InformationActivity" starts EmergencyActivity once through its
                // branch; P1 = "Other" starts it through the unmapped fallback.
                if (p1_free.contentEquals("SettingsActivity"))
                {
                    isMapped=true;
                    context.startActivity(MobileCommunication.PrepareActivityEventForInfo(i,action,b.getString("P1"),b.getString("P2")));
                }
                if (p1_free.contentEquals("ProfileRecordingStartActivity"))
                {
                    isMapped=true;
                }
                if (p1_free.contentEquals("InformationActivity"))
                {
                    isMapped=true;
                    context.startActivity(MobileCommunication.PrepareActivityEventForInfo(i,action,b.getString("P1"),b.getString("P2")));
                }
                if (p1_free.contentEquals("TestModeActivity"))
                {
                    isMapped=true;
                    context.startActivity(MobileCommunication.PrepareActivityEventForInfo(i,action,b.getString("P1"),b.getString("P2")));
                }
                if (p1_free.contentEquals("EmergencyActivity"))
                {
                    isMapped=true;
                    context.startActivity(MobileCommunication.PrepareActivityEventForInfo(i,action,b.getString("P1"),b.getString("P2")));
                }
                if (!isMapped)context.startActivity(MobileCommunication.PrepareActivityEventForInfo(i,action,b.getString("P1"),b.getString("P2")));

            }
        }
			// One-shot gate: once the alarm-possible flag is cleared, further presses are ignored
			// until GoToEmergency sets it again.
			if (action.equals("XXXButton"))
			{
				if(!_configuration.getIsAlarmPossible())
				{
					return;
				}
				// Cleared and saved before launching, so a repeated broadcast arriving meanwhile
				// is rejected.
				_configuration.setIsAlarmPossible(false);
                _configuration.SaveSharedPrefs(context);
				final Intent i = new Intent();
                i.setClass(context, EmergencyActivity.class);
                // SINGLE_TOP lets an EmergencyActivity already on top receive this intent instead
                // of a new instance being created.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_SINGLE_TOP);
                i.setAction("SOSButton");
                i.putExtra("EXTRA", "SOSButton");
                i.putExtra("P1", "Alarm");
                i.putExtra("P2", "SOS Button");
                i.putExtra("P3", "");
                // Marks the alarm as coming from a broadcast and saves it, so the stored value is
                // set before the activity starts.
                _configuration.setTransientIsTriggeredFromBroadcast(true);
                _configuration.SaveSharedPrefs(context);
                context.startActivity(i);
			}
			if("Sensor".equals(action))
			{
                if (ElveRixStartApplication.GetData().isSilentModeActive()) return;
				String p2="";
                // A null bundle throws here and leaves p2 empty; a bundle without P2 yields null.
                try {p2= b.getString("P2");}catch (Exception ex){};
                // Same one-shot gate as XXXButton, checked only after the silent-mode exit.
                if(!_configuration.getIsAlarmPossible())
                {
                    return;
                }
                _configuration.setIsAlarmPossible(false);
                _configuration.SaveSharedPrefs(context);
                // Both branches pick the target the same way and differ only in the launch. The
                // alert branch sets only NEW_TASK and records the broadcast trigger. The other
                // branch adds SINGLE_TOP and leaves that trigger flag untouched.
                if(_configuration.getTransientIsAlert())
					{
                    final Intent i = new Intent();
			        if (_configuration.getTransientIsEmergency())
					{
									 // In emergency mode the app-wide emergency flag also selects
									 // EmergencyActivity, but the launch check below still needs
									 // the Emergency or Test tab.
									 if(currentTab.equals("Emergency") || ElveRixStartApplication.GetData().getEmergency())
									i.setClass(context, EmergencyActivity.class);
					}
					else
					{
							if(currentTab.equals("Test")) i.setClass(context, TestModeActivity.class);
					}

				    // An intent with no class set has no component, so nothing starts. Example:
				    // emergency mode, tab "Settings", app emergency flag true. The class is set,
				    // but the tab check fails, nothing starts, and the alarm gate stays cleared.
				    if((currentTab.equals("Emergency") || currentTab.equals("Test")) && i.getComponent() != null)
					{
												i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												i.setAction("Sensor");
												i.putExtra("EXTRA","Sensor");
												i.putExtra("P1", "Alarm");
                                                i.putExtra("P2", p2);
												i.putExtra("P3","");
												_configuration.setTransientIsTriggeredFromBroadcast(true);
                                                _configuration.SaveSharedPrefs(context);
												context.startActivity(i);	
					}
					}
				else
					{
					final Intent i = new Intent();
			        if (_configuration.getTransientIsEmergency())
					{
						 if(currentTab.equals("Emergency") || ElveRixStartApplication.GetData().getEmergency())
								i.setClass(context, EmergencyActivity.class);

					}
					else
					{
							if(currentTab.equals("Test")) i.setClass(context, TestModeActivity.class);
					}
					

        	        if((currentTab.equals("Emergency") || currentTab.equals("Test")) && i.getComponent() != null)
								{
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								i.setAction("Sensor");
								i.putExtra("EXTRA","Sensor");
                  				i.putExtra("P1", "Alarm");
                                i.putExtra("P2", p2);
								i.putExtra("P3","");
								context.startActivity(i);	
								}
					}	
		    	return;
			}
		
		}
}
