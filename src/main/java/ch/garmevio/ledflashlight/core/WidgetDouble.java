package ch.garmevio.ledflashlight.core;

import ch.garmevio.ledflashlight.core.widgets.WidgetLed;

/**
 * Second widget variant; all behaviour comes from WidgetLed.
 */
public class WidgetDouble extends WidgetLed {
}
