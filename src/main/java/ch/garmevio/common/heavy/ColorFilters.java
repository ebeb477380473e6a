/*
 * Static factories for color filters: grayscale through zero saturation, and lighting filters that
 * multiply channels by a color or a brightness factor.
 */
package ch.garmevio.common.heavy;

import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LightingColorFilter;

public class ColorFilters {

	public static ColorFilter getBWFilter() {
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);
		return new ColorMatrixColorFilter(cm);
	}

	public static ColorFilter getColorFilter(int color) {
		return getColorFilter(color, false);
	}

	public static ColorFilter getColorFilter(int color, boolean addLightness) {
		// With addLightness, a quarter of each byte is added back; e.g. 0xFF8040 adds 0x3F2010.
		return new LightingColorFilter(color,
				addLightness ? (color >> 2) & 0x3f3f3f3f : 0);
	}

	public static ColorFilter getBrightnessFilter(float brightness_koeff) {
		// E.g. a factor of 0.5 gives 127 per channel, roughly halving each color.
		int mul_x = (int) (255.0f * brightness_koeff);
		int mul = Color.rgb(mul_x, mul_x, mul_x);
		return new LightingColorFilter(mul, 0);
	}

	public static ColorFilter getColorBrightnessFilter(int color,
			float brightness_koeff) {
		int mul = Color.rgb((int) (Color.red(color) * brightness_koeff),
				(int) (Color.green(color) * brightness_koeff),
				(int) (Color.blue(color) * brightness_koeff));
		return new LightingColorFilter(mul, 0);
	}

}
