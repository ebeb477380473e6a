/*
 * Draws an optional centered icon over the ButtonComponent base and turns touches into clicks. The
 * constructor reads the android:src resource. onSizeChanged centers a rectangle of the drawable's
 * minimum size inside the inherited mVisibleRect, and onDraw paints the icon at half alpha while
 * the inherited mPressed flag is set. onTouchEvent redraws on each gesture step and calls the
 * inherited mClickListener only when the finger lifts inside mVisibleRect.
 */
package ch.garmevio.ledflashlight.core.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import ch.garmevio.common.heavy.ButtonComponent;

public class BlackButton extends ButtonComponent {
	private Drawable mDrawable;
	private Rect mImageRect;
	
	public BlackButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Read image src
		if(attrs != null){
			int attrsWanted[] = new int[] { android.R.attr.src };
			TypedArray theAttrs = context.obtainStyledAttributes(attrs, attrsWanted);
			// Zero is the "no resource" default, so a missing src leaves mDrawable null and only
			// the base button is drawn.
			int drawabledId = theAttrs.getResourceId(0, 0);
			if (drawabledId != 0) {
				mDrawable = getResources().getDrawable(drawabledId);
			}
		}
	}
	
	public BlackButton(Context context){
		this(context, null);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mDrawable == null) {
			return;
		}
		
		// Init mImageRect
		mImageRect = new Rect(0, 0, mDrawable.getMinimumWidth(), mDrawable.getMinimumHeight());
		// Shifts the rect so both centers coincide; e.g. a 40x40 icon in a visible rect centered
		// at (100,60) moves from (0,0)-(40,40) to (80,40)-(120,80).
		mImageRect.offset(mVisibleRect.centerX() - mImageRect.centerX(), 
						  mVisibleRect.centerY() - mImageRect.centerY());
	}

	@Override
	synchronized protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// mImageRect is set only once a size is known, so a draw before layout skips the icon.
		if (mDrawable == null || mImageRect == null) {
			return;
		}
		
		// Draw image
		mDrawable.setBounds(mImageRect);
		mDrawable.setFilterBitmap(true);
		// 127 is about half of the opaque value 255, dimming the icon while pressed.
		mDrawable.setAlpha((mPressed ? 127 : 255));
		mDrawable.draw(canvas);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		boolean res = false;
		if(event.getAction() == MotionEvent.ACTION_CANCEL){
			invalidate();
		}
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			invalidate();
			// Returning true for DOWN makes the view system keep sending MOVE and UP events of
			// this gesture here.
			res = true;
		} else if (event.getAction() == MotionEvent.ACTION_UP){
			invalidate();
			// Click is catched only inside visible rect 
			if((event.getX() >= mVisibleRect.left) && (event.getY() >= mVisibleRect.top) 
					&& (event.getX() < mVisibleRect.right) && (event.getY() < mVisibleRect.bottom)){
				clicked();
			}
			res = true;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE){
			invalidate();
			res = true;
		}
		return res;
	}
	
	private void clicked(){
		// A disabled button still redraws on touch but never calls the listener.
		if(isEnabled() && (mClickListener != null)){
			mClickListener.onClick(this);
		}
	}	
}
