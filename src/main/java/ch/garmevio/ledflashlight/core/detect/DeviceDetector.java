/*
 * Picks the camera and LED handling mode for the running device from its lowercased manufacturer,
 * model and product strings and its API level. detectSpecialMode walks a long ordered chain of
 * manufacturer checks, where the first matching return wins. For LG, Samsung, Motorola and Sony
 * Ericsson it first asks findModeInRules, which scans a per-vendor rule list for the model and
 * picks the entry with the highest minimum SDK level that does not exceed the current level. The
 * rule lists are read once into static fields, and each boolean helper calls detectSpecialMode
 * afresh, so no result is cached between calls.
 */
package ch.garmevio.ledflashlight.core.detect;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import ch.garmevio.common.app.AppConfig;
import ch.garmevio.common.errors.ErrorReporter;
import ch.garmevio.common.tools.DeviceInfo;
import ch.garmevio.common.tools.RootedDevice;
import ch.garmevio.common.tools.Tools;
import com.device.names.lookup.MarketName;

import java.util.List;
import java.util.Locale;

/**
 * Static utility class to detect special hardware that needs special handling
 * for the LED flashlight.
 */
public class DeviceDetector {
	/**
	 * Filled once at class initialization and shared by every call; findModeInRules only reads
	 * them, in list order, so an earlier rule for a model wins over a later one.
	 */
	private static List<ModelRule> lgRules = DevicesLG.INSTANCE.getDevices();
	private static List<ModelRule> samsungRules = DevicesSamsung.INSTANCE.getDevices();
	private static List<ModelRule> motorolaRules = DevicesMotorola.INSTANCE.getDevices();
	private static List<ModelRule> sonyEricssonRules = DevicesSonyEricsson.INSTANCE.getDevices();
	
	
	/**
	 * A rule that defines for which model(s) a certain mode should be used.
	 */
	public static class ModelRule {
		/**
		 * Lowercased with Locale.US at each comparison, so rule entries may use any case.
		 */
		String model;
		/**
		 * True compares with equals, false with contains; for example a non-exact rule "gt-i9"
		 * matches the model "gt-i9100".
		 */
		boolean exactMatch;
		/**
		 * Parallel to modes: index j pairs a minimum SDK level with the mode used from that level
		 * upward.
		 */
		int[] minSdkLevels;
		SpecialMode[] modes;
		
		/**
		 * Creates a rule for a device model that is valid for all SDK levels.
		 * @param m model string
		 * @param e true if model must match exactly
		 * @param sm special mode to use
		 */
		public ModelRule(String m, boolean e, SpecialMode sm) {
			this.model = m;
			this.exactMatch = e;
			
			// A single entry with minimum level 0 makes sm apply at every API level.
			minSdkLevels = new int[1];
			modes = new SpecialMode[1];
			minSdkLevels[0] = 0;	
			modes[0] = sm;			
		}
		
		/**
		 * Creates a rule for a device model that may have different modes for different SDK levels.
		 * @param m model string
		 * @param e true if model must match exactly
		 * @param mm where even entries (0, 2) are min SDK levels, odd entries (1, 3) are special modes
		 */
		public ModelRule(String m, boolean e, Object[] mm) {
			this.model = m;
			this.exactMatch = e;
			
			// Integer division drops a trailing odd element; for example {16, PREVIEW, 21, NORMAL}
			// gives levels [16, 21] and modes [PREVIEW, NORMAL]. Even entries must be Integer and
			// odd entries SpecialMode, or the casts throw ClassCastException.
			minSdkLevels = new int[mm.length / 2];
			modes = new SpecialMode[mm.length / 2];
			
			for (int i = 0; i < minSdkLevels.length; ++i) {
				this.minSdkLevels[i] = ((Integer)mm[i * 2]).intValue();
				this.modes[i] = (SpecialMode)mm[i * 2 + 1];
			}
		}
	}

	/**
	 * Describes which hacks are needed to make the LED work on certain hardware
	 */
	public enum SpecialMode {
		PLEASE_DETECT,
		
		/**
		 * Returned by findModeInRules when no rule applies; each caller tests for it before
		 * falling back to its own defaults.
		 */
		NOT_FOUND,
		
		NO_PHYSICAL_LED,
		
		NORMAL,
		NORMAL_RELEASE,
		
		PREVIEW,
		PREVIEW_RELEASE,
		
		AUTOFOCUS,
		AUTOFOCUS_RELEASE,
		LOOP_AUTOFOCUS,
		LOOP_AUTOFOCUS_CANCEL,
		MOTOROLA,
		
		FIH_CHOICE,
		THREAD_TRICK,
		INFINITY_FOCUS,
		NO_THREAD,
		
		SGH_T589,
		
		HTC_OLD,
		ROOTED,
		LOOP_PICTURE,
		
		// Android 6 with camera2 API
		MARSHMALLOW_CAMERA2
	}
	
	
	/**
	 * Converts a special mode enum into its string representation.
	 */
	public static String describeMode(SpecialMode mode) {
		// Yields the enum constant's name, for example "PREVIEW".
		return mode.toString();
	}		
	

	/**
	 * Returns true on API 23 and above when the detected mode is neither
	 * MARSHMALLOW_CAMERA2 nor NO_PHYSICAL_LED.
	 */
	public static boolean isMarshmallowPreviewSupported() {
		int apiLevel = DeviceInfo.getApiLevel();
		
		// Below API 23 detection is skipped entirely and the result is false.
		if (apiLevel < 23) {
			return false;
		}
		
		// For example a device at API 23 detected as NORMAL gives true, while one detected as
		// MARSHMALLOW_CAMERA2 gives false.
		SpecialMode mode = detectSpecialMode();
		return mode != SpecialMode.MARSHMALLOW_CAMERA2
				&& mode != SpecialMode.NO_PHYSICAL_LED;
	}
	
	
	
	/**
	 * Checks whether the device is a "Samsung Galaxy" phone (only on API 24 and above).
	 */
	private static boolean isSamsungGalaxy() {
		// Below API 24 the result is false without querying the market name or the package
		// manager.
		if (DeviceInfo.getApiLevel() >= 24) {
			// Lowercased with the default locale, unlike the Locale.US lowercasing used in
			// detectSpecialMode.
			String deviceName = MarketName.getName().toLowerCase();
			
			if (deviceName.contains("galaxy")) {
				return true;
			}

			// A missing package throws NameNotFoundException, which is caught so the method falls
			// through to false.
			try {
				PackageInfo app = AppConfig.getContext().getPackageManager()
						.getPackageInfo("com.samsung.android.app.galaxyfinder", 0);
				if (app != null) {
					return true;
				}
			} catch (PackageManager.NameNotFoundException e) {
				// package not installed
			}
		}

		return false;
	}

	
	/**
	 * This method looks up which special opening mode must be used for this device.
	 * @return the special mode to use for this device
	 */
	public static SpecialMode detectSpecialMode() {		
		int apiLevel = DeviceInfo.getApiLevel();

		String model, manufacturer, product;
		
		// Only manufacturer and model are tested here; the fallback depends on the API level,
		// camera2 at 23 and above and PREVIEW below.
		if (DeviceInfo.getManufacturer() == null || DeviceInfo.getModel() == null) {
			// report the missing device info and fall back to a default
			ErrorReporter.report(new Exception("getManufacturer() or getModel() returned null"));
			if (apiLevel >= 23) {
				return SpecialMode.MARSHMALLOW_CAMERA2;
			}
			return SpecialMode.PREVIEW;
		} 
		
		// Locale.US keeps the lowercasing independent of the device language, so comparisons
		// against lowercase literals behave the same everywhere.
		manufacturer = DeviceInfo.getManufacturer().toLowerCase(Locale.US);
		model = DeviceInfo.getModel().toLowerCase(Locale.US);
		product = DeviceInfo.getProduct().toLowerCase(Locale.US);
		
		// A Meizu device that matches neither model falls through to the later generic checks.
		if (manufacturer.contains("meizu")) {
			if (model.contains("u20")) {
				return SpecialMode.NORMAL;
			}
			
			if (model.contains("pro 6")
					&& DeviceInfo.getApiLevel() == 23) {
				return SpecialMode.NORMAL;
			}
		}
	
		// Uses contains, so any manufacturer string holding "lge" lands here; this branch always
		// returns, from the rules or from the API-based default.
		if (manufacturer.contains("lge")) {
			SpecialMode mode = findModeInRules(model, apiLevel, lgRules);
			
			if (mode != SpecialMode.NOT_FOUND) {
				return mode;
			}	
			
			if (apiLevel >= 23) {
				return SpecialMode.MARSHMALLOW_CAMERA2;
			}
			
			return SpecialMode.PREVIEW_RELEASE;
		}		
		
		// Order matters: rule match first, then the Galaxy check, which only passes at API 24 and
		// above, then camera2. For example a Galaxy at API 25 with no rule gets NORMAL instead of
		// MARSHMALLOW_CAMERA2.
		if (manufacturer.contains("samsung")) {
			SpecialMode mode = findModeInRules(model, apiLevel, samsungRules);			
			if (mode != SpecialMode.NOT_FOUND) {
				return mode;
			}

			if (isSamsungGalaxy()) {
				return SpecialMode.NORMAL;
			}

			if (apiLevel >= 23) {
				return SpecialMode.MARSHMALLOW_CAMERA2;
			}
			
			// On older API levels we use the preview mode
			return (DeviceInfo.getApiLevel() < 21) ? SpecialMode.PREVIEW : SpecialMode.NORMAL;
		}

		// Exact match on "motorola" or "moto"; API 15 short-circuits to PREVIEW before the rules
		// are consulted.
		if (manufacturer.equals("motorola") || manufacturer.equals("moto")) {
			if (DeviceInfo.getApiLevel() == 15) {
				return SpecialMode.PREVIEW;
			}

			SpecialMode mode = findModeInRules(model, apiLevel, motorolaRules);
			if (mode != SpecialMode.NOT_FOUND) {
				return mode;
			}

			if (apiLevel >= 23) {
				return SpecialMode.MARSHMALLOW_CAMERA2;
			}
			
			return SpecialMode.PREVIEW;
		}

		// Without a rule match this branch falls through; "sony ericsson" does not equal "sony",
		// so such devices reach the generic tail.
		if (manufacturer.contains("sony ericsson")) {
			SpecialMode mode = findModeInRules(model, apiLevel, sonyEricssonRules);
			
			if (mode != SpecialMode.NOT_FOUND) {
				return mode;
			}
		}
		
		if (manufacturer.equalsIgnoreCase("Sony")) {
			if (model.equalsIgnoreCase("SGP612")) {
				return SpecialMode.NO_PHYSICAL_LED;
			}

			// An unrooted C2305 falls through to the API-based default below.
			if (model.equalsIgnoreCase("C2305")) {
				if (RootedDevice.isRooted()) {
					return SpecialMode.AUTOFOCUS;
				}
			}
			
			if (apiLevel >= 23) {
				return SpecialMode.MARSHMALLOW_CAMERA2;
			}
			
			return SpecialMode.PREVIEW;
		}
		
		if (manufacturer.contains("kyocera") && model.contains("m9300")) {
			return SpecialMode.LOOP_AUTOFOCUS;
		}

		// Checked before the general Sharp branch so the a01sh model gets AUTOFOCUS.
		if (manufacturer.contains("sharp") && model.contains("a01sh")) {
			return SpecialMode.AUTOFOCUS;
		}

		// Returns PREVIEW at every API level, including 23 and above.
		if (manufacturer.equals("sharp")) {
			return SpecialMode.PREVIEW;
		}
		
		if (manufacturer.equals("pantech")) {
			if (model.contains("im-a690s")) {
				return SpecialMode.LOOP_AUTOFOCUS;
			}

			if (apiLevel >= 23) {
				return SpecialMode.MARSHMALLOW_CAMERA2;
			}
			
			return SpecialMode.PREVIEW;
		}
		
		if (manufacturer.equals("zte")) {
			if (model.equalsIgnoreCase("Blade S")) {
				return SpecialMode.LOOP_PICTURE;
			}

			if (model.equalsIgnoreCase("Skate") && (DeviceInfo.getApiLevel() == 10) && RootedDevice.isRooted()) {
				return SpecialMode.LOOP_PICTURE;
			}

			// Together with the check at 312, the Blade L110 gets PREVIEW at any API level of 14
			// or more, because 312 precedes the camera2 branch.
			if (apiLevel < 23 && model.equalsIgnoreCase("ZTE BLADE L110")) {
				return SpecialMode.PREVIEW;
			}

			// Below API 14 the choice depends on root: ROOTED if rooted, otherwise LOOP_PICTURE.
			if (DeviceInfo.getApiLevel() < 14) {
				return RootedDevice.isRooted() ? SpecialMode.ROOTED : SpecialMode.LOOP_PICTURE;
			} else {
				if (model.equalsIgnoreCase("ZTE BLADE L110")) {
					return SpecialMode.PREVIEW;
				}
				if (apiLevel >= 23) {
					return SpecialMode.MARSHMALLOW_CAMERA2;
				}
				
				return SpecialMode.NORMAL;
			}
		}

		// FIH and Casio get a fixed mode at every API level.
		if (manufacturer.equals("fih")) {
			return SpecialMode.FIH_CHOICE;
		}

		if (manufacturer.equals("casio")) {
			return SpecialMode.THREAD_TRICK;
		}

		// Asus models other than these three fall through to the later checks.
		if (manufacturer.contains("asus")) {
			if (model.equals("tf201")) {
				return SpecialMode.PREVIEW;
			}

			if (model.equals("nexus 7") || model.equals("me302kl")) {
				return SpecialMode.NO_PHYSICAL_LED;
			}
		}

		// Every Huawei device returns from this branch; for example um840 gets LOOP_PICTURE at API
		// 8 and LOOP_AUTOFOCUS_CANCEL at any other level.
		if (manufacturer.contains("huawei")) {
			if (model.equalsIgnoreCase("H866C")) {
				return SpecialMode.NO_PHYSICAL_LED;
			}
			if (model.contains("um840")) {
				if (DeviceInfo.getApiLevel() == 8) {
					return SpecialMode.LOOP_PICTURE;
				}

				return SpecialMode.LOOP_AUTOFOCUS_CANCEL;
			}
			if (model.contains("pulse mini")) {
				return SpecialMode.LOOP_AUTOFOCUS;
			}
			if (model.equalsIgnoreCase("u9200")) {
				return SpecialMode.PREVIEW;
			}
			if (model.equalsIgnoreCase("U9500")) {
				return SpecialMode.PREVIEW;
			}
			if (model.equalsIgnoreCase("U9200E")) {
				return SpecialMode.PREVIEW;
			}
			if (model.equalsIgnoreCase("Nexus 6P")) {
				return SpecialMode.MARSHMALLOW_CAMERA2;
			}
			if (model.equalsIgnoreCase("VKY-L29")) {
				return SpecialMode.MARSHMALLOW_CAMERA2;
			}
			if (apiLevel >= 23) {
				return SpecialMode.MARSHMALLOW_CAMERA2;
			}
			
			return SpecialMode.NORMAL_RELEASE;
		}

		// Alps models not listed fall through to the later checks.
		if (manufacturer.contains("alps")) {
			if (model.contains("e1809c_v75_gq1008_9p017")) {
				if (DeviceInfo.getApiLevel() < 15) {
					return SpecialMode.THREAD_TRICK;
				} else {
					return SpecialMode.LOOP_AUTOFOCUS;
				}
			}

			if (model.equalsIgnoreCase("S720e")) {
				return SpecialMode.LOOP_AUTOFOCUS;
			}

			if (model.equalsIgnoreCase("iq430")) {
				return SpecialMode.NO_PHYSICAL_LED;
			}
		}

		if (manufacturer.contains("acer")) {
			// ICE_CREAM_SANDWICH is API 14, so Acer devices at 14 and above, including 23 and
			// above, get PREVIEW; older ones get NORMAL.
			if (DeviceInfo.getApiLevel() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				return SpecialMode.PREVIEW;
			}
			
			if (apiLevel >= 23) {
				return SpecialMode.MARSHMALLOW_CAMERA2;
			}
			
			return SpecialMode.NORMAL;
		}

		if (manufacturer.equalsIgnoreCase("Amazon")) {
			// The model is already lowercased, so equalsIgnoreCase is what makes these mixed-case
			// literals match.
			if (model.equalsIgnoreCase("KFAPWA") || model.equalsIgnoreCase("KFAPWI"))
				return SpecialMode.NORMAL;

			if (model.equalsIgnoreCase("KFTHWA")
					|| model.equalsIgnoreCase("KFTHWI")
					|| model.equalsIgnoreCase("KFSOWI")
					|| model.equalsIgnoreCase("KFJWA")
					|| model.equalsIgnoreCase("KFJWI")
					|| model.equalsIgnoreCase("KFTT")
					|| model.equalsIgnoreCase("KFOT")
					|| model.equalsIgnoreCase("KFASWI")
					|| model.equalsIgnoreCase("KFARWI")
					|| model.equalsIgnoreCase("Kindle Fire"))
				return SpecialMode.NO_PHYSICAL_LED; // no LED
		}

		// Every HTC device returns from this branch.
		if (manufacturer.equalsIgnoreCase("htc")) {
			if (model.equalsIgnoreCase("Nexus 9")) {
				return SpecialMode.PREVIEW;
			}

			if (model.equalsIgnoreCase("HTC U11")) {
				return SpecialMode.PREVIEW;
			}

			if (model.equalsIgnoreCase("HTC 10")) {
				return SpecialMode.MARSHMALLOW_CAMERA2;
			}
			
			if (apiLevel >= 23) {
				return SpecialMode.MARSHMALLOW_CAMERA2;
			}	
			
			return SpecialMode.NORMAL;
		}

		if (manufacturer.equalsIgnoreCase("NGM")) {
			if (model.equalsIgnoreCase("Quasar") && (DeviceInfo.getApiLevel() < Build.VERSION_CODES.JELLY_BEAN)) {
				return SpecialMode.LOOP_PICTURE;
			}
		}

		if (manufacturer.contains("unknown")) {
			if (model.contains("fws610_eu")) {
				return SpecialMode.MOTOROLA;
			}
			if (model.contains("a601")) {
				return SpecialMode.LOOP_PICTURE;
			}
			// Build.DEVICE is compared as is, without lowercasing, so these checks are
			// case-sensitive.
			if ("e1000_gqx10".equals(Build.DEVICE))
				return SpecialMode.LOOP_PICTURE;
			if ("e1000_93gqx10".equals(Build.DEVICE))
				return SpecialMode.LOOP_PICTURE;
		
			if (apiLevel >= 23) {
				return SpecialMode.MARSHMALLOW_CAMERA2;
			}

			return SpecialMode.PREVIEW;
		}

		if (manufacturer.equalsIgnoreCase("LENOVO")) {
			if (model.equalsIgnoreCase("Lenovo K860")) {
				return SpecialMode.PREVIEW;
			}
			if (model.equalsIgnoreCase("Lenovo A5500-H")) {
				return SpecialMode.NO_PHYSICAL_LED;
			}
			if (model.equalsIgnoreCase("Lenovo A3500-FL")) {
				return SpecialMode.NO_PHYSICAL_LED;
			}
			if (model.equalsIgnoreCase("IdeaTabA1000L-F")) {
				return SpecialMode.NO_PHYSICAL_LED;
			}
			if (model.equalsIgnoreCase("Lenovo TAB S8-50F")) {
				return SpecialMode.PREVIEW;
			}
			if (model.equalsIgnoreCase("Lenovo A1000")) {
				return SpecialMode.PREVIEW;
				}
			}

		if (manufacturer.equalsIgnoreCase("GIONEE")) {
			if (model.equalsIgnoreCase("IQ275")) {
				if (DeviceInfo.getApiLevel() < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					return SpecialMode.LOOP_PICTURE;
				}
				
				if (apiLevel >= 23) {
					return SpecialMode.MARSHMALLOW_CAMERA2;
				}
				
				return SpecialMode.NORMAL;
			}
		}

		if (manufacturer.equalsIgnoreCase("Cellon")) {
			if (model.equalsIgnoreCase("Explosion")) {
				return SpecialMode.PREVIEW;
			}
			if (model.equalsIgnoreCase("Alpha Ice")) {
				return SpecialMode.AUTOFOCUS;
			}
		}

		if (manufacturer.equalsIgnoreCase("wiko")) {
			if (DeviceInfo.getApiLevel() < Build.VERSION_CODES.JELLY_BEAN) {
				return SpecialMode.LOOP_AUTOFOCUS;
			}
			
			if (apiLevel >= 23) {
				return SpecialMode.MARSHMALLOW_CAMERA2;
			}
			return SpecialMode.NORMAL;
		}

		if (manufacturer.equalsIgnoreCase("Kobo")) {
			if (model.equalsIgnoreCase("Arc")) {
				return SpecialMode.NO_PHYSICAL_LED;
			}
		}

		if (manufacturer.equalsIgnoreCase("Quanta")) {
			if (model.equalsIgnoreCase("Gigaset QV1030")) {
				return SpecialMode.PREVIEW;
			}
		}

		if (manufacturer.equalsIgnoreCase("Nokia")) {
			if (model.equalsIgnoreCase("Nokia_X")) {
				return SpecialMode.NO_PHYSICAL_LED;
			}
		}

		if (manufacturer.equalsIgnoreCase("Micromax")) {
			// Returning here for API 23 and above means the 21..29 range check below only takes
			// effect at 21 and 22; these lines read Build.VERSION.SDK_INT directly instead of
			// DeviceInfo.
			if (apiLevel >= 23) {
				return SpecialMode.MARSHMALLOW_CAMERA2;
			}
			
			if (model.equalsIgnoreCase("Micromax A110Q")) {
				if (Build.VERSION.SDK_INT >= 17) {
					return SpecialMode.PREVIEW;
				}
			}
			
			if (   Build.VERSION.SDK_INT >= 21
				&& Build.VERSION.SDK_INT <= 29) {
				return SpecialMode.PREVIEW;
			}
		}
		
		if (manufacturer.equalsIgnoreCase("brcm")) {
			if (model.equalsIgnoreCase("Micromax A51")) {
				return SpecialMode.PREVIEW;
			}
		}

		if (manufacturer.equalsIgnoreCase("Enspert")) {
			if (model.equalsIgnoreCase("DARKFULL")) {
				return SpecialMode.PREVIEW_RELEASE;
			}

			if (apiLevel >= 23) {
				return SpecialMode.MARSHMALLOW_CAMERA2;
			}
			
			return SpecialMode.PREVIEW;
			
		}

		if (manufacturer.equalsIgnoreCase("FUJITSU")
				&& model.equalsIgnoreCase("F-06E")) {
			return SpecialMode.PREVIEW;
		}
		
		if (manufacturer.equalsIgnoreCase("Hewlett-Packard") &&
			model.equalsIgnoreCase("HP Slate 8 Pro")) {
			return SpecialMode.PREVIEW;
		}

		if (manufacturer.equalsIgnoreCase("Karbonn") &&
			model.equalsIgnoreCase("A11")) {
			return SpecialMode.LOOP_AUTOFOCUS;
		}

		if (manufacturer.equalsIgnoreCase("MegaFon") &&
				model.equalsIgnoreCase("MegaFon_SP-AI")) {
			return SpecialMode.NORMAL_RELEASE;
		}
		
		if (manufacturer.equalsIgnoreCase("MANTA") &&
				model.equalsIgnoreCase("MID707") &&
				RootedDevice.isRooted() ) {
				return SpecialMode.LOOP_PICTURE;
		}
		
		if (manufacturer.equalsIgnoreCase("WINGTECH")) {
			if (model.equalsIgnoreCase("ADVAN S4A") &&
				RootedDevice.isRooted() ) {
				return SpecialMode.LOOP_PICTURE;
			}
			if (model.equalsIgnoreCase("ADVAN S4C") &&
				RootedDevice.isRooted() ) {
				return SpecialMode.LOOP_PICTURE;
			}
		}		
		
		if (manufacturer.equalsIgnoreCase("archos") &&
			model.equalsIgnoreCase("Archos 50 Oxygen")) {
			return SpecialMode.INFINITY_FOCUS;
		}		

		if (manufacturer.equalsIgnoreCase("Runbo") &&
			model.equalsIgnoreCase("RunboX5-King")) {
			return SpecialMode.LOOP_AUTOFOCUS;
		}

		if (manufacturer.equalsIgnoreCase("RIM")) {
			if (model.equalsIgnoreCase("Z10")) {
				return SpecialMode.PREVIEW;
			}
			if (apiLevel >= 23) {
				return SpecialMode.MARSHMALLOW_CAMERA2;
			}
			return SpecialMode.PREVIEW;
		}

		if (manufacturer.equalsIgnoreCase("Spice")) {
			return SpecialMode.PREVIEW;
		}

		if (manufacturer.equalsIgnoreCase("OnePlus")) {
			if (model.equalsIgnoreCase("ONE A2003")) {
				return SpecialMode.PREVIEW;
			}
			
			if (apiLevel >= 23) {
				return SpecialMode.MARSHMALLOW_CAMERA2;
			}
			
			return SpecialMode.PREVIEW;
		}

		// Matched on the product string alone, whatever the manufacturer.
		if (product.equalsIgnoreCase("QBEX")) {
			return SpecialMode.PREVIEW;
		}

		if (manufacturer.equalsIgnoreCase("NVIDIA") &&
			model.equalsIgnoreCase("SHIELD Tablet")) {
			return SpecialMode.NO_PHYSICAL_LED;
		}

		// Build.VERSION_CODES.M is 23; these exceptions must come before the catch-all below,
		// which returns camera2 for every device at 23 and above.
		if (DeviceInfo.getApiLevel() == Build.VERSION_CODES.M) {

			if (   model.equalsIgnoreCase("Infinix X510")
					|| model.equalsIgnoreCase("UMI TOUCH")
					|| model.equalsIgnoreCase("Aquaris A4.5")) {
				return SpecialMode.NORMAL;
			}
			
			if (manufacturer.equalsIgnoreCase("Xiaomi") &&
					model.equalsIgnoreCase("Redmi 4")) {
				return SpecialMode.PREVIEW;
			}
		}
		
		if (DeviceInfo.getApiLevel() >= 23) {
			// Try MARSHMALLOW_CAMERA2 API for all other devices
			return SpecialMode.MARSHMALLOW_CAMERA2;
		}
		
		// Reached only below API 23; Tools.supportsNormalMode decides between NORMAL and the final
		// PREVIEW fallback.
		if (Tools.supportsNormalMode()) {
			if (DeviceInfo.getApiLevel() >= Build.VERSION_CODES.M) {
				return SpecialMode.MARSHMALLOW_CAMERA2;
			}
			return SpecialMode.NORMAL;
		}

		return SpecialMode.PREVIEW;
	}
	
	/**
	 * Returns, for the first rule matching the model that has an entry for the given API level,
	 * the mode with the highest minimum SDK level not above it; NOT_FOUND otherwise.
	 */
	private static SpecialMode findModeInRules(String model, int apiLevel, List<ModelRule> rules) {
		// If a matching rule has no entry at or below apiLevel, scanning goes on with later rules.
		// For example levels [16, 21] with modes [PREVIEW, NORMAL] give PREVIEW at API 19 and
		// NORMAL at API 22.
		for (int i = 0; i < rules.size(); ++i) {
			ModelRule rule = rules.get(i);
			
			if ((rule.exactMatch && model.equals(rule.model.toLowerCase(Locale.US)))
					|| (!rule.exactMatch && model.contains(rule.model.toLowerCase(Locale.US)))) {
						
				// Device model matched, check whether there is an entry for a certain SDK level	
				SpecialMode bestMode = SpecialMode.NOT_FOUND;
				// Starts at -1 so an entry with minimum level 0 still replaces it.
				int bestLevel = -1;
				boolean found = false;
				
				for (int j = 0; j < rule.modes.length; ++j) {
					if (apiLevel >= rule.minSdkLevels[j]) {
						// The strict comparison keeps the first of several entries with the same
						// level.
						if (rule.minSdkLevels[j] > bestLevel) {
							bestLevel = rule.minSdkLevels[j];
							bestMode = rule.modes[j];
							found = true;
						}
					}
				}
				
				if (found) {
					return bestMode;
				}
			}
		}
		
		return SpecialMode.NOT_FOUND;
	}
	
	/** Checks whether the detected mode is neither a preview mode nor NO_PHYSICAL_LED. */
	public static boolean usesNonPreviewMode() {
		// Runs the full detection on each call, including any error report or package lookup it
		// makes; PREVIEW, PREVIEW_RELEASE and NO_PHYSICAL_LED give false.
		SpecialMode mode = detectSpecialMode();
		return (mode != SpecialMode.PREVIEW
				&& mode != SpecialMode.PREVIEW_RELEASE
				&& mode != SpecialMode.NO_PHYSICAL_LED);
	}
	
	/** Same as usesNonPreviewMode(). */
	public static boolean isNonPreviewCamera() {
		// Delegates directly, so both methods always return the same value.
		return usesNonPreviewMode();
	}

	/** Checks for devices that have no physical LED. */
	public static boolean hasNoPhysicalLed() {
		// Triggers a fresh detection on each call, like the other helpers.
		SpecialMode mode = detectSpecialMode();
		return (mode == SpecialMode.NO_PHYSICAL_LED); 
	}
}
