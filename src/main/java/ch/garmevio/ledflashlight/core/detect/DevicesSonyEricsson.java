/*
 * Builds a fixed list of four Sony Ericsson model rules, each pairing a model string with a flag
 * and a SpecialMode; no entry depends on settings or device state.
 */
package ch.garmevio.ledflashlight.core.detect;

import ch.garmevio.ledflashlight.core.detect.DeviceDetector.ModelRule;
import ch.garmevio.ledflashlight.core.detect.DeviceDetector.SpecialMode;

import java.util.ArrayList;
import java.util.List;

public enum DevicesSonyEricsson
{
    INSTANCE;

    /**
     * Each call returns a new ArrayList, so a caller may alter it without affecting later calls.
     */
    public List<ModelRule> getDevices()
    {
        List<ModelRule> DEVICES = new ArrayList<ModelRule>();

        DEVICES.add( new ModelRule("x10i", false, SpecialMode.NORMAL)); // xperia x10
        DEVICES.add( new ModelRule("x10a", false, SpecialMode.NORMAL));
        DEVICES.add( new ModelRule("r800x", true, SpecialMode.PREVIEW));
        DEVICES.add( new ModelRule("lt15i", true, SpecialMode.NORMAL));

        return DEVICES;
    }
}
