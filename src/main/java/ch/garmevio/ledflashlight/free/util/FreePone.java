/*
 * One public mutable static string shared by the whole process, with no synchronization.
 */
package ch.garmevio.ledflashlight.free.util;

public class FreePone {

	public static String PONE_NUM = "";

}
