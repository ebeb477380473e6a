/*
 * Counts flash successes and failures in private shared preferences and sometimes sends a usage
 * report over HTTP. getInstance keeps one instance and replaces its context on every call, so
 * report and the background task use the latest context. report updates the counters on every
 * call. It starts a SendReportTask only when more than an hour has passed since the last start,
 * there has been a failure or more than four successes, and the app version differs from the last
 * one reported successfully. The task sends device details on a worker thread and, on a 200 reply,
 * records the version on the UI thread, which stops further reports until the version changes.
 */
package ch.garmevio.ledflashlight.core.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

import ch.garmevio.common.managers.SignatureManager;
import ch.garmevio.common.tools.Tools;
import app.camera.quirks.CameraFlashQuirks;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class LogAndroid {
	/**
	 * One hour in milliseconds: 60 * 60 * 1000 = 3,600,000.
	 */
	final static long REPORT_INTERVAL_HOUR = 1 * 60 * 60 * 1000;
	final static int TIMEOUT_MILLISEC = 10000;  // = 10 seconds
	private static LogAndroid mInstance;
	
	/**
	 * Double-checked creation under the class lock; the context is assigned outside the lock on
	 * every call.
	 */
	public static LogAndroid getInstance(Context context) {
		if(mInstance == null) {
			synchronized(LogAndroid.class){
				if(mInstance == null){
					mInstance = new LogAndroid();
				}
			}
		}
		mInstance.mContext = context;
		return mInstance;
	}

	// ====================
	// statistics
	private final static String SC = "success_count";
	private final static String FC = "fail_count";
	private final static String LLT = "last_logged_time";
	private final static String LLAV = "last_logged_app_version";
	private final static String URL = "http://stats.example/logandroid";
	private final static String SOT = "support_of_torch";
	private final static String DG = "device_group";
	// ============================
	
	private Context mContext;

	private String getPrefName(){
		// The package name keeps a separate preference file for each app that includes this code.
		return "LogAndroid_" + mContext.getPackageName();
	}

	// Should be called from every point, where any success/fail event happens.
	public void report(int support_of_torch, CameraFlashQuirks.Workaround device_group, int number_of_cams, boolean cam_busy, boolean success){
		// Debug builds skip both the counters and the report.
		if(SignatureManager.isDebug()){
			return;
		}

		SharedPreferences mPrefs = mContext.getSharedPreferences(getPrefName(), Context.MODE_PRIVATE);  
		int success_count = mPrefs.getInt(SC, 0);
		int fail_count = mPrefs.getInt(FC, 0);

		// Counters carry across app versions; e.g. after 4 successes the fifth call makes
		// success_count 5, which passes the more-than-four condition.
		if(success) ++success_count; else ++fail_count;
		
		// Write to the shared preference
		SharedPreferences.Editor ed = mPrefs.edit();  // Write to not yet committed preference
		
		// Set success and fail counts 
		ed.putInt(SC, success_count);
		ed.putInt(FC, fail_count);
		
		// Set support_of_torch
		ed.putInt(SOT, support_of_torch);
		
		// Set device_group
		ed.putString(DG, device_group.name());
		
		// Write to disk
		ed.commit();
		
		// Check time interval
		String curAppVer = Tools.getAppVersion();
		String last_logged_app_version = mPrefs.getString(LLAV, "");
		// Empty strings replace null so the equals check below cannot throw; an empty stored
		// version means no report has succeeded yet.
		if(curAppVer == null) curAppVer = "";
		if(last_logged_app_version == null ) last_logged_app_version = "";
		
		long curTime = System.currentTimeMillis();
		long lastLoggedTime = mPrefs.getLong(LLT, 0);
		long dist = curTime - lastLoggedTime;
		if(    (dist > REPORT_INTERVAL_HOUR) && ((fail_count > 0) || (success_count > 4)) 
			&& !curAppVer.equals(last_logged_app_version)){
			
			// Add time to shared preferences
			ed.putLong(LLT, System.currentTimeMillis());
			
			// Write to disk
			ed.commit();
			
			// Can send report
			SendReportTask task = new SendReportTask();
			// The arguments are copied into the task because doInBackground runs later on another
			// thread.
			task.support_of_torch = support_of_torch;
			task.device_group = device_group;
			task.number_of_cams = number_of_cams;
			task.cam_busy = cam_busy;
			task.success = success;
			task.execute();
		}
	}
	
	private class SendReportTask extends AsyncTask<Void, Void, Void> {
		public int support_of_torch;
		public CameraFlashQuirks.Workaround device_group;
		public int number_of_cams;
		public boolean cam_busy;
		public boolean success;
		
		private boolean mSendResult;

		@Override
		protected Void doInBackground(Void... id) {
			mSendResult = sendLog(support_of_torch, device_group, number_of_cams, cam_busy, success);
			return null; // null args
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// This method is run in the UI thread
			if(mSendResult){
				// If the attempt was successful, mark this app version to shared preferences
				SharedPreferences mPrefs = mContext.getSharedPreferences(getPrefName(), Context.MODE_PRIVATE);  
				SharedPreferences.Editor ed = mPrefs.edit();  // Write to not yet committed preference
				ed.putString(LLAV, Tools.getAppVersion()); 
				ed.commit();
			}
		}
	}
	
	private boolean sendLog(int  support_of_torch, CameraFlashQuirks.Workaround  device_group, int  number_of_cams, boolean  cam_busy, boolean  success) {
		// The query starts as "?&", and each parameter is appended after it; manufacturer, model,
		// board and app version are URL-encoded, while the rest are numbers or enum names.
		String url = URL + "?";
		// Log statistics simbols: &b=Manuf &d=Model &bo=Board &a=ApiLevel &v=App ver  &st=SupportOfTorch &su=Last action success(1/0)
		try {
			url = url + "&b=" + URLEncoder.encode(Build.MANUFACTURER, "UTF-8");
			url = url + "&d=" + URLEncoder.encode(Build.MODEL, "UTF-8");
			url = url + "&bo=" + URLEncoder.encode(Build.BOARD, "UTF-8");
			url = url + "&a=" + Build.VERSION.SDK_INT;
			url = url + "&v=" + URLEncoder.encode(Tools.getAppVersion(), "UTF-8");
			url = url + "&st=" + support_of_torch;
			url = url + "&dg=" + device_group.name();
			url = url + "&nbcam=" + number_of_cams;
			url = url + "&busy=" + (cam_busy ? 1 : 0);
			url = url + "&su=" + (success ? 1 : 0);
		} catch (UnsupportedEncodingException e) {
		}

		// Setup the request
		HttpParams httpParameters = new BasicHttpParams();
		// Set the connect timeout
        HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_MILLISEC); 
        // Set the data timeout 
        HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_MILLISEC);

		// Both the connect and read timeouts are 10 seconds, which limits how long the worker
		// thread waits.
		HttpClient httpclient = new DefaultHttpClient(httpParameters);
		HttpGet httppost = new HttpGet(url);
		
		boolean sent = false;
		try {
			// Execute HTTP request
		    HttpResponse response = httpclient.execute(httppost);
		    // Only HTTP 200 counts as sent; any exception, including a timeout, gives false.
		    sent = (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK);
		} catch (java.lang.Exception e) {
		}
		return sent;
	}
}
