/*
 * Nine anchor positions on a three-by-three grid, listed row by row from the top.
 */
package ch.garmevio.ledflashlight.free.util;

public enum FreeLayoutPosition {
		LEFT_TOP, 
		CENTER_TOP, 
		RIGHT_TOP,
		
		LEFT_MIDDLE, 
		CENTER_MIDDLE, 
		RIGHT_MIDDLE,

		LEFT_BOTTOM, 
		CENTER_BOTTOM, 
		RIGHT_BOTTOM;
	}
