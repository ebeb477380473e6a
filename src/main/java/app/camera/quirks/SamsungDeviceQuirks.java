/*
 * Builds the Samsung table of camera flash quirk rules, where each QuirkRule pairs a model string
 * with a boolean flag and a Workaround, or, for two models, with two numbers that each carry their
 * own Workaround. Several entries depend on the running device or app: the app store value,
 * whether DeviceChecks reports root, Build.BRAND and Build.BOARD are all read on every call.
 * Because getDevices builds a new ArrayList each time, a change in those inputs shows up on the
 * next call. Entries are added in a fixed order, and repeated model strings are all kept.
 */
package app.camera.quirks;

import android.os.Build;

import app.camera.quirks.CameraFlashQuirks.QuirkRule;
import app.camera.quirks.CameraFlashQuirks.Workaround;
import device.DeviceChecks;
import ch.garmevio.common.app.GarmevioApp;

import java.util.ArrayList;
import java.util.List;

public enum SamsungDeviceQuirks {
	INSTANCE;
    
    public List getDevices() {
			List list = new ArrayList();
			list.add(new QuirkRule("gt-i9000", false, Workaround.NO_PHYSICAL_LED));
			list.add(new QuirkRule("gt-i9001", false, Workaround.NO_PHYSICAL_LED));
			list.add(new QuirkRule("gt-i9003", false, Workaround.NO_PHYSICAL_LED));
			list.add(new QuirkRule("gt-s5570", false, Workaround.NO_PHYSICAL_LED));
			list.add(new QuirkRule("i-5500", false, Workaround.NO_PHYSICAL_LED));
			list.add(new QuirkRule("sch-m828", false, Workaround.NO_PHYSICAL_LED));
			list.add(new QuirkRule("shw-m110", false, Workaround.NO_PHYSICAL_LED));
			list.add(new QuirkRule("gt-s5670", false, Workaround.NO_PHYSICAL_LED));
			list.add(new QuirkRule("gt-s5360", false, Workaround.NO_PHYSICAL_LED));
			list.add(new QuirkRule("gt-s5660", false, Workaround.NO_PHYSICAL_LED));
			// gt-s5570 appears a second time with the same flag and workaround as before, so the
			// list holds two equal rules for it; getDevices does no deduplication.
			list.add(new QuirkRule("gt-s5570", false, Workaround.NO_PHYSICAL_LED));
			list.add(new QuirkRule("sph-m580", false, Workaround.NO_PHYSICAL_LED));
			list.add(new QuirkRule("gt-i5510", false, Workaround.NO_PHYSICAL_LED));
			list.add(new QuirkRule("shw-m190", false, Workaround.NO_PHYSICAL_LED));
			list.add(new QuirkRule("b7510", true, Workaround.NO_PHYSICAL_LED));
			list.add(new QuirkRule("gt-i5800", true, Workaround.NO_PHYSICAL_LED));
			list.add(new QuirkRule("GT-P3100", true, Workaround.NO_PHYSICAL_LED));
			list.add(new QuirkRule("SM-T210", true, Workaround.NO_PHYSICAL_LED));
			// SM-C101 is added here and again in the store branch below, so it always has two
			// entries; when the store value is not 2, the later entry carries NORMAL and differs
			// from this one.
			list.add(new QuirkRule("SM-C101", true, Workaround.NO_PHYSICAL_LED));
			list.add(new QuirkRule("YP-G50", true, Workaround.NO_PHYSICAL_LED));
			list.add(new QuirkRule("YP-GS1", true, Workaround.NO_PHYSICAL_LED));
			list.add(new QuirkRule("YP-G1", true, Workaround.NO_PHYSICAL_LED));
			list.add(new QuirkRule("YP-GB1", true, Workaround.NO_PHYSICAL_LED));
			list.add(new QuirkRule("YP-GI1", true, Workaround.NO_PHYSICAL_LED));
			list.add(new QuirkRule("YP-G70", true, Workaround.NO_PHYSICAL_LED));
			list.add(new QuirkRule("YP-GB70", true, Workaround.NO_PHYSICAL_LED));
			// Only a store value of exactly 2 keeps these three models on NO_PHYSICAL_LED; any
			// other value gives them NORMAL.
			if (GarmevioApp.getAppContext().getAppStore().getStore() == 2) {
 				list.add(new QuirkRule("SM-C101", true, Workaround.NO_PHYSICAL_LED));
 				list.add(new QuirkRule("EK-GC100", true, Workaround.NO_PHYSICAL_LED));
 				list.add(new QuirkRule("EK-GC110", true, Workaround.NO_PHYSICAL_LED));
 			} else {
 				list.add(new QuirkRule("SM-C101", true, Workaround.NORMAL));
 				list.add(new QuirkRule("EK-GC100", true, Workaround.NORMAL));
 				list.add(new QuirkRule("EK-GC110", true, Workaround.NORMAL));
 			}
 			list.add(new QuirkRule("gt-i9100", true, Workaround.AUTOFOCUS_RELEASE));
 			list.add(new QuirkRule("gt-i9100g", true, Workaround.PREVIEW));
 			list.add(new QuirkRule("gt-i9100t", true, Workaround.NORMAL));
 			list.add(new QuirkRule("gt-i9100p", true, Workaround.NORMAL));
 			list.add(new QuirkRule("SGH-1727", true, Workaround.NORMAL));
 			list.add(new QuirkRule("SCH-R530M", true, Workaround.NORMAL));
 			list.add(new QuirkRule("gt-i9103", true, Workaround.NORMAL));
 			list.add(new QuirkRule("gt-p1000t", true, Workaround.NORMAL));
 			list.add(new QuirkRule("gt-p1000n", true, Workaround.NORMAL));
 			// Uses the longer constructor, which takes two numbers each paired with a Workaround:
 			// 15 with NORMAL and 16 with PREVIEW; this method only passes them through.
 			list.add(new QuirkRule("gt-p1000", false, 15, Workaround.NORMAL, 16, Workaround.PREVIEW));
 			list.add(new QuirkRule("gt-p1010", false, Workaround.NORMAL));
 			list.add(new QuirkRule("gt-p7500", false, Workaround.NORMAL));
 			list.add(new QuirkRule("gt-1000", false, Workaround.NORMAL));
 			list.add(new QuirkRule("shw-m180", false, Workaround.NORMAL));
 			list.add(new QuirkRule("sch-i800", false, Workaround.NORMAL));
 			// gt-s5830 is listed here with true and LOOP_AUTOFOCUS, and again further down with
 			// false and NORMAL, with several longer gt-s5830 variants in between; both rules stay
 			// in the list in that order.
 			list.add(new QuirkRule("gt-s5830", true, Workaround.LOOP_AUTOFOCUS));
 			list.add(new QuirkRule("gt-s5830l", true, Workaround.LOOP_AUTOFOCUS));
 			// A rooted device gets ROOTED for gt-s5830b, and any other device gets LOOP_AUTOFOCUS
 			// like its neighbours; either way exactly one rule is added.
 			if (DeviceChecks.isRooted()) {
 				list.add(new QuirkRule("gt-s5830b", true, Workaround.ROOTED));
 			} else {
 				list.add(new QuirkRule("gt-s5830b", true, Workaround.LOOP_AUTOFOCUS));
 			}
 			list.add(new QuirkRule("gt-s5830d", true, Workaround.LOOP_AUTOFOCUS));
 			list.add(new QuirkRule("gt-s5830t", true, Workaround.LOOP_AUTOFOCUS));
 			list.add(new QuirkRule("gt-s5830c", true, Workaround.PREVIEW));
 			list.add(new QuirkRule("gt-s5830i", true, Workaround.PREVIEW_RELEASE));
 			list.add(new QuirkRule("gt-s5830m", true, Workaround.PREVIEW));
 			list.add(new QuirkRule("gt-s5839i", true, Workaround.PREVIEW));
 			list.add(new QuirkRule("gt-s5830g", true, Workaround.LOOP_AUTOFOCUS));
 			list.add(new QuirkRule("gt-s5830", false, Workaround.NORMAL));
 			list.add(new QuirkRule("gt-s5839", false, Workaround.NORMAL));
 			list.add(new QuirkRule("galaxy nexus", true, Workaround.PREVIEW));
 			list.add(new QuirkRule("galaxynexus", true, Workaround.PREVIEW));
 			// equalsIgnoreCase matches any casing of verizon, such as VERIZON, and the result is
 			// used by both rules below.
 			boolean isVerizon = "verizon".equalsIgnoreCase(Build.BRAND);
 			list.add(new QuirkRule("sch-i510", false, isVerizon ? Workaround.NO_THREAD : Workaround.NORMAL));
 			// The brand changes only the workaround paired with 9: Verizon gets NORMAL and every
 			// other brand gets LOOP_PICTURE, while 16 with PREVIEW is the same for all.
 			list.add(new QuirkRule("sch-i500", false, 9, isVerizon ? Workaround.NORMAL : Workaround.LOOP_PICTURE, 16, Workaround.PREVIEW));
 			// GT-I8552 gets a rule only when the board is exactly y7252_fl and the device is
 			// rooted; otherwise the list has no entry for that model. Calling equals on the
 			// literal means a null Build.BOARD yields false instead of throwing.
 			if ("y7252_fl".equals(Build.BOARD) && DeviceChecks.isRooted()) {
 				list.add(new QuirkRule("GT-I8552", true, Workaround.LOOP_AUTOFOCUS));
 			}
 			list.add(new QuirkRule("sch-i405", false, Workaround.PREVIEW));
 			list.add(new QuirkRule("sch-i400", false, Workaround.PREVIEW_RELEASE));
 			list.add(new QuirkRule("gt-n7000", false, Workaround.NORMAL_RELEASE));
 			list.add(new QuirkRule("sgh-t959", false, Workaround.NO_PHYSICAL_LED));
 			// sgh-t589 is added here with PREVIEW_RELEASE and again further down with SGH_T589,
 			// both with the false flag.
 			list.add(new QuirkRule("sgh-t589", false, Workaround.PREVIEW_RELEASE));
 			list.add(new QuirkRule("sph-m820", false, Workaround.AUTOFOCUS));
 			// yp-gb70 here and yp-g70 below repeat YP-GB70 and YP-G70 from the top of the list in
 			// lower case, but with different workarounds.
 			list.add(new QuirkRule("yp-gb70", false, Workaround.AUTOFOCUS));
 			list.add(new QuirkRule("Nexus 10", false, Workaround.PREVIEW));
 			list.add(new QuirkRule("gt-i8150", true, Workaround.PREVIEW_RELEASE));
 			list.add(new QuirkRule("SGH-I747M", true, Workaround.PREVIEW_RELEASE));
 			list.add(new QuirkRule("gt-i8150b", true, Workaround.NORMAL_RELEASE));
 			list.add(new QuirkRule("sgh-i997", false, Workaround.PREVIEW));
 			list.add(new QuirkRule("yp-g70", true, Workaround.INFINITY_FOCUS));
 			list.add(new QuirkRule("sgh-i727", false, Workaround.PREVIEW));
 			list.add(new QuirkRule("sch-r880", true, Workaround.THREAD_TRICK));
 			list.add(new QuirkRule("sph-m900", true, Workaround.THREAD_TRICK));
 			list.add(new QuirkRule("gt-i9108", true, Workaround.PREVIEW));
 			list.add(new QuirkRule("sph-p100", true, Workaround.LOOP_AUTOFOCUS));
 			list.add(new QuirkRule("sgh-t849", true, Workaround.LOOP_AUTOFOCUS));
 			list.add(new QuirkRule("gt-i9300", true, Workaround.NORMAL));
 			list.add(new QuirkRule("sgh-t999", true, Workaround.NORMAL));
 			list.add(new QuirkRule("GT-I8190", true, Workaround.NORMAL));
 			list.add(new QuirkRule("samsung-sgh-i717", true, Workaround.AUTOFOCUS));
 			list.add(new QuirkRule("GT-I9260", true, Workaround.NORMAL));
 			list.add(new QuirkRule("GT-I9500", true, Workaround.NORMAL));
 			list.add(new QuirkRule("GT-N7100", true, Workaround.NORMAL));
 			list.add(new QuirkRule("SM-G920F", true, Workaround.MARSHMALLOW_CAMERA2));
 			list.add(new QuirkRule("SCH-I535", true, Workaround.NORMAL));
 			// EK-GC100 gets a second rule here with LOOP_AUTOFOCUS, after the store-dependent one
 			// above.
 			list.add(new QuirkRule("EK-GC100", true, Workaround.LOOP_AUTOFOCUS));
 			list.add(new QuirkRule("SM-T321", true, Workaround.NORMAL));
 			list.add(new QuirkRule("SPH-L710", true, Workaround.PREVIEW_RELEASE));
 			list.add(new QuirkRule("GT-I9505", true, Workaround.PREVIEW_RELEASE));
 			list.add(new QuirkRule("GT-S6810B", true, Workaround.LOOP_PICTURE));
 			list.add(new QuirkRule("SM-G355H", true, Workaround.NORMAL));
 			list.add(new QuirkRule("sph-d700", false, Workaround.NORMAL));
 			list.add(new QuirkRule("sgh-t589", false, Workaround.SGH_T589));
 			list.add(new QuirkRule("sgh-t679", false, Workaround.LOOP_PICTURE));
 			list.add(new QuirkRule("nexus s", false, Workaround.PREVIEW));
 			list.add(new QuirkRule("SM-G965", false, Workaround.PREVIEW));
 			list.add(new QuirkRule("SM-G960", false, Workaround.PREVIEW));
 			list.add(new QuirkRule("SM-G9600", false, Workaround.PREVIEW));
 			list.add(new QuirkRule("SM-N960", false, Workaround.PREVIEW));
 			list.add(new QuirkRule("SM-G903W", false, Workaround.MARSHMALLOW_CAMERA2));
 			list.add(new QuirkRule("SM-G925F", false, Workaround.MARSHMALLOW_CAMERA2));
 			list.add(new QuirkRule("SM-J510MN", false, Workaround.MARSHMALLOW_CAMERA2));
 			list.add(new QuirkRule("SM-G930F", false, Workaround.MARSHMALLOW_CAMERA2));
    return list;
    }
}
