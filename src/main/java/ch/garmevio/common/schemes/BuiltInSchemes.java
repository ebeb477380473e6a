/*
 * Holds one shared instance of each built-in scheme and looks them up by the names they report.
 */
package ch.garmevio.common.schemes;

import java.util.ArrayList;
import java.util.List;

public class BuiltInSchemes {

	public final static String NAME_CLASSIC = "Classic";
	public final static String NAME_TURQUOISE = "Turquoise";
	public final static String NAME_WINTER = "Winter";
	
	private static ColorScheme mClassic = new ColorSchemeBuiltInClassic();
	private static ColorScheme mTurquoise = new ColorSchemeBuiltInTurquoise();
	private static ColorScheme mWinter = new ColorSchemeBuiltInWinter();
	
	public static List<ColorScheme> getAllSchemes() {
		// Each call builds a new list, in the order Classic, Turquoise, Winter, holding the same
		// shared instances.
		List<ColorScheme> list = new ArrayList<ColorScheme>(3);
		list.add(mClassic);
		list.add(mTurquoise);
		list.add(mWinter);
		return list;
	}
	
	public static ColorScheme findSchemeByName(String name) {

        // A null name throws NullPointerException in a string switch; an unknown name returns
        // null.
        switch (name) {
            case NAME_CLASSIC:
                return mClassic;
            case NAME_TURQUOISE:
                return mTurquoise;
            case NAME_WINTER:
                return mWinter;
            default:
		return null;
        }
	}
	
	public static ColorScheme getDefault() {
		return mClassic;
	}
}
