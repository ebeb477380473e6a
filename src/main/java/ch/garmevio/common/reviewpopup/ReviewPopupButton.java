/*
 * Draws a lamp over an optional background with a pulsing shine behind it, and reports taps to its
 * own stored listener. onSizeChanged sets the rectangles that onDraw needs. A thread tied to
 * window visibility steps the shared shine alpha every 30 ms and posts redraws. Touches set a
 * pressed state that shows the shine fully opaque.
 */
package ch.garmevio.common.reviewpopup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ch.garmevio.common.R;

/**
 * View, that looks like a lamp with a pulsing shine behind it.
 */
public class ReviewPopupButton extends View {
	// State variables
	private boolean mPressed;

	// Resources
	private View.OnClickListener mClickListener;
	private Context mContext;
	private Bitmap mBitmapLamp;
	private Bitmap mBitmapShine;
	private Bitmap mBitmapBackground;

	// Painting
	private Paint mPaint;

	/**
	 * Largest square centered in the view; the lamp and the background are scaled into it.
	 */
	private Rect mVisibleRect;
	/**
	 * Visible square grown by a quarter of its side on each side, so 1.5 times as wide; the shine
	 * fills it at full alpha.
	 */
	private Rect mShineRectMax;


	/**
	 * Non-null while the window is visible and a pulse thread is running.
	 */
	private ShiningThread mThreadInstance;
	/**
	 * Current shine alpha in 0..255, written by the pulse thread and read in onDraw on the UI
	 * thread.
	 */
	private int mBitmapShineAlpha = 0;
	/**
	 * Step added to the alpha on each tick; its sign flips at 0 and at 255.
	 */
	private int mBitmapShineAlphaChange = 10;

	private TextPaint mTextPaint;

	public ReviewPopupButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;

		setFocusable(true);
		setFocusableInTouchMode(true);

		mPaint = new Paint();
		mPaint.setFilterBitmap(true);
		mPaint.setAntiAlias(true);

		mTextPaint = new TextPaint();
		mTextPaint.setAntiAlias(true);

		mBitmapLamp = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.review_popup_lamp);
		mBitmapShine = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.review_popup_shine);

	}

	public ReviewPopupButton(Context context) {
		this(context, null);
	}

	public void setBackgroundBitmap(Bitmap b) {
		mBitmapBackground = b;
	}

	public void setBackgroundBitmapResource(int resid) {
		setBackgroundBitmap(BitmapFactory.decodeResource(mContext
				.getResources(), resid));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (w > h) {
			mVisibleRect = new Rect((w - h) / 2, 0, (w - h) / 2 + h, h);
		} else {
			mVisibleRect = new Rect(0, (h - w) / 2, w, (h - w) / 2 + w);
		}
		mShineRectMax = new Rect(mVisibleRect);
		// For a 300x200 view the square is (50,0,250,200), and these negative insets expand it to
		// (0,-50,300,250).
		mShineRectMax.inset(-mShineRectMax.width() / 4, -mShineRectMax.height()
				/ 4);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		// Background
		mPaint.setAlpha(255);
		if (mBitmapBackground != null)
			canvas.drawBitmap(mBitmapBackground, null, mVisibleRect, mPaint);

		// Shine
		Rect mShineRectActual = new Rect(mShineRectMax);
		// Per-side shrink factor: alpha 255 gives 0 (full area), alpha 0 gives 0.5 (an empty
		// rectangle), and alpha 127 gives about 0.25, so a 300 wide area shrinks to 150.
		float koeff = (255 - mBitmapShineAlpha) / 255f * 0.5f;
		mShineRectActual.inset((int) (mShineRectActual.width() * koeff),
				(int) (mShineRectActual.height() * koeff));

		mPaint.setAlpha(mPressed ? 255 : mBitmapShineAlpha);
		canvas.drawBitmap(mBitmapShine, null, mShineRectActual, mPaint);

		// Lamp
		mPaint.setAlpha(255);
		canvas.drawBitmap(mBitmapLamp, null, mVisibleRect, mPaint);
	}

	@Override
	public void setOnClickListener(View.OnClickListener l) {
		// The listener is kept here rather than passed to View, because onTouchEvent below fires
		// the click itself.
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
			// A click needs the release point inside the bounds, so dragging off the view and
			// releasing there gives no click.
			if (event.getX() >= 0 && event.getY() >= 0
					&& event.getX() < getWidth()
					&& event.getY() < getHeight() && mClickListener != null) {
				mClickListener.onClick(this);
			}
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// Moving off the view clears the pressed state, and moving back sets it again.
			mPressed = event.getX() >= 0 && event.getY() >= 0
					&& event.getX() < getWidth() && event.getY() < getHeight();
		}

		invalidate();
		return true;
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		boolean visible = (getWindowVisibility() == View.VISIBLE);
		// The null check keeps a second thread from starting, and clearing the reference on hide
		// lets a later show start a fresh one.
		if (visible && mThreadInstance == null) {
			mThreadInstance = new ShiningThread();
			mThreadInstance.start();
		}

		if (!visible && mThreadInstance != null) {
			mThreadInstance.stopMe();
			mThreadInstance = null;
		}
	}

	/**
	 * Small thread that pulses the shine until it is stopped
	 */
	private class ShiningThread extends Thread {

		private boolean mStop;

		public void stopMe() {
			mStop = true;
		}

		private ShiningThread() {
		}

		@Override
		public void run() {
			try {

				while ((!mStop)
						&& (ReviewPopupButton.this.getVisibility() == View.VISIBLE)) {
					// With 30 ms ticks and steps of 10, going from 0 to 255 takes 26 ticks, about
					// 0.8 s per half pulse.
					sleep(30);

					// Change fading
					mBitmapShineAlpha += mBitmapShineAlphaChange;
					if (mBitmapShineAlpha > 255) {
						mBitmapShineAlpha = 255;
						// Overshoot is clamped, e.g. 250+10 becomes 255, and the direction
						// reverses.
						mBitmapShineAlphaChange = -mBitmapShineAlphaChange;
					}
					if (mBitmapShineAlpha < 0) {
						mBitmapShineAlpha = 0;
						mBitmapShineAlphaChange = -mBitmapShineAlphaChange;
					}
					try {
						ReviewPopupButton.this.postInvalidate();
					} catch (NullPointerException e) {
						// postInvalidate may throw NullPointerException; stop animating then
						return;
					}

				}
			} catch (InterruptedException e) {
				// We don't really need to know if thread is interrupted
			}
		}
	}

}
