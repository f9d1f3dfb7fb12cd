/*
 * Empty widget provider that keeps every AppWidgetProvider behaviour unchanged.
 */
package ch.elverix.nothilfe.mobile;

import android.appwidget.AppWidgetProvider;

public class ElveRixWidgetProvider extends AppWidgetProvider {
}
