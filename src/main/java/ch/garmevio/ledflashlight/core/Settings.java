/*
 * Preference screen for the flashlight, and the static store other classes use to read and write
 * its settings without an instance. Most values live in the default SharedPreferences. The colour
 * locker, blinking, brightness and screen colour values come from a second private file named
 * after the package. onCreate inflates the preferences and fills the auto-off list. It then
 * removes entries ruled out by pro state, store, root, LED hardware and OS version, registers
 * itself as change listener and replays its change handler so summaries and the LED monitor
 * service match stored values. Clicks on the test tool, rooted LED and buy-pro entries go through
 * onPreferenceClick.
 */
package ch.garmevio.ledflashlight.core;

import app.base.BasePreferenceActivity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.BaseAdapter;

import logging.AdLog;

import ch.garmevio.common.tools.Tools;
import ch.garmevio.ledflashlight.core.ledlight.LedStateDetectorService;

import device.DeviceChecks;
import ch.garmevio.common.tools.AndroidOsBuild;

import ch.garmevio.common.app.GarmevioApp;

import ch.garmevio.common.dialogs.GarmevioAlertDialog;

import app.promo.StoreLinks;

import startup.AppInitializer;

import java.io.File;
import java.util.List;

import app.camera.quirks.CameraFlashQuirks;

import app.flashlight.LedManager;

import ch.garmevio.ledflashlight.core.hardware.RootedLeds;

public class Settings extends BasePreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {
    /**
     * Prefix for an enabled option in buildStatusText; CROSS_MARK below prefixes a disabled one.
     */
    public static final String CHECK_MARK = Character.toString('\u2713');
    public static final String CROSS_MARK = Character.toString('\u2715');

    /**
     * LED list returned by LedManager.showLedPicker; the dialog's index selects from it. It stays
     * null until the picker has been shown.
     */
    private List m_lstLedsForRooted;

    private final DialogInterface.OnClickListener m_clickListenerLeds = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            // Ignores clicks that arrive before a list exists or with an index past its end.
            if ((m_lstLedsForRooted == null) || (which >= m_lstLedsForRooted.size()))
                return;
            String sLed = (String) m_lstLedsForRooted.get(which);
            setRootedLed(sLed);
            Tools.log("Selected led: " + new File(sLed).getName());
            // Refreshed after saving so the entry's title shows the newly picked LED.
            updateRootedLedTitle();
        }
    };

    public static void setLightOnStartup(boolean isOn) {
        // commit writes synchronously, so the value is stored by the time the method returns.
        getPreferences().edit().putBoolean("LightOnStartup", isOn).commit();
    }
    
    public static void saveOverriddenDeviceGroup(CameraFlashQuirks.Workaround deviceGroup) {
    	// Saved with toString and read back with valueOf in getOverriddenDeviceGroup, so the two
    	// must match. The current time goes under KEY_METHOD_UPDATED_TIME in the same commit.
    	getPreferences().edit()
    		.putString("OverriddenDeviceGroup", deviceGroup.toString())
    		.putLong("KEY_METHOD_UPDATED_TIME", System.currentTimeMillis())
    		.commit();
    }
    
    public static void markLedTestShown() {
        getPreferences().edit().putBoolean("LedTestShown", true).commit();
    }

    public static void setRootedLed(String sLed) {
    	getPreferences().edit().putString("UseRootedMode_Led", sLed).commit();
    }

    private void updateRootedLedTitle() {
    	final Preference preference = findPreference("UseRootedMode_Led");
    	// Returns without change when no preference with this key is found.
    	if (preference == null) {
    		return;
    	}
    	final String rootedLed = getRootedLedName();
    	// Only the file name is shown, e.g. a stored "/a/b/led1" gives "Select Rooted Led (led1)".
    	preference.setTitle("Select Rooted Led (" + new File(rootedLed).getName() + ")");
    }

    /**
     * Returns true only when CAMERA is already granted. Otherwise it starts a request with code 1,
     * after a rationale dialog when the system asks for one, and returns false.
     * onRequestPermissionsResult then launches the test tool if the user grants it.
     */
    private boolean checkCameraPermission() {
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                new GarmevioAlertDialog.Builder(this)
                	.setMessage(2131820616)
                    .addButton(2131820850, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
                        }
                    })
                    .create().show();
            } else {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
            }
            return false;
        }
        return true;
    }

    private static SpannableString buildStatusText(final boolean isOn, final CharSequence text) {
        // For example, true with "Lock" gives "✓ Lock" coloured opaque light green, while false
        // gives "✕ Lock" in the default colour.
        final SpannableString checkmarkText = new SpannableString((isOn ? CHECK_MARK : CROSS_MARK) + " " + text);
        if (isOn) {
            checkmarkText.setSpan(new ForegroundColorSpan(0xFF96FF96), 0, checkmarkText.length(), 0);
        }
        return checkmarkText;
    }

    public static int getColorLockerState() {
        // Defaults to 1 when nothing is stored; it is read from the package-named file, not the
        // default preferences.
        return getLedPreferences().getInt("ColorLockerState", 1);
    }

    public static boolean isLedStateMonitorEnabled() {
        return getPreferences().getBoolean("KEY_LED_STATE_MONITOR", false);
    }
    
    public static boolean isSoundEnabled() {
        return getPreferences().getBoolean("EnableSound", true);
    }
    
    public static float getLedBlinkingPosition() {
    	return getLedPreferences().getFloat("LedBlinkingPosition", 1);
    }

    private static SharedPreferences getLedPreferences() {
        // Separate private file named after the package, distinct from the default preferences
        // used by getPreferences.
        return GarmevioApp.getAppContext().getSharedPreferences(GarmevioApp.getAppContext().getPackageName(), Context.MODE_PRIVATE);
    }

    public static int getLightAutoTurnOffMinutes() {
        // Stored as a string, matching the string values the auto-off ListPreference is given in
        // onCreate.
        String sValue = getPreferences().getString("LightAutoTurnOff", "0");
        try {
            return Integer.valueOf(sValue);
        } catch (Exception e) {
            // A missing or non-numeric value yields 0, the value formatAutoTurnOffLabel shows with
            // its non-minute label.
            return 0;
        }
    }
    
    public static boolean isLightOnStartup() {
        return getPreferences().getBoolean("LightOnStartup", true);
    }

    public static CharSequence buildTurnOffSummary(Context c) {
        boolean turnOffWhenLocked = isTurnOffWhenLocked();
        boolean turnOffWhenMinimized = isTurnOffWhenMinimized();
        // Two status lines joined by a newline: first the locked option, then the minimized one,
        // each with its check or cross.
        return TextUtils.concat(
                buildStatusText(turnOffWhenLocked, c.getResources().getString(2131820903)), "\n",
                buildStatusText(turnOffWhenMinimized, c.getResources().getString(2131820905)));
    }

    public static boolean isTurnOffWhenLocked() {
        return getPreferences().getBoolean("LightTurnOffWhenLocked", false);
    }

    public static boolean isTurnOffWhenMinimized() {
        return getPreferences().getBoolean("LightTurnOffWhenMinimized", true);
    }

    public static CameraFlashQuirks.Workaround getOverriddenDeviceGroup() {
    	final String sKey = "OverriddenDeviceGroup";
    	final SharedPreferences prefs = getPreferences();
    	// An empty string means no override has been saved.
    	String sDeviceGroup = prefs.getString(sKey, "");
    	try {
			if ("".equals(sDeviceGroup)) {
				// With nothing stored, the detected workaround is used.
				return CameraFlashQuirks.detectWorkaround();
			}
			else {
				return CameraFlashQuirks.Workaround.valueOf(sDeviceGroup);
			}
		} catch (Exception e) {
			AdLog.logException(e);
			return CameraFlashQuirks.detectWorkaround();
		}
    }

    private static SharedPreferences getPreferences() {
        // Default preferences of the application context; this is the file the preference screen
        // itself edits.
        return PreferenceManager.getDefaultSharedPreferences(GarmevioApp.getAppContext());
    }

    public static float getScreenBlinkingPosition() {
    	return getLedPreferences().getFloat("ScreenBlinkingPosition", 1);
    }

    public static float getScreenBrightnessPosition() {
		return getLedPreferences().getFloat("ScreenBrightnessPosition", 1);
    }
    
    public static String getScreenLightColorHex() {
    	// The mask drops alpha, e.g. Color.WHITE 0xFFFFFFFF becomes 0xFFFFFF and formats as
    	// "#FFFFFF".
    	int screenLightColor = getLedPreferences().getInt("ScreenLightColor", Color.WHITE) & 0x00FFFFFF; // ignore alpha channel
    	return String.format("#%06X", screenLightColor);
    }

    public static boolean isUseRootedMode() {
        return getPreferences().getBoolean("UseRootedMode", false);
    }
    
    public static String getRootedLedName() {
    	// Without a saved choice, RootedLeds.getFlashlightLed supplies the LED.
    	return getPreferences().getString("UseRootedMode_Led", RootedLeds.getFlashlightLed());
    }

    public static boolean isWidgetTurnsLight() {
        return getPreferences().getBoolean("WidgetTurnsLight", false);
    }

    private String formatAutoTurnOffLabel(int minutes) {
        // Minutes above zero give the number plus a unit string, e.g. 5 becomes "5 " followed by
        // that string. Zero or less gives a separate string.
        if (minutes > 0)
            return minutes + " " + getString(2131820761);
        else
            return getString(2131820829);
    }

    private void launchTestTool() {
        startActivity(new Intent(this, TestTool.class));
    }

    public static void clearUpdatedTime() {
    	// Removes only the timestamp; a saved override stays in place.
    	getPreferences().edit().remove("KEY_METHOD_UPDATED_TIME").commit();
    }

    public static void resetOverriddenDeviceGroup() {
    	// Removing both keys sends getOverriddenDeviceGroup back to detection.
    	getPreferences().edit()
    		.remove("OverriddenDeviceGroup")
    		.remove("KEY_METHOD_UPDATED_TIME").commit();
    }

    @SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate, ahead of any preference access below.
		AppInitializer.init(this);

        super.onCreate(savedInstanceState);
        addPreferencesFromResource(2132017154);
        boolean isPro = GarmevioApp.isPro();
        SharedPreferences prefs = getPreferences();

        // Later edits then reach onSharedPreferenceChanged; the manual calls at the end cover the
        // values already stored.
        prefs.registerOnSharedPreferenceChangeListener(this);

        ListPreference pref = (ListPreference) findPreference("LightAutoTurnOff");
        if (pref != null) {
            // Labels and values pair by index, so the two arrays must stay the same length and
            // order, e.g. value "5" shows the label built from 5.
            String[] entries = {
                    formatAutoTurnOffLabel(0),
                    formatAutoTurnOffLabel(1),
                    formatAutoTurnOffLabel(2),
                    formatAutoTurnOffLabel(5),
                    formatAutoTurnOffLabel(10),
                    formatAutoTurnOffLabel(20),
                    formatAutoTurnOffLabel(30)
            };
            String[] values = {"0", "1", "2", "5", "10", "20", "30"};
            pref.setEntries(entries);
            pref.setEntryValues(values);
        }

        Preference PreferenceWidgetTurnsLight = findPreference("WidgetTurnsLight");
        Preference PreferenceTestTool = findPreference("TestTool");
        if (PreferenceTestTool != null)
        	PreferenceTestTool.setOnPreferenceClickListener(this);
        Preference PreferenceUseRootedMode = findPreference("UseRootedMode");
        Preference PreferenceUseRootedMode_Led = findPreference("UseRootedMode_Led");
        // Without this listener, tapping the entry would not open the LED picker.
        PreferenceUseRootedMode_Led.setOnPreferenceClickListener(this);
        updateRootedLedTitle();
        Preference PreferenceBtnBuy = findPreference("GetPro");
        if (PreferenceBtnBuy != null)
        	PreferenceBtnBuy.setOnPreferenceClickListener(this);
        
        PreferenceCategory CatLight = (PreferenceCategory) getPreferenceScreen().findPreference("CAT_LIGHT");
        PreferenceCategory CatAdvanced = (PreferenceCategory) getPreferenceScreen().findPreference("CAT_ADVANCED");
        PreferenceCategory CatApp = (PreferenceCategory) getPreferenceScreen().findPreference("CAT_APP_INTERFACE");
        
        // remove Buy Pro button
        if (isPro || GarmevioApp.getAppContext().getAppStore().hideBuyPro()) {
        	// Hidden for pro users and wherever the store hides the buy-pro entry.
        	CatAdvanced.removePreference(PreferenceBtnBuy);
        }

        // the widget light option needs the pro version and torch support
        if (!isPro || (GarmevioApp.getAppContext().getAppStore().getStore() == 2)) {
            // Removed outright for non-pro users and for store 2.
            CatLight.removePreference(PreferenceWidgetTurnsLight);
        }
        else if (!CameraFlashQuirks.isTorchSupported() && PreferenceWidgetTurnsLight != null) {
        	// Without torch support the option stays visible but disabled, with a different
        	// summary and icon. It is removed when the device also has no physical LED.
        	PreferenceWidgetTurnsLight.setEnabled(false);
        	PreferenceWidgetTurnsLight.setSummary(2131820973);
        	PreferenceWidgetTurnsLight.setIcon(2131165595);
        	if (CameraFlashQuirks.hasNoPhysicalLed()) {
        		CatLight.removePreference(PreferenceWidgetTurnsLight);
        	}
        }
        
        // remove the test tool and the advanced category
        if (GarmevioApp.getAppContext().getAppStore().getStore() == 2) {
        	CatAdvanced.removePreference(PreferenceTestTool);
        	getPreferenceScreen().removePreference(CatAdvanced);
        }
        
        if (!DeviceChecks.isRooted()) {
        	// Rooted-mode options are only kept on rooted devices.
        	CatAdvanced.removePreference(PreferenceUseRootedMode);
        	CatAdvanced.removePreference(PreferenceUseRootedMode_Led);
        }
        
        Preference PrefLightOff = findPreference("LightTurnOffWhenMinimized");
        Preference PrefLightOffLock = findPreference("LightTurnOffWhenLocked");
        if (CameraFlashQuirks.hasNoPhysicalLed()) {
        	// The turn-off options are removed on devices without a physical LED.
        	CatLight.removePreference(PrefLightOff);
        	CatLight.removePreference(PrefLightOffLock);
    	}
        
        if ((AndroidOsBuild.getVersionSdkInt() < Build.VERSION_CODES.O)
        	|| (getApplicationContext().getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.O)) {
        	// The LED monitor option needs Android 8 (O) both on the device and as the app's
        	// target SDK.
        	CatApp.removePreference(getPreferenceScreen().findPreference("KEY_LED_STATE_MONITOR"));
        }

        // callbacks
        onSharedPreferenceChanged(prefs, "EnableSound");
        // Calling the handler directly fills the summaries and starts or stops the monitor service
        // for the stored values. EnableSound and LightOnStartup reach the default case and change
        // nothing.
        onSharedPreferenceChanged(prefs, "LightOnStartup");
        onSharedPreferenceChanged(prefs, "LightAutoTurnOff");
        onSharedPreferenceChanged(prefs, "LightTurnOffWhenMinimized");
        onSharedPreferenceChanged(prefs, "LightTurnOffWhenLocked");
        onSharedPreferenceChanged(prefs, "KEY_LED_STATE_MONITOR");
    }

	@Override
	public boolean onPreferenceClick(Preference preference) {
		switch (preference.getKey()) {
		case "TestTool":
	        boolean shouldLaunch;

	        // Runtime permissions start at Android 6 (M); older systems grant at install time, so
	        // the tool launches directly.
	        if (AndroidOsBuild.getVersionSdkInt() >= Build.VERSION_CODES.M) {
	            shouldLaunch = checkCameraPermission();
	        } else {
	            shouldLaunch = true;
	        }

	        if (shouldLaunch) {
	            launchTestTool();
	        }

	        break;
		case "UseRootedMode_Led":
            if (LedManager.hasLeds()) {
                // The returned list is kept so m_clickListenerLeds can turn the picked index into
                // an LED path.
                m_lstLedsForRooted = LedManager.showLedPicker(this, m_clickListenerLeds);
            } else {
                Tools.showToast(this, "No leds are available for ROOTED mode");
            }
			break;
		case "GetPro":
			StoreLinks.openLink(this, StoreLinks.getStoreLink(2, 2));
			break;
		default:
			break;
		}

		// Every key is reported as handled, including ones with no case here.
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
        // Code 1 is the request code used by checkCameraPermission.
        case 1:
			// A result with no entries, as when the request is interrupted, launches nothing.
			if (permissions.length > 0) {
				boolean granted = (grantResults[0] == PackageManager.PERMISSION_GRANTED);
				if (granted) launchTestTool();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		switch (key) {
		case "LightAutoTurnOff":
			findPreference("LightAutoTurnOff").setSummary(formatAutoTurnOffLabel(getLightAutoTurnOffMinutes()));
			ch.garmevio.ledflashlight.core.ledlight.LedManager controller = ch.garmevio.ledflashlight.core.ledlight.LedManager.INSTANCE;
			// resetAutoOff is called only while the light is on; when it is off, the new minutes
			// are only stored.
			if (controller.isOn()) {
				controller.resetAutoOff();
			}
			break;
		case "LightTurnOffWhenMinimized":
		case "LightTurnOffWhenLocked":
			// Both keys share one combined summary on the "LightTurnOff" entry. The root adapter
			// is then told its data changed so the list redraws.
			CharSequence summary = buildTurnOffSummary(this);
	        findPreference("LightTurnOff").setSummary(summary);
            BaseAdapter rootAdapter = (BaseAdapter) getPreferenceScreen().getRootAdapter();
            rootAdapter.notifyDataSetChanged();
			break;
		case "KEY_LED_STATE_MONITOR":
			// Runs on each change and, through the onCreate replay, on each screen open, so the
			// service follows the stored flag.
			if (isLedStateMonitorEnabled()) {
				LedStateDetectorService.start(this);
			} else {
				stopService(new Intent(this, LedStateDetectorService.class));
			}
			break;
		default:
			break;
		}
	}
}
