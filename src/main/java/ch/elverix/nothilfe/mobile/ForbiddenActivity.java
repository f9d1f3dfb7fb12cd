/*
 * Screen that suspends sensor measurement when created. Once its options menu is built, it fills
 * the RegInfo text view with what MobileCommunication.GetImeiInformation returns for the stored
 * activation key.
 */
package ch.elverix.nothilfe.mobile;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import ch.elverix.nothilfe.mobile.emergency.EmergencyModeService;
import ch.elverix.nothilfe.mobile.services.MobileConfiguration;
import ch.elverix.nothilfe.mobile.utilities.MobileCommunication;

public class ForbiddenActivity extends Activity {
	private static MobileConfiguration _configuration;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	EmergencyModeService.getState().SetSensorMeasurementSuspended(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forbidden);
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.forbidden, menu);	
		// RegInfo is filled here rather than in onCreate, so the text appears only after the
		// system builds the options menu.
		_configuration = new MobileConfiguration();
		_configuration.LoadSharedPrefs(this.getApplicationContext());
		String key = _configuration.getFreischaltKey();
		TextView _regTextView = (TextView) findViewById(R.id.RegInfo);
		String info = MobileCommunication.GetImeiInformation(this, key);
		_regTextView.setText(info);
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		//Handle action bar item clicks here.
		int id = item.getItemId();
		// The settings item is consumed without any action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
