package ch.garmevio.ledflashlight.core;

import ch.garmevio.ledflashlight.core.widgets.WidgetLed;

/**
 * Home screen widget; all behaviour comes from WidgetLed.
 */
public class Widget extends WidgetLed {
}
