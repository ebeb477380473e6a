/*
 * Supplies a list of device records to the device detection code.
 */
package ch.garmevio.ledflashlight.core.detect;

import java.util.List;

public interface VendorSpecificDevices {
	public List<DeviceDetector.SpecificDeviceRecord> getList();
}
