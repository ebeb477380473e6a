/*
 * Application base for the flashlight builds that fills in the shared app framework's hooks: help
 * and known-issue entries, diagnostic report values and phone info, ad and billing switches, and
 * app identity strings. Known issues and debug info depend on the camera flash workaround saved by
 * CameraFlashQuirks and on the device manufacturer. onCreate registers the instance for activity
 * lifecycle callbacks, whose resume and pause counts drive isInForeground. It also registers a
 * local receiver for LED on and off broadcasts. In-app billing is switched off, so both billing
 * getters throw instead of returning.
 */
package app.ledflash;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.camera.quirks.CameraFlashQuirks;
import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.common.feedback.FaqEntry;
import ch.garmevio.common.feedback.KnownEntry;
import ch.garmevio.common.iab.AbstractBillingActivity;
import ch.garmevio.common.iab.BillingRequest;
import ch.garmevio.common.iab.IabNotSupportedException;
import ch.garmevio.common.tools.AndroidOsBuild;
import ch.garmevio.ledflashlight.core.R;
import ch.garmevio.ledflashlight.core.widgets.LedStateBroadcastReceiver;
import logging.AdLog;
import util.BrightnessUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public abstract class LedBaseApplication extends GarmevioApp implements Application.ActivityLifecycleCallbacks
{
	/**
	 * Three days in milliseconds: 3 × 86,400,000 = 259,200,000.
	 */
	public static final long THREE_DAYS_MILLIS = TimeUnit.DAYS.toMillis(3);
	/**
	 * Counters that the lifecycle callbacks below raise by one for each event, across every
	 * activity in the process; nothing resets them.
	 */
	private int resumedCount, pausedCount, startedCount, stoppedCount;

	@Override
	protected void addFaqEntries(List<FaqEntry> helpItems)
	{
		// The base entries are added first, so these two follow them in the list.
		super.addFaqEntries(helpItems);
		helpItems.add(new FaqEntry(getString(2131820713), getString(2131820712)));
		helpItems.add(new FaqEntry(getString(2131820595), getString(2131820594)));
	}

    @Override
    public List<String> getProFeaturesAppSpecific()
    {
    	List<String> features = new ArrayList<>();
    	return features;
    }

    @Override
    public String getSharePictureURL()
    {
        return "http://www.media.example/appicons/icon-ledflash-color-2x.png";
    }

	@Override
	public boolean adsEnabled()
	{
		// Ads are on for the free build, and also for any build whose store reports isChinaStore,
		// whether free or not.
		return isFree() || getAppStore().isChinaStore();
	}

	@Override
	public boolean isIabSupported()
	{
		// Because this is false, getBillingActivity and getIabDetails throw
		// IabNotSupportedException, so callers must check this first.
		return false;
	}

	@Override
	public Class<? extends AbstractBillingActivity> getBillingActivity()
	{
		throw new IabNotSupportedException();
	}

	@Override
	public BillingRequest getIabDetails()
	{
		throw new IabNotSupportedException();
	}

	public boolean isExtendedMode()
	{
		return false;
	}

	public boolean isInForeground()
	{
		// Android pairs each pause with an earlier resume, so the counts differ only while some
		// activity is resumed. For example, 3 resumes and 2 pauses gives true, and the matching
		// pause makes it false.
		return resumedCount > pausedCount;
	}

	@Override
	public void addReportValues(List<report.NamedValue> properties)
	{
		super.addReportValues(properties);
		// Each setting goes under a fixed report key, with its value read from Settings at the
		// moment of the call.
		properties.add(new report.NamedValue("EnableSound", ch.garmevio.ledflashlight.core.Settings.isSoundEnabled()));
		properties.add(new report.NamedValue("LightOnStartup", ch.garmevio.ledflashlight.core.Settings.isLightOnStartup()));
		properties.add(new report.NamedValue("LightAutoTurnOff", ch.garmevio.ledflashlight.core.Settings.getLightAutoTurnOffMinutes()));
		properties.add(new report.NamedValue("LightTurnOffWhenMinimized", ch.garmevio.ledflashlight.core.Settings.isTurnOffWhenMinimized()));
		properties.add(new report.NamedValue("LightTurnOffWhenLocked", ch.garmevio.ledflashlight.core.Settings.isTurnOffWhenLocked()));
		properties.add(new report.NamedValue("LedBlinkingFreq", ch.garmevio.ledflashlight.core.Settings.getLedBlinkingPosition()));
		properties.add(new report.NamedValue("ColorLockerState", ch.garmevio.ledflashlight.core.Settings.getColorLockerState()));
		properties.add(new report.NamedValue("ScreenLightColor", ch.garmevio.ledflashlight.core.Settings.getScreenLightColorHex()));
		properties.add(new report.NamedValue("ScreenBlinkingFreq", ch.garmevio.ledflashlight.core.Settings.getScreenBlinkingPosition()));
		properties.add(new report.NamedValue("ScreenBrightness", ch.garmevio.ledflashlight.core.Settings.getScreenBrightnessPosition()));
		properties.add(new report.NamedValue("WidgetTurnsLight", ch.garmevio.ledflashlight.core.Settings.isWidgetTurnsLight()));
		properties.add(new report.NamedValue("UseRootedMode", ch.garmevio.ledflashlight.core.Settings.isUseRootedMode()));
		properties.add(new report.NamedValue("UseRootedMode_Led", ch.garmevio.ledflashlight.core.Settings.getRootedLedName()));
	}

	public Class getSecondaryClass()
	{
		// The base has no secondary class, so any caller needs a subclass that overrides this.
		throw new errors.NotOverriddenException();
	}

    public boolean isFeatureActive()
    {
        return isFeatureActiveByDefault();
    }

    @Override
	protected void addKnownIssues(List<KnownEntry> infoItems)
	{
		super.addKnownIssues(infoItems);

		// Adds at most one entry, based on the saved workaround: both autofocus loop variants
		// share one entry, the picture loop gets another, and every other workaround adds nothing.
		switch (CameraFlashQuirks.getSavedWorkaround())
		{
			case LOOP_AUTOFOCUS:
			case LOOP_AUTOFOCUS_CANCEL:
				infoItems.add(new KnownEntry(
						getString(2131820715),
						getString(2131820714),
						"led_known_issue_blinks_question"
				));
				break;
			case LOOP_PICTURE:
				infoItems.add(new KnownEntry(
						getString(2131820717),
						getString(2131820716),
						"led_known_issue_loop_picture_question"
				));
				break;
			default:
				break;
		}

		// The manufacturer check ignores case. The "#1" in the message text becomes
		// "manufacturer/model".
		if ("ZTE".equalsIgnoreCase(AndroidOsBuild.getManufacturer()) || "Medion".equalsIgnoreCase(AndroidOsBuild.getManufacturer()))
		{
			infoItems.add(new KnownEntry(
					getString(2131820719),
					getString(2131820718).replace("#1", AndroidOsBuild.getManufacturer() + "/" + AndroidOsBuild.getModel()),
					"led_known_issue_unsupported_model_question"
			));
		}
	}

	private String cameraInfoText(Context context)
	{
		// With no CameraManager service the camera section is simply left empty.
		CameraManager cameraManager = context.getSystemService(CameraManager.class);
		if (cameraManager == null)
		{
			return "";
		}

		StringBuilder sb = new StringBuilder();
		try
		{
			// Each camera adds a block that starts with a newline. For example, camera "0" facing
			// back with a flash gives "\nCameraId: 0\nFacing:
			// LENS_FACING_BACK\nFlashInfoAvailable: true".
			for (String cameraId : cameraManager.getCameraIdList())
			{
				sb.append("\n");
				CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);
				sb.append("CameraId: ").append(cameraId).append("\n");
				sb.append("Facing: ").append(lensFacingText(cameraCharacteristics)).append("\n");
				sb.append("FlashInfoAvailable: ").append(flashInfoText(cameraCharacteristics));
			}
		}
		catch (CameraAccessException e)
		{
			// An access failure on any camera throws away the text built so far, and the result is
			// "".
			AdLog.logException(e);
			return "";
		}

		return sb.toString();
	}

	private String lensFacingText(CameraCharacteristics cameraCharacteristics)
	{
		// A missing key or a value not listed below falls through to "UNKNOWN".
		Integer lensFacing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
		if (lensFacing != null)
		{
			switch (lensFacing)
			{
				case CameraCharacteristics.LENS_FACING_FRONT:
					return "LENS_FACING_FRONT";
				case CameraCharacteristics.LENS_FACING_BACK:
					return "LENS_FACING_BACK";
				case CameraCharacteristics.LENS_FACING_EXTERNAL:
					return "LENS_FACING_EXTERNAL";
			}
		}

		return "UNKNOWN";
	}

	private String flashInfoText(CameraCharacteristics cameraCharacteristics)
	{
		// A missing key gives "UNKNOWN"; otherwise the result is "true" or "false".
		Boolean flashInfoAvailable = cameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
		if (flashInfoAvailable != null)
		{
			return flashInfoAvailable.toString();
		}

		return "UNKNOWN";
	}

	@Override
	protected void addPhoneInfo(LinkedHashMap<String, String> debugInfo)
	{
		super.addPhoneInfo(debugInfo);

		CameraFlashQuirks.Workaround savedWorkaround = CameraFlashQuirks.getSavedWorkaround();
		// The saved workaround and a fresh detectWorkaround result both go in, so the dump shows
		// whether they differ.
		debugInfo.put("DetectedDeviceType", savedWorkaround.toString());
		debugInfo.put("DefaultDeviceType", CameraFlashQuirks.detectWorkaround().toString());
		debugInfo.put("CamerasInfo", cameraInfoText(this));
	}

	public List<String> getTestDevices()
	{
		List<String> testDevices = new ArrayList<>();
		// The test-device string is added unless the saved workaround is PREVIEW or
		// PREVIEW_RELEASE; in those two cases the list comes back empty.
		if (CameraFlashQuirks.getSavedWorkaround() != CameraFlashQuirks.Workaround.PREVIEW
				&& CameraFlashQuirks.getSavedWorkaround() != CameraFlashQuirks.Workaround.PREVIEW_RELEASE)
		{
			testDevices.add(getString(2131820940));
		}

		return testDevices;
	}

	@Override
	public String getShortLinkText()
	{
		return "ledflash";
	}

	@Override
	public String[] getTeam()
	{
        return new String[]{"Alex Example", "Maria Sample", "Ivan Placeholder"};
	}

	@Override
	public int getThisApp()
	{
		return APP_FLASHLIGHT;
	}

	public String getInterstitialTimeKey()
	{
		return PREF_INTERSTITIAL_LAST_TIME_SHOWN;
	}

	public boolean isFeatureEnabled()
	{
		return false;
	}

	///////////////////////////////////////////////////////////////////////////
	// Getters

	public static int getLedBlinkingInterval()
	{
		// Reads the app's private preferences file, which is named after the package.
		SharedPreferences sharedPref = getAppContext().getSharedPreferences(getAppContext().getPackageName(), Application.MODE_PRIVATE);

		// The position is stored as a float factor, defaulting to 1.0 when nothing is saved. It is
		// converted to an interval on each read.
		float factor = sharedPref.getFloat("LedBlinkingPosition", 1.0f);
		return BrightnessUtils.positionToInterval(factor);
	}

	///////////////////////////////////////////////////////////////////////////
	// Callbacks

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Registering here, before any activity starts, makes sure the counters see every start,
		// resume, pause and stop.
		registerActivityLifecycleCallbacks(this);

		// Listen ledon and ledoff broadcasts
		IntentFilter filter = new IntentFilter();
		filter.addAction("ch.garmevio.ledflashlight.LED_ON");
		filter.addAction("ch.garmevio.ledflashlight.LED_OFF");
		// Through LocalBroadcastManager the receiver gets only in-process broadcasts for these two
		// actions. It is never unregistered, so it lasts as long as the process.
		LocalBroadcastManager.getInstance(this).registerReceiver(new LedStateBroadcastReceiver(), filter);

		helpers.StartupHelper.init(this);
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState)
	{

	}

	@Override
	public void onActivityStarted(Activity activity)
	{
		startedCount++;
	}

	@Override
	public void onActivityResumed(Activity activity)
	{
		// Read by isInForeground together with pausedCount.
		resumedCount++;
	}

	@Override
	public void onActivityPaused(Activity activity)
	{
		pausedCount++;
	}

	@Override
	public void onActivityStopped(Activity activity)
	{
		stoppedCount++;
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState)
	{

	}

	@Override
	public void onActivityDestroyed(Activity activity)
	{

	}
}
