package ch.garmevio.ledflashlight.core;

import widget.WidgetBase;

/**
 * Second widget variant; all behaviour comes from WidgetBase.
 */
public class WidgetDouble extends WidgetBase {
}
