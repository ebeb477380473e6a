/*
 * Maps a value onto a color by blending between neighbouring entries of a fixed eleven-color
 * gradient. Three shared anonymous subclasses, one each for the classic, garmevio and winter
 * gradients, implement getColor through getFromGradient, and one static evaluator does the
 * blending.
 */
package ch.garmevio.common.heavy;

public abstract class ColorScheme
{
	// Colors are plain 0xRRGGBB values without an alpha channel
	protected static final int ALLOWED = 0x00e000;
	protected static final int FORBIDDEN = 0xff0000;

	// For classic theme
	private static final int[] CLASSIC = { 0xc80000,  0xff3200,  0xff6400,  0xff9600,  0xffc800,  0xffff00,  0xc8ff00,  0x96ff00,  0x64ff00,  0x32ff00, 0xc800};
	private static final int[] GARMEVIO = { 0xc80000,  0xff3200,  0xff6400,  0xff9600,  0xffc800,  0xffff00,  0xc8ff32,  0x96ff64,  0x64ff96,  0x32ffc8, 0xc8ff};
	private static final int[] WINTER = { 0xff0032,  0xc80064,  0x960096,  0x6400c8,  0x3200ff,  0x32ff,  0x64ff,  0x96ff,  0xc8ff, 0xffc8, 0xff96 };

	protected static final int[] WALLPAPER = { FORBIDDEN, 0xffcbdb, 0x5a009d, 0x993366, 0x4dff, 0xff8000, 0xff8000, 0xffff00, 0xbfff, 0xffff, 0xff00 };

	private static ColorScheme mClassicScheme = new ColorScheme()
	{
		@Override
		public int getColor( float value )
		{
			return getFromGradient( CLASSIC, value );
		}
	};

	private static ColorScheme mGarmevioScheme = new ColorScheme()
	{
		@Override
		public int getColor( float value )
		{
			return getFromGradient( GARMEVIO, value );
		}
	};

	private static ColorScheme mWinterScheme = new ColorScheme()
	{
		@Override
		public int getColor( float value )
		{
			return getFromGradient( WINTER, value );
		}
	};

	/**
	 * A single evaluator is shared by all three schemes.
	 */
	private static ArgbEvaluator_Fix_Before_SDK17 mArgbEvaluator = new ArgbEvaluator_Fix_Before_SDK17();

	public static ColorScheme getClassic()
	{
		return mClassicScheme;
	}

	public static ColorScheme getGarmevio()
	{
		return mGarmevioScheme;
	}

	public static ColorScheme getWinter()
	{
		return mWinterScheme;
	}

	public static ColorScheme getDefault()
	{
		return getClassic();
	}

	/**
	 * Each gradient has 11 stops, so value 0 maps to stop 0 and value 1 to stop 10, with 0.1
	 * between stops. For example, 0.25 gives 2.5, so index0 is 2, index1 is 3 and the fraction is
	 * 0.5, halfway between stops 2 and 3. At 1.0, index1 is 11, which is not a valid index, so the
	 * last stop is returned. At -0.2, index0 is -2 and the first stop is returned.
	 */
	private static int getFromGradient( int[] gradient, float value )
	{
		float realIndexAsFloat = value * 10;
		int index0 = (int) realIndexAsFloat;
		int index1 = index0 + 1;

		if( index0 < 0 )
			return gradient[0];
		
		if( index1 >= gradient.length )
			return gradient[gradient.length - 1];

		float fraction = realIndexAsFloat - index0;
		// evaluate returns an Object, so the result is unboxed through Integer.
		return (Integer) mArgbEvaluator.evaluate( fraction, gradient[index0], gradient[index1] );
	}

	public abstract int getColor( float value );
}
