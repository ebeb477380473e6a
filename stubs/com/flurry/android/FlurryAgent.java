package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the Flurry analytics agent (the served Flurry SDK lacks these members): sessions
 * and events are written to the Android log under the tag "FlurryAgent" instead of being sent,
 * an event as its name followed by its parameters, e.g. "PackageName {action=...}".
 */
public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	public static void onStartSession(Context context, String apiKey) {
		Log.i(TAG, "session start " + apiKey);
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "session end");
	}

	public static void logEvent(String eventId) {
		logEvent(eventId, Collections.<String, String>emptyMap());
	}

	public static void logEvent(String eventId, Map<String, String> eventParameters) {
		Log.i(TAG, eventId + " " + new TreeMap<>(eventParameters));
	}
}
