/*
 * An app widget provider that draws a single LED button whose icon shows whether LedManager
 * reports the light as on and matches the widget's minimum size. Taps come back as an
 * "ActionLedReceiverWidget" broadcast. Depending on the version, store and settings, a tap either
 * toggles the LED directly or opens the home activity, which may carry a model warning. A
 * Samsung-specific resize broadcast is converted into standard size options so the icon is
 * redrawn.
 */
package ch.garmevio.ledflashlight.core.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import app.camera.quirks.CameraFlashQuirks;
import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.ledflashlight.core.Settings;
import ch.garmevio.ledflashlight.core.Widget;
import ch.garmevio.ledflashlight.core.app.AppInfo;
import ch.garmevio.ledflashlight.core.ledlight.LedManager;
import ch.garmevio.ledflashlight.pro.R;

public abstract class WidgetLed extends AppWidgetProvider {
	public enum LedState {
		LED_ON, LED_OFF
	}

	/**
	 * Both the app-driven and the OS-driven on states map to LED_ON.
	 */
	private static LedState currentLedState() {
		if (LedManager.INSTANCE.isOn()) {
			return LedState.LED_ON;
		} else {
			return LedState.LED_OFF;
		}
	}

	@Override
	public void onUpdate(final Context context,
			final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		updateWidgets(context, appWidgetManager, appWidgetIds);
	}

	/**
	 * Static so that code outside a widget callback can refresh every widget id with the current
	 * LED state.
	 */
	public static void updateWidgets(Context context,
			AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		for (int i = 0; i < appWidgetIds.length; i++) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				// -- new since Jelly Bean; calculate minWidth & minHeight
				final Bundle bundle = appWidgetManager
						.getAppWidgetOptions(appWidgetIds[i]);
				// On API 16 and later, the sizes come from each widget's current options rather
				// than from the provider's declared minimum.
				updateWidget(context, appWidgetManager, appWidgetIds[i],
						bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH),
						bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT),
						currentLedState());
			} else {
				// -- up to Jelly Bean, use min*
				AppWidgetProviderInfo appInfo = appWidgetManager.getAppWidgetInfo(appWidgetIds[i]);
				updateWidget(context, appWidgetManager, appWidgetIds[i], appInfo.minWidth, appInfo.minHeight, currentLedState());
			}

		}
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		super.onReceive(context, intent);
		if ("ActionLedReceiverWidget".equals(intent.getAction())) {
			handleToggle(context);
		} else if ("com.sec.android.widgetapp.APPWIDGET_RESIZE"
				.contentEquals(intent.getAction())) {
			// Fix of Samsung devices ...
			AppWidgetManager appWMager = AppWidgetManager
					.getInstance(context);
			int appWidgetId = intent
					.getIntExtra("widgetId", 0);
			int spanx = intent.getIntExtra("widgetspanx", 0);
			int spany = intent.getIntExtra("widgetspany", 0);
			// Each grid cell is counted as 74 dp. For example, spanx 2 and spany 1 give a width of
			// 148 and a height of 74. A missing extra defaults to 0, and then no redraw happens.
			if (appWidgetId > 0 && spanx > 0 && spany > 0) {
				Bundle newOptions = new Bundle();
				newOptions.putInt(
						AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT,
						spany * 74);
				newOptions
						.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH,
								spanx * 74);
				onAppWidgetOptionsChanged(context, appWMager, appWidgetId,
						newOptions);
			}
		}
		super.onReceive(context, intent);
	}

	private void handleToggle(final Context context) {
		// The LED is only switched from the widget when both the app-level flag (the pro version
		// outside store 2, where Settings offers the option) and the user setting allow it.
		boolean withLedActivation = GarmevioApp.isPro() && GarmevioApp.getAppContext().getAppStore().getStore() != 2
				&& Settings.isWidgetTurnsLight();
		boolean hasLed = CameraFlashQuirks.getSavedWorkaround() != CameraFlashQuirks.Workaround.NO_PHYSICAL_LED;
		boolean showModelWarning = false; // Only possibly true when withLedActivation = true

		if (withLedActivation) {
			if (CameraFlashQuirks.isFlashUsable()) { // LED works without a camera preview
				// Called with a null container, so the driver gets no view to attach a preview to.
				LedManager.INSTANCE.attachPreview(null);
			} else {
				// The tap falls back to opening the app and asks it to show the model warning.
				withLedActivation = false;
				showModelWarning = true;
			}
		}

		if (withLedActivation) {
			// The listener is set before toggle so the state change that toggle reports reaches
			// the app's listener.
			LedManager.INSTANCE.setListener(AppInfo.getLedStateListener());
			// Turning on through toggle uses turnOnTimed, so the auto-off setting applies to
			// widget taps.
			LedManager.INSTANCE.toggle();
		} else {
			Intent intent = new Intent(context, GarmevioApp.getAppContext().getHomeClass());
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("StartedByWidget", true);
			// On devices without a physical LED the warning extra is left out entirely.
			if (hasLed)
				intent.putExtra("WidgetTurnsLight_ModelWarning",
						showModelWarning);
			context.startActivity(intent);
		}

	}

	@Override
	public void onAppWidgetOptionsChanged(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
		updateWidget(context, appWidgetManager, appWidgetId,
				newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH),
				newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT),
				currentLedState());
		super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId,
				newOptions);
	}

	static void updateWidget(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId,
			int minWidth, int minHeight, LedState ledState) {
		// A fresh RemoteViews is built and fully replaces the widget's views on each update.
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_led);
		applyIcon(context, views, minWidth, minHeight, ledState);
		setClickIntent(context, views);
		appWidgetManager.updateAppWidget(appWidgetId, views);
	}

	private static void applyIcon(final Context context, RemoteViews views, int minWidth, int minHeight, LedState ledState) {
		// Widget dimensions are in dips; convert to pixels
		int size = (int) (Math.min(minWidth, minHeight) * context.getResources().getDisplayMetrics().density);

		int icon;
		// The thresholds are in pixels: below 300, below 550, and anything larger.
		if (size < 300) {
			icon = (ledState == LedState.LED_ON) ? R.drawable.widget_led_on_300 : R.drawable.widget_led_off_300;
		} else if (size < 550) {
			icon = (ledState == LedState.LED_ON) ? R.drawable.widget_led_on_550 : R.drawable.widget_led_off_550;
		} else {
			icon = (ledState == LedState.LED_ON) ? R.drawable.widget_led_on_800 : R.drawable.widget_led_off_550;
		}

		views.setImageViewResource(R.id.mWidgetLedButton, icon);

	}

	private static void setClickIntent(final Context context,
			RemoteViews views) {
		// This action string is the one onReceive checks before calling handleToggle.
		Intent LedClickIntent = new Intent(context, Widget.class).setAction("ActionLedReceiverWidget");
		// Request code 0, so every widget shares a single PendingIntent.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, LedClickIntent, PendingIntent.FLAG_IMMUTABLE);
		views.setOnClickPendingIntent(R.id.mWidgetLedButton, pendingIntent);

	}
}
