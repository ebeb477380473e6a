/*
 * Built-in scheme whose 11-color gradient runs from red through purple and blue to a green-cyan,
 * read by position through getFromGradient.
 */
package ch.garmevio.common.schemes;

import android.os.Parcelable;

public class ColorSchemeBuiltInWinter extends BuiltInScheme {
	
	private static int [] WINTER = {
			0xff0032,0xc80064,0x960096,0x6400c8,0x3200ff,0x0032ff,
			0x0064ff,0x0096ff,0x00c8ff,0x00ffc8,0x00ff96
		};
	
	public ColorSchemeBuiltInWinter() {
		super();
		// ORing in 0xff000000 makes each color opaque; since the array is static, every instance
		// shares the result and repeats change nothing.
		for (int i=0; i<WINTER.length; i++)
			WINTER[i] |= 0xff000000;  	
	}
	
	@Override
	public boolean isCustom() {
		return false;
	}
	
	@Override
	public String getName() {
		return BuiltInSchemes.NAME_WINTER;
	}

	@Override
	public String getTitle() {
		return "Winter";
	}

	@Override
	public int getColor(float position) {
		return getFromGradient(WINTER, position);
	}
	public static final Parcelable.Creator<ColorScheme> CREATOR = ColorScheme.CREATOR;

}
