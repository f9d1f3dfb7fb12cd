/*
 * Checks, requests and records the eight runtime permissions the app uses (location, phone, SMS,
 * storage), and sends SMS messages. GetPermissions must run first: it lazily creates the
 * DmPermission record that IsSettingDone and CheckPermissions read and write, and returns
 * allPerms. After the system answers a request made with GetRequestCode's code, CheckPermissions
 * copies live grants into that record. It then sorts each group into partly granted, fully denied
 * but askable, or not askable. IsSettingDone tests the recorded flags and NecessaryPermissionCheck
 * the live grants; both toast the first gap and stop there.
 */
package ch.elverix.nothilfe.mobile.utilities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.SmsManager;
import android.widget.Toast;

import ch.elverix.nothilfe.mobile.ElveRixStartApplication;
import ch.elverix.nothilfe.mobile.DataModel.DmPermission;

public class Permissions {

    /**
     * Shared by GetRequestCode and the first test in CheckPermissions; a result carrying any other
     * code is ignored there.
     */
    private static final int PERMISSIONS_MULTIPLE_REQUEST = 200;
    /**
     * Created lazily by GetPermissions. IsSettingDone and CheckPermissions dereference it without
     * a null check, so calling either before GetPermissions throws NullPointerException.
     */
    private DmPermission _permission;
    private Context _activityContext;
    private Context _globalContext;
    private Activity _activity;
    private Toast mToastToShow;
    /**
     * Per instance and only ever assigned true, inside CheckPermissions; once set it stays true
     * for this object's lifetime, and every later CheckPermissions call returns true.
     */
    private Boolean neverAskAgain = false;
    /**
     * Static, so every instance shares it. CheckPermissions clears it on each call, then sets it
     * when a stored flag is refreshed from a live grant or when a fully denied group may be asked
     * again.
     */
    public static Boolean hasChangings = false;

    public Permissions(Context activityContext, Context globalContext, Activity activity) {
        this._activityContext = activityContext;
        this._globalContext = globalContext;
        this._activity = activity;
    }

    /**
     * Holds the same nine names as the next two arrays, including the literal WRITE_SMS string,
     * which allPerms leaves out.
     */
    String [] locationPerms = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_SMS,
            "android.permission.WRITE_SMS",
            Manifest.permission.SEND_SMS,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    String [] phoneAndSmsPerms = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_SMS,
            "android.permission.WRITE_SMS",
            Manifest.permission.SEND_SMS,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE };

    String [] storagePerms = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_SMS,
            "android.permission.WRITE_SMS",
            Manifest.permission.SEND_SMS,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE };

    /**
     * Its order fixes the grantResults indexes CheckPermissions reads: 0 fine location, 1 coarse
     * location, 2 phone state, 3 call, 4 read SMS, 5 send SMS, 6 read storage, 7 write storage.
     * Reordering or inserting an entry here shifts all of them.
     */
    String [] allPerms = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_SMS,
            Manifest.permission.SEND_SMS,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE };


    /**
     * Returns allPerms, not one of the nine-entry arrays. Creating the DmPermission here is what
     * makes the stateful methods usable.
     */
    public String[] GetPermissions() {
        if (this._permission == null) {
            this._permission = new DmPermission(this._activityContext, this._globalContext);
        }
        return this.allPerms;
    }

    /**
     * Reads only the stored DmPermission flags, not the live grants, in allPerms order; the first
     * false flag toasts and returns false. Only a missing fine-location flag gets the shorter text
     * without the reinstall hint.
     */
    public Boolean IsSettingDone () {
        if (!this._permission.get_isFineLocation()) {
            ShowAlertDialog("Berechtigungen", "Bitte setzen Sie die Berechtigungen im Anwendungsmanger");
            return false;
        }
        if (!this._permission.get_isCoarseLocation()) {
            ShowAlertDialog("Berechtigungen", "Bitte setzen Sie die Berechtigungen im Anwendungsmanger oder installieren Sie die Anwendung neu.");
            return false;
        }
        if (!this._permission.get_isReadPhoneState()) {
            ShowAlertDialog("Berechtigungen", "Bitte setzen Sie die Berechtigungen im Anwendungsmanger oder installieren Sie die Anwendung neu.");
            return false;
        }
        if (!this._permission.get_isCallPhone()) {
            ShowAlertDialog("Berechtigungen", "Bitte setzen Sie die Berechtigungen im Anwendungsmanger oder installieren Sie die Anwendung neu.");
            return false;
        }
        if (!this._permission.get_isReadSMS()) {
            ShowAlertDialog("Berechtigungen", "Bitte setzen Sie die Berechtigungen im Anwendungsmanger oder installieren Sie die Anwendung neu.");
            return false;
        }
        if (!this._permission.get_isSendSMS()) {
            ShowAlertDialog("Berechtigungen", "Bitte setzen Sie die Berechtigungen im Anwendungsmanger oder installieren Sie die Anwendung neu.");
            return false;
        }
        if (!this._permission.get_isReadExternalStorage()) {
            ShowAlertDialog("Berechtigungen", "Bitte setzen Sie die Berechtigungen im Anwendungsmanger oder installieren Sie die Anwendung neu.");
            return false;
        }
        if (!this._permission.get_isWriteExternalStorage()) {
            ShowAlertDialog("Berechtigungen", "Bitte setzen Sie die Berechtigungen im Anwendungsmanger oder installieren Sie die Anwendung neu.");
            return false;
        }
        return true;
    }

    /**
     * Same order as IsSettingDone, but asks the system for each grant through the activity, so it
     * reflects changes made in system settings. The toast names the group of the first missing
     * permission.
     */
    public Boolean NecessaryPermissionCheck() {
        //SHOW PERMISSION CHECK
        boolean _isFineLocation = ContextCompat.checkSelfPermission(_activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        if (!_isFineLocation) {
            ShowAlertDialog("Berechtigung", "Standort nicht gesetzt");
            return false;
        }
        boolean _isCoarseLocation = ContextCompat.checkSelfPermission(_activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        if (!_isCoarseLocation) {
            ShowAlertDialog("Berechtigung", "Standort nicht gesetzt");
            return false;
        }

        boolean _isReadPhoneState = ContextCompat.checkSelfPermission(_activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;

        if (!_isReadPhoneState) {
            ShowAlertDialog("Berechtigung", "Telefon nicht gesetzt");
            return false;
        }
        boolean _isCallPhone = ContextCompat.checkSelfPermission(_activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;

        if (!_isCallPhone) {
            ShowAlertDialog("Berechtigung", "Telefon nicht gesetzt");
            return false;
        }

        boolean _isReadSMS = ContextCompat.checkSelfPermission(_activity, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED;
        if (!_isReadSMS) {
            ShowAlertDialog("Berechtigung", "SMS nicht gesetzt");
            return false;
        }
        boolean _isSendSMS = ContextCompat.checkSelfPermission(_activity, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED;
        if (!_isSendSMS) {
            ShowAlertDialog("Berechtigung", "SMS nicht gesetzt");
            return false;
        }

        boolean _isReadExternalStorage = ContextCompat.checkSelfPermission(_activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (!_isReadExternalStorage) {
            ShowAlertDialog("Berechtigung", "Speicher nicht gesetzt");
            return false;
        }
        boolean _isWriteExternalStorage = ContextCompat.checkSelfPermission(_activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (!_isWriteExternalStorage) {
            ShowAlertDialog("Berechtigung", "Speicher nicht gesetzt");
            return false;
        }
        return true;
    }

    /**
     * Shows a toast, not a dialog. The CountDownTimer (10 000 ms total, 6 000 ms interval)
     * re-shows the toast on each tick and cancels it at the end, so the text stays up longer than
     * one LENGTH_LONG toast.
     */
    private void ShowAlertDialog(String title, String message) {
        mToastToShow = Toast.makeText(this._globalContext, title + " - " + message, Toast.LENGTH_LONG);
        CountDownTimer countDownTimerToast = new CountDownTimer(10000, 6000) {
            // Reads the field at tick time: if another call replaced mToastToShow in the meantime,
            // this timer re-shows and later cancels that newer toast.
            public void onTick(long millisUntilFinished) {mToastToShow.show(); }
            public void onFinish() {mToastToShow.cancel();}
        };
        mToastToShow.show();
        countDownTimerToast.start();
    }

    /**
     * Takes the arguments of a permission-request result. The permissions array is not read;
     * grantResults is indexed in allPerms order, so it must hold all eight entries whenever a live
     * check passes. Returns false only when at least one group is fully denied and every such
     * group can still show a rationale. Otherwise, or once an earlier call set neverAskAgain, it
     * returns true.
     */
    public Boolean CheckPermissions(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        this.hasChangings = false;
        // Any other request code, or an empty result (delivered when a request is interrupted),
        // skips every update and returns neverAskAgain unchanged.
        if(requestCode == this.PERMISSIONS_MULTIPLE_REQUEST && grantResults.length > 0) {
            // Collects the names of fully denied groups that may be asked again, one per line. A
            // not-askable group overwrites it with the settings hint.
            String msgPermission = null;

            //GET IF CHECK REQUIRED
            if (!this._permission.get_isFineLocation()) {
                //NOT PREVIOUSLY ASKED
                boolean _isFineLocation = ContextCompat.checkSelfPermission(_activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                // Only a flag that was false is re-evaluated. If the system now reports the grant,
                // the flag takes the result entry at this permission's allPerms index and
                // hasChangings is raised; otherwise the flag is forced to false.
                if(_isFineLocation) {
                    this._permission.set_isFineLocation((grantResults[0] == PackageManager.PERMISSION_GRANTED));
                    hasChangings = true;
                } else {
                    this._permission.set_isFineLocation(false);
                }
            }
            if (!this._permission.get_isCoarseLocation()) {
                //NOT PREVIOUSLY ASKED
                boolean _isCoarseLocation = ContextCompat.checkSelfPermission(_activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                if(_isCoarseLocation) {
                    this._permission.set_isCoarseLocation((grantResults[1] == PackageManager.PERMISSION_GRANTED));
                    hasChangings = true;
                } else {
                    this._permission.set_isCoarseLocation(false);
                }
            }
            // A group counts as denied only when both of its permissions are off; one granted
            // permission of the pair is enough to skip it. Unlike the later groups, this check
            // runs even when neverAskAgain is already true.
            if (!this._permission.get_isFineLocation() && !this._permission.get_isCoarseLocation()) {
                // If neither permission of the pair would show a rationale, the group is treated
                // as not askable.
                if (ActivityCompat.shouldShowRequestPermissionRationale(_activity, Manifest.permission.ACCESS_FINE_LOCATION) ||
                        ActivityCompat.shouldShowRequestPermissionRationale(_activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    msgPermission = "Standort";
                    hasChangings = true;
                } else {
                    neverAskAgain = true;
                    msgPermission = "Berechtigung im Anwendungsmanager";
                }
            }

            if (!this._permission.get_isReadPhoneState()) {
                //NOT PREVIOUSLY ASKED
                boolean _isReadPhoneState = ContextCompat.checkSelfPermission(_activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
                if(_isReadPhoneState) {
                    this._permission.set_isReadPhoneState((grantResults[2] == PackageManager.PERMISSION_GRANTED));
                    hasChangings = true;
                } else {
                    this._permission.set_isReadPhoneState(false);
                }
            }
            if (!this._permission.get_isCallPhone()) {
                //NOT PREVIOUSLY ASKED
                boolean _isCallPhone = ContextCompat.checkSelfPermission(_activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
                if(_isCallPhone) {
                    this._permission.set_isCallPhone((grantResults[3] == PackageManager.PERMISSION_GRANTED));
                    hasChangings = true;
                } else {
                    this._permission.set_isCallPhone(false);
                }
            }
            // Example: location is partly granted, while phone state and call are both denied with
            // a rationale available. msgPermission then becomes "Telefon" and hasChangings is set.
            // Had location already produced "Standort", the text becomes "Standort\nTelefon" and
            // hasChangings is left as it was.
            if (!neverAskAgain && !this._permission.get_isReadPhoneState() && !this._permission.get_isCallPhone()) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(_activity, Manifest.permission.READ_PHONE_STATE) ||
                        ActivityCompat.shouldShowRequestPermissionRationale(_activity, Manifest.permission.CALL_PHONE)) {
                    if (msgPermission == null) {
                        msgPermission = "Telefon";
                        hasChangings = true;
                    } else {
                        msgPermission += "\nTelefon";
                    }
                } else {
                    neverAskAgain = true;
                    // Replaces any names collected so far, so only the settings hint remains.
                    msgPermission = "Berechtigung im Anwendungsmanager";
                }
            }

            if (!this._permission.get_isReadSMS()) {
                //NOT PREVIOUSLY ASKED
                boolean _isReadSMS = ContextCompat.checkSelfPermission(_activity, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED;
                if(_isReadSMS) {
                    this._permission.set_isReadSMS((grantResults[4] == PackageManager.PERMISSION_GRANTED));
                    hasChangings = true;
                } else {
                    this._permission.set_isReadSMS(false);
                }
            }
            if (!this._permission.get_isSendSMS()) {
                //NOT PREVIOUSLY ASKED
                boolean _isSendSMS = ContextCompat.checkSelfPermission(_activity, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED;
                if(_isSendSMS) {
                    this._permission.set_isSendSMS((grantResults[5] == PackageManager.PERMISSION_GRANTED));
                    hasChangings = true;
                } else {
                    this._permission.set_isSendSMS(false);
                }
            }
            // Skipped once an earlier group was found not askable, so later groups never append to
            // the settings hint.
            if (!neverAskAgain && !this._permission.get_isReadSMS() && !this._permission.get_isSendSMS()) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(_activity, Manifest.permission.READ_SMS) ||
                        ActivityCompat.shouldShowRequestPermissionRationale(_activity, Manifest.permission.SEND_SMS)) {
                    if (msgPermission == null) {
                        msgPermission = "SMS";
                        hasChangings = true;
                    } else {
                        msgPermission += "\nSMS";
                    }
                } else {
                    neverAskAgain = true;
                    msgPermission = "Berechtigung im Anwendungsmanager";
                }
            }

            if (!this._permission.get_isReadExternalStorage()) {
                //NOT PREVIOUSLY ASKED
                boolean _isReadExternalStorage = ContextCompat.checkSelfPermission(_activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                if(_isReadExternalStorage) {
                    this._permission.set_isReadExternalStorage((grantResults[6] == PackageManager.PERMISSION_GRANTED));
                    hasChangings = true;
                } else {
                    this._permission.set_isReadExternalStorage(false);
                }
            }
            if (!this._permission.get_isWriteExternalStorage()) {
                //NOT PREVIOUSLY ASKED
                boolean _isWriteExternalStorage = ContextCompat.checkSelfPermission(_activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                if(_isWriteExternalStorage) {
                    this._permission.set_isWriteExternalStorage((grantResults[7] == PackageManager.PERMISSION_GRANTED));
                    hasChangings = true;
                } else {
                    this._permission.set_isWriteExternalStorage(false);
                }
            }
            if (!neverAskAgain && !this._permission.get_isReadExternalStorage() && !this._permission.get_isWriteExternalStorage()) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(_activity, Manifest.permission.READ_EXTERNAL_STORAGE) ||
                        ActivityCompat.shouldShowRequestPermissionRationale(_activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    if (msgPermission == null) {
                        msgPermission = "Speicher";
                        hasChangings = true;
                    } else {
                        msgPermission += "\nSpeicher";
                    }
                } else {
                    neverAskAgain = true;
                    msgPermission = "Berechtigung im Anwendungsmanager";
                }
            }
            // Still null only when no group is fully denied. The method then returns true, the
            // same value a not-askable group gives.
            if (msgPermission == null) {
                this.neverAskAgain = true;
            }
        }
        return neverAskAgain;
    }

    /**
     * Returns the code CheckPermissions matches; results from a request made with any other code
     * are ignored there.
     */
    public int GetRequestCode() {
        return this.PERMISSIONS_MULTIPLE_REQUEST;
    }

    /**
     * Tests whether the app's manifest declares the permission, not whether it is granted. A null
     * list, a failed lookup or any other exception yields false.
     */
    public boolean hasPermission(Context context, String permission) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (packageInfo.requestedPermissions != null) {
                for (String p : packageInfo.requestedPermissions) {
                    if (p.equals(permission)) {
                        return true;
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Static and independent of instance state. Unless silent mode is active it toasts before and
     * after sending; the second toast separates number and text with " + " instead of " - ". No
     * sent or delivery intents are passed, so true means only that sendTextMessage returned
     * without throwing.
     */
    public static Boolean SendMsg(Context context, String cellNumber, String msgText) {
        try {
            if (!ElveRixStartApplication.GetData().isSilentModeActive()) {
                Toast msgToast = Toast.makeText(context, "SMS: " + cellNumber + " - " + msgText, Toast.LENGTH_LONG);
                msgToast.show();
            }
            SmsManager mySmsManager = SmsManager.getDefault();
            mySmsManager.sendTextMessage(cellNumber, null, msgText,
                    null, null);
            //Show the toast
            if (!ElveRixStartApplication.GetData().isSilentModeActive()) {
                Toast msgSentToast = Toast.makeText(context, "SMS: " + cellNumber + " + " + msgText, Toast.LENGTH_LONG);
                msgSentToast.show();
            }
            return true;
        } catch (Exception e) {
            // Any exception, whether from sendTextMessage or from GetData, ends here. This error
            // toast is shown even in silent mode.
            Toast msgFaultSentToast = Toast.makeText(context, "Fehler beim SMS Versand", Toast.LENGTH_LONG);
            msgFaultSentToast.show();
            return false;
        }
    }
}
