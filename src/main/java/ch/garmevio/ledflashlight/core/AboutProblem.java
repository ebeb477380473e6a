/*
 * Adds the flashlight's own lines to the problem email: saved camera workaround, torch support and
 * camera info, then one name-and-value line per report value, all after the common device lines.
 */
package ch.garmevio.ledflashlight.core;

import app.camera.quirks.CameraFlashQuirks;
import ch.garmevio.common.aboutbox.AboutBoxProblem;
import ch.garmevio.common.app.GarmevioApp;
import report.NamedValue;

import java.util.List;

public class AboutProblem extends AboutBoxProblem {

	@Override
	protected void addAppSpecificTechInfo(List<String> info) {
		info.add("DetectedDeviceType: " + CameraFlashQuirks.getSavedWorkaround());
		info.add("SupportsTorch: " + CameraFlashQuirks.isTorchSupported());
		info.add("CamerasInfo: " + GarmevioApp.getAppContext().getPhoneInfo().get("CamerasInfo"));
		for (NamedValue setting : GarmevioApp.getAppContext().getReportValues()) {
			info.add(setting.name + ": " + setting.value);
		}
	}
}
