/*
 * Built-in scheme whose 11-color gradient runs from dark red through yellow to a light blue, read
 * by position through getFromGradient.
 */
package ch.garmevio.common.schemes;

import android.os.Parcelable;

public class ColorSchemeBuiltInTurquoise extends BuiltInScheme {
		
	private static int [] TURQUOISE = {
		0xC80000, 0xff3200, 0xff6400, 0xff9600, 0xffc800, 0xffff00,
		0xc8ff32, 0x96ff64, 0x64ff96, 0x32ffc8, 0x00c8ff
	};
	
	public ColorSchemeBuiltInTurquoise() {
		super();
		// Forces full alpha on the shared static array; the OR gives the same values however many
		// instances are built.
		for (int i=0; i<TURQUOISE.length; i++)
			TURQUOISE[i] |= 0xff000000;  	
	}
	
	@Override
	public String getName() {
		return BuiltInSchemes.NAME_TURQUOISE;
	}

	@Override
	public String getTitle() {
		return "Turquoise";
	}

	@Override
	public int getColor(float position) {
		return getFromGradient(TURQUOISE, position);
	}

	/**
	 * Android looks for a static CREATOR on the parcelable class; this shares the base one, which
	 * reads the class name from the parcel.
	 */
	public static final Parcelable.Creator<ColorScheme> CREATOR = ColorScheme.CREATOR;
}
