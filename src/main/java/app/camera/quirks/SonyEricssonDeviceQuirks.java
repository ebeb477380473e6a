/*
 * Builds the short Sony Ericsson table of camera flash quirk rules: getDevices returns a new raw
 * list of four QuirkRule entries, each a model string, a boolean flag and a Workaround, in fixed
 * order.
 */
package app.camera.quirks;

import app.camera.quirks.CameraFlashQuirks.QuirkRule;
import app.camera.quirks.CameraFlashQuirks.Workaround;

import java.util.ArrayList;
import java.util.List;

public enum SonyEricssonDeviceQuirks {
	INSTANCE;
    
    public List getDevices() {
			List list = new ArrayList();
			list.add(new QuirkRule("x10i", false, Workaround.NORMAL));
			list.add(new QuirkRule("x10a", false, Workaround.NORMAL));
			list.add(new QuirkRule("r800x", true, Workaround.PREVIEW));
			list.add(new QuirkRule("lt15i", true, Workaround.NORMAL));
			return list;
    }
}
