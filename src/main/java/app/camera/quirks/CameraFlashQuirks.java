/*
 * Picks a flash-control Workaround for the running device from its lowercased manufacturer, model
 * and device name plus the SDK level, and answers flash-capability questions from the Workaround
 * that Settings returns. detectWorkaround walks a fixed chain of manufacturer checks, and the
 * first check that returns decides the result. LG, Samsung, Motorola and Sony Ericsson look up
 * rule lists held in static fields through findRule, while other brands test models inline.
 * Devices that no branch claims fall to SDK- and tablet-based defaults. isFlashUsable,
 * hasNoPhysicalLed and isLegacyFlashRequired read only the saved value through getSavedWorkaround
 * and never run detection themselves.
 */
package app.camera.quirks;

import android.os.Build;

import logging.AdLog;
import ch.garmevio.common.tools.Tools;
import ch.garmevio.ledflashlight.core.Settings;

import device.DeviceChecks;
import ch.garmevio.common.tools.AndroidOsBuild;

import java.util.List;
import java.util.Locale;

public abstract class CameraFlashQuirks {

    /**
     * The rule lists are built once, when the class initializes. The LG list includes a
     * root-dependent rule, so the root status at that moment stays in effect for the life of the
     * class. The raw Lists hold QuirkRule elements that findRule casts, and their order matters
     * because the first matching rule wins.
     */
    private static List LG_RULES = LgQuirkRules.INSTANCE.createRules();
    private static List SAMSUNG_RULES = SamsungDeviceQuirks.INSTANCE.getDevices();
    private static List MOTOROLA_RULES = MotorolaDeviceQuirks.INSTANCE.getDevices();
    private static List SONY_ERICSSON_RULES = SonyEricssonDeviceQuirks.INSTANCE.getDevices();

    /**
     * Gives the same answer as isFlashUsable, so it depends on the saved Workaround and not on a
     * fresh detection.
     */
    public static boolean isTorchSupported() {
        return isFlashUsable();
    }

    public static Workaround getSavedWorkaround() {
        return Settings.getOverriddenDeviceGroup();
    }

    /**
     * Each branch either returns or falls through to the next manufacturer check, so moving a
     * branch can change which rule a device hits. SDK 23 and above usually maps to
     * MARSHMALLOW_CAMERA2, except where a model check comes first.
     */
    public static Workaround detectWorkaround() {
        int sdk = AndroidOsBuild.getVersionSdkInt();

        // A null manufacturer or model skips all matching and goes to the logged SDK-only fallback
        // at the end.
        if (!(AndroidOsBuild.getManufacturer() == null || AndroidOsBuild.getModel() == null)) {
            String manufacturer = AndroidOsBuild.getManufacturer().toLowerCase(Locale.US);
            String model = AndroidOsBuild.getModel().toLowerCase(Locale.US);
            String device = AndroidOsBuild.getDevice().toLowerCase(Locale.US);
            Workaround foundWorkaround;

            // Only the U20, and the Pro 6 on exactly SDK 23, are settled here. Any other Meizu
            // model falls through to the generic checks further down.
            if (manufacturer.contains("meizu")) {
                if (model.contains("u20")) {
                    return Workaround.NORMAL;
                } else if (model.contains("pro 6") && AndroidOsBuild.getVersionSdkInt() == 23) {
                    return Workaround.NORMAL;
                }
            }

            if (manufacturer.contains("lge")) {
                // For an LG model with no matching rule, the result is MARSHMALLOW_CAMERA2 on SDK
                // 23 and up, else PREVIEW_RELEASE. For example, an unlisted LG phone on SDK 22
                // gets PREVIEW_RELEASE.
                foundWorkaround = findRule(model, sdk, LG_RULES);
                if (foundWorkaround != Workaround.NOT_FOUND) {
                    return foundWorkaround;
                }

                // No matching rule -> fall back to a default workaround
                if (sdk >= 23) return Workaround.MARSHMALLOW_CAMERA2;
				return Workaround.PREVIEW_RELEASE;
            }

            // Samsung
            if (manufacturer.contains("samsung")) {
                // Samsung default by SDK: 23 and up gives MARSHMALLOW_CAMERA2, below 21 gives
                // PREVIEW, and 21 or 22 gives NORMAL. For example, an unlisted model on SDK 19
                // ends as PREVIEW.
                foundWorkaround = findRule(model, sdk, SAMSUNG_RULES);
                if (foundWorkaround != Workaround.NOT_FOUND) {
                    return foundWorkaround;
                }

                // No matching rule -> fall back to a default workaround
                if (sdk >= 23) {
                    return Workaround.MARSHMALLOW_CAMERA2;
                } else if (AndroidOsBuild.getVersionSdkInt() < 21) {
					return Workaround.PREVIEW;
				} else {
					return Workaround.NORMAL;
				}
            }

            // Motorola, Moto
            if (manufacturer.equals("motorola") || manufacturer.equals("moto")) {
				// SDK 15 returns PREVIEW before the rules are read, so no Motorola rule can
				// override it at that level. The manufacturer must equal "motorola" or "moto"
				// exactly; a substring is not enough.
				if (AndroidOsBuild.getVersionSdkInt() == 15) {
					return Workaround.PREVIEW;
				}
				
                foundWorkaround = findRule(model, sdk, MOTOROLA_RULES);
                if (foundWorkaround != Workaround.NOT_FOUND) {
                    return foundWorkaround;
                }

                // No matching rule -> fall back to a default workaround
                if (sdk >= 23) return Workaround.MARSHMALLOW_CAMERA2;
				return Workaround.PREVIEW;
            }

            // Sony Ericsson
            if (manufacturer.contains("sony ericsson")) {
                // An unmatched Sony Ericsson device has no default of its own. It is not caught by
                // the "Sony" branch below, so it continues to the later checks and usually ends at
                // the generic fallback.
                foundWorkaround = findRule(model, sdk, SONY_ERICSSON_RULES);
                if (foundWorkaround != Workaround.NOT_FOUND) {
                    return foundWorkaround;
                }
            }

            // The manufacturer is already lowercased, so this case-insensitive test matches only
            // the exact word. Every Sony path inside this branch returns.
            if (manufacturer.equalsIgnoreCase("Sony")) {
                if (model.equalsIgnoreCase("SGP612")) {
                    return Workaround.NO_PHYSICAL_LED;
                }
                // C2305 gets AUTOFOCUS only when rooted. Unrooted, it takes the Sony SDK default
                // below.
                if (model.equalsIgnoreCase("C2305") && DeviceChecks.isRooted()) {
                    return Workaround.AUTOFOCUS;
                }
                if (sdk >= 23) return Workaround.MARSHMALLOW_CAMERA2;
                return Workaround.PREVIEW;
            }

            if (manufacturer.contains("kyocera") && model.contains("m9300")) {
                return Workaround.LOOP_AUTOFOCUS;
            }

            // This test must stay ahead of the exact "sharp" catch-all, or the A01SH would get
            // PREVIEW instead.
            if (manufacturer.contains("sharp") && model.contains("a01sh")) {
                return Workaround.AUTOFOCUS;
            }

            if (manufacturer.equals("sharp")) {
                return Workaround.PREVIEW;
            }

            if (manufacturer.equals("pantech")) {
                if (model.contains("im-a690s")) return Workaround.LOOP_AUTOFOCUS;
                if (sdk >= 23) return Workaround.MARSHMALLOW_CAMERA2;
                return Workaround.PREVIEW;
            }

            // ZTE
            if (manufacturer.equals("zte")) {
                // Order decides overlaps here. Blade S always gets LOOP_PICTURE, and Skate needs
                // SDK 10 plus root.
                if (model.equalsIgnoreCase("Blade S")) {
                    return Workaround.LOOP_PICTURE;
                }
                if (model.equalsIgnoreCase("Skate") && AndroidOsBuild.getVersionSdkInt() == 10 && DeviceChecks.isRooted()) {
                    return Workaround.LOOP_PICTURE;
                }
                // Together with the later L110 check, this gives the L110 PREVIEW at every SDK.
                // Below 23 it returns here, ahead of the pre-14 root split; at 23 and up it
                // returns at the second check, ahead of the camera2 default.
                if (sdk < 23 && model.equalsIgnoreCase("ZTE BLADE L110")) {
                    return Workaround.PREVIEW;
                }
                // ZTE devices below SDK 14 that match no named model get ROOTED when rooted and
                // LOOP_PICTURE otherwise.
                if (AndroidOsBuild.getVersionSdkInt() < 14) {
                    if (DeviceChecks.isRooted()) {
                        return Workaround.ROOTED;
                    } else {
                        return Workaround.LOOP_PICTURE;
                    }
                }
                if (model.equalsIgnoreCase("ZTE BLADE L110")) {
                    return Workaround.PREVIEW;
                }
                if (sdk >= 23) return Workaround.MARSHMALLOW_CAMERA2;
                return Workaround.NORMAL;
            }

            // FIH
            if (manufacturer.equals("fih")) {
                // Every FIH device gets FIH_CHOICE and every Casio device gets THREAD_TRICK,
                // whatever the model or SDK.
                return Workaround.FIH_CHOICE;
            }

            // Casio
            if (manufacturer.equals("casio")) {
                return Workaround.THREAD_TRICK;
            }

            // Asus models other than these three fall through to the later generic checks.
            if (manufacturer.contains("asus")) {
                if (model.equals("tf201")) return Workaround.PREVIEW;
                if (model.equals("nexus 7") || model.equals("me302kl"))
                    return Workaround.NO_PHYSICAL_LED;
            }

            if (manufacturer.contains("huawei")) {
                if (model.equalsIgnoreCase("H866C")) {
                    return Workaround.NO_PHYSICAL_LED;
                }
                // The UM840 gets LOOP_PICTURE only on SDK 8; on any other SDK it gets
                // LOOP_AUTOFOCUS_CANCEL.
                if (model.contains("um840")) {
                    if (AndroidOsBuild.getVersionSdkInt() == 8) return Workaround.LOOP_PICTURE;
                    return Workaround.LOOP_AUTOFOCUS_CANCEL;
                }
                if (model.contains("pulse mini")) {
                    return Workaround.LOOP_AUTOFOCUS;
                }
                if (model.equalsIgnoreCase("u9200")) {
                    return Workaround.PREVIEW;
                }

                if (model.equalsIgnoreCase("U9500")) {
                    return Workaround.PREVIEW;
                }
                if (model.equalsIgnoreCase("U9200E")) {
                    return Workaround.PREVIEW;
                }
                // Nexus 6P and VKY-L29 get MARSHMALLOW_CAMERA2 even below SDK 23. Other Huawei
                // models get NORMAL_RELEASE below 23.
                if (model.equalsIgnoreCase("Nexus 6P")) {
                    return Workaround.MARSHMALLOW_CAMERA2;
                }

                if (model.equalsIgnoreCase("VKY-L29")) {
                    return Workaround.MARSHMALLOW_CAMERA2;
                }
                if (sdk >= 23) return Workaround.MARSHMALLOW_CAMERA2;
                return Workaround.NORMAL_RELEASE;
            }

            if (manufacturer.contains("alps")) {
                if (model.contains("e1809c_v75_gq1008_9p017")) {
                    // This model gets THREAD_TRICK below SDK 15 and LOOP_AUTOFOCUS from 15 on.
                    // Alps models not named here fall through.
                    if (AndroidOsBuild.getVersionSdkInt() < 15) {
                        return Workaround.THREAD_TRICK;
                    } else {
                        return Workaround.LOOP_AUTOFOCUS;
                    }
                }

                if (model.equalsIgnoreCase("S720e")) {
                    return Workaround.LOOP_AUTOFOCUS;
                }

                if (model.equalsIgnoreCase("iq430")) {
                    return Workaround.NO_PHYSICAL_LED;
                }
            }

            if (manufacturer.contains("acer")) {
                // Every Acer device on SDK 14 or higher returns PREVIEW here, including SDK 23 and
                // above. Below 14 the result is NORMAL.
                if (AndroidOsBuild.getVersionSdkInt() >= 14) {
                    return Workaround.PREVIEW;
                }

                if (sdk >= 23) {
                    return Workaround.MARSHMALLOW_CAMERA2;
                }

                return Workaround.NORMAL;
            }

            if (manufacturer.equalsIgnoreCase("Amazon")) {
                // Amazon models that are not listed fall through to the generic checks.
                if (model.equalsIgnoreCase("KFAPWA") || model.equalsIgnoreCase("KFAPWI")) {
                    return Workaround.NORMAL;
                }
                if (model.equalsIgnoreCase("KFTHWA") || model.equalsIgnoreCase("KFTHWI")
                        || model.equalsIgnoreCase("KFSOWI") || model.equalsIgnoreCase("KFJWA")
                        || model.equalsIgnoreCase("KFJWI") || model.equalsIgnoreCase("KFTT")
                        || model.equalsIgnoreCase("KFOT") || model.equalsIgnoreCase("KFASWI")
                        || model.equalsIgnoreCase("KFARWI") || model.equalsIgnoreCase("Kindle Fire")
                ) {
                    return Workaround.NO_PHYSICAL_LED;
                }
            }

            if (manufacturer.equalsIgnoreCase("htc")) {
                if (model.equalsIgnoreCase("Nexus 9")) {
                    return Workaround.PREVIEW;
                }

                // HTC U11 and Nexus 9 get PREVIEW at any SDK, while HTC 10 gets
                // MARSHMALLOW_CAMERA2 at any SDK.
                if (model.equalsIgnoreCase("HTC U11")) {
                    return Workaround.PREVIEW;
                }

                if (model.equalsIgnoreCase("HTC 10")) {
                    return Workaround.MARSHMALLOW_CAMERA2;
                }

                if (sdk >= 23) {
                    return Workaround.MARSHMALLOW_CAMERA2;
                }

                return Workaround.NORMAL;
            }

            if (manufacturer.equalsIgnoreCase("NGM")) {
                if (model.equalsIgnoreCase("Quasar") && AndroidOsBuild.getVersionSdkInt() < 16) {
                    return Workaround.LOOP_PICTURE;
                }
            }

            if (manufacturer.contains("unknown")) {
                if (model.contains("fws610_eu")) {
                    return Workaround.MOTOROLA;
                }
                if (model.contains("a601")) {
                    return Workaround.LOOP_PICTURE;
                }
                // Reads Build.DEVICE directly instead of the lowercased device, so these
                // comparisons are case-sensitive.
                String buildDevice = Build.DEVICE;
                if ("e1000_gqx10".equals(buildDevice)) {
                    return Workaround.LOOP_PICTURE;
                } else if ("e1000_93gqx10".equals(buildDevice)) {
                    return Workaround.LOOP_PICTURE;
                }

                if (sdk >= 23) return Workaround.MARSHMALLOW_CAMERA2;
                return Workaround.PREVIEW;
            }

            // Lenovo models that are not listed fall through to the generic checks.
            if (manufacturer.equalsIgnoreCase("LENOVO")) {
                if (model.equalsIgnoreCase("Lenovo K860")) {
                    return Workaround.PREVIEW;
                }

                if (model.equalsIgnoreCase("Lenovo A5500-H")) {
                    return Workaround.NO_PHYSICAL_LED;
                }

                if (model.equalsIgnoreCase("Lenovo A3500-FL")) {
                    return Workaround.NO_PHYSICAL_LED;
                }

                if (model.equalsIgnoreCase("IdeaTabA1000L-F")) {
                    return Workaround.NO_PHYSICAL_LED;
                }

                if (model.equalsIgnoreCase("Lenovo TAB S8-50F")) {
                    return Workaround.PREVIEW;
                }

                if (model.equalsIgnoreCase("Lenovo A1000")) {
                    return Workaround.PREVIEW;
                }
            }

            if (manufacturer.equalsIgnoreCase("GIONEE")) {
                if (model.equalsIgnoreCase("IQ275")) {
                    if (AndroidOsBuild.getVersionSdkInt() < 14) {
                        return Workaround.LOOP_PICTURE;
                    }

                    if (sdk >= 23) {
                        return Workaround.MARSHMALLOW_CAMERA2;
                    }

                    return Workaround.NORMAL;
                }
            }

            if (manufacturer.equalsIgnoreCase("Cellon")) {
                if (model.equalsIgnoreCase("Explosion")) {
                    return Workaround.PREVIEW;
                }
                if (model.equalsIgnoreCase("Alpha Ice")) {
                    return Workaround.AUTOFOCUS;
                }
            }

            if (manufacturer.equalsIgnoreCase("wiko")) {
                if (AndroidOsBuild.getVersionSdkInt() < 16) {
                    return Workaround.LOOP_AUTOFOCUS;
                }

                if (sdk >= 23) {
                    return Workaround.MARSHMALLOW_CAMERA2;
                }

                return Workaround.NORMAL;
            }

            if (manufacturer.equalsIgnoreCase("Kobo")) {
                if (model.equalsIgnoreCase("Arc")) {
                    return Workaround.NO_PHYSICAL_LED;
                }
            }

            if (manufacturer.equalsIgnoreCase("Quanta")) {
                if (model.equalsIgnoreCase("Gigaset QV1030")) {
                    return Workaround.PREVIEW;
                }
            }

            if (manufacturer.equalsIgnoreCase("Nokia")) {
                if (model.equalsIgnoreCase("Nokia_X")) {
                    return Workaround.NO_PHYSICAL_LED;
                }
            }

            if (manufacturer.equalsIgnoreCase("HMD Global")) {
                if (model.equalsIgnoreCase("Nokia 2.1")) {
                    return Workaround.PREVIEW;
                }
            }

            if (manufacturer.equalsIgnoreCase("Micromax")) {
                // This check runs first, so the checks that follow see only SDK below 23. They
                // read Build.VERSION.SDK_INT from the platform rather than the AndroidOsBuild
                // wrapper.
                if (sdk >= 23) return Workaround.MARSHMALLOW_CAMERA2;
                if (model.equalsIgnoreCase("Micromax A110Q")) {
                    return Workaround.PREVIEW;
                }

                if (Build.VERSION.SDK_INT <= 29) {
                    return Workaround.PREVIEW;
                }
            }

            if (manufacturer.equalsIgnoreCase("brcm")) {
                if (model.equalsIgnoreCase("Micromax A51")) {
                    return Workaround.PREVIEW;
                }
            }

            if (manufacturer.equalsIgnoreCase("Enspert")) {
                if (model.equalsIgnoreCase("DARKFULL")) {
                    return Workaround.PREVIEW_RELEASE;
                }

                if (sdk >= 23) return Workaround.MARSHMALLOW_CAMERA2;
                return Workaround.PREVIEW;
            }

            if (manufacturer.equalsIgnoreCase("FUJITSU")) {
                if (model.equalsIgnoreCase("F-06E")) {
                    return Workaround.PREVIEW;
                }
            }

            if (manufacturer.equalsIgnoreCase("Hewlett-Packard")) {
                if (model.equalsIgnoreCase("HP Slate 8 Pro")) {
                    return Workaround.PREVIEW;
                }
            }

            if (manufacturer.equalsIgnoreCase("Karbonn")) {
                if (model.equalsIgnoreCase("A11")) {
                    return Workaround.LOOP_AUTOFOCUS;
                }
            }

            if (manufacturer.equalsIgnoreCase("MegaFon")) {
                if (model.equalsIgnoreCase("MegaFon_SP-AI")) {
                    return Workaround.NORMAL_RELEASE;
                }
            }

            if (manufacturer.equalsIgnoreCase("MANTA")) {
                if (model.equalsIgnoreCase("MID707") && DeviceChecks.isRooted()) {
                    return Workaround.LOOP_PICTURE;
                }
            }

            if (manufacturer.equalsIgnoreCase("WINGTECH")) {
                if (model.equalsIgnoreCase("ADVAN S4A") && DeviceChecks.isRooted()) {
                    return Workaround.LOOP_PICTURE;
                }
                if (model.equalsIgnoreCase("ADVAN S4C") && DeviceChecks.isRooted()) {
                    return Workaround.LOOP_PICTURE;
                }
            }

            if (manufacturer.equalsIgnoreCase("archos")) {
                if (model.equalsIgnoreCase("Archos 50 Oxygen")) {
                    return Workaround.INFINITY_FOCUS;
                }
            }

            if (manufacturer.equalsIgnoreCase("Runbo")) {
                if (model.equalsIgnoreCase("RunboX5-King")) {
                    return Workaround.LOOP_AUTOFOCUS;
                }
            }

            if (manufacturer.equalsIgnoreCase("RIM")) {
                if (model.equalsIgnoreCase("Z10")) {
                    return Workaround.PREVIEW;
                }
                if (sdk >= 23) return Workaround.MARSHMALLOW_CAMERA2;
                return Workaround.PREVIEW;
            }

            if (manufacturer.equalsIgnoreCase("Spice")) {
                return Workaround.PREVIEW;
            }

            if (manufacturer.equalsIgnoreCase("OnePlus")) {
                if (model.equalsIgnoreCase("ONE A2003")) {
                    return Workaround.PREVIEW;
                }
                if (sdk >= 23) return Workaround.MARSHMALLOW_CAMERA2;
                return Workaround.PREVIEW;
            }

            // Matches on the device name for any manufacturer not already settled above.
            if (device.equalsIgnoreCase("QBEX")) {
                return Workaround.PREVIEW;
            }

            if (manufacturer.equalsIgnoreCase("NVIDIA")) {
                if (model.equalsIgnoreCase("SHIELD Tablet")) {
                    return Workaround.NO_PHYSICAL_LED;
                }
            }

            // These models are kept on NORMAL or PREVIEW on exactly SDK 23, whatever the
            // manufacturer, ahead of the camera2 default that follows.
            if (AndroidOsBuild.getVersionSdkInt() == 23) {
                if (model.equalsIgnoreCase("Infinix X510")) {
                    return Workaround.NORMAL;
                }

                if (model.equalsIgnoreCase("UMI TOUCH")) {
                    return Workaround.NORMAL;
                }

                if (model.equalsIgnoreCase("Aquaris A4.5")) {
                    return Workaround.NORMAL;
                }

                if (manufacturer.equalsIgnoreCase("Xiaomi")) {
                    if (model.equalsIgnoreCase("Redmi 4")) {
                        return Workaround.PREVIEW;
                    }
                }
            }

            // Every device that is still unresolved on SDK 23 or higher ends here.
            if (AndroidOsBuild.getVersionSdkInt() >= 23) {
                return Workaround.MARSHMALLOW_CAMERA2;
            }

            // For Unknown devices that can not be put in a rule group, devise a "best-guess"
            if (Tools.isTablet()) {
                // If Tablet and no match, then use Normal
                if (AndroidOsBuild.getVersionSdkInt() >= 23) return Workaround.MARSHMALLOW_CAMERA2;
				// Only devices below SDK 23 reach this point, so an unmatched tablet gets NORMAL
				// and an unmatched phone gets PREVIEW.
				return Workaround.NORMAL;
			} else {
				// Otherwise fall back to preview
				return Workaround.PREVIEW;
			}
        }

        // Reached only when the manufacturer or model is null. The device is not matched; it is
        // logged and gets the SDK-only default.
        AdLog.logException(new Exception("getManufacturer() or getModel() returned null"));
        if (sdk >= 23) return Workaround.MARSHMALLOW_CAMERA2;
		return Workaround.PREVIEW;
    }

    public enum Workaround {
        PLEASE_DETECT,
        /**
         * NOT_FOUND is findRule's no-match result. detectWorkaround checks for it before
         * returning, so it never returns this value itself.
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
		MARSHMALLOW_CAMERA2,
    }

    /**
     * Holds one model matcher plus parallel arrays that map a minimum SDK to the Workaround used
     * from that SDK on.
     */
    public static class QuirkRule {
        /**
         * The model name or substring
         */
        String model;
        /**
         * True if model has to match 1-to-1, false it is enough if model is a substring of the device
         */
        boolean matchExact;
        /**
         * minSdks[i] pairs with workarounds[i], and both constructors give the two arrays the same
         * length.
         */
        int[] minSdks;
        Workaround[] workarounds;

        /**
         * The single-workaround form stores a minimum SDK of 0, so the rule applies at every SDK
         * once the model matches.
         */
        public QuirkRule(String model, boolean matchExact, Workaround workaround) {
            this.model = model;
            this.matchExact = matchExact;
            this.minSdks = new int[1];
            this.workarounds = new Workaround[1];
            this.minSdks[0] = 0;
            this.workarounds[0] = workaround;
        }

        /**
         * Creates a <code>QuirkRule</code>.
         *
         * @param minSdkWorkaroundPairs A list of pairs that maps min-SDK-values to their
         *                              corresponding workaround.
         */
        public QuirkRule(String model, boolean matchExact, Object... minSdkWorkaroundPairs) {
            this.model = model;
            this.matchExact = matchExact;
            // Arguments are read as alternating Integer and Workaround pairs. A trailing odd
            // element is dropped by the integer division, and a wrongly typed element throws
            // ClassCastException. For example, (0, PREVIEW, 23, MARSHMALLOW_CAMERA2) yields
            // minSdks {0, 23} and workarounds {PREVIEW, MARSHMALLOW_CAMERA2}.
            this.minSdks = new int[minSdkWorkaroundPairs.length / 2];
            this.workarounds = new Workaround[minSdkWorkaroundPairs.length / 2];
            for (int i = 0; i < this.minSdks.length; i++) {
                this.minSdks[i] = (Integer) minSdkWorkaroundPairs[i * 2];
                this.workarounds[i] = (Workaround) minSdkWorkaroundPairs[i * 2 + 1];
            }
        }
    }

    /**
     * Returns the workaround for a given Sdk and model.
     * The workaround for the highest min-SDK is returned.
     */
    private static Workaround findRule(String model, int sdk, List rules) {
        // Rules are tried in list order, and the first rule whose model matches and has an entry
        // the SDK reaches wins. A matching rule with no reachable entry lets the search continue
        // to later rules.
        for (int i = 0; i < rules.size(); i++) {
            QuirkRule rule = (QuirkRule) rules.get(i);
            // Both sides are lowercased before comparing, so the case of a rule string does not
            // matter. A non-exact rule such as "lg-p970" also matches the model "lg-p970h".
            if ((rule.matchExact && model.equals(rule.model.toLowerCase(Locale.US)))
                    || (!rule.matchExact && model.contains(rule.model.toLowerCase(Locale.US)))) {
                Workaround foundWorkaround = Workaround.NOT_FOUND;
                int bestMatchingMinSdk = -1;
                boolean matchFound = false;

                for (int j = 0; j < rule.workarounds.length; j++) {
                    int minSdk = rule.minSdks[j];
                    // Take the workaround with the highest min SDK that the device's SDK reaches
                    if (sdk >= minSdk && minSdk > bestMatchingMinSdk) {
                        foundWorkaround = rule.workarounds[j];
                        bestMatchingMinSdk = minSdk;
                        matchFound = true;
                    }
                }

                if (matchFound) {
                    return foundWorkaround;
                }
            }
        }

        return Workaround.NOT_FOUND;
    }

    /**
     * Returns false only for PREVIEW, PREVIEW_RELEASE and NO_PHYSICAL_LED, so any other saved
     * value, PLEASE_DETECT included, counts as usable.
     */
    public static boolean isFlashUsable() {
        Workaround workaround = getSavedWorkaround();
        return (workaround != Workaround.PREVIEW && workaround != Workaround.PREVIEW_RELEASE && workaround != Workaround.NO_PHYSICAL_LED);
    }

    public static boolean hasNoPhysicalLed() {
        return (getSavedWorkaround() == Workaround.NO_PHYSICAL_LED);
    }

    /**
     * Always false below SDK 23. From 23 on it is true unless the saved value is
     * MARSHMALLOW_CAMERA2 or NO_PHYSICAL_LED; for example, PREVIEW on SDK 24 gives true.
     */
    public static boolean isLegacyFlashRequired() {
        if (AndroidOsBuild.getVersionSdkInt() < 23) {
            return false;
        }
        Workaround workaround = getSavedWorkaround();
        return (workaround != Workaround.MARSHMALLOW_CAMERA2 && workaround != Workaround.NO_PHYSICAL_LED);
    }
}
