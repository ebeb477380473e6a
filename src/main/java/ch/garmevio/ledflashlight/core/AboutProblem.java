package ch.garmevio.ledflashlight.core;

import ch.garmevio.common.aboutbox.AboutBoxProblem;
import ch.garmevio.ledflashlight.core.managers.DeviceDetector;
import ch.garmevio.ledflashlight.core.managers.LedLightManager;

import java.util.List;

/**
 * Problem screen that adds flashlight-specific details to the support email.
 */
public class AboutProblem extends AboutBoxProblem {

	@Override
	protected void addAppSpecificTechInfo(List<String> info) {
		info.add("DetectedDeviceType: " + DeviceDetector.getDeviceGroupAsString());
		// Reports torch support as the LED manager detects it on this device.
		info.add("SupportsTorch: " + LedLightManager.getInstance(this).supportsTorchAsString());
	}
}
