/*
 * A bare View whose only setup is an opaque background colour; it draws nothing else.
 */
package ch.garmevio.common.ads;

import android.content.Context;
import android.view.View;

/**
 * Fills the banner slot while no ad has arrived: a plain dark panel.
 */
public class FallbackAdView extends View {

	public FallbackAdView(Context context) {
		super(context);
		setBackgroundColor(0xFF404040);
	}
}
