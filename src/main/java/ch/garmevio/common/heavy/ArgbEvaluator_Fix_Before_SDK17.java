/*
 * Interpolates packed ARGB colors for animations. On API 17 and up, getNewInstance wraps the
 * platform ArgbEvaluator and forwards to it. Below that, evaluate blends each 8-bit channel
 * itself.
 */
package ch.garmevio.common.heavy;

import android.animation.ArgbEvaluator;
import android.animation.TypeEvaluator;
import android.os.Build;

public class ArgbEvaluator_Fix_Before_SDK17 implements TypeEvaluator {
	private ArgbEvaluator mDelegate;

	@Override
	public Object evaluate(float fraction, Object startValue, Object endValue) {
		int startInt, endInt;
		if (mDelegate != null) {
			return mDelegate.evaluate(fraction, startValue, endValue);
		} else {
			// Both values must be Integer colors, or these casts throw.
			startInt = (Integer) startValue;
			int startA = (startInt >> 24) & 0xff;
			int startR = (startInt >> 16) & 0xff;
			int startG = (startInt >> 8) & 0xff;
			int startB = startInt & 0xff;
	
			endInt = (Integer) endValue;
			int endA = (endInt >> 24) & 0xff;
			int endR = (endInt >> 16) & 0xff;
			int endG = (endInt >> 8) & 0xff;
			int endB = endInt & 0xff;
	
			// Each channel is start plus fraction times the difference, truncated; e.g. red 0 to
			// 255 at fraction 0.5 gives 0 + (int)127.5 = 127.
			return (int)((startA + (int)(fraction * (endA - startA))) << 24) |
			(int)((startR + (int)(fraction * (endR - startR))) << 16) |
			(int)((startG + (int)(fraction * (endG - startG))) << 8) |
			(int)((startB + (int)(fraction * (endB - startB))));
		}
	}
	
	public static ArgbEvaluator_Fix_Before_SDK17 getNewInstance() {
		if (Build.VERSION.SDK_INT >= 17) {
			return (new ArgbEvaluator_Fix_Before_SDK17())
					.withDelegate(new ArgbEvaluator());
		} else {
			return new ArgbEvaluator_Fix_Before_SDK17();
		}
	}

	private ArgbEvaluator_Fix_Before_SDK17 withDelegate(ArgbEvaluator delegate) {
		mDelegate = delegate;
		return this;
	}

}
