/*
 * Builds the ordered list of LG model rules that CameraFlashQuirks stores in a static field and
 * searches with findRule, where the first matching rule wins. Every rule uses the
 * single-workaround constructor with a minimum SDK of 0, so for a listed LG model the SDK never
 * changes the result. One rule is added only on rooted devices, and the root check runs each time
 * the list is built.
 */
package app.camera.quirks;

import app.camera.quirks.CameraFlashQuirks.Workaround;

import device.DeviceChecks;

import java.util.ArrayList;
import java.util.List;

public enum LgQuirkRules {

    INSTANCE;

    public List createRules() {
        List list = new ArrayList();

        // Exact rules compare after both strings are lowercased, so "LG-E400" matches a reported
        // model of "lg-e400".
        list.add(new CameraFlashQuirks.QuirkRule("lg-p500", true, Workaround.NO_PHYSICAL_LED));
        list.add(new CameraFlashQuirks.QuirkRule("lg-p505", true, Workaround.NO_PHYSICAL_LED));
        list.add(new CameraFlashQuirks.QuirkRule("lg-p350", true, Workaround.NO_PHYSICAL_LED));
        list.add(new CameraFlashQuirks.QuirkRule("vm670", true, Workaround.NO_PHYSICAL_LED));
        list.add(new CameraFlashQuirks.QuirkRule("lg-ms690", true, Workaround.NO_PHYSICAL_LED));
        list.add(new CameraFlashQuirks.QuirkRule("LG-E400", true, Workaround.NO_PHYSICAL_LED));


        // CAUTION: flashlight model comparisons are done by a 'contains', so if you want to match one
        // model number exactly, you have to use matchExact=true
        list.add(new CameraFlashQuirks.QuirkRule("lg-p925", false, Workaround.PREVIEW));
        // These rules are substring matches, so any LG model containing the rule string also gets
        // PREVIEW.
        list.add(new CameraFlashQuirks.QuirkRule("lg-p970", false, Workaround.PREVIEW));
        list.add(new CameraFlashQuirks.QuirkRule("lg-p920", false, Workaround.PREVIEW));
        list.add(new CameraFlashQuirks.QuirkRule("lg-ku5900", false, Workaround.PREVIEW));
        list.add(new CameraFlashQuirks.QuirkRule("lg-gw620", false, Workaround.PREVIEW));
        list.add(new CameraFlashQuirks.QuirkRule("lg-p506", false, Workaround.PREVIEW));
        list.add(new CameraFlashQuirks.QuirkRule("lg-su760", false, Workaround.PREVIEW));
        list.add(new CameraFlashQuirks.QuirkRule("lg-p990", false, Workaround.PREVIEW));
        list.add(new CameraFlashQuirks.QuirkRule("lg-p999", false, Workaround.PREVIEW));
        list.add(new CameraFlashQuirks.QuirkRule("optimus 2x", false, Workaround.PREVIEW));

        list.add(new CameraFlashQuirks.QuirkRule("lg-ls855", false, Workaround.PREVIEW));

        list.add(new CameraFlashQuirks.QuirkRule("vs840 4g", true, Workaround.PREVIEW_RELEASE));

        list.add(new CameraFlashQuirks.QuirkRule("lg-ms910", false, Workaround.MOTOROLA));

        // These are done by autofocus instead of preview
        list.add(new CameraFlashQuirks.QuirkRule("vs910", false, Workaround.LOOP_AUTOFOCUS));
        list.add(new CameraFlashQuirks.QuirkRule("lg-c710h", false, Workaround.LOOP_AUTOFOCUS));
        // As a substring, this rule matches any lowercased LG model that contains these letters
        // anywhere.
        list.add(new CameraFlashQuirks.QuirkRule("ally", false, Workaround.LOOP_AUTOFOCUS));
        list.add(new CameraFlashQuirks.QuirkRule("us740", false, Workaround.LOOP_AUTOFOCUS));
        list.add(new CameraFlashQuirks.QuirkRule("ldk-ick v1.4", true, Workaround.LOOP_AUTOFOCUS));

        // The rule is present only if the device reported root when the list was built.
        if (DeviceChecks.isRooted()) {
            list.add(new CameraFlashQuirks.QuirkRule("AS740", true, Workaround.PREVIEW_RELEASE));
        }

        // These exact NORMAL rules come after the substring rules, so they apply only when no
        // earlier rule matched the model.
        list.add(new CameraFlashQuirks.QuirkRule("LG-P705", true, Workaround.NORMAL));
        list.add(new CameraFlashQuirks.QuirkRule("LG-D856", true, Workaround.NORMAL));
        list.add(new CameraFlashQuirks.QuirkRule("VS985 4G", true, Workaround.NORMAL));
        list.add(new CameraFlashQuirks.QuirkRule("LG-D724", true, Workaround.NORMAL));

        return list;
    }
}
