/*
 * Custom view that draws a shared background bitmap as a centered square and tracks a pressed flag
 * from touch events. The bitmap is looked up by name and kept in a static field shared by all
 * instances; if no such drawable exists, nothing is drawn. Both listeners are only stored here, in
 * protected fields for subclasses.
 */
package ch.garmevio.common.heavy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ButtonComponent extends View {
	protected OnButtonStateChangeListener mListener;
	protected OnClickListener mClickListener;
	protected Rect mVisibleRect;
	protected Paint mPaint;
	protected TextPaint mTextPaint;

	protected boolean mPressed;
	private static Bitmap mBigButtonBg;

	public ButtonComponent(Context context) {
		this(context, null);
	}

	public ButtonComponent(Context context, AttributeSet attrs) {
		super(context, attrs);

		setFocusable(true);
		setFocusableInTouchMode(true);

		// Decoded only by the first instance that finds the resource; later instances reuse it.
		if (mBigButtonBg == null) {
			int id = getResources().getIdentifier("button_component",
					"drawable", context.getPackageName());
			if (id != 0) {
				mBigButtonBg = BitmapFactory.decodeResource(
						context.getResources(), id);
			}
		}

		mPaint = new Paint();
		mPaint.setFilterBitmap(true);
		mPaint.setAntiAlias(true);

		mTextPaint = new TextPaint();
		mTextPaint.setAntiAlias(true);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Picks the largest centered square; e.g. 200x100 gives Rect(50, 0, 150, 100).
		if (w > h)
			mVisibleRect = new Rect((w - h) / 2, 0, (w - h) / 2 + h, h);
		else
			mVisibleRect = new Rect(0, (h - w) / 2, w, (h - w) / 2 + w);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Draws into mVisibleRect, which onSizeChanged sets before the view is drawn.
		if (mBigButtonBg != null) {
			BitmapDrawable bg = new BitmapDrawable(getResources(),
					mBigButtonBg);
			bg.setBounds(mVisibleRect);
			bg.setFilterBitmap(true);
			bg.setAntiAlias(true);
			bg.draw(canvas);
		}
	}

	/**
	 * Same drawing with the bitmap alpha set, from 0 to 255, for subclasses that fade the
	 * background.
	 */
	protected void onDraw(Canvas canvas, int alpha) {
		if (mBigButtonBg != null) {
			BitmapDrawable bg = new BitmapDrawable(getResources(),
					mBigButtonBg);
			bg.setBounds(mVisibleRect);
			bg.setFilterBitmap(true);
			bg.setAntiAlias(true);
			bg.setAlpha(alpha);
			bg.draw(canvas);
		}
	}

	public interface OnButtonStateChangeListener {
		void onButtonStateChanged(boolean pressed);
	}

	public void setOnButtonStateChangeListener(OnButtonStateChangeListener l) {
		mListener = l;
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		mClickListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			mPressed = false;
		}

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mPressed = true;
		}

		if (event.getAction() == MotionEvent.ACTION_UP) {
			mPressed = false;
		}

		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// While moving, the button stays pressed only while the pointer is inside the view
			// bounds.
			mPressed = event.getX() >= 0 && event.getY() >= 0
					&& event.getX() < getWidth() && event.getY() < getHeight();
		}

		// Returning true means the view takes the gesture, so later events keep arriving here.
		return true;
	}
}
