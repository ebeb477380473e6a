/*
 * Shows a list of other apps read from a remote text file and kept in a one-file cache. loadApps
 * shows cached content fetched for the same request URL and starts a network fetch when that cache
 * is older than a day, missing or built for another URL. FetchTask downloads on a background
 * thread, then on the main thread writes the cache and applies the text. applyContent parses a
 * title and rows, filters out some packages including the running app, adds up to two fixed
 * entries and installs a new adapter only when the text differs from the last one applied. A
 * static flag stops a second fetch from starting while one runs.
 */
package app.about;

import app.promo.AppListUrls;
import app.promo.StoreLinks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import ch.garmevio.common.R;
import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.common.managers.AnalyticsManager;
import ch.garmevio.common.tools.AndroidOsBuild;
import ch.garmevio.common.tools.Tools;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MoreAppsFragment extends ListFragment {
    /**
     * Static, so it spans every instance of this fragment; FetchTask sets it on the main thread
     * before and after the download.
     */
    private static boolean loading;
    /**
     * Hash of the last content applied; it starts at 0, and a matching hash skips rebuilding the
     * adapter.
     */
    private int lastContentHash;

    /**
     * Carica la lista app usando cache prima e fetch dal network se necessario
     */
    private void loadApps() {
        CacheEntry cache = this.readCache();

        // The URL includes locale and device details, so a changed locale makes the cache miss; a
        // match that is still fresh shows cached data with no fetch.
        if (cache.content != null && cache.url != null && cache.url.equals(getRequestUrl(this))) {
            applyCachedContent(this, cache.content);
            if (!cache.isFresh()) {
                this.fetchFromNetwork();
            }
        } else {
            this.fetchFromNetwork();
        }
    }

    /**
     * Scarica la lista app dal server e aggiorna cache se fallisce non succede nulla
     */
    private void fetchFromNetwork() {
        if (!loading) {
            FetchTask task = new FetchTask();
            task.execute(new Void[0]);
        }

    }

    private void applyContent(String content) {
        try {
            if (content != null && this.lastContentHash != content.hashCode()) {
                String currentPackage = this.getActivity().getPackageName();
                boolean containsCurrencyConverter = false;
                boolean containsThisBatteryLink = false;
                AppListData parsed = this.parseList(content);

                boolean remove;
                // Iterates backwards so that removing index i does not shift the entries not yet
                // visited.
                for(int i = parsed.apps.size() - 1; i >= 0; --i) {
                    String otherPackage = ((AppInfo)parsed.apps.get(i)).packageName;
                    // Rows that failed to parse have a null package and are removed. The presence
                    // flags below are set whether or not the row is removed.
                    remove = otherPackage == null || otherPackage.contains("garmevio.smartlist") || otherPackage.contains("garmevio.converter") || otherPackage.contains("pandamino") || otherPackage.contains("alarmclock") || otherPackage.contains("bestrestaurants");
                    if (otherPackage != null && otherPackage.contains("currencyconverter")) {
                        containsCurrencyConverter = true;
                    }

                    if (otherPackage != null && otherPackage.contains("thebatterylink")) {
                        containsThisBatteryLink = true;
                    }

                    // When remove is true, the short-circuit skips contains, so a null package
                    // never reaches it. Otherwise any package whose name is contained in the
                    // current package, the running app included, is dropped.
                    if (remove || currentPackage.contains(otherPackage)) {
                        parsed.apps.remove(i);
                    }
                }

                // Added only when the downloaded list lacks this package and the running app id is
                // not 10.
                if (!containsCurrencyConverter && GarmevioApp.getAppContext().getThisApp() != 10) {
                    AppInfo ci = new AppInfo();
                    ci.packageName = "ch.garmevio.currencyconverter";
                    ci.type = "normal";
                    ci.iconName = "icon-currency-converter-color.png";
                    ci.link = "market://details?id=ch.garmevio.currencyconverter";
                    ci.name = this.getString(R.string.currency_converter);
                    ci.description = "The fastest Currency Converter.\nAnd just simple and fast Calculator!";
                    parsed.apps.add(0, ci);
                }

                if (!containsThisBatteryLink && GarmevioApp.getAppContext().getThisApp() != 11) {
                    AppInfo bl = new AppInfo();
                    bl.packageName = "com.thebatterylink";
                    bl.type = "normal";
                    bl.iconName = "icon-battery-link-color.png";
                    bl.link = "http://play.google.com/store/apps/details?id=com.thebatterylink";
                    bl.name = "Battery Link";
                    bl.description = "Best app to watch charge level on all your devices";
                    // Both fixed entries go in at index 0, so when both are added the later one
                    // shows first, right under the header.
                    parsed.apps.add(0, bl);
                }

                // The hash is stored only after the adapter is installed, so an exception before
                // that lets the same content be applied again later.
                this.setListAdapter(new AppListAdapter(this.getActivity(), parsed.apps, parsed.title));
                this.lastContentHash = content.hashCode();
            } else {
                return;
            }
        } catch (Exception e) {
        }

    }

    private CacheEntry readCache() {
        CacheEntry cache = new CacheEntry();
        SharedPreferences prefs = this.getActivity().getSharedPreferences("CACHE_PREFERENCES", Context.MODE_PRIVATE);
        cache.url = prefs.getString("CACHE_URL", "");

        try {
            // A missing or unreadable file leaves content null, which makes loadApps fetch.
            cache.content = Tools.readStream(this.getActivity().openFileInput("AboutBox.MoreApps.Cache.File"));
        } catch (Exception e) {
            cache.content = null;
        }

        // Defaults to 0 when unset, which makes isFresh return false.
        cache.time = prefs.getLong("CACHE_TIME", 0L);
        return cache;
    }

    /**
     * Costruisce l'URL da interrogare con info locali
     */
    private String buildUrl() {
        // For example en_US becomes en-US, which replaces the "##" placeholder.
        String locale = Locale.getDefault().toString().replace("_", "-");
        String brand = AndroidOsBuild.getBrand();
        String device = AndroidOsBuild.getDevice();
        int apiVersion = AndroidOsBuild.getVersionSdkInt();

        // A null brand or device becomes an empty string so that URLEncoder gets a value.
        if (brand == null) {
            brand = "";
        }

        if (device == null) {
            device = "";
        }

        String url = AppListUrls.getAppListUrl().replace("##", locale);

        try {
            url = url.replace("$bra", URLEncoder.encode(brand, "UTF-8"));
            url = url.replace("$dev", URLEncoder.encode(device, "UTF-8"));
            url = url.replace("$api", URLEncoder.encode(String.valueOf(apiVersion), "UTF-8"));
            return url;
        } catch (UnsupportedEncodingException e) {
            return url;
        }
    }

    /**
     * Apre il link dell'app selezionata
     */
    private void openApp(AppInfo app) {
        StoreLinks.openLink(this.getActivity(), app.link);
        AnalyticsManager.sendEvent("MoreApps", "OpenApp " + app.link);
    }

    /**
     * Parsa testo lista app in titolo + lista app
     */
    private AppListData parseList(String content) {
        AppListData data = new AppListData();
        data.title = null;
        data.apps = null;

        if (content != null) {
            // The first text line is ignored, the second holds the title with its "|||||" padding
            // removed, and each later line is one app row. "x\nApps|||||\np|t|i|l|n|d" gives the
            // title "Apps" and one entry with package "p".
            String[] lines = content.split("\n");
            if (lines.length >= 2) {
                data.title = lines[1].replace("|||||", "");
            }

            // Null content leaves apps null, but applyContent checks for null before parsing.
            data.apps = new ArrayList();

            for(int i = 2; i < lines.length; ++i) {
                data.apps.add(new AppInfo(lines[i]));
            }
        }

        return data;
    }

    /**
     * Salva cache locale preferenze + file contenuto
     */
    private void writeCache(String url, String content, long time) {
        try {
            // When the download failed, content is null and getBytes throws inside the try, so the
            // previous cache file and preferences stay as they were.
            byte[] bytes = content.getBytes("UTF-8");
            OutputStream file = this.getActivity().openFileOutput("AboutBox.MoreApps.Cache.File", Context.MODE_PRIVATE);
            file.write(bytes);
            file.flush();
            // Preferences are written after the file, so the stored URL and time describe content
            // already on disk.
            SharedPreferences.Editor prefsEditor = this.getActivity().getSharedPreferences("CACHE_PREFERENCES", Context.MODE_PRIVATE).edit();
            prefsEditor.putString("CACHE_URL", url);
            prefsEditor.putLong("CACHE_TIME", time);
            prefsEditor.commit();
        } catch (Exception e) {
        }

    }

    @Override
    public void onListItemClick(ListView showMore, View itemView, int position, long id) {
        super.onListItemClick(showMore, itemView, position, id);
        AppListAdapter adapter = (AppListAdapter)showMore.getAdapter();
        // The list position counts the header, and getItem subtracts one to reach the app entry.
        AppInfo clickedApp = adapter.getItem(position);
        this.openApp(clickedApp);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.more_apps_tab, container, false);
        // Cached content is applied synchronously from here, while any network fetch finishes
        // later.
        this.loadApps();
        return view;
    }

    static void applyCachedContent(MoreAppsFragment fragment, String content) {
        fragment.applyContent(content);
    }

    static String getRequestUrl(MoreAppsFragment fragment) {
        return fragment.buildUrl();
    }

    static void saveCache(MoreAppsFragment fragment, String url, String content, long time) {
        fragment.writeCache(url, content, time);
    }

    static void setLoading(boolean loadingValue) {
        loading = loadingValue;
    }

    /**
     * Task asincrono per scaricare lista app e aggiornare cache
     */
    private class FetchTask extends AsyncTask {
        private String content;
        private long time;
        private String url;

        /**
         * Runs on a background thread; the URL is stored so the cache entry records exactly the
         * address that was fetched.
         */
        protected Void doFetch(Void... params) {
            this.url = MoreAppsFragment.this.buildUrl();
            try {
                this.content = Tools.downloadText(this.url);
            } catch (Exception e) {
                // A failed download leaves content null, so nothing is applied.
            }
            // The time is recorded even when the download failed.
            this.time = System.currentTimeMillis();
            return null;
        }

        /**
         * Runs on the main thread after doFetch; the loading flag is cleared last.
         */
        protected void onFetchDone(Void result) {
            MoreAppsFragment.this.writeCache(this.url, this.content, this.time);

            MoreAppsFragment.this.applyContent(this.content);
            MoreAppsFragment.setLoading(false);
        }

        @Override
        protected void onPreExecute() {
            // Set on the main thread before the background work begins, so a loadApps call during
            // the download starts no second task.
            MoreAppsFragment.setLoading(true);
        }


        @Override
        protected Object doInBackground(Object[] voids) {
            // The raw AsyncTask signature passes Object values, which are cast to Void for the
            // typed helpers.
            return doFetch((Void[]) voids);
        }

        @Override
        protected void onPostExecute(Object voids) {
            onFetchDone((Void) voids);
        }
    }

    /**
     * Rappresenta dati cache con URL, contenuto e timestamp
     */
    private class CacheEntry {
        public String url;
        public String content;
        public long time;

        public boolean isFresh() {
            long age = System.currentTimeMillis() - this.time;
            // One day is 24 × 60 × 60 × 1000 = 86,400,000 ms. An entry saved 2 hours ago is fresh,
            // while a time in the future, as after a clock change, gives a negative age and counts
            // as stale.
            return age < 86400000L && age > 0L;
        }
    }

    /**
     * Raggruppa titolo e lista app per passarli all'adapter
     */
    private static class AppListData {
        public String title;
        public List apps;

        private AppListData() {
        }
    }
}
