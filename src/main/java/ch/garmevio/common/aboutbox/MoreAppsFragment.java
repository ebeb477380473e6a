/*
 * Lists other apps, read from a text file downloaded from a URL built from the locale,
 * manufacturer, model and API level. The text is cached in a private file, and its URL and
 * download time are kept in SharedPreferences. On view creation, cached data is shown when its URL
 * matches the current one, and a new download starts when there is no match or the cache is a day
 * or more old. The download runs in an AsyncTask; its completion, on the main thread, saves the
 * cache and reloads the list. A static flag stops a second download from starting while one is
 * running.
 */
package ch.garmevio.common.aboutbox;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import ch.garmevio.common.R;
import ch.garmevio.common.links.AppLinks;
import ch.garmevio.common.links.MoreApps;
import ch.garmevio.common.managers.FlurryManager;
import ch.garmevio.common.tools.AndroidOsBuild;
import ch.garmevio.common.tools.Tools;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MoreAppsFragment extends ListFragment
{
	/**
	 * The fields are written in doInBackground and read in onPostExecute; AsyncTask makes the
	 * background writes visible to the main thread.
	 */
	private class DownloadMoreApps extends AsyncTask<Void, Void, Void>
	{
		private String mData;
		private String mUrl;
		private long mTime;

		@Override
		protected void onPreExecute()
		{
			// onPreExecute runs on the calling main thread inside execute, so the flag is already
			// set before any later downloadMoreApps check.
			mDownloading = true;
		}

		@Override
		protected Void doInBackground(Void... id)
		{
			mUrl = getMoreAppsUrl();
			mData = Tools.downloadFile(mUrl);
			mTime = System.currentTimeMillis();

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			// Saving comes before loading; if mData is null, getBytes throws inside
			// saveCachedMoreApps' catch, so the old cache stays, and the list load ignores null.
			saveCachedMoreApps(mUrl, mData, mTime);
			MoreAppsListView_load(mData);
			mDownloading = false;
		}
	}

	// /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Static
	// /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	public static final String APP_ICON_WEB_FOLDER = "http://www.appmaker.example/appicons/";
	private static final String CACHE_PREFERENCES = "CACHE_PREFERENCES";
	private static final String CACHE_URL = "CACHE_URL";
	private static final String MORE_APPS_CACHE_FILE = "AboutBox.MoreApps.Cache.File";
	private static final String CACHE_TIME = "CACHE_TIME";

	/**
	 * Static, so one running download blocks new ones from every instance of this fragment.
	 */
	private static boolean mDownloading = false;

	// /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Fields
	// /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private int mMoreAppsLoadedHash;

	public MoreAppsFragment()
	{
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.more_apps_fragment, container, false);
		loadData();
		return v;
	}

	private void loadData()
	{
		MoreAppsCache cached = getCachedMoreApps();

		// A missing URL reads as "", which never equals the built URL, so a first run downloads. A
		// changed locale or device also forces a download. Otherwise the cached data is shown at
		// once and refreshed if it is not fresh.
		if (cached.data == null || cached.url == null || !cached.url.equals(getMoreAppsUrl()))
		{
			downloadMoreApps();
			return;
		}

		// Load cached
		MoreAppsListView_load(cached.data);

		// Download new data if time is too old
		if (!cached.isTimeFresh())
			downloadMoreApps();
	}

	private void downloadMoreApps()
	{
		// When a download is already running, its onPostExecute updates the fragment that started
		// it, not necessarily this one.
		if (!mDownloading)
			new DownloadMoreApps().execute();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		super.onListItemClick(l, v, position, id);
		openApp(((AppItemAdapter) l.getAdapter()).getItem(position));
	}

	private void openApp(AppItem app)
	{
		AppLinks.openAppLink(getActivity(), app.url);

		Map<String, String> map = new HashMap<String, String>();
		map.put("url", app.url);
		FlurryManager.event("AppLink", map);
	}

	private MoreAppsCache getCachedMoreApps()
	{
		MoreAppsCache cache = new MoreAppsCache();
		SharedPreferences prefs = getActivity().getSharedPreferences(CACHE_PREFERENCES, Context.MODE_PRIVATE);
		// Missing entries default to URL "" and time 0; data is null when the file cannot be
		// opened.
		cache.url = prefs.getString(CACHE_URL, "");

		try
		{
			InputStream input = getActivity().openFileInput(MORE_APPS_CACHE_FILE);
			cache.data = Tools.convertStreamToString(input);
		} catch (Exception e)
		{
			cache.data = null;
		}

		cache.time = prefs.getLong(CACHE_TIME, 0);
		return cache;
	}

	private String getMoreAppsUrl()
	{
		// Locale "en_US" becomes "en-US" before it replaces "##" in the template.
		String locale = Locale.getDefault().toString().replace("_", "-");
		String manufacturer = AndroidOsBuild.getManufacturer();
		String model = AndroidOsBuild.getModel();
		int apiLevel = AndroidOsBuild.getVersionSdkInt();

		// URLEncoder.encode throws on null, so missing values become empty strings.
		if (manufacturer == null)
			manufacturer = "";
		if (model == null)
			model = "";

		String url = MoreApps.getMoreAppsUrl().replace("##", locale);
		try
		{
			// Values are form-encoded, so a model such as "Pixel 3" is inserted as "Pixel+3".
			url = url.replace("$bra", URLEncoder.encode(manufacturer, "UTF-8"));
			url = url.replace("$dev", URLEncoder.encode(model, "UTF-8"));
			url = url.replace("$api", URLEncoder.encode(String.valueOf(apiLevel), "UTF-8"));
		} catch (UnsupportedEncodingException e)
		{

		}
		return url;
	}

	private void saveCachedMoreApps(String url, String data, long time)
	{
		try
		{
			// The file is written before the preferences, so a write failure leaves the previous
			// URL and time paired with the previous file.
			byte[] b = data.getBytes("UTF-8");
			OutputStream output = getActivity().openFileOutput(MORE_APPS_CACHE_FILE, Context.MODE_PRIVATE);
			output.write(b);
			output.flush();

			SharedPreferences prefs = getActivity().getSharedPreferences(CACHE_PREFERENCES, Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putString(CACHE_URL, url);
			edit.putLong(CACHE_TIME, time);
			edit.commit();
		} catch (Exception e)
		{

		}
	}

	private static class ParsedMoreAppsData
	{
		public String mParsedText;
		public List<AppItem> mParsedList;
	}

	private ParsedMoreAppsData parseMoreAppsString(String data)
	{
		ParsedMoreAppsData parsed = new ParsedMoreAppsData();
		parsed.mParsedText = null;
		parsed.mParsedList = null;

		if (data != null)
		{
			String[] lines = data.split("\n");
			if (lines.length >= 2)
				parsed.mParsedText = lines[1].replace("|||||", "");

			parsed.mParsedList = new ArrayList<AppItem>();

			for (int i = 2; i < lines.length; i++)
				parsed.mParsedList.add(new AppItem(lines[i]));

		}
		return parsed;
	}

	private void MoreAppsListView_load(String data)
	{
		try
		{
			// The hash check skips rebuilding when identical data is already shown, such as cached
			// data followed by an unchanged download. An empty string hashes to 0, the field's
			// initial value, so it is not loaded.
			if (data != null && mMoreAppsLoadedHash != data.hashCode())
			{
				ParsedMoreAppsData parsed = parseMoreAppsString(data);
				// REMOVE CURRENT APP
				String packageName = getActivity().getPackageName();

				// Walking backwards keeps removals from shifting unvisited indices. An item is
				// dropped when its id is a substring of this app's package name.
				for (int i = parsed.mParsedList.size() - 1; i >= 0; i--)
					if (packageName.contains(parsed.mParsedList.get(i).id))
						parsed.mParsedList.remove(i);

				AppItemAdapter adapter = new AppItemAdapter(getActivity(), parsed.mParsedList, parsed.mParsedText);
				setListAdapter(adapter);

				// Recorded only after the adapter is set, so a failure leaves the old hash and the
				// same data is tried again next time.
				mMoreAppsLoadedHash = data.hashCode();
			}
		} catch (Exception e)
		{
			// On any failure, the data is parsed again and each item is reported as its fields
			// joined by '*', or the first null item is noted.
			Map<String, String> map = new HashMap<String, String>();
			map.put("function", "AboutBox.updateMoreApps");
			map.put("data", data);
			ParsedMoreAppsData parsed = parseMoreAppsString(data);
			if (parsed == null)
				map.put("error", "parsed == null");
			else
			{
				if (parsed.mParsedList != null)
				{
					for (int i = 0; i < parsed.mParsedList.size(); i++)
					{
						if (parsed.mParsedList.get(i) == null)
						{
							map.put("error", "parsed.mParsedList.get(i) == null i=" + i);
							break;
						} else
						{
							AppItem a = parsed.mParsedList.get(i);
							map.put("App " + i, a.id + "*" + a.special + "*" + a.image + "*" + a.url + "*" + a.name + "*" + a.description);
						}
					}
				} else
					map.put("error", "parsed.mParsedList == null");
			}
			FlurryManager.event("InternalBugReport", map);
		}
	}

	private class MoreAppsCache
	{
		public String data;
		public String url;
		public long time;

		/**
		 * Fresh only when 0 < age < ONE_DAY; a stored time of 0 or a time in the future counts as
		 * stale.
		 */
		public boolean isTimeFresh()
		{
			long diff = System.currentTimeMillis() - time;
			return diff < ONE_DAY && diff > 0;
		}

		/**
		 * 86,400,000 ms, which fits in int arithmetic before the widening to long.
		 */
		private static final long ONE_DAY = 24 * 60 * 60 * 1000; // milliseconds
	}

}
