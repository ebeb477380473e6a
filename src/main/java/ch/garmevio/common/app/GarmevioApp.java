/*
 * Abstract Application base that stores itself in a static field so static helpers can reach the
 * app context. On startup it registers activity callbacks that send screen views, pushes feedback,
 * records the first-run time, and sends one-time analytics reports guarded by flags in the default
 * SharedPreferences. Subclasses supply app-specific data through abstract methods and the add*
 * hooks, which the matching get* methods fill into new lists for the problem, FAQ and report
 * screens. Free or pro status comes only from the package name suffix. The static helpers rely on
 * onCreate having already set the instance.
 */
package ch.garmevio.common.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDexApplication;

import ch.garmevio.common.R;
import ch.garmevio.common.feedback.FaqEntry;
import ch.garmevio.common.feedback.FeedbackManager;
import ch.garmevio.common.feedback.KnownEntry;
import ch.garmevio.common.feedback.ProblemFaqListActivity;
import ch.garmevio.common.feedback.ProblemKnownListActivity;
import ch.garmevio.common.iab.AbstractBillingActivity;
import ch.garmevio.common.iab.BillingRequest;
import ch.garmevio.common.managers.AnalyticsManager;
import ch.garmevio.common.managers.ShortLinkManager;
import ch.garmevio.common.managers.SignatureManager;
import ch.garmevio.common.tools.AndroidOsBuild;
import ch.garmevio.common.tools.AppStore;
import ch.garmevio.common.tools.Tools;

import ch.garmevio.ledflashlight.core.AboutProblem;

import device.DeviceChecks;
import report.NamedValue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public abstract class GarmevioApp extends MultiDexApplication {

    /**
     * Acts only on resume: each resumed activity's class name is sent as a screen view unless
     * SignatureManager.isDebug() is true; every other callback does nothing.
     */
    private class MyActivityLifecycleCallbacks implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

        @Override
        public void onActivityStarted(Activity activity) {}

        @Override
        public void onActivityResumed(Activity activity) {
            if (!SignatureManager.isDebug()) {
                AnalyticsManager.sendScreenView(activity.getClass().getName());
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {}

        @Override
        public void onActivityStopped(Activity activity) {}

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

        @Override
        public void onActivityDestroyed(Activity activity) {}
    }


	public final static int LINK_SHARE_FREE = 3;
	public final static int LINK_FACEBOOK = 4;

	// Versions
	public final static int VERSION_FREE = 1;
	public final static int VERSION_PRO = 2;

	// Apps
	public final static int APP_HOROSCOPE = 1;
	public final static int APP_FLASHLIGHT = 2;
	public final static int APP_BATTERY = 3;
	public final static int APP_CONVERTER = 4;
	public final static int APP_SAFESLEEP = 5;
	public final static int APP_ALARMCLOCK = 6;

	protected static final String OLEG = "Jordan Reyes";
	protected static final String VALENTIN = "Morgan Blake";
	protected static final String VADIM = "Casey Hart";
	protected static final String CRISTINA = "Riley Stone";
	protected static final String SANTIAGO = "Taylor Quinn";


	public static final String PREF_INTERSTITIAL_LAST_TIME_SHOWN = "interstitial_last_time";
	/**
	 * 60*60*1000*3 = 10,800,000 ms, which is three hours; the int product fits in int range before
	 * it is widened to long.
	 */
	private static final long SHOW_INTERSTITIAL_DELAY_AFTER_FIRST_RUN = 60*60*1000*3;

    /**
     * These keys live in the default SharedPreferences; the two reported flags make each analytics
     * report happen once per stored preference data.
     */
    private static final String PREF_KEY_FIRST_RUN_TIME = "KEY_FIRST_RUN_TIME";
    private static final String PREF_KEY_PACKAGE_NAME_WAS_REPORTED = "KEY_PACKAGE_NAME_WAS_REPORTED";
    private static final String PREF_KEY_APP_INSTALL_LOCATION_REPORTED = "PREF_KEY_APP_INSTALL_LOCATION_REPORTED";

	/**
	 * Set in onCreate and read by the static methods; it stays null until onCreate runs, so static
	 * calls before that would throw NullPointerException.
	 */
	private static GarmevioApp sContext;


	public abstract boolean adsEnabled();
	abstract public int getThisApp();
	abstract public String getSharePictureURL();
	abstract public String getShortLinkText();
	abstract public BillingRequest getIabDetails();
    abstract public boolean isIabSupported();
	abstract public Class<? extends AbstractBillingActivity> getBillingActivity();
	abstract public List<String> getProFeaturesAppSpecific();
	abstract public String [] getTeam();
	abstract public AppStore getAppStore();

	@Override
	public void onCreate() {
		super.onCreate();

		// Assigned first so the preference lookups below and any static helper see this instance.
		sContext = this;

        registerActivityLifecycleCallbacks(new MyActivityLifecycleCallbacks());

        FeedbackManager.pushToServer();

        long now = System.currentTimeMillis();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(sContext);
        // 0 marks a missing value; the first launch stores the current time and later launches
        // keep that original value.
        long firstRunTime = prefs.getLong(PREF_KEY_FIRST_RUN_TIME, 0);
        if (firstRunTime == 0) {
            firstRunTime = now;
            prefs.edit().putLong(PREF_KEY_FIRST_RUN_TIME, firstRunTime).apply();
        }

        // reportPackageName sets the flag only after sendEvent returns without throwing, so a send
        // that throws is tried again on the next start.
        if (!packageNameWasReported()) {
            reportPackageName();
        }

        // Report whether the application is installed on the external storage
        if (!prefs.getBoolean(PREF_KEY_APP_INSTALL_LOCATION_REPORTED, false)) {
            AnalyticsManager.sendEvent(
                    "App_Instal_Location",
                    Tools.isInstalledOnExternalStorage() ? "SD_Card" : "Internal_Memory");

            // The flag is set right after the event, so the install location is reported only once
            // even if the app is moved later.
            prefs.edit().putBoolean(PREF_KEY_APP_INSTALL_LOCATION_REPORTED, true).apply();
        }
    }

    private boolean packageNameWasReported() {
        return PreferenceManager.getDefaultSharedPreferences(sContext)
                .getBoolean(PREF_KEY_PACKAGE_NAME_WAS_REPORTED, false);
    }

    public void reportPackageName() {
        try {
            AnalyticsManager.sendEvent("PackageName", getPackageName());

            PreferenceManager.getDefaultSharedPreferences(sContext).edit()
                    .putBoolean(PREF_KEY_PACKAGE_NAME_WAS_REPORTED, true).apply();
        } catch (Exception e) { }
    }


    /**
     * Example: with the first run at time T, calling at T+2h gives 7,200,000 < 10,800,000 and
     * returns false, while T+4h returns true; if no time is stored, the default 0 makes the
     * difference the whole epoch time, so it returns true.
     */
    public static boolean isGoodTimeToShowInterstitialSinceFirstRun() {
        long now = System.currentTimeMillis();
        long firstRunTime = PreferenceManager.getDefaultSharedPreferences(sContext).getLong(PREF_KEY_FIRST_RUN_TIME, 0);
        return now-firstRunTime > SHOW_INTERSTITIAL_DELAY_AFTER_FIRST_RUN;
    }

    /**
     * Default for subclasses to override; this base always returns false.
     */
    public boolean isFeatureActiveByDefault() {
        return false;
    }

    @Deprecated
	public Class<? extends Activity> getHomeClass() {
		return null;
	}

	/**
	 * Returns the instance set in onCreate, or null before that.
	 */
	public static GarmevioApp getAppContext() {
		return sContext;
	}

	/**
	 * The order is fixed: remove-ads entry first, then the subclass entries, then the support
	 * entry last.
	 */
	public List<String> getProFeaturesAll() {
		List<String> features = new ArrayList<String>();
		features.add(getString(R.string.buy_pro_remove_ads));
		features.addAll(getProFeaturesAppSpecific());
		features.add(getString(R.string.buy_pro_support_us));
		return features;
	}

	/**
	 * Chooses the known-issues list if it has any entries, otherwise the FAQ list if it has any,
	 * otherwise goes straight to AboutProblem; both lists are rebuilt on each call.
	 */
	public void problemStandard(Context ctx) {
		boolean isKnownList = getKnownIssueEntries().size() > 0;
		boolean isFaqList = getFaqEntries().size() > 0;

		Intent intent = new Intent(ctx, isKnownList ? 
				ProblemKnownListActivity.class : (isFaqList ? ProblemFaqListActivity.class : AboutProblem.class));
		ctx.startActivity(intent);
	}

	public void problemReport(Context ctx) {
		Intent intent = new Intent(ctx, AboutProblem.class);
		ctx.startActivity(intent);
	}

	
	public String getAppName() {
		// A package name that ends in neither ".free" nor ".pro" falls to the pro name.
		return isFree() ? getAppNameFreeVersion() : getAppNameProVersion();
	}

    public String getAppNameFreeVersion() {
        // getIdentifier returns 0 when no such string resource exists, so the method returns ""
        // instead of throwing.
        int name_id = getResources().getIdentifier("app_name_free", "string", getPackageName());
        return name_id>0 ? getString(name_id) : "";
    }

    public String getAppNameProVersion() {
        int name_id = getResources().getIdentifier("app_name_pro", "string", getPackageName());
        return name_id>0 ? getString(name_id) : "";
    }

    /**
     * Removes the last dot-separated segment, e.g. "a.b.c.free" becomes "a.b.c"; a name with no
     * dot makes lastIndexOf return -1 and substring throw StringIndexOutOfBoundsException.
     */
    public String getGeneralPackageName() {
        String packageName = getPackageName();
        return packageName.substring(0, packageName.lastIndexOf("."));
    }

    /**
     * Pure suffix check; a package ending in something else makes both isFree and isPro false.
     */
    public static boolean isFree() {
        final String pkgName = getAppContext().getPackageName();
        return (pkgName != null && pkgName.endsWith(".free"));
    }
    
    public static boolean isPro() {
    	final String pkgName = getAppContext().getPackageName();
    	return (pkgName != null && pkgName.endsWith(".pro"));
    }


    /**
     * Build.TIME is the OS build time in milliseconds; it is passed to Tools with "-" as the
     * separator.
     */
    private String getPhoneBuildTimeStr() {
		final GregorianCalendar date = new GregorianCalendar();
		date.setTimeInMillis(android.os.Build.TIME);
		return Tools.formatDateYYYY_MM_DD(date, "-");
	}

	/**
	 * LinkedHashMap keeps the keys in insertion order, so the report lists them exactly as put
	 * here; subclasses can override and call super to add more.
	 */
	protected void addPhoneInfo(LinkedHashMap<String, String> list) {
		list.put("AppID", getPackageName());
        list.put("AppLink", ShortLinkManager.getThisAppLink(this));
		list.put("AppVersion", Tools.getAppVersion());
		if (GarmevioApp.isFree()) list.put("Version", "free");
		else list.put("Version.", "pro");
		final Map<String, String> infoMap = Tools.getScreenInfo();
		// A key missing from the screen map comes back as null, and string concatenation prints it
		// as "null".
		list.put("Display", infoMap.get("sizeQualifier") + ", " + infoMap.get("densityQualifier")+ ", " + infoMap.get("diagonal") + ", " + infoMap.get("pixelSize") + ", dpi-x: " +infoMap.get("xdpi")+ ", dpi-y: "+ infoMap.get("ydpi"));

		list.put("Store", getAppStore().getStoreName());

		list.put("Locale", Locale.getDefault().toString());
		list.put("Device", AndroidOsBuild.getManufacturer() + " - " + AndroidOsBuild.getModel());

		// Appending "" turns the int API level into a String.
		list.put("API Level", AndroidOsBuild.getVersionSdkInt() + "");
		
		list.put("Android", android.os.Build.VERSION.RELEASE);
		list.put("Rooted", DeviceChecks.isRooted() ? "YES" : "NO");
		list.put("Board", Build.BOARD);
		list.put("Build.Device", Build.DEVICE);
		list.put("Hardware", Build.HARDWARE);
        list.put("Product", Build.PRODUCT);
        list.put("Brand", Build.BRAND);
		list.put("Time", getPhoneBuildTimeStr());
		list.put("Time zone", buildTimeZoneInfo());
        list.put("OnExternalStorage", Tools.isInstalledOnExternalStorage() ? "YES" : "NO");
	}


	/**
	 * Adds the widget entry only when the app is installed on external storage; subclasses can
	 * override to add their own entries.
	 */
	protected void addKnownIssues(List<KnownEntry> list) {
		if (Tools.isInstalledOnExternalStorage())
		{
			KnownEntry knownIssueWidget = new KnownEntry(
					getString(R.string.common_known_issue_widget_question), 
					getString(R.string.common_known_issue_widget_answer),
					"common_known_issue_widget_question");
					list.add(knownIssueWidget);
		}
	}

	/**
	 * Empty by default, so unless a subclass overrides it, problemStandard never chooses the FAQ
	 * screen.
	 */
	protected void addFaqEntries(List<FaqEntry> list) {};  



	/**
	 * A new list is built on every call, so callers may change it freely.
	 */
	public List<KnownEntry> getKnownIssueEntries() {

		List<KnownEntry> list = new ArrayList<KnownEntry>();

		// App specific Known Issues 
		addKnownIssues(list);

		return list;
	}
  
	public List<FaqEntry> getFaqEntries() {
		List<FaqEntry> list = new ArrayList<FaqEntry>();		
		addFaqEntries(list);		
		return list;
	}

	/**
	 * Empty by default; getReportValues returns an empty list unless a subclass adds values.
	 */
	protected void addReportValues(List<NamedValue> list) {}

	public List<NamedValue> getReportValues() {
		List<NamedValue> list = new ArrayList<NamedValue>();
		addReportValues(list);
		return list;
	}
  
	public LinkedHashMap<String, String> getPhoneInfo() {
		LinkedHashMap<String, String> list = new LinkedHashMap<String, String>();
		addPhoneInfo(list);		
		return list;
	}
	

	@SuppressLint("SimpleDateFormat")
    private String buildTimeZoneInfo() {
		TimeZone tz = java.util.TimeZone.getDefault();
		final StringBuilder builder = new StringBuilder();
		builder.append(tz.getID()).append("; ");
		builder.append(tz.getDisplayName(Locale.ENGLISH)).append(" ");
		// "(Z)" formats the current offset of the default zone, such as "(+0100)", so it reflects
		// whatever daylight saving is in effect now.
		builder.append(new SimpleDateFormat("(Z)").format(new Date())).append("; ");
		builder.append("DST=").append(tz.getDSTSavings()/3600000.0);
		return builder.toString();
	}
}
