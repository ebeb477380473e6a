package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Flurry analytics agent (the served Flurry SDK lacks these members): it keeps
 * the session state and the logged events in memory instead of sending them.
 */
public final class FlurryAgent {

	private static final List<String> events = new ArrayList<>();
	private static final List<Map<String, String>> parameters = new ArrayList<>();
	private static String sessionKey;

	public static void onStartSession(Context context, String apiKey) {
		sessionKey = apiKey;
	}

	public static void onEndSession(Context context) {
		sessionKey = null;
	}

	public static void logEvent(String eventId) {
		logEvent(eventId, Collections.<String, String>emptyMap());
	}

	public static void logEvent(String eventId, Map<String, String> eventParameters) {
		events.add(eventId);
		parameters.add(new HashMap<>(eventParameters));
	}

	/** The events logged so far, oldest first. */
	public static List<String> getLoggedEvents() {
		return Collections.unmodifiableList(events);
	}

	/** The parameters of each logged event, in the order of getLoggedEvents(). */
	public static List<Map<String, String>> getLoggedParameters() {
		return Collections.unmodifiableList(parameters);
	}

	public static String getSessionKey() {
		return sessionKey;
	}
}
