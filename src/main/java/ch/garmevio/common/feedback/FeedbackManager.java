/*
 * Records known-issue votes in a private preferences file, keyed by issue id with a boolean that
 * turns true once the server accepts the vote. addReport stores an id as unsent, then pushToServer
 * starts one background GET per unsent id. Each URL carries the encoded id and the phone-info
 * pairs. Only an HTTP 200 reply marks an id sent, so failed ids are tried again on the next push.
 */
package ch.garmevio.common.feedback;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;

import ch.garmevio.common.app.GarmevioApp;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class FeedbackManager {
	private static final String FEEDBACK_KNOWN_ISSUES_UPLOADED = "FEEDBACK_KNOWN_ISSUES_UPLOADED";
	private static final String POST_FEEDBACK_URL = "http://feedback.example/bugcounter";

	public static void addReport(String knownIssueId) {
		SharedPreferences prefs = GarmevioApp.getAppContext()
				.getSharedPreferences(FEEDBACK_KNOWN_ISSUES_UPLOADED,
						Context.MODE_PRIVATE);
		// An id already stored keeps its value, so one marked true is not voted again.
		if (!prefs.contains(knownIssueId)) {
			Editor edit = prefs.edit();
			edit.putBoolean(knownIssueId, false);
			edit.commit();
		}
		pushToServer();
	}

	public static void pushToServer() {
		SharedPreferences prefs = GarmevioApp.getAppContext()
				.getSharedPreferences(FEEDBACK_KNOWN_ISSUES_UPLOADED,
						Context.MODE_PRIVATE);
		Map<String, ?> map = prefs.getAll();
		Set<String> keys = map.keySet();
		for (String key : keys) {
			boolean done = prefs.getBoolean(key, false);
			if (done == false) {
				String url = getUrlForKnownIssueId(key);
				// Each unsent id gets its own task, so an id still uploading is queued again if
				// pushToServer runs before its task finishes.
				new UploadAsyncTask(key, url).execute();
			}
		}
	}

	private static class UploadAsyncTask extends AsyncTask<Void, Void, Boolean> {

		private String mKnownIssueId;
		private String mKnownIssueUrl;

		public UploadAsyncTask(String knownIssueId, String knownIssueUrl) {
			mKnownIssueId = knownIssueId;
			mKnownIssueUrl = knownIssueUrl;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return postToServer_WaitForFix(mKnownIssueUrl);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Runs on the main thread; a false result leaves the id unsent for a later push.
			if (result == true) {
				SharedPreferences prefs = GarmevioApp.getAppContext()
						.getSharedPreferences(FEEDBACK_KNOWN_ISSUES_UPLOADED,
								Context.MODE_PRIVATE);
				Editor edit = prefs.edit();
				edit.putBoolean(mKnownIssueId, true);
				edit.commit();

			}
		}

		/**
		 * Sends a plain GET and reports whether the reply code was 200. A malformed URL, such as
		 * the empty string from getUrlForKnownIssueId, gives false, as does any I/O error.
		 */
		private boolean postToServer_WaitForFix(String url) {
			boolean ok = false;
			try {
				URL url_obj = new URL(url);
				HttpURLConnection urlConnection = (HttpURLConnection) url_obj
						.openConnection();
				try {
					ok = urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK;
				} finally {
					urlConnection.disconnect();
				}
			} catch (MalformedURLException e) {
			} catch (IOException e) {
			}
			return ok;
		}
	}

	/**
	 * Example: id "a b" with phone info {Model: X} gives the base URL plus
	 * "?VoteKnownIssue=a+b&Model=X". Returns an empty string if UTF-8 encoding is unsupported.
	 */
	private static String getUrlForKnownIssueId(String knownIssueId) {
		try {
			String url = POST_FEEDBACK_URL;
			url += "?";
			url += "VoteKnownIssue";
			url += "=";
			url += URLEncoder.encode(knownIssueId, "UTF-8");
			LinkedHashMap<String, String> phone_info_map = GarmevioApp
					.getAppContext().getPhoneInfo();
			Iterator<Map.Entry<String, String>> iterator = phone_info_map
					.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, String> pair = iterator.next();
				if (pair.getKey().contains("AppLink"))
					continue; // Don't send the URL
				url += "&";
				url += URLEncoder.encode(pair.getKey(), "UTF-8");
				url += "=";
				url += URLEncoder.encode(pair.getValue(), "UTF-8");
			}
			return url;
		} catch (UnsupportedEncodingException e1) {
		}
		return "";
	}

}
