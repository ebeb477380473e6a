/*
 * Builds the Motorola table of camera flash quirk rules, where each QuirkRule pairs a model string
 * with a boolean flag and a Workaround constant. The enum's single INSTANCE has no fields, so
 * getDevices keeps no shared state. Each call creates a new ArrayList and fills it in one fixed
 * order, with no conditions. Callers get a raw List they can change without affecting later calls.
 */
package app.camera.quirks;

import app.camera.quirks.CameraFlashQuirks.QuirkRule;
import app.camera.quirks.CameraFlashQuirks.Workaround;

import java.util.ArrayList;
import java.util.List;

/**
 * A single-constant enum gives one shared instance without a constructor or lazy setup, so callers
 * reach the table as MotorolaDeviceQuirks.INSTANCE.getDevices().
 */
public enum MotorolaDeviceQuirks {
	INSTANCE;
    
    /**
     * Returns a raw List, so elements come back as Object and callers must cast them to QuirkRule;
     * the entries keep the order of the add calls below.
     */
    public List getDevices() {
			List list = new ArrayList();
			list.add(new QuirkRule("xt300", false, Workaround.NO_PHYSICAL_LED));
			list.add(new QuirkRule("olympus", false, Workaround.NORMAL));
			list.add(new QuirkRule("motwx435kt", false, Workaround.NORMAL));
			list.add(new QuirkRule("motorola electrify", false, Workaround.NORMAL));
			list.add(new QuirkRule("mb860", false, Workaround.PREVIEW));
			list.add(new QuirkRule("mb855", false, Workaround.PREVIEW));
			list.add(new QuirkRule("mb865", false, Workaround.PREVIEW));
			list.add(new QuirkRule("me865", true, Workaround.PREVIEW));
			list.add(new QuirkRule("xt720", false, Workaround.PREVIEW));
			list.add(new QuirkRule("xt860", false, Workaround.PREVIEW));
			list.add(new QuirkRule("xt862", false, Workaround.PREVIEW));
			list.add(new QuirkRule("xt883", false, Workaround.PREVIEW));
			list.add(new QuirkRule("xt875", false, Workaround.PREVIEW));
			list.add(new QuirkRule("xt910", false, Workaround.PREVIEW));
			list.add(new QuirkRule("xt912", true, Workaround.PREVIEW));
			list.add(new QuirkRule("mz607", true, Workaround.PREVIEW));
			list.add(new QuirkRule("backflip me600", true, Workaround.AUTOFOCUS));
			// Some model strings share a prefix yet carry different workarounds, such as
			// milestone, milestone x and milestone x2, or droid, droid2 and droid2 global; each is
			// a separate entry, and nothing in this method decides which one applies when a model
			// name contains more than one of them.
			list.add(new QuirkRule("milestone", true, Workaround.MOTOROLA));
			list.add(new QuirkRule("milestone x", true, Workaround.PREVIEW));
			list.add(new QuirkRule("milestone x2", true, Workaround.PREVIEW));
			list.add(new QuirkRule("milestone plus", true, Workaround.MOTOROLA));
			list.add(new QuirkRule("a853", false, Workaround.MOTOROLA));
			list.add(new QuirkRule("xt610", false, Workaround.MOTOROLA));
			list.add(new QuirkRule("mb525", false, Workaround.MOTOROLA));
			list.add(new QuirkRule("me525", false, Workaround.MOTOROLA));
			list.add(new QuirkRule("mb526", false, Workaround.MOTOROLA));
			list.add(new QuirkRule("a953", false, Workaround.PREVIEW));
			list.add(new QuirkRule("me722", false, Workaround.MOTOROLA));
			list.add(new QuirkRule("titanium", false, Workaround.MOTOROLA));
			list.add(new QuirkRule("mb611", false, Workaround.MOTOROLA));
			list.add(new QuirkRule("mb612", false, Workaround.MOTOROLA));
			list.add(new QuirkRule("droid", true, Workaround.MOTOROLA));
			list.add(new QuirkRule("droid2", true, Workaround.MOTOROLA));
			list.add(new QuirkRule("droid3", true, Workaround.PREVIEW));
			list.add(new QuirkRule("droidx", true, Workaround.MOTOROLA));
			list.add(new QuirkRule("droid x2", true, Workaround.PREVIEW));
			list.add(new QuirkRule("droid2 global", true, Workaround.MOTOROLA));
			list.add(new QuirkRule("droid pro", true, Workaround.MOTOROLA));
			list.add(new QuirkRule("droid bionic", true, Workaround.PREVIEW));
			list.add(new QuirkRule("droid razr", true, Workaround.PREVIEW));
			list.add(new QuirkRule("droid4", true, Workaround.PREVIEW));
			list.add(new QuirkRule("xoom 2", true, Workaround.PREVIEW));
			list.add(new QuirkRule("xoom 2 me", true, Workaround.PREVIEW));
			list.add(new QuirkRule("mz617", true, Workaround.PREVIEW));
			list.add(new QuirkRule("mz616", true, Workaround.PREVIEW));
			list.add(new QuirkRule("i940", true, Workaround.MOTOROLA));
			list.add(new QuirkRule("triumph", true, Workaround.NORMAL));
			list.add(new QuirkRule("xt530", true, Workaround.LOOP_PICTURE));
			list.add(new QuirkRule("xt531", true, Workaround.LOOP_PICTURE));
			list.add(new QuirkRule("xt532", true, Workaround.LOOP_PICTURE));
			// From here on the model strings are upper case while earlier ones are lower case;
			// this method stores every string exactly as written and does no case folding.
			list.add(new QuirkRule("DROID RAZR HD", true, Workaround.NORMAL));
			list.add(new QuirkRule("XT1050", true, Workaround.NORMAL));
			list.add(new QuirkRule("XT1033", true, Workaround.NORMAL));
			list.add(new QuirkRule("XT1060", true, Workaround.NORMAL));
			list.add(new QuirkRule("XT1080", true, Workaround.NORMAL));
			list.add(new QuirkRule("XT1635-01", true, Workaround.PREVIEW));
			return list;
    }
}
