/*
 * Supplies the LG set of DeviceDetector.ModelRule entries, each pairing a model string with a
 * boolean flag and a SpecialMode. The single enum constant hands out these rules through
 * getDevices, which builds a new ArrayList on every call and appends the rules in a fixed order,
 * grouped by mode. One entry depends on RootedDevice.isRooted(), so the result holds 28 rules, or
 * 29 on a rooted device.
 */
package ch.garmevio.ledflashlight.core.detect;

import ch.garmevio.common.tools.RootedDevice;

import java.util.ArrayList;
import java.util.List;

public enum  DevicesLG {
    INSTANCE;
    /**
     * Builds the list anew on every call, so each caller gets its own mutable list and changes to
     * it do not carry over to later calls.
     */
    public List<DeviceDetector.ModelRule> getDevices() {
        List<DeviceDetector.ModelRule> list = new ArrayList<DeviceDetector.ModelRule>();
        // Model strings are stored exactly as written, mixing lowercase forms like lg-p500 with
        // uppercase ones like LG-E400; no case folding happens here.
        list.add(new DeviceDetector.ModelRule("lg-p500", true, DeviceDetector.SpecialMode.NO_PHYSICAL_LED));
        list.add(new DeviceDetector.ModelRule("lg-p505", true, DeviceDetector.SpecialMode.NO_PHYSICAL_LED));
        list.add(new DeviceDetector.ModelRule("lg-p350", true, DeviceDetector.SpecialMode.NO_PHYSICAL_LED));
        list.add(new DeviceDetector.ModelRule("vm670", true, DeviceDetector.SpecialMode.NO_PHYSICAL_LED));
        list.add(new DeviceDetector.ModelRule("lg-ms690", true, DeviceDetector.SpecialMode.NO_PHYSICAL_LED));
        list.add(new DeviceDetector.ModelRule("LG-E400", true, DeviceDetector.SpecialMode.NO_PHYSICAL_LED));

        // The second argument is false for this whole PREVIEW group, unlike the NO_PHYSICAL_LED
        // group above, where it is true.
        list.add(new DeviceDetector.ModelRule("lg-p925", false, DeviceDetector.SpecialMode.PREVIEW));
        list.add(new DeviceDetector.ModelRule("lg-p970", false, DeviceDetector.SpecialMode.PREVIEW));
        list.add(new DeviceDetector.ModelRule("lg-p920", false, DeviceDetector.SpecialMode.PREVIEW));
        list.add(new DeviceDetector.ModelRule("lg-ku5900", false, DeviceDetector.SpecialMode.PREVIEW));
        list.add(new DeviceDetector.ModelRule("lg-gw620", false, DeviceDetector.SpecialMode.PREVIEW));
        list.add(new DeviceDetector.ModelRule("lg-p506", false, DeviceDetector.SpecialMode.PREVIEW));
        list.add(new DeviceDetector.ModelRule("lg-su760", false, DeviceDetector.SpecialMode.PREVIEW));
        list.add(new DeviceDetector.ModelRule("lg-p990", false, DeviceDetector.SpecialMode.PREVIEW));
        list.add(new DeviceDetector.ModelRule("lg-p999", false, DeviceDetector.SpecialMode.PREVIEW));
        list.add(new DeviceDetector.ModelRule("optimus 2x", false, DeviceDetector.SpecialMode.PREVIEW));
        list.add(new DeviceDetector.ModelRule("lg-ls855", false, DeviceDetector.SpecialMode.PREVIEW));

        list.add(new DeviceDetector.ModelRule("vs840 4g", true, DeviceDetector.SpecialMode.PREVIEW_RELEASE));

        list.add(new DeviceDetector.ModelRule("lg-ms910", false, DeviceDetector.SpecialMode.MOTOROLA));
        list.add(new DeviceDetector.ModelRule("vs910", false, DeviceDetector.SpecialMode.LOOP_AUTOFOCUS));
        list.add(new DeviceDetector.ModelRule("lg-c710h", false, DeviceDetector.SpecialMode.LOOP_AUTOFOCUS));
        list.add(new DeviceDetector.ModelRule("ally", false, DeviceDetector.SpecialMode.LOOP_AUTOFOCUS));
        list.add(new DeviceDetector.ModelRule("us740", false, DeviceDetector.SpecialMode.LOOP_AUTOFOCUS));
        list.add(new DeviceDetector.ModelRule("ldk-ick v1.4", true, DeviceDetector.SpecialMode.LOOP_AUTOFOCUS));

        // AS740 is only listed on rooted devices
        if(RootedDevice.isRooted()) {
            // isRooted is checked on every call, so the size can differ between calls (28 or 29);
            // when added, this rule sits after the LOOP_AUTOFOCUS group and before the NORMAL
            // group.
            list.add(new DeviceDetector.ModelRule("AS740", true, DeviceDetector.SpecialMode.PREVIEW_RELEASE));
        }

        list.add(new DeviceDetector.ModelRule("LG-P705", true, DeviceDetector.SpecialMode.NORMAL));
        list.add(new DeviceDetector.ModelRule("LG-D856", true, DeviceDetector.SpecialMode.NORMAL));
        list.add(new DeviceDetector.ModelRule("VS985 4G", true, DeviceDetector.SpecialMode.NORMAL));
        list.add(new DeviceDetector.ModelRule("LG-D724", true, DeviceDetector.SpecialMode.NORMAL));
        return list;
    }
}
