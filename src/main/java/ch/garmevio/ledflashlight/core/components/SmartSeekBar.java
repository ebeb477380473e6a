/*
 * Vertical slider for a value from 0 to 255, drawn as a rounded track with a ring at each end and
 * a white ring at the current position. onSizeChanged must run before onDraw or onTouchEvent,
 * because both use mVisibleRect and mRadius, which it sets from the view size. Touch input maps
 * the finger's y to a value. setPosition clamps that value, redraws and notifies the listener, so
 * touch changes and calls from code reach the listener the same way.
 */
package ch.garmevio.ledflashlight.core.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SmartSeekBar extends View{
	final static private int COLOR_POSITION = 0xFFFFFFFF;
	final static private int COLOR_BG = 0x40000000;
	final static private int COLOR_LIMITS = 0x80000000;
	
	private float mRadius;
	
	private int mPosition;	// in [0..255] interval
	private final int mMin = 0;
	private final int mMax = 255;

	private Rect mVisibleRect;
	
	private Paint mPaint;
	
	public interface OnSmartSeekBarChangeListener{
		public void onChange(int value);
	}
	
	private OnSmartSeekBarChangeListener mListener;
	
	public SmartSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setFocusable(true);
		setFocusableInTouchMode(true);

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
	}

	public SmartSeekBar(Context context){
		this(context, null);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		mVisibleRect = new Rect(0, 0, w, h);
		// Half the width is both the ring radius and the distance of the end rings' centers from
		// the top and bottom; integer division drops an odd pixel.
		mRadius = w / 2;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		mPaint.setColor(COLOR_BG);
		mPaint.setStyle(Paint.Style.FILL);
		canvas.drawRoundRect(new RectF(mVisibleRect), mVisibleRect.width()/2, mVisibleRect.width()/2, mPaint);
   	
		mPaint.setColor(COLOR_LIMITS);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(3);
		// Rings are inset by 3 pixels so the 3-pixel stroke stays inside the view.
		canvas.drawCircle(mRadius, mRadius, mRadius - 3f, mPaint);
		canvas.drawCircle(mRadius, mVisibleRect.bottom - mRadius, mRadius - 3f, mPaint);

    	mPaint.setColor(COLOR_POSITION);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(3);
    	float min = mRadius;
    	float max = mVisibleRect.bottom - mRadius;
    	// Pixels per value step; e.g. width 40 and height 295 give min 20, max 275 and koeff
    	// 255/255 = 1, so value 128 draws at y 148.
    	float koeff = (max - min) / (mMax - mMin);
    	float pos = min + (mPosition - mMin) * koeff;
		canvas.drawCircle(mRadius, pos, mRadius - 3f, mPaint);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean res = false;
		if((event.getAction() == MotionEvent.ACTION_DOWN) || (event.getAction() == MotionEvent.ACTION_MOVE)){
	    	float min = mRadius;
	    	float max = mVisibleRect.bottom - mRadius;
	    	float koeff = (max - min) / (mMax - mMin);
			// Inverse of the drawing formula: with koeff 1 and min 20, a touch at y 148 gives 128,
			// and touches beyond either end ring are clamped by setPosition.
			setPosition(Math.round(mMin + (event.getY() - min) / koeff));
			res = true;
		}
		return res;
	}
	
	public void setPosition(int value){
		// set position
		mPosition = value;
		if (mPosition < mMin){
			mPosition = mMin;
		}
		if (mPosition > mMax){
			mPosition = mMax;
		}
		
		// Send event to the listener
		invalidate();
		if (mListener != null){
			mListener.onChange(mPosition);
		}
	}
	
	public int getPosition(){
		return mPosition;
	}

	public int getMin(){	
		return mMin;
	}
	
	public int getMax(){	
		return mMax;
	}

	public void setOnSmartSeekBarChangeListener(OnSmartSeekBarChangeListener l){
		mListener = l;
	}
}
