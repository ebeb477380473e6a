/*
 * Built-in scheme whose 11-color gradient runs from dark red through yellow to green and is
 * interpolated by position.
 */
package ch.garmevio.common.schemes;

import android.os.Parcelable;

public class ColorSchemeBuiltInClassic extends BuiltInScheme {
	
	private static int [] CLASSIC = {
		0xC80000, 0xff3200, 0xff6400, 0xff9600, 0xffc800, 0xffff00,
		0xc8ff00, 0x96ff00, 0x64ff00, 0x32ff00, 0x00c800
	};
	
	public ColorSchemeBuiltInClassic() {
		super();
		// Setting the top alpha byte to ff makes each entry opaque; the array is static, and
		// repeating this on later constructions leaves it unchanged.
		for (int i=0; i<CLASSIC.length; i++)
			CLASSIC[i] |= 0xff000000;  	
	}
	
	@Override
	public String getName() {
		return BuiltInSchemes.NAME_CLASSIC;
	}

	@Override
	public String getTitle() {
		return "Classic";
	}

	@Override
	public int getColor(float position) {
		return getFromGradient(CLASSIC, position);
	}

	public static final Parcelable.Creator<ColorScheme> CREATOR = ColorScheme.CREATOR;

}
