/*
 * Widens this layout to fill its parent, with fixed side margins, whenever its width leaves too
 * little room at the screen edges. The context given to either constructor must be an Activity,
 * because the screen width and orientation are read from it. The check runs in onSizeChanged each
 * time the view's size changes, and it only rewrites the layout params when the gap is too small.
 */
package ch.garmevio.common.components;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class LinearLayoutWithMinimumMargins extends LinearLayout {
	private static final int MIN_MARGIN_DP=15;
	
	private Activity mParentActivity;

	public LinearLayoutWithMinimumMargins(Context context, AttributeSet attrs) {
		super(context, attrs);
		mParentActivity=(Activity) context;
	}

	public LinearLayoutWithMinimumMargins(Context context) {
		super(context);
		mParentActivity=(Activity) context;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		DisplayMetrics metrics = new DisplayMetrics();
		mParentActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		int orientation = this.mParentActivity.getResources().getConfiguration().orientation;
		// The minimum margin is 15 dp converted to pixels for this screen, e.g. 30 px at density
		// 2, and doubled to 60 px in landscape.
		int minimumHorizontalMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,MIN_MARGIN_DP,metrics);
		if (orientation==Configuration.ORIENTATION_LANDSCAPE) {
			minimumHorizontalMargin*=2;
		}
		
		// The gap is the screen width not covered by this view, e.g. 1080 - 1040 = 40 px; with a
		// 60 px margin 40 < 120, so the margins are applied.
		int minimalHorizontalScreenSize = metrics.widthPixels - w;
		if (minimalHorizontalScreenSize < 2*minimumHorizontalMargin ) {
			// The cast requires the parent to be a RelativeLayout, otherwise it throws
			// ClassCastException.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
			params.leftMargin=minimumHorizontalMargin;
			params.rightMargin=minimumHorizontalMargin;
			params.width=LayoutParams.MATCH_PARENT;
			setLayoutParams(params);
		}
	}
	
}
