/*
 * Reacts to LED on/off broadcasts by redrawing the home-screen widgets: it collects the ids of
 * every placed instance of the two widget types and passes each set to WidgetLed.updateWidgets.
 */
package ch.garmevio.ledflashlight.core.widgets;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.ledflashlight.core.Widget;
import ch.garmevio.ledflashlight.core.WidgetDouble;

public class LedStateBroadcastReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context aContext, Intent aIntent)
	{
		String action = aIntent.getAction();
		// Calling equals on the literal means a null action does not throw, and any other action
		// leaves the widgets untouched.
		if ("ch.garmevio.ledflashlight.LED_ON".equals(action) || "ch.garmevio.ledflashlight.LED_OFF".equals(action)) {
			// Update widget
			GarmevioApp context = GarmevioApp.getAppContext();

			int[] widgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, Widget.class));
			WidgetLed.updateWidgets(context, AppWidgetManager.getInstance(context), widgetIds);

			// The double widget's ids go through the same updater, so both widget types show the
			// new state.
			int[] widgetDoubleIds = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetDouble.class));
			WidgetLed.updateWidgets(context, AppWidgetManager.getInstance(context), widgetDoubleIds);
		}
	}

}
