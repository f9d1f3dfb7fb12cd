/*
 * Finds a view of the information screen by its text among the direct children of behaviorBox;
 * nested views are not searched.
 */
package ch.elverix.nothilfe.mobile.information;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

/** Finds the views that the Information screen adds in code, by their text. */
class InformationTexts {

    static Button button(Activity screen, String text) {
        // A match that is not a Button throws ClassCastException.
        return (Button) view(screen, text);
    }

    static TextView view(Activity screen, String text) {
        ViewGroup box = (ViewGroup) screen.findViewById(ch.elverix.nothilfe.mobile.R.id.behaviorBox);
        for (int i = 0; i < box.getChildCount(); i++) {
            View child = box.getChildAt(i);
            // contentEquals compares the characters, whatever CharSequence type getText returns.
            if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) return (TextView) child;
        }
        // The failure names the missing text in the test report.
        throw new AssertionError("no view " + text);
    }
}
