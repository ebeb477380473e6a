package ch.garmevio.ledflashlight.core;

import widget.WidgetBase;

/**
 * Home screen widget; all behaviour comes from WidgetBase.
 */
public class Widget extends WidgetBase {
}
