/*
 * A custom Android view that draws a rounded track with a ring-shaped knob and maps touches along
 * its longer side to a position clamped to 0..1. onSizeChanged fills in the bounds, radius, stroke
 * width, orientation and icon rectangles. touchToPosition, positionToPoint and onDraw all read
 * these, so they give meaningful results only after the first size change. Touch down and move go
 * through touchToPosition into setPosition, which stores the value, redraws and notifies the
 * change listener. reverseDirection flips the mapping both ways and swaps the end icons.
 */
package ch.garmevio.common.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ch.garmevio.common.R;
import ch.garmevio.common.tools.Tools;

public class SmartSeekBar extends View
{
	private RectF bounds;
	private float radius;
	private float strokeWidth;
	// 0 = horizontal, 1 = vertical
	private int orientation;
	private Paint paint;
	private PointF knobPoint = new PointF();
	private Drawable minDrawable;
	private Drawable maxDrawable;
	private Rect minBounds;
	private Rect maxBounds;
	private boolean reverseDirection;
	/**
	 * Kept within 0..1 by setPosition; starts at 0.
	 */
	private double position;

	protected int backgroundColor;
	private int endingColor;
	private int knobColor;

	private OnSmartSeekBarChangeListener smartSeekBarChangeListener;
	private OnClickedOutListener clickedOutListener;

	public interface OnSmartSeekBarChangeListener
	{
		void onPositionChanged(double position);
	}

	public SmartSeekBar(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public SmartSeekBar(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs);

		TypedArray attribs = context.obtainStyledAttributes(attrs, R.styleable.SmartSeekBar, defStyle, 0);
		minDrawable = attribs.getDrawable(R.styleable.SmartSeekBar_minDrawable);
		maxDrawable = attribs.getDrawable(R.styleable.SmartSeekBar_maxDrawable);
		reverseDirection = attribs.getBoolean(R.styleable.SmartSeekBar_reverseDirection, false);
		// Both defaults are ARGB values with zero colour channels: 1 << 30 gives a translucent
		// black, and Integer.MIN_VALUE gives black at about half alpha.
		backgroundColor = attribs.getColor(R.styleable.SmartSeekBar_backgroundColor, 1 << 30);
		endingColor = attribs.getColor(R.styleable.SmartSeekBar_endingColor, Integer.MIN_VALUE);
		knobColor = attribs.getColor(R.styleable.SmartSeekBar_knobColor, Color.WHITE);
		attribs.recycle();

		setFocusable(true);
		setFocusableInTouchMode(true);

		paint = new Paint();
		paint.setAntiAlias(true);

		bounds = new RectF();
		minBounds = new Rect();
		maxBounds = new Rect();
	}

	/**
	 * The knob centre can travel from r to length minus r, so the usable length loses one radius
	 * at each end. With 200x40 horizontal, r is 20 and the length is 160: x=100 gives (100-20)/160
	 * = 0.5, and x=10 gives a negative value clamped to 0.
	 */
	private double touchToPosition(float x, float y)
	{
		float r = radius;
		float canvasLength = (orientation == 1) ? bounds.bottom : bounds.right;
		canvasLength = canvasLength - r - r;
		double _1 = 1.0;
		double _0 = 0.0;

		double dataLength = _1 - _0;

		double position = _0 + dataLength * (((orientation == 1) ? y : x) - r) / canvasLength;
		position = Tools.clamp(position, _0, _1);

		return reverseDirection ? (_1 - (position - _0)) : position;
	}

	/**
	 * Inverse of touchToPosition: point = r + p * (length - 2r). In the 200x40 case, p=0.5 gives
	 * 20 + 0.5*160 = 100. The cross-axis coordinate stays at r, the middle of the short side.
	 */
	private void positionToPoint(double position, PointF pointOut)
	{
		double _1 = 1.0;
		double _0 = 0.0;
		position = Tools.clamp(position, _0, _1);
		position = reverseDirection ? (_1 - (position - _0)) : position;

		double r = radius;
		float canvasLength = (orientation == 1) ? bounds.bottom : bounds.right;
		canvasLength -= radius;

		double dataLength = _1 - _0;
		double point = r + (position - _0) * ((canvasLength - r) / dataLength);
		pointOut.x = (float) ((orientation == 1) ? r : point);
		pointOut.y = (float) ((orientation == 1) ? point : r);
	}

	/**
	 * Fixed bounds that match the clamp range used by setPosition.
	 */
	public double getMin()
	{
		return 0.0;
	}

	public double getMax()
	{
		return 1.0;
	}

	public double getPosition()
	{
		return position;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		paint.setColor(backgroundColor);
		paint.setStyle(Style.FILL);
		canvas.drawRoundRect(bounds, radius, radius, paint);

		paint.setColor(endingColor);
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(strokeWidth);

		// Rings in endingColor mark both extremes. Each ring's radius is shrunk by half the stroke
		// so the stroke stays inside the view.
		positionToPoint(0.0, knobPoint);
		canvas.drawCircle(knobPoint.x, knobPoint.y, (radius - strokeWidth / 2), paint);

		positionToPoint(1.0, knobPoint);
		canvas.drawCircle(knobPoint.x, knobPoint.y, (radius - strokeWidth / 2), paint);

		if (minDrawable != null)
		{
			minDrawable.setBounds(minBounds);
			minDrawable.draw(canvas);
		}

		if (maxDrawable != null)
		{
			maxDrawable.setBounds(maxBounds);
			maxDrawable.draw(canvas);
		}

		paint.setColor(knobColor);
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(strokeWidth);

		// Drawn last so the knob lies over the icons and end rings.
		positionToPoint(position, knobPoint);
		canvas.drawCircle(knobPoint.x, knobPoint.y, (radius - strokeWidth / 2), paint);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		bounds.set(0, 0, w, h);
		// A square view (w == h) is treated as vertical.
		orientation = (w > h) ? 0 : 1;
		// Integer division, so an odd side truncates, e.g. 41 gives 20.
		radius = (orientation == 0) ? h / 2 : w / 2;
		strokeWidth = radius / 8;

		if (orientation == 0)
		{
			// Square icons take 65% of the short side, centred in the end square. For h=40 the
			// icon is 26 and the padding is 7, so the min rect is 7..33. The max rect is the same
			// shifted by w - h to the far end.
			double iconSize = h * 0.65;
			double padding = (h - iconSize) / 2;
			minBounds.set((int) padding, (int) padding, (int) (padding + iconSize), (int) (padding + iconSize));
			maxBounds.set(minBounds);
			maxBounds.offset(w - h, 0);
		}
		else
		{
			double iconSize = w * 0.65;
			double padding = (w - iconSize) / 2;
			minBounds.set((int) padding, (int) padding, (int) (padding + iconSize), (int) (padding + iconSize));
			maxBounds.set(minBounds);
			maxBounds.offset(0, h - w);
		}

		// Swapping keeps each icon at the end its value maps to when reversed.
		if (reverseDirection)
		{
			Rect temp = minBounds;
			minBounds = maxBounds;
			maxBounds = temp;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getAction())
		{
			// Returning true here is what makes the following MOVE events arrive.
			case MotionEvent.ACTION_DOWN:
				setPosition(touchToPosition(event.getX(), event.getY()));
				return true;

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// Up and cancel are consumed only when a clicked-out listener is set; otherwise
				// false is returned.
				if (clickedOutListener != null)
				{
					clickedOutListener.onClickedOut(this);
					return true;
				}
				break;

			case MotionEvent.ACTION_MOVE:
				setPosition(touchToPosition(event.getX(), event.getY()));
				return true;
		}

		return false;
	}

	public void setMaxDrawable(Drawable maxDrawable)
	{
		this.maxDrawable = maxDrawable;
		invalidate();
	}

	public void setMinDrawable(Drawable minDrawable)
	{
		this.minDrawable = minDrawable;
		invalidate();
	}

	public void setOnClickedOutListener(OnClickedOutListener listener)
	{
		this.clickedOutListener = listener;
	}

	public void setOnSmartSeekBarChangeListener(OnSmartSeekBarChangeListener listener)
	{
		this.smartSeekBarChangeListener = listener;
	}

	/**
	 * Clamps first, then compares exactly, so repeated or out-of-range-equal values cause no
	 * redraw or callback; the listener receives the clamped value.
	 */
	public void setPosition(double position)
	{
		position = Tools.clamp(position, 0.0, 1.0);
		if (this.position != position)
		{
			this.position = position;
			invalidate();

			if (smartSeekBarChangeListener != null)
			{
				smartSeekBarChangeListener.onPositionChanged(this.position);
			}
		}
	}

	public interface OnClickedOutListener
	{
		void onClickedOut(View view);
	}
}
