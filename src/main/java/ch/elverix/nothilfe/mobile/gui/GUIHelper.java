package ch.elverix.nothilfe.mobile.gui;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;

import ch.elverix.nothilfe.mobile.ElveRixConst;
import ch.elverix.nothilfe.mobile.R;

/**
 * Static helpers for unit conversion and display text.
 */
public final class GUIHelper {
    /**
     * function to convert dp (device independent pixel) to pixels
     *
     * @param c Context
     * @param dp device independent pixel
     * @return pixels
     */
    public static int dpToPixels(Context c, float dp) {
        DisplayMetrics metrics = c.getResources().getDisplayMetrics();
        // Adding 0.5 rounds to the nearest pixel before truncation. For example, 3 dp at density
        // 1.5 gives 4.5 + 0.5 = 5.0, so 5 px.
        return (int) (dp * metrics.density + 0.5f);
    }

    /**
     * Returns null for an event type that has no case here.
     */
    public static String convertEventTypeToString(Context c, ElveRixConst.EventType type) {
        String str = null;
        switch (type) {
            case IMPACT:
                str = c.getResources().getString(R.string.impact);
                break;
            case ANGLE:
                str = c.getResources().getString(R.string.angle);
                break;
            case FREEFALL:
                str = c.getResources().getString(R.string.freefall);
                break;
            case MOTIONLESS:
                str = c.getResources().getString(R.string.motionless);
                break;
            case TIME:
                str = c.getResources().getString(R.string.time);
                break;
            default:
                break;
        }
        return str;
    }

    /**
     * Converts a time represented in milliseconds to a readable string representation.
     *
     * @param milliseconds Time in milliseconds
     * @return Readable string, e.g. "02 s 5 ms" or "02 min 50 s"
     */
    public static String formatTime(long milliseconds) {
        final String s = "ss";
        final long second = 1000;
        final long minute = second * 60;
        final long hour = minute * 60;

        // Each branch shows only the two largest units. For example, 5005 ms gives "05 s 5 ms"
        // because ss picks the seconds within the minute.
        if (milliseconds < second) { // only ms
            return milliseconds + " ms";
        } else if (milliseconds < minute) { // only s + ms
            return DateFormat.format(s, milliseconds) + " s " +
                    (milliseconds % second) + " ms";
        } else if (milliseconds < hour) { // only min + s
            return String.format("%02d", milliseconds / minute) + " min " +
                    DateFormat.format(s, milliseconds) + " s";
        } else { // min + h
            return String.format("%02d", milliseconds / hour) + " h " +
                    String.format("%02d", (milliseconds % hour) / minute) + " min";
        }
    }
}
