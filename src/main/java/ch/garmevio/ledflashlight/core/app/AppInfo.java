/*
 * Keeps one shared LED state listener. Every callback of that listener ends by refreshing all
 * placed widgets of both widget types, so the widgets follow the LED whoever switched it.
 */
package ch.garmevio.ledflashlight.core.app;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;

import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.ledflashlight.core.Widget;
import ch.garmevio.ledflashlight.core.WidgetDouble;
import ch.garmevio.ledflashlight.core.ledlight.LedManager;
import ch.garmevio.ledflashlight.core.widgets.WidgetLed;
import logging.AdLog;

/**
 * App-wide parts used when no screen is attached to the LED, such as a toggle from the widget.
 */
public class AppInfo {

	/**
	 * Created once with the class, so every caller of getLedStateListener receives the same
	 * instance.
	 */
	private static final LedManager.StateListener LED_STATE_LISTENER = new LedManager.StateListener() {
		@Override
		public void onStateChanged(boolean isOn) {
			updateWidgets();
		}

		@Override
		public void onAutoOff() {
			updateWidgets();
		}

		@Override
		public void onError(Exception e, boolean wasOn) {
			// The error is logged and the widgets are refreshed anyway, so they show whatever
			// state the LED was left in.
			AdLog.logException(e);
			updateWidgets();
		}
	};

	/**
	 * The listener keeps the widgets' icons in step with the LED.
	 */
	public static LedManager.StateListener getLedStateListener() {
		return LED_STATE_LISTENER;
	}

	private static void updateWidgets() {
		GarmevioApp context = GarmevioApp.getAppContext();
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		// Each provider class has its own ids, so both lists are fetched and passed on, even when
		// one is empty.
		WidgetLed.updateWidgets(context, manager, manager.getAppWidgetIds(new ComponentName(context, Widget.class)));
		WidgetLed.updateWidgets(context, manager, manager.getAppWidgetIds(new ComponentName(context, WidgetDouble.class)));
	}
}
