/*
 * Shows a list of other apps, downloaded as line-based text from a URL built from the locale and
 * device details. The last download is cached in a private file, with its URL and time kept in
 * shared preferences. A cached body for the same URL is shown at once and fetched again in the
 * background once it is a day old. Each fetch writes the cache and then redraws the list, but a
 * body whose hash matches the last one shown is not redrawn. Entries whose package name is
 * contained in this app's own package name are dropped, and tapping an entry opens its link.
 */
package ch.garmevio.common.aboutbox;

import android.app.ListFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import ch.garmevio.common.AppResources;
import ch.garmevio.common.analytics.Analytics;
import ch.garmevio.common.links.IntentUtils;
import ch.garmevio.common.links.UrlTemplates;
import ch.garmevio.common.tools.DeviceInfo;
import ch.garmevio.common.tools.Tools;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AboutBox_MoreAppsFragment extends ListFragment {

	/**
	 * The field is static, so all instances share it: while one fetch runs, no fragment starts
	 * another. It is set in onPreExecute and cleared only in onDownloadComplete.
	 */
	private static boolean loading;
	/**
	 * Holds the hash of the last body shown. It starts at 0 and lets showList skip rebuilding the
	 * adapter for unchanged content.
	 */
	private int cacheHash;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = inflater.inflate(AppResources.layout.aboutbox_moreapps_fragment, container, false);

		loadList();

		return result;
	}

	private void loadList() {
		CacheEntry cacheEntry = readCache();
		// A cache entry counts only when it was downloaded for the URL built now, so a change of
		// locale or device details forces a new download.
		if (cacheEntry.content != null && cacheEntry.url != null && cacheEntry.url.equals(buildUrl())) {
			showList(cacheEntry.content);

			// Stale content is still shown first, then replaced when the new download arrives.
			if (!cacheEntry.isFresh()) {
				fetchIfStale();
			}
		}
		else {
			fetchIfStale();
		}
	}

	private void fetchIfStale() {
		if (!loading) {
			AppListFetchTask appListFetchTask = new AppListFetchTask();
			appListFetchTask.execute();
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		AppListAdapter adapter = (AppListAdapter) l.getAdapter();
		AppEntry entry = adapter.getEntry(position);
		openApp(entry);
	}

	private void openApp(AppEntry entry) {
		IntentUtils.open(getActivity(), entry.link);
		Analytics.trackEvent("MoreApps", "OpenApp " + entry.link);
	}

	private CacheEntry readCache() {
		CacheEntry cacheEntry = new CacheEntry();

		SharedPreferences cachePreferences = getActivity().getSharedPreferences("CACHE_PREFERENCES", 0);
		// A missing URL reads as "". If the file cannot be read, content becomes null, which makes
		// loadList fetch.
		cacheEntry.url = cachePreferences.getString("CACHE_URL", "");
		try {
			cacheEntry.content = Tools.readStream(getActivity().openFileInput("AboutBox.MoreApps.Cache.File"));
		}
		catch (Exception exc) {
			cacheEntry.content = null;
		}
		// A missing time reads as 0, which isFresh treats as stale.
		cacheEntry.time = cachePreferences.getLong("CACHE_TIME", 0);

		return cacheEntry;
	}

	private String buildUrl() {
		// A default locale of de_CH becomes "de-CH" before it replaces "##" in the template.
		String language = Locale.getDefault().toString().replace("_", "-");

		String bra = DeviceInfo.getBrand();
		String dev = DeviceInfo.getDevice();
		int api = DeviceInfo.getApiLevel();
		if (bra == null)
			bra = "";
		if (dev == null)
			dev = "";

		String urlTemplate = UrlTemplates.getMoreAppsUrl();
		String url = urlTemplate.replace("##", language);
		try {
			url = url.replace("$bra", URLEncoder.encode(bra, "UTF-8"));
			url = url.replace("$dev", URLEncoder.encode(dev, "UTF-8"));
			// The UnsupportedEncodingException cannot occur, since every Java platform must
			// support UTF-8.
			url = url.replace("$api", URLEncoder.encode(String.valueOf(api), "UTF-8"));
		}
		catch (UnsupportedEncodingException exc) {}

		return url;
	}

	/**
	 * The file is written before the preferences, and any exception is swallowed. A null body
	 * fails at getBytes, so the previous cache stays as it was.
	 */
	private void writeCache(String url, String body, long time) {
		try {
			byte[] bytes = body.getBytes("UTF-8");
			OutputStream out = getActivity().openFileOutput("AboutBox.MoreApps.Cache.File", Context.MODE_PRIVATE);
			out.write(bytes);
			out.flush();

			SharedPreferences cachePreferences = getActivity().getSharedPreferences("CACHE_PREFERENCES", 0);
			SharedPreferences.Editor edit = cachePreferences.edit();
			edit.putString("CACHE_URL", url);
			edit.putLong("CACHE_TIME", time);
			edit.commit();
		}
		catch (Exception exc) {}
	}

	private class CacheEntry {
		public String url;
		public String content;
		public long time;

		/**
		 * Fresh means written less than 86,400,000 ms (24 hours) ago and not in the future. Three
		 * hours gives 10,800,000 and returns true; a stored time of 0 or a clock set back returns
		 * false.
		 */
		public boolean isFresh() {
			long curTime = System.currentTimeMillis();
			long diffTime = curTime - time;

			// Cached list is valid for one day
			if (diffTime < 86400000 && diffTime > 0) {
				return true;
			}
			else {
				return false;
			}
		}
	}

	private static class AppListing {
		public String header;
		public List<AppEntry> apps;
	}

	private AppListing parseList(String body) {
		AppListing listing = new AppListing();
		listing.header = null;
		listing.apps = null;

		if (body != null) {
			String[] lines = body.split("\n");
			if (lines.length >= 2) {
				listing.header = lines[1];
				listing.header = listing.header.replace("|||||", "");
			}
			listing.apps = new ArrayList<>();
			for (int lineIndex = 2; lineIndex < lines.length; lineIndex++) {
				listing.apps.add(new AppEntry(lines[lineIndex]));
			}
		}

		return listing;
	}

	private class AppListFetchTask extends AsyncTask<Void, Void, Void> {

		private String url;
		private String body;
		private long time;

		@Override
		protected void onPreExecute() {
			// This runs on the UI thread before doInBackground, so the flag is set before any
			// other fetch can start.
			loading = true;
		}

		@Override
		protected Void doInBackground(Void... params) {
			url = buildUrl();
			body = Tools.downloadText(url);
			// The time is taken after the download finishes, and isFresh later measures from it.
			time = System.currentTimeMillis();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			onDownloadComplete(result);
		}

		protected void onDownloadComplete(Void result) {
			// This runs on the UI thread, and the cache is written even when the list cannot be
			// shown.
			writeCache(url, body, time);
			showList(body);
			loading = false;
		}
	}

	private void showList(String body) {
		try {
			// Null bodies from a failed download are skipped, and so are bodies whose hash matches
			// what is already shown.
			if (!(body == null || cacheHash == body.hashCode())) {
				AppListing listing = parseList(body);
				String packageName = getActivity().getPackageName();
				// Iterating from the end lets entries be removed without shifting the ones still
				// to be checked.
				for (int appIndex = listing.apps.size() - 1; appIndex >= 0; appIndex--) {
					if (packageName.contains(listing.apps.get(appIndex).packageName)) {
						listing.apps.remove(appIndex);
					}
				}
				setListAdapter(new AppListAdapter(getActivity(), listing.apps, listing.header));
				// The hash is recorded only after the adapter is set, so a body that failed to
				// show is tried again next time. Any exception leaves the current list and hash
				// unchanged.
				cacheHash = body.hashCode();
			}
		}
		catch (Exception exc) {}
	}
}
