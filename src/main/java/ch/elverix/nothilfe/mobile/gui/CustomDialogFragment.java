package ch.elverix.nothilfe.mobile.gui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ch.elverix.nothilfe.mobile.R;

/**
 * Custom dialog fragment
 * To call this fragment put the following code in the desired activity:
 *  CustomDialogFragment dialog = CustomDialogFragment.newInstance(Integer requestCode, String positiveButtonText,
 *  String negativeButtonText, Integer iconId, String title, String message, Boolean canceledOnTouchOutside);
 *  and at the end:
 *  dialog.show(getSupportFragmentManager(), "custom_dialog_fragment");
 */

public class CustomDialogFragment extends DialogFragment {

    /**
     * Stays null when neither button text is given, so button clicks then reach no listener.
     */
    private CustomDialogFragmentClickListener callback;
    /**
     * Passed back in both click callbacks so one activity can tell several dialogs apart.
     */
    private int requestCode;

    /**
     * Interface to make the instantiating activity implement them
     */
    public interface CustomDialogFragmentClickListener {
        void onPositiveClick(int requestCode);
        void onNegativeClick(int requestCode);
    }

    /**
     * Creates an instance of CustomDialogFragment
     * @param requestCode identifies the dialog
     * @param positiveButtonText words which appear on the positive button
     * @param negativeButtonText words which appear on the negative button
     * @param iconId resource id of the icon which is shown next to the title
     * @param title title of the dialog
     * @param message message displayed in the dialog
     * @param canceledOnTouchOutside if true dialog disappears when user touches outside of the dialog
     * @return new instance of CustomDialogFragment
     */
    public static CustomDialogFragment newInstance(Integer requestCode, String positiveButtonText,
                                                   String negativeButtonText, Integer iconId,
                                                   String title, String message, Boolean canceledOnTouchOutside) {
        CustomDialogFragment fragment = new CustomDialogFragment();
        Bundle bundle = new Bundle();
        // Null arguments are left out of the bundle. The getters in onCreateDialog then read 0 or
        // false, so a missing icon id shows no icon and a missing flag leaves outside touches at
        // the dialog default.
        if (requestCode != null) {
            bundle.putInt("requestCode", requestCode);
        }
        bundle.putString("positiveButtonText", positiveButtonText);
        bundle.putString("negativeButtonText", negativeButtonText);
        if (iconId != null) {
            bundle.putInt("iconId", iconId);
        }
        bundle.putString("title", title);
        bundle.putString("message", message);
        if (canceledOnTouchOutside != null) {
            bundle.putBoolean("canceledOnTouchOutside", canceledOnTouchOutside);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is cast to the listener only when some button text is set, so an activity
        // without the interface can still show a dialog without buttons.
        String positiveButtonText = getArguments().getString("positiveButtonText");
        String negativeButtonText = getArguments().getString("negativeButtonText");
        if (positiveButtonText != null || negativeButtonText != null) {
            try {
                callback = (CustomDialogFragmentClickListener) getActivity();
            } catch (ClassCastException e) {
                throw new ClassCastException("Calling activity must implement CustomDialogFragmentClickListener " +
                        "interface while defining a button");
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Values come from the arguments bundle, which is kept with the fragment, so a recreated
        // dialog shows the same content.
        requestCode = getArguments().getInt("requestCode");
        String positiveButtonText = getArguments().getString("positiveButtonText");
        String negativeButtonText = getArguments().getString("negativeButtonText");
        int iconId = getArguments().getInt("iconId");
        String title = getArguments().getString("title");
        String message = getArguments().getString("message");
        boolean canceledOnTouchOutside = getArguments().getBoolean("canceledOnTouchOutside");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.alertdialog_scroll, null);
        // Here specify the title
        TextView alertDialogTitle = (TextView)layout.findViewById(R.id.ACAlertDialogTitle);
        alertDialogTitle.setText(title);
        // Here define the icon left of the title
        alertDialogTitle.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
        // Here specify the message
        TextView alertDialogMessage = (TextView)layout.findViewById(R.id.ACAlertDialogMessage);
        alertDialogMessage.setText(message);
        builder.setView(layout);
        builder.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Guards the case where the dialog was built without any button text, so no
                // listener was taken from the activity.
                if (callback != null)
                    callback.onPositiveClick(requestCode);
            }
        });
        builder.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (callback != null)
                    callback.onNegativeClick(requestCode);
            }
        });
        AlertDialog alertDialog = builder.create();
        // A given flag is applied either way, and a missing flag keeps the AlertDialog default.
        if (getArguments().containsKey("canceledOnTouchOutside"))
            alertDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return alertDialog;
    }


    // Here define the background of the dialog buttons
    @Override
    public void onStart() {
        super.onStart();
        // getButton returns the buttons only after the dialog has been shown, which is why this
        // runs in onStart and not in onCreateDialog. Both buttons get the same background.
        Button positiveButton = ((AlertDialog) getDialog()).getButton(Dialog.BUTTON_NEGATIVE);
        Button negativeButton = ((AlertDialog) getDialog()).getButton(Dialog.BUTTON_POSITIVE);
        positiveButton.setBackground(getResources().getDrawable(R.drawable.ac_dialog_button));
        negativeButton.setBackground(getResources().getDrawable(R.drawable.ac_dialog_button));
    }

}
