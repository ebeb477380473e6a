/*
 * Draws a centred row of page indicators: small grey dots, with the current page as a larger light
 * circle holding its 1-based number. onSizeChanged derives the cell size and the centred rectangle
 * that onDraw and onTouchEvent both rely on, so setPageCount reruns it before redrawing. On a
 * touch release the x position is turned back into a page index and passed to the listener. The
 * height is always one cell plus padding, and the width takes the parent's full measure size.
 */
package ch.garmevio.common.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ch.garmevio.common.tools.Tools;

public class ViewPagerNumbers extends View {

	private float mCellWidth;
	private float mCellHeight;
	private RectF mVisibleRect;
	private Paint mPaint;
	private int mPageIndex;
	private int mPageCount;
	private OnPageClickedListener mPageClickedListener;

	public ViewPagerNumbers(Context context) {
		this(context, null);
	}

	public ViewPagerNumbers(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
		setFocusableInTouchMode(true);
		mPaint = new Paint();
		mPaint.setFilterBitmap(true);
		mPaint.setAntiAlias(true);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		float big_circle_radius = mCellHeight / 2.5f;
		float small_circle_radius = mCellHeight / 5f;
		float text_size = mCellHeight * 0.6f;

		for (int i = 0; i < mPageCount; i++) {
			// Dots sit two cells apart, with an offset of half a cell, e.g. cell width 40 and i =
			// 2 give left + 40 * 4.5 = left + 180.
			float cx = mVisibleRect.left + mCellWidth * (i * 2 + 0.5f);
			float cy = mVisibleRect.top + mCellHeight * 0.5f;

			if (i == mPageIndex) {
				mPaint.setStyle(Paint.Style.FILL);
				mPaint.setColor(0xffeeeeee);
				canvas.drawCircle(cx, cy, big_circle_radius, mPaint);

				mPaint.setColor(0xff000000);
				mPaint.setTextAlign(Paint.Align.CENTER);
				mPaint.setTextSize(text_size);
				Rect bounds = new Rect();
				// The height of the first character's bounds is used to centre the number
				// vertically on cy.
				mPaint.getTextBounds("" + (i + 1), 0, 1, bounds);
				canvas.drawText("" + (i + 1), cx, bounds.height() / 2f + cy, mPaint);
			} else {
				mPaint.setStyle(Paint.Style.FILL);
				mPaint.setColor(0xffb0b0b0);
				canvas.drawCircle(cx, cy, small_circle_radius, mPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = true;
		// ACTION_DOWN is claimed without calling super so that the later ACTION_UP still reaches
		// this view.
		if (event.getAction() != MotionEvent.ACTION_DOWN) {
			if (event.getAction() == MotionEvent.ACTION_UP && mPageClickedListener != null) {
				// Reverses the dot position: with cell width 40, a tap at left + 180 gives 180 /
				// 40 = 4.5, then (4.5 - 1) / 2 = 1.75, which rounds to page 2.
				int page = Math.round(((event.getX() - mVisibleRect.left) / mCellWidth - 1) / 2f);
				mPageClickedListener.onPageClicked(page);
			}
			handled = super.onTouchEvent(event);
		}

		return handled;
	}

	private float getDefaultCellSize() {
		return Tools.dpToPx(20);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int parentWidth = android.view.View.MeasureSpec.getSize(widthMeasureSpec);
		final int newH = Math.round(getDefaultCellSize()) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(parentWidth, newH);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		mCellWidth = getDefaultCellSize();
		mCellHeight = getDefaultCellSize();
		// n dots with one empty cell between each need 2n - 1 cells.
		float visible_width = mCellWidth * (mPageCount * 2 - 1);

		if (visible_width > w) {
			visible_width = w;
			// Both operands are int, so the division truncates, e.g. w = 300 and 10 pages give 300
			// / 19 = 15.
			mCellWidth = w / (mPageCount * 2 - 1);
		}
		mVisibleRect = new RectF(w / 2 - visible_width / 2, getPaddingTop(),
				w / 2 + visible_width / 2, h - getPaddingBottom());
	}

	public void setPageIndex(int page) {
		mPageIndex = page;
		invalidate();
	}

	public void setPageCount(int count) {
		mPageCount = count;
		onSizeChanged(getWidth(), getHeight(), 0, 0);
		invalidate();
	}
	
	public void setOnPageClickedListener(OnPageClickedListener listener) {
		mPageClickedListener=listener;
	}

	public interface OnPageClickedListener {
		void onPageClicked(int index);
	}
}
