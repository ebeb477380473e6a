/*
 * Every method turns its input into an event name plus a map of string parameters and passes both
 * to FlurryManager.event; nothing is kept between calls.
 */
package ch.garmevio.common.managers;

import android.content.Context;
import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The apps' analytics calls; events go to Flurry through FlurryManager.
 */
public class AnalyticsManager {

	public static void sendEvent(String category, String action) {
		FlurryManager.event(category, Collections.singletonMap("action", action));
	}

	/**
	 * A null label or value is left out of the event.
	 */
	public static void sendEvent(String category, String action, String label, Long value) {
		// For example, a null label with value 5 gives the keys action and value, with value "5".
		Map<String, String> parameters = new HashMap<>();
		parameters.put("action", action);
		if (label != null) parameters.put("label", label);
		if (value != null) parameters.put("value", value.toString());
		FlurryManager.event(category, parameters);
	}

	/**
	 * The context is unused. parameters must not be null, and each value is sent as String.valueOf
	 * of it, so a null value arrives as "null".
	 */
	public static void logEvent(Context context, String event, Bundle parameters) {
		Map<String, String> map = new HashMap<>();
		for (String key : parameters.keySet()) {
			map.put(key, String.valueOf(parameters.get(key)));
		}
		FlurryManager.event(event, map);
	}

	public static void sendScreenView(String screenName) {
		FlurryManager.event("ScreenView", Collections.singletonMap("screen", screenName));
	}
}
