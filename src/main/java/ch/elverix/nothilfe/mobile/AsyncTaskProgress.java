/*
 * Base for background tasks that show a dark progress dialog while the work runs. The dialog
 * cannot be cancelled and shows the given wait message. onPreExecute shows it, and both
 * onPostExecute and onCancelled dismiss it through hideDialogBox.
 */
package ch.elverix.nothilfe.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;

public abstract class AsyncTaskProgress<Params, Progress, Result> extends AsyncTask<Params, Progress, Result>{
	protected abstract Result doInBackground(Params ... params);
	 
	private ProgressDialog dialog;
	private final Activity activity;
	private final String waitMsg;
	 
	public AsyncTaskProgress(final Activity activity, final String waitMsg){
		this.activity = activity;
	    this.waitMsg = waitMsg;
	    // The dialog is built here with the activity's context, before execute is called, so the
	    // constructor must run on a thread that can create views.
	    dialog = new ProgressDialog(activity, AlertDialog.THEME_HOLO_DARK);
	}
	 
	protected Activity getParent(){
	  	return activity;
	}
	 
	/**
	 * Looks up a string resource through the owning activity, so it fails if that activity's
	 * resources are gone.
	 */
	protected String getLocatedString(final int id){
	   	return activity.getResources().getString(id);
	}
	 
	@Override
	protected void onPreExecute() {
	   	dialog.setMessage(waitMsg);
	   	dialog.setCancelable(false);
	   	dialog.show();
	}
	 
	@Override
	protected void onPostExecute(final Result result) {
	   	hideDialogBox();
	}
	 
	@Override
	protected void onCancelled(){
	   	hideDialogBox();
	}
	 
	private void hideDialogBox(){
	   	try{
	   		if((dialog != null) && dialog.isShowing()){
	  			dialog.dismiss();
	  		}
	    }catch(final IllegalArgumentException ex){
	    	// Nothing to do here, view has already been destroyed.
	    }
	    // Clearing the field makes any later hide call a no-op, so each instance shows its dialog
	    // once.
	    dialog = null;
	}
}
