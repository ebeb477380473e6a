/*
 * Records torch attempt outcomes and device details in app-private preferences and occasionally
 * sends them to a stats server as an HTTP GET query. report() updates the counters on the caller's
 * thread and, when its throttle conditions hold, starts SendReportTask, which calls sendLog() in
 * the background and stores the logged app version once the server answers 200. The last-send time
 * is saved before sending but the version only after success, so a failed send is retried no
 * sooner than an hour later. All state is shared through the singleton and a preferences file
 * named after the package.
 */
package ch.garmevio.ledflashlight.core.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

import ch.garmevio.common.managers.SignatureManager;
import ch.garmevio.common.tools.Tools;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class LogAndroid {

    /**
     * 1000 × 60 × 60 = 3,600,000 ms; a report goes out only when strictly more than this has
     * passed since the stored send time.
     */
    static final long REPORT_INTERVAL_HOUR = 1000L * 60 * 60;           // 1 hour
    /**
     * 10,000 ms, used both for connecting and for waiting on response data.
     */
    static final int TIMEOUT_MILLISEC = 1000 * 10;                      // = 10 seconds

    private static final String URL = "http://stats.example/log";

    // Settings
    private static final String SC = "success_count";
    /**
     * Preference keys; only the counters, the last version and the last time are read back here,
     * while the torch support and device group values are only written.
     */
    private static final String FC = "fail_count";
    private static final String LLAV = "last_logged_app_version";
    private static final String LLT = "last_logged_time";
    private static final String SOT = "support_of_torch";
    private static final String DG = "device_group";

    /**
     * Shared instance, created lazily in getInstance.
     */
    private static LogAndroid mInstance;

    private Context mContext;

    /**
     * Creates the one instance under a double-checked lock, then replaces its context on every
     * call, so later reports and background tasks use the most recent caller's context.
     */
    public static LogAndroid getInstance(Context context) {
        if (mInstance == null) {
            synchronized (LogAndroid.class) {
                if (mInstance == null) {
                    mInstance = new LogAndroid();
                }
            }
        }
        mInstance.mContext = context;
        return mInstance;
    }

    private String getPrefName() {
        return "LogAndroid_" + mContext.getPackageName();
    }

    /**
     * Counts the outcome of a torch attempt and, at most once per hour and only
     * for an app version not yet logged, sends the device report in the background.
     */
    public void report(final int support_of_torch, final int device_group, final int number_of_cams, final boolean cam_busy, final boolean success)
    {
        // When the SignatureManager check on the context is true, nothing is counted or sent.
        if (SignatureManager.isVadimDebug(mContext)) return;

        SharedPreferences mPrefs = mContext.getSharedPreferences(getPrefName(), Context.MODE_PRIVATE);
        int success_count = mPrefs.getInt(SC, 0);
        int fail_count = mPrefs.getInt(FC, 0);

        // Exactly one counter grows per call, and both persist across app versions.
        if(success)
            ++success_count;
        else
            ++fail_count;

        SharedPreferences.Editor ed = mPrefs.edit();
        ed.putInt(SC, success_count);
        ed.putInt(FC, fail_count);
        ed.putInt(SOT, support_of_torch);
        ed.putInt(DG, device_group);
        ed.commit();

        String curAppVer = Tools.getAppVersion(mContext);
        String last_logged_app_version = mPrefs.getString(LLAV, "");

        if(curAppVer == null) curAppVer = "";
        if(last_logged_app_version == null) last_logged_app_version = "";

        long curTime = System.currentTimeMillis();
        long lastLoggedTime = mPrefs.getLong(LLT, 0);

        // All three conditions must hold: over an hour since the last attempt, at least one
        // failure or at least five successes (the fifth success leaves success_count at 5, which
        // is > 4), and a version not yet confirmed as logged.
        if (curTime - lastLoggedTime > REPORT_INTERVAL_HOUR && (fail_count > 0 || success_count > 4) && !curAppVer.equals(last_logged_app_version))
        {
            // Saved before the task runs, so further calls within the hour start no second send
            // even if this one fails.
            ed.putLong(LLT, System.currentTimeMillis());
            ed.commit();
            SendReportTask task = new SendReportTask();
            task.support_of_torch = support_of_torch;
            task.device_group = device_group;
            task.number_of_cams = number_of_cams;
            task.cam_busy = cam_busy;
            task.success = success;
            task.execute();
        }
    }

    /**
     * Runs sendLog off the main thread, then, back on the main thread, stores the current app
     * version only if the send succeeded.
     */
    private class SendReportTask extends AsyncTask<Void, Void, Void>
    {
        public int support_of_torch;
        public int device_group;
        public int number_of_cams;
        public boolean cam_busy;
        public boolean success;

        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask runs after the
         * background step finishes.
         */
        private boolean mSendResult = false;

        @Override
        protected Void doInBackground(Void... id) {
            mSendResult = sendLog(support_of_torch, device_group, number_of_cams, cam_busy, success);
            return null;
        }
        @Override
        protected void onPostExecute (Void result) {
            if(mSendResult)
            {
                SharedPreferences mPrefs = mContext.getSharedPreferences(getPrefName(), Context.MODE_PRIVATE);
                SharedPreferences.Editor ed = mPrefs.edit();
                ed.putString(LLAV, Tools.getAppVersion(mContext));
                ed.commit();
            }
        }
    }

    private boolean sendLog(int support_of_torch, int device_group, int number_of_cams, boolean cam_busy, boolean success){
        // Each parameter is appended with a leading "&", so the query begins "?&b=…"; text values
        // are URL-encoded as UTF-8, while numbers and the 1 or 0 flags are added as they are.
        String url = URL + "?";
        // If encoding throws, the URL keeps only the parameters added so far and is still sent.
        try{
            url += "&b=" + URLEncoder.encode(android.os.Build.MANUFACTURER, "UTF-8");
            url += "&d=" + URLEncoder.encode(android.os.Build.MODEL, "UTF-8");
            url += "&bo=" + URLEncoder.encode(android.os.Build.BOARD, "UTF-8");
            url += "&a=" + android.os.Build.VERSION.SDK_INT;
            url += "&v=" + URLEncoder.encode(Tools.getAppVersion(mContext), "UTF-8");
            url += "&st=" + support_of_torch;
            url += "&dg=" + device_group;
            url += "&nbcam=" + number_of_cams;
            url += "&busy=" + (cam_busy ? 1 : 0);
            url += "&su=" + (success ? 1 : 0);
        } catch (UnsupportedEncodingException e) {}

        HttpParams httpParameters = new BasicHttpParams();
        // Set the timeout in milliseconds until a connection is established.
        // The default value is zero, that means the timeout is not used.
        HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_MILLISEC);
        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_MILLISEC);
        HttpClient client = new DefaultHttpClient(httpParameters);

        HttpGet request = new HttpGet(url);

        boolean ret;
        try {
            HttpResponse response = client.execute(request);
            int status = response.getStatusLine().getStatusCode();
            // Only status 200 counts as success; any other status, or any exception from execute,
            // makes the method return false.
            ret = (status == HttpURLConnection.HTTP_OK);
        } catch (Exception e) {
            ret = false;
        }
        return ret;
    }

}
