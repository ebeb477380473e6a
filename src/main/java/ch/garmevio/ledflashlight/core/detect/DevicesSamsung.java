/*
 * Builds the list of model rules for Samsung devices, each pairing a model string with a flag and
 * a SpecialMode. Most entries are fixed, but a few are chosen while the list is built. The app
 * settings type sets the mode for three models. The root state decides the mode for gt-s5830b and,
 * together with the Build board, whether GT-I8552 is listed at all. The Build brand steers the
 * sch-i510 and sch-i500 entries. Rules are appended in a fixed order and the same model string can
 * occur more than once, so the list order is part of the data.
 */
package ch.garmevio.ledflashlight.core.detect;

import android.os.Build;

import ch.garmevio.common.app.AppConfig;
import ch.garmevio.common.tools.RootedDevice;
import ch.garmevio.ledflashlight.core.detect.DeviceDetector.ModelRule;
import ch.garmevio.ledflashlight.core.detect.DeviceDetector.SpecialMode;

import java.util.ArrayList;
import java.util.List;

public enum DevicesSamsung
{
    /**
     * The single enum constant is the only instance; it holds no fields, so every getDevices call
     * starts from scratch.
     */
    INSTANCE;

    /**
     * Returns a freshly built ArrayList on every call, so a caller can change its copy without
     * affecting later calls. Each call also rereads the settings, the root state and the Build
     * values.
     */
    public List<ModelRule> getDevices()
    {
        // Named like a constant, but it is a local list built anew on each call and never shared
        // between calls.
        List<ModelRule> DEVICES = new ArrayList<ModelRule>();

        // Every rule from here through YP-GB70 uses NO_PHYSICAL_LED; the ones before b7510 pass
        // false as the second argument and the rest pass true.
        DEVICES.add( new ModelRule("gt-i9000", false, SpecialMode.NO_PHYSICAL_LED));
        DEVICES.add( new ModelRule("gt-i9001", false, SpecialMode.NO_PHYSICAL_LED));
        DEVICES.add( new ModelRule("gt-i9003", false, SpecialMode.NO_PHYSICAL_LED));
        DEVICES.add( new ModelRule("gt-s5570", false, SpecialMode.NO_PHYSICAL_LED));
        DEVICES.add( new ModelRule("i-5500", false, SpecialMode.NO_PHYSICAL_LED));
        DEVICES.add( new ModelRule("sch-m828", false, SpecialMode.NO_PHYSICAL_LED));
        DEVICES.add( new ModelRule("shw-m110", false, SpecialMode.NO_PHYSICAL_LED));
        DEVICES.add( new ModelRule("gt-s5670", false, SpecialMode.NO_PHYSICAL_LED));
        DEVICES.add( new ModelRule("gt-s5360", false, SpecialMode.NO_PHYSICAL_LED));
        DEVICES.add( new ModelRule("gt-s5660", false, SpecialMode.NO_PHYSICAL_LED));
        // gt-s5570 was already added above with the same arguments, so the list holds two
        // identical rules for it.
        DEVICES.add( new ModelRule("gt-s5570", false, SpecialMode.NO_PHYSICAL_LED));
        DEVICES.add( new ModelRule("sph-m580", false, SpecialMode.NO_PHYSICAL_LED));
        DEVICES.add( new ModelRule("gt-i5510", false, SpecialMode.NO_PHYSICAL_LED));
        DEVICES.add( new ModelRule("shw-m190", false, SpecialMode.NO_PHYSICAL_LED));
        DEVICES.add( new ModelRule("b7510", true, SpecialMode.NO_PHYSICAL_LED));
        DEVICES.add( new ModelRule("gt-i5800", true, SpecialMode.NO_PHYSICAL_LED));
        DEVICES.add( new ModelRule("GT-P3100", true, SpecialMode.NO_PHYSICAL_LED));
        DEVICES.add( new ModelRule("SM-T210", true, SpecialMode.NO_PHYSICAL_LED));
        DEVICES.add( new ModelRule("SM-C101", true, SpecialMode.NO_PHYSICAL_LED));
        DEVICES.add( new ModelRule("YP-G50", true, SpecialMode.NO_PHYSICAL_LED));
        DEVICES.add( new ModelRule("YP-GS1", true, SpecialMode.NO_PHYSICAL_LED));
        DEVICES.add( new ModelRule("YP-G1", true, SpecialMode.NO_PHYSICAL_LED));
        DEVICES.add( new ModelRule("YP-GB1", true, SpecialMode.NO_PHYSICAL_LED));
        DEVICES.add( new ModelRule("YP-GI1", true, SpecialMode.NO_PHYSICAL_LED));
        DEVICES.add( new ModelRule("YP-G70", true, SpecialMode.NO_PHYSICAL_LED));
        DEVICES.add( new ModelRule("YP-GB70", true, SpecialMode.NO_PHYSICAL_LED));

        // The settings type is read once here and used only for the choice below. With type 2 the
        // three models get NO_PHYSICAL_LED; any other value, including zero or a negative one,
        // gives NORMAL.
        int type = AppConfig.getInstance().getSettings().getType();
        AppConfig.getInstance().getSettings();
        if (type == 2)
        {
            // SM-C101 already has a NO_PHYSICAL_LED rule above. In this branch it appears twice
            // with the same mode, and in the other branch the list holds both a NO_PHYSICAL_LED
            // and a NORMAL rule for it.
            DEVICES.add( new ModelRule("SM-C101", true, SpecialMode.NO_PHYSICAL_LED));
            DEVICES.add( new ModelRule("EK-GC100", true, SpecialMode.NO_PHYSICAL_LED));
            DEVICES.add( new ModelRule("EK-GC110", true, SpecialMode.NO_PHYSICAL_LED));
        }
        else
        {
            DEVICES.add( new ModelRule("SM-C101", true, SpecialMode.NORMAL));
            DEVICES.add( new ModelRule("EK-GC100", true, SpecialMode.NORMAL));
            DEVICES.add( new ModelRule("EK-GC110", true, SpecialMode.NORMAL));
        }

        // Each gt-i9100 variant gets its own rule: the base string uses AUTOFOCUS_RELEASE, the g
        // suffix PREVIEW, and the t and p suffixes NORMAL.
        DEVICES.add( new ModelRule("gt-i9100", true, SpecialMode.AUTOFOCUS_RELEASE));
        DEVICES.add( new ModelRule("gt-i9100g", true, SpecialMode.PREVIEW));
        DEVICES.add( new ModelRule("gt-i9100t", true, SpecialMode.NORMAL));
        DEVICES.add( new ModelRule("gt-i9100p", true, SpecialMode.NORMAL));
        DEVICES.add( new ModelRule("SGH-1727", true, SpecialMode.NORMAL));
        DEVICES.add( new ModelRule("SCH-R530M", true, SpecialMode.NORMAL));
        DEVICES.add( new ModelRule("gt-i9103", true, SpecialMode.NORMAL));
        DEVICES.add( new ModelRule("gt-p1000t", true, SpecialMode.NORMAL));
        DEVICES.add( new ModelRule("gt-p1000n", true, SpecialMode.NORMAL));

        // This rule and the sch-i500 rule use the longer constructor, which takes two
        // number-and-mode pairs after the flag; here they are 15 with NORMAL and 16 with PREVIEW.
        DEVICES.add(new ModelRule("gt-p1000", false, 15, SpecialMode.NORMAL, 16, SpecialMode.PREVIEW));
        DEVICES.add(new ModelRule("gt-p1010", false, SpecialMode.NORMAL));
        DEVICES.add(new ModelRule("gt-p7500", false, SpecialMode.NORMAL));
        DEVICES.add( new ModelRule("gt-1000", false, SpecialMode.NORMAL));
        DEVICES.add( new ModelRule("shw-m180", false, SpecialMode.NORMAL));
        DEVICES.add( new ModelRule("sch-i800", false, SpecialMode.NORMAL));
        // gt-s5830 is listed here with true and LOOP_AUTOFOCUS, and again further down with false
        // and NORMAL, so both rules are present.
        DEVICES.add( new ModelRule("gt-s5830", true, SpecialMode.LOOP_AUTOFOCUS));
        DEVICES.add( new ModelRule("gt-s5830l", true, SpecialMode.LOOP_AUTOFOCUS));
        // The root check picks the mode for gt-s5830b, ROOTED on a rooted device and
        // LOOP_AUTOFOCUS otherwise; either way exactly one rule for it is added.
        if (RootedDevice.isRooted())
            DEVICES.add( new ModelRule("gt-s5830b", true, SpecialMode.ROOTED));
        else
            DEVICES.add( new ModelRule("gt-s5830b", true, SpecialMode.LOOP_AUTOFOCUS));
        DEVICES.add( new ModelRule("gt-s5830d", true, SpecialMode.LOOP_AUTOFOCUS));
        DEVICES.add( new ModelRule("gt-s5830t", true, SpecialMode.LOOP_AUTOFOCUS));
        DEVICES.add( new ModelRule("gt-s5830c", true, SpecialMode.PREVIEW));
        DEVICES.add( new ModelRule("gt-s5830i", true, SpecialMode.PREVIEW_RELEASE));
        DEVICES.add( new ModelRule("gt-s5830m", true, SpecialMode.PREVIEW));
        DEVICES.add( new ModelRule("gt-s5839i", true, SpecialMode.PREVIEW));
        DEVICES.add( new ModelRule("gt-s5830g", true, SpecialMode.LOOP_AUTOFOCUS));
        DEVICES.add( new ModelRule("gt-s5830", false, SpecialMode.NORMAL));
        DEVICES.add( new ModelRule("gt-s5839", false, SpecialMode.NORMAL));
        DEVICES.add( new ModelRule("galaxy nexus", true, SpecialMode.PREVIEW));
        DEVICES.add( new ModelRule("galaxynexus", true, SpecialMode.PREVIEW));
        // BRAND is compared case-insensitively with the literal first, so "Verizon" and "VERIZON"
        // both match and a null brand yields false rather than throwing.
        final boolean verizon = "verizon".equalsIgnoreCase(android.os.Build.BRAND);
        // On a verizon brand sch-i510 gets NO_THREAD; on any other brand it gets NORMAL.
        DEVICES.add( new ModelRule("sch-i510", false, verizon ? SpecialMode.NO_THREAD : SpecialMode.NORMAL));
        // The brand changes only the first mode for sch-i500, NORMAL on verizon and LOOP_PICTURE
        // elsewhere, while the second pair stays 16 with PREVIEW.
        DEVICES.add( new ModelRule("sch-i500", false, 9, verizon ? SpecialMode.NORMAL : SpecialMode.LOOP_PICTURE, 16, SpecialMode.PREVIEW));
        // Both conditions must hold: an exact, case-sensitive match of the board string and a
        // rooted device. Otherwise no GT-I8552 rule is added at all.
        if ("y7252_fl".equals(android.os.Build.BOARD) && RootedDevice.isRooted())
            DEVICES.add( new ModelRule("GT-I8552", true, SpecialMode.LOOP_AUTOFOCUS));
        DEVICES.add( new ModelRule("sch-i405", false, SpecialMode.PREVIEW));
        DEVICES.add( new ModelRule("sch-i400", false, SpecialMode.PREVIEW_RELEASE));
        DEVICES.add( new ModelRule("gt-n7000", false, SpecialMode.NORMAL_RELEASE));
        DEVICES.add( new ModelRule("sgh-t959", false, SpecialMode.NO_PHYSICAL_LED)); // T-Mobile Vibrant
        // sgh-t589 gets a second rule near the end with SGH_T589, so the list holds both.
        DEVICES.add( new ModelRule("sgh-t589", false, SpecialMode.PREVIEW_RELEASE));
        DEVICES.add( new ModelRule("sph-m820", false, SpecialMode.AUTOFOCUS));
        DEVICES.add( new ModelRule("yp-gb70", false, SpecialMode.AUTOFOCUS)); // Samsung Galaxy Player
        DEVICES.add( new ModelRule("Nexus 10", false, SpecialMode.PREVIEW)); // Nexus 10
        DEVICES.add( new ModelRule("gt-i8150", true, SpecialMode.PREVIEW_RELEASE));
        DEVICES.add( new ModelRule("SGH-I747M", true, SpecialMode.PREVIEW_RELEASE));
        DEVICES.add( new ModelRule("gt-i8150b", true, SpecialMode.NORMAL_RELEASE));
        DEVICES.add( new ModelRule("sgh-i997", false, SpecialMode.PREVIEW));
        DEVICES.add( new ModelRule("yp-g70", true, SpecialMode.INFINITY_FOCUS));
        DEVICES.add( new ModelRule("sgh-i727", false, SpecialMode.PREVIEW));
        DEVICES.add( new ModelRule("sch-r880", true, SpecialMode.THREAD_TRICK));
        DEVICES.add( new ModelRule("sph-m900", true, SpecialMode.THREAD_TRICK));
        DEVICES.add( new ModelRule("gt-i9108", true, SpecialMode.PREVIEW));
        DEVICES.add( new ModelRule("sph-p100", true, SpecialMode.LOOP_AUTOFOCUS));
        DEVICES.add( new ModelRule("sgh-t849", true, SpecialMode.LOOP_AUTOFOCUS));
        DEVICES.add( new ModelRule("gt-i9300", true, SpecialMode.NORMAL));
        DEVICES.add( new ModelRule("sgh-t999", true, SpecialMode.NORMAL));
        DEVICES.add( new ModelRule("GT-I8190", true, SpecialMode.NORMAL));
        DEVICES.add( new ModelRule("samsung-sgh-i717", true, SpecialMode.AUTOFOCUS));
        DEVICES.add( new ModelRule("GT-I9260", true, SpecialMode.NORMAL));
        DEVICES.add( new ModelRule("GT-I9500", true, SpecialMode.NORMAL));
        DEVICES.add( new ModelRule("GT-N7100", true, SpecialMode.NORMAL));
        // SM-G920F is the only entry using MARSHMALLOW_CAMERA2.
        DEVICES.add( new ModelRule("SM-G920F", true, SpecialMode.MARSHMALLOW_CAMERA2));
        DEVICES.add( new ModelRule("SCH-I535", true, SpecialMode.NORMAL));
        // EK-GC100 already has a rule from the settings-type branch above, so this LOOP_AUTOFOCUS
        // rule is an additional entry for the same string.
        DEVICES.add( new ModelRule("EK-GC100", true, SpecialMode.LOOP_AUTOFOCUS));
        DEVICES.add( new ModelRule("SM-T321", true, SpecialMode.NORMAL));
        DEVICES.add( new ModelRule("SPH-L710", true, SpecialMode.PREVIEW_RELEASE));
        DEVICES.add( new ModelRule("GT-I9505", true, SpecialMode.PREVIEW_RELEASE));
        DEVICES.add( new ModelRule("GT-S6810B", true, SpecialMode.LOOP_PICTURE));
        DEVICES.add( new ModelRule("SM-G355H", true, SpecialMode.NORMAL));
        DEVICES.add( new ModelRule("sph-d700", false, SpecialMode.NORMAL));
        DEVICES.add( new ModelRule("sgh-t589", false, SpecialMode.SGH_T589));
        DEVICES.add( new ModelRule("sgh-t679", false, SpecialMode.LOOP_PICTURE));
        DEVICES.add( new ModelRule("nexus s", false, SpecialMode.PREVIEW)); // Nexus S
        DEVICES.add( new ModelRule("SM-G930F", false, SpecialMode.NORMAL)); // Galaxy S7

        // The list length differs between calls only by the GT-I8552 rule; the other runtime
        // conditions change modes but not the count.
        return DEVICES;
    }
}
