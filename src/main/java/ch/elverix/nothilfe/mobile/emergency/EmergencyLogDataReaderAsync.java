/*
 * Loads the stored emergency log away from the UI thread while AsyncTaskProgress shows a loading
 * message, then hands the entries to EmergencyStartActivity.fillLog.
 */
package ch.elverix.nothilfe.mobile.emergency;

import android.database.SQLException;

import ch.elverix.nothilfe.mobile.AsyncTaskProgress;
import ch.elverix.nothilfe.mobile.R;

import java.util.ArrayList;

public class EmergencyLogDataReaderAsync extends AsyncTaskProgress<String, Void, Boolean> {
    private EmergencyLogDataStorage storage;
    private ArrayList<EmergencyLogDataStorage.LogEntry> logEntries;

    public EmergencyLogDataReaderAsync(EmergencyStartActivity context) {
        super(context,
                context.getResources().getString(R.string.emergencyStart_logLoading)
        );

        // The storage uses the parent activity as its context for opening the database.
        storage = new EmergencyLogDataStorage(super.getParent());
    }

    @Override
    protected Boolean doInBackground(String... params) {
        boolean toReturn = false;
        try {
            // An SQLException leaves toReturn false, so onPostExecute skips fillLog and the
            // displayed log stays as it was.
            logEntries = storage.getAllEntries();

            toReturn = true;
        } catch(SQLException e) {}

        return toReturn;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        // Runs on the UI thread after the background load. The cast holds because the constructor
        // only accepts an EmergencyStartActivity.
        if(aBoolean) ((EmergencyStartActivity)super.getParent()).fillLog(logEntries);

        super.onPostExecute(aBoolean);
    }
}
