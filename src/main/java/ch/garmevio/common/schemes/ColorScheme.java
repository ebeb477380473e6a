/*
 * Maps a position in [0,1] to an ARGB color by interpolating a gradient array. Parceling writes
 * the concrete class name. CREATOR rebuilds the object through that class's public no-argument
 * constructor, then calls readFromParcel for any further state.
 */
package ch.garmevio.common.schemes;

import android.os.Parcel;
import android.os.Parcelable;

import ch.garmevio.common.heavy.ArgbEvaluator_Fix_Before_SDK17;

import java.lang.reflect.Constructor;

public abstract class ColorScheme implements Parcelable {

	private static ArgbEvaluator_Fix_Before_SDK17 mArgbEvaluator = new ArgbEvaluator_Fix_Before_SDK17();
	
	protected static int getFromGradient(int[] gradient, float x) {
		// For an 11-color gradient, x = 0.25 gives pos 2.5 and a half-way blend of entries 2 and
		// 3; x of 1 or more puts right past the end and returns the last color.
		float pos = x * (gradient.length-1);
		int left = (int)pos;
		int right = left+1;
		return 
				left<0 ? gradient[0] :
				right>=gradient.length ? gradient[gradient.length-1] :
				(Integer)mArgbEvaluator.evaluate(pos-left, gradient[left], gradient[right]);
				
	}
	
	public abstract String getName();
	
	public abstract String getTitle();
	
	public abstract boolean isCustom();
	
	/**
	 * Returns color from position (value).
	 * 
	 * @param position [0;1].
	 * @return color
	 */
	public abstract int getColor(float position);

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getClass().getName());
	}
	
    protected abstract void readFromParcel(Parcel in);

	public static final Parcelable.Creator<ColorScheme> CREATOR = new Parcelable.Creator<ColorScheme>() {
        public ColorScheme createFromParcel(Parcel in) {
        	ColorScheme result;
        	try {
                Class<?> c = Class.forName(in.readString());
        		// Any failure, such as an unknown class or no public no-argument constructor,
        		// makes the result null.
        		Constructor<?> cons = c.getConstructor();
        		result = (ColorScheme) cons.newInstance();
				result.readFromParcel(in);
        	} catch (Exception e) {
        		result = null;
        	}
			return result;
        }

        public ColorScheme[] newArray(int size) {
            return new ColorScheme[size];
        }
    };

}
