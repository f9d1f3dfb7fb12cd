package ch.elverix.nothilfe.mobile.information;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

/** Finds the buttons that the Information screen adds in code. */
class InformationTexts {

    static Button button(Activity screen, String text) {
        ViewGroup box = (ViewGroup) screen.findViewById(ch.elverix.nothilfe.mobile.R.id.behaviorBox);
        for (int i = 0; i < box.getChildCount(); i++) {
            View child = box.getChildAt(i);
            if (child instanceof Button && text.contentEquals(((Button) child).getText())) return (Button) child;
        }
        throw new AssertionError("no button " + text);
    }
}
