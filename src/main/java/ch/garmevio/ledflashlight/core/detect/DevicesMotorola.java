/*
 * Builds the Motorola set of DeviceDetector.ModelRule entries, each a model string with a boolean
 * flag and a SpecialMode. The sole enum constant exposes getDevices, which creates a new ArrayList
 * on every call and appends 56 rules in a fixed order with no conditions, so every call yields the
 * same contents. Several strings are prefixes of one another, such as milestone and milestone x,
 * or droid and droid2. The list keeps each of these as its own entry with its own mode.
 */
package ch.garmevio.ledflashlight.core.detect;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no fields; INSTANCE exists only to reach getDevices.
 */
public enum DevicesMotorola {
    INSTANCE;
    /**
     * Returns a new list per call, so a caller may modify it without affecting other callers'
     * results.
     */
    public List<DeviceDetector.ModelRule> getDevices() {
        List<DeviceDetector.ModelRule> list = new ArrayList<DeviceDetector.ModelRule>();

        // xt300 doesn't have a LED
        list.add(new DeviceDetector.ModelRule("xt300", false, DeviceDetector.SpecialMode.NO_PHYSICAL_LED));

        // These three NORMAL entries pass false as the second argument, while the later NORMAL
        // entries, from triumph onward, pass true.
        list.add(new DeviceDetector.ModelRule("olympus", false, DeviceDetector.SpecialMode.NORMAL));
        list.add(new DeviceDetector.ModelRule("motwx435kt", false, DeviceDetector.SpecialMode.NORMAL));
        list.add(new DeviceDetector.ModelRule("motorola electrify", false, DeviceDetector.SpecialMode.NORMAL));
        list.add(new DeviceDetector.ModelRule("mb860", false, DeviceDetector.SpecialMode.PREVIEW));
        list.add(new DeviceDetector.ModelRule("mb855", false, DeviceDetector.SpecialMode.PREVIEW));
        list.add(new DeviceDetector.ModelRule("mb865", false, DeviceDetector.SpecialMode.PREVIEW));
        // me865 differs from its neighbour mb865 only in the flag, true instead of false; both use
        // PREVIEW.
        list.add(new DeviceDetector.ModelRule("me865", true, DeviceDetector.SpecialMode.PREVIEW));
        list.add(new DeviceDetector.ModelRule("xt720", false, DeviceDetector.SpecialMode.PREVIEW));
        list.add(new DeviceDetector.ModelRule("xt860", false, DeviceDetector.SpecialMode.PREVIEW));
        list.add(new DeviceDetector.ModelRule("xt862", false, DeviceDetector.SpecialMode.PREVIEW));
        list.add(new DeviceDetector.ModelRule("xt883", false, DeviceDetector.SpecialMode.PREVIEW));
        list.add(new DeviceDetector.ModelRule("xt875", false, DeviceDetector.SpecialMode.PREVIEW));
        list.add(new DeviceDetector.ModelRule("xt910", false, DeviceDetector.SpecialMode.PREVIEW));
        list.add(new DeviceDetector.ModelRule("xt912", true, DeviceDetector.SpecialMode.PREVIEW));
        list.add(new DeviceDetector.ModelRule("mz607", true, DeviceDetector.SpecialMode.PREVIEW));

        list.add(new DeviceDetector.ModelRule("backflip me600", true, DeviceDetector.SpecialMode.AUTOFOCUS));
        // Neighbouring milestone variants do not share a mode: the bare name and milestone plus
        // use MOTOROLA, while milestone x and milestone x2 use PREVIEW.
        list.add(new DeviceDetector.ModelRule("milestone", true, DeviceDetector.SpecialMode.MOTOROLA));
        list.add(new DeviceDetector.ModelRule("milestone x", true, DeviceDetector.SpecialMode.PREVIEW));
        list.add(new DeviceDetector.ModelRule("milestone x2", true, DeviceDetector.SpecialMode.PREVIEW));
        list.add(new DeviceDetector.ModelRule("milestone plus", true, DeviceDetector.SpecialMode.MOTOROLA));
        list.add(new DeviceDetector.ModelRule("a853", false, DeviceDetector.SpecialMode.MOTOROLA));
        list.add(new DeviceDetector.ModelRule("xt610", false, DeviceDetector.SpecialMode.MOTOROLA));
        list.add(new DeviceDetector.ModelRule("mb525", false, DeviceDetector.SpecialMode.MOTOROLA));
        list.add(new DeviceDetector.ModelRule("me525", false, DeviceDetector.SpecialMode.MOTOROLA));
        list.add(new DeviceDetector.ModelRule("mb526", false, DeviceDetector.SpecialMode.MOTOROLA));
        // a953 is the only PREVIEW entry in this otherwise MOTOROLA run.
        list.add(new DeviceDetector.ModelRule("a953", false, DeviceDetector.SpecialMode.PREVIEW));
        list.add(new DeviceDetector.ModelRule("me722", false, DeviceDetector.SpecialMode.MOTOROLA));
        list.add(new DeviceDetector.ModelRule("titanium", false, DeviceDetector.SpecialMode.MOTOROLA));
        list.add(new DeviceDetector.ModelRule("mb611", false, DeviceDetector.SpecialMode.MOTOROLA));
        list.add(new DeviceDetector.ModelRule("mb612", false, DeviceDetector.SpecialMode.MOTOROLA));

        // Every droid entry passes true, but the mode varies by model; for example, droid2 is
        // MOTOROLA while droid3 is PREVIEW.
        list.add(new DeviceDetector.ModelRule("droid", true, DeviceDetector.SpecialMode.MOTOROLA));
        list.add(new DeviceDetector.ModelRule("droid2", true, DeviceDetector.SpecialMode.MOTOROLA));
        list.add(new DeviceDetector.ModelRule("droid3", true, DeviceDetector.SpecialMode.PREVIEW));
        list.add(new DeviceDetector.ModelRule("droidx", true, DeviceDetector.SpecialMode.MOTOROLA));
        list.add(new DeviceDetector.ModelRule("droid x2", true, DeviceDetector.SpecialMode.PREVIEW));
        list.add(new DeviceDetector.ModelRule("droid2 global", true, DeviceDetector.SpecialMode.MOTOROLA));
        list.add(new DeviceDetector.ModelRule("droid pro", true, DeviceDetector.SpecialMode.MOTOROLA));
        list.add(new DeviceDetector.ModelRule("droid bionic", true, DeviceDetector.SpecialMode.PREVIEW));
        list.add(new DeviceDetector.ModelRule("droid razr", true, DeviceDetector.SpecialMode.PREVIEW));
        list.add(new DeviceDetector.ModelRule("droid4", true, DeviceDetector.SpecialMode.PREVIEW));

        // xoom 2 is a prefix of xoom 2 me, and both carry true and PREVIEW, so these two entries
        // agree in every field except the string.
        list.add(new DeviceDetector.ModelRule("xoom 2", true, DeviceDetector.SpecialMode.PREVIEW));
        list.add(new DeviceDetector.ModelRule("xoom 2 me", true, DeviceDetector.SpecialMode.PREVIEW));
        list.add(new DeviceDetector.ModelRule("mz617", true, DeviceDetector.SpecialMode.PREVIEW));
        list.add(new DeviceDetector.ModelRule("mz616", true, DeviceDetector.SpecialMode.PREVIEW));

		list.add(new DeviceDetector.ModelRule("i940", true, DeviceDetector.SpecialMode.MOTOROLA));
		list.add(new DeviceDetector.ModelRule("triumph", true, DeviceDetector.SpecialMode.NORMAL));
		
        // LOOP_PICTURE appears only in this run of three entries, xt530 to xt532.
        list.add(new DeviceDetector.ModelRule("xt530", true, DeviceDetector.SpecialMode.LOOP_PICTURE));
        list.add(new DeviceDetector.ModelRule("xt531", true, DeviceDetector.SpecialMode.LOOP_PICTURE));
        list.add(new DeviceDetector.ModelRule("xt532", true, DeviceDetector.SpecialMode.LOOP_PICTURE));

        // Uppercase DROID RAZR HD uses NORMAL, while lowercase droid razr above uses PREVIEW; both
        // strings are stored as written, without case folding.
        list.add(new DeviceDetector.ModelRule("DROID RAZR HD", true, DeviceDetector.SpecialMode.NORMAL));

        list.add(new DeviceDetector.ModelRule("XT1050", true, DeviceDetector.SpecialMode.NORMAL));
        list.add(new DeviceDetector.ModelRule("XT1033", true, DeviceDetector.SpecialMode.NORMAL));
        list.add(new DeviceDetector.ModelRule("XT1060", true, DeviceDetector.SpecialMode.NORMAL));
        list.add(new DeviceDetector.ModelRule("XT1080", true, DeviceDetector.SpecialMode.NORMAL));

        // This is the last rule: XT1635-01 uses PREVIEW, following the four uppercase NORMAL
        // entries.
        list.add(new DeviceDetector.ModelRule("XT1635-01", true, DeviceDetector.SpecialMode.PREVIEW));
        
        return list;
    }
}
