/*
 * Shows an ad view in a full-screen translucent dialog, wrapped in nested layouts with an optional
 * border, countdown text and close button. The dialog is reused between shows. The root layout is
 * emptied and refilled, and the content layout is rebuilt each time. fitAdToScreen turns the
 * screen size into a target width, height and padding before calling showFullAdDialog. Back-key,
 * cancel, close-click, countdown and orientation behaviour come from helper classes that receive
 * this object. FreeAdapter is only handed to those helpers and the cancel listener.
 */
package ch.garmevio.ledflashlight.free.av;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.garmevio.ledflashlight.free.adp.FreeAdapter;
import ch.garmevio.ledflashlight.free.util.FreeScreenCalc;
import ch.garmevio.ledflashlight.free.util.FreeUtilTool;

import java.io.InputStream;

public class ShowFullScreenDialog {

	private Dialog dialog = null;
	/**
	 * closeDialog turns this false before cancelling; nothing in this class sets it back to true.
	 */
	boolean canClose = true;
	Activity activity;
	int timeoutSeconds = 0;
	View adView = null;
	boolean fullScreen = false;
	boolean bordered = false;
	private RelativeLayout rootLayout = null;
	private RelativeLayout contentLayout = null;
	int lastOrientation = -1;
	FreeAdapter adapter;
	OrientationEventListener orientationListener;
	int adWidth;
	int adHeight;
	boolean isHorizontal;
	private BitmapDrawable closeIcon;
	Handler mainHandler;
	/**
	 * True gives a 640x1136 cover scaling with negative padding. False fits the ad's own size
	 * inside the screen, with a 27 px margin.
	 */
	private boolean scaleToScreen;
	/**
	 * Treated as milliseconds; the countdown text shows closeDelay/1000 seconds, and 0 means no
	 * countdown.
	 */
	int closeDelay;
	int countdown;
	TextView countdownView;
	/**
	 * A value of 1, together with scaleToScreen false, adds a BorderView around the ad.
	 */
	private int layoutMode;

	/**
	 * This form always scales to the screen, with closeDelay and layoutMode left at 0, so it never
	 * shows a countdown or border.
	 */
	public ShowFullScreenDialog(
			Activity activity) {
		this.activity = activity;
		scaleToScreen = true;
		// The handler is tied to the activity's main looper, so posted work runs on the UI thread.
		mainHandler = new Handler(activity.getMainLooper());
	}

	public ShowFullScreenDialog(Activity activity, boolean scaleToScreen, int closeDelay, int mLayoutMode) {
		this.activity = activity;
		this.scaleToScreen = scaleToScreen;
		this.closeDelay = closeDelay;
		this.layoutMode = mLayoutMode;
		mainHandler = new Handler(activity.getMainLooper());
	}

	// Scales the ad to the screen: cover a 640x1136 frame, or fit at 90% of the screen
	final void fitAdToScreen(View adView, boolean showCloseButton, int w, int h){
		int screenSize[] = FreeScreenCalc.getWidthAndHeight(activity);
		if (screenSize != null && screenSize.length >= 2) {
			if(scaleToScreen){
				// Screen 1200x2000: scale_x 1.875 beats scale_y 1.7605, so the frame is 1200x2130.
				// diff_h is 130, so pad_y is 65 and the frame is cropped 65 px at top and bottom.
				double scale_x = screenSize[0] / 640f;
				double scale_y = screenSize[1] / 1136f;
				double finalScale = scale_x >= scale_y ? scale_x : scale_y;
				int w1 = (int) (640 * finalScale);
				int h1 = (int) (1136 * finalScale);
				int diff_w = w1 - screenSize[0];
				int diff_h = h1 - screenSize[1];
				int pad_x = 0;
				int pad_y = 0;
				if (isHorizontal) {
					if (diff_w > diff_h){
						pad_x = diff_w / 2;
					}else if (diff_h > diff_w) {
						pad_y = diff_h / 2;
					}
					// In landscape, the scaled height and width are passed in swapped order, as
					// width and height.
					showFullAdDialog(adView, true, h1, w1, pad_y, pad_x);
				} else {
					if (diff_w > diff_h){
						pad_x = diff_w / 2;
					}else if (diff_h > diff_w) {
						pad_y = diff_h / 2;
					}
					showFullAdDialog(adView, true, w1, h1, pad_x, pad_y);
				}
			}else{
				if (isHorizontal) {
					// The factor 0.9 is applied twice. Ad 320x480 on 720x1280: scale 2.025, shown
					// at 583x874, about 81% of the fitted size.
					double scale_x = screenSize[0] / (float)w * 0.9f;
					double scale_y = screenSize[1] / (float)h * 0.9f;
					double finalScale = scale_x <= scale_y ? scale_x : scale_y;
					showFullAdDialog(adView, showCloseButton, (int)(h * finalScale * 0.9f),(int)(w * finalScale * 0.9f));
				}else{
					double scale_x = screenSize[0] / (float)w * 0.9f;
					double scale_y = screenSize[1] / (float)h * 0.9f;
					double finalScale = scale_x <= scale_y ? scale_x : scale_y;
					showFullAdDialog(adView, showCloseButton, (int)(w * finalScale * 0.9f),(int)(h * finalScale * 0.9f));
				}
			}
		}
	}


	/**
	 * Cancels only a dialog that is showing and then drops it; a hidden dialog is kept for reuse.
	 */
	public void closeDialog() {
		if (dialog != null) {
			if (canClose) {
				canClose = false;
			}
			boolean dialogIsOpened = getDialogIsOpened();
			 if(dialogIsOpened){
				 dialog.cancel();
				 dialog = null;
			 }
		}
	}

	public boolean getDialogIsOpened() {
		boolean bln = false;
		if (this.dialog != null) {
			bln = this.dialog.isShowing();
		}
		return bln;
	}
	

	public void setFreeAdapter(FreeAdapter freeAdapter) {
		this.adapter = freeAdapter;
	}

	public void showFullAdDialog(View view,
			boolean showCloseButton) {
		// -2 is the layout WRAP_CONTENT value, so the view keeps its own size.
		showFullAdDialog(view, showCloseButton, -2, -2, 0, 0);
	}
	
	public void showFullAdDialog(View view, boolean showCloseButton, int adWidth,int adHeight) {
		showFullAdDialog(view, showCloseButton, adWidth, adHeight, 0, 0);
	}

	public void showFullAdDialog(View view,
			boolean showCloseButton, int adWidth,int adHeight, int paddingX, int paddingY) {
		if (view == null) {
			return;
		}
		// The dialog is created once and then reused; only its content is rebuilt on each call.
		if (this.dialog == null)
			this.dialog = new FullScreenDialog(this, activity, 
					android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		// An existing root with children is cleared and reused, while a missing or empty one is
		// replaced.
		if ((this.rootLayout == null)
				|| (this.rootLayout.getChildCount() == 0)) {
			this.rootLayout = new RelativeLayout(this.activity);
		} else {
			this.rootLayout.removeAllViews();
		}
		if ((this.contentLayout != null)
				&& (this.contentLayout.getChildCount() != 0)) {
			this.contentLayout.removeAllViews();
			this.contentLayout = null;
		}
		this.contentLayout = new RelativeLayout(this.activity);
		if(scaleToScreen){
			// Negative padding pulls the ad past the content edges, cropping the overflow that
			// fitAdToScreen worked out.
			contentLayout.setPadding(-paddingX, -paddingY, -paddingX, -paddingY);
			
		}
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(adWidth, adHeight);
		contentLayout.addView(view, layoutParams);
		FrameLayout frameLayout = new FrameLayout(this.activity);
		FrameLayout adLayout = new FrameLayout(this.activity);
		if(!scaleToScreen)
			adLayout.setPadding(27, 27, 27, 27);
		adLayout.setBackgroundColor(0);
		FrameLayout.LayoutParams par2 = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		par2.gravity = Gravity.CENTER;
		adLayout.addView(this.contentLayout, par2);
		frameLayout.addView(adLayout,par2);

		// The border is 12 px wider and taller than the ad and sits centered over it.
		if(!scaleToScreen&&layoutMode==1){
			BorderView borderView = new BorderView(this, activity, adWidth, adHeight);
			par2 = new FrameLayout.LayoutParams(adWidth + 12, adHeight + 12);
			par2.gravity = Gravity.CENTER;
			adLayout.addView(borderView, par2);
		}
		// Only the text is set here; the countdown itself starts in showInterstitalAd.
		if(closeDelay!=0){
			countdownView = new TextView(activity);
			countdownView.setBackgroundColor(Color.argb(100, 128, 155, 173));
			countdownView.setTextColor(Color.WHITE);
			countdownView.setText("广告将在"+closeDelay/1000+"秒以后关闭");
			par2 = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			par2.gravity = Gravity.LEFT | Gravity.TOP;
			if(!scaleToScreen){
				par2.setMargins(40, 38, 0, 0);
			}else{
				par2.setMargins(15, 35, 0, 0);
			}
			frameLayout.addView(countdownView, par2);
		}
		if (showCloseButton) {
			ImageButton button = new ImageButton(this.activity);
			par2 = new FrameLayout.LayoutParams(60, 60);
			try{
				// The icon is loaded from the classpath, or from the app assets if that fails,
				// then cached for later shows. If loading throws, the button is still added,
				// without the icon.
				if (closeIcon == null) {
					InputStream is = this.getClass().getResourceAsStream("/ch/garmevio/ledflashlight/free/assets/mg_fullad_close.png");
					if(is == null ){
						is = FreeUtilTool.openAssetStream(activity, "mg_fullad_close.png");
					}
					closeIcon = new BitmapDrawable(is);
					is.close();
				}
				par2.gravity = Gravity.RIGHT | Gravity.TOP;
				button.setBackgroundDrawable(closeIcon);
			}catch(Exception e){
				e.printStackTrace();
			}
			// The close listener gets the ad view as well as this dialog.
			button.setOnClickListener(new CloseClickListener(this, view));
			if(scaleToScreen){
				par2.setMargins(0, 20, 20, 0);
			}
			frameLayout.addView(button, par2);
		}
		RelativeLayout relativeLayout = new RelativeLayout(this.activity);
		RelativeLayout.LayoutParams par3 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, 
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		par3.addRule(RelativeLayout.CENTER_IN_PARENT);
		relativeLayout.addView(frameLayout,par3);
		RelativeLayout.LayoutParams par = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		par.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.rootLayout.addView(relativeLayout, par);
		this.dialog.setContentView(this.rootLayout);
		this.dialog.setOnKeyListener(new BackKeyListener(this));
		if (this.adapter != null) {
			// The cancel listener is attached only when an adapter was set, so cancelling without
			// one notifies no one.
			this.dialog.setOnCancelListener(new DismissListener(
					this));
		}
		// Showing is skipped for a finishing activity, but the dialog still keeps its built
		// content.
		if (activity != null&&!activity.isFinishing()) {
			this.dialog.show();
		}
	}
	
	public void showFullAdDialog(View view, boolean fullScreen, int adWidth,
			int adHeight, boolean bordered) {
		this.adView = view;
		this.fullScreen = fullScreen;
		this.adWidth = adWidth;
		this.adHeight = adHeight;
		this.bordered = bordered;
		// The orientation is read once, at show time, and decides the order of the size arguments
		// in fitAdToScreen.
		isHorizontal = FreeScreenCalc.getScreenIsHorizontal(activity);
		fitAdToScreen(view, fullScreen, adWidth, adHeight);
	}

	public void showInterstitalAd() {
		if (activity != null&&!activity.isFinishing()) {
			// Showing happens only for a built dialog that is hidden. The countdown thread starts
			// only on that path, and only when closeDelay is nonzero.
			if (this.dialog != null && !dialog.isShowing()) {
				dialog.show();
				if(closeDelay!=0){
					new CountdownThread(this).start();
				}
			}
		}

	}
	
	/**
	 * Unlike showInterstitalAd, this starts a countdown thread without checking closeDelay or
	 * whether the dialog is showing.
	 */
	public void startThread(){
		new CountdownThread(this).start();
	}

	// Creates the orientation listener on first use and turns it on
	void enableOrientationListener() {
		if (orientationListener == null) {
			orientationListener = new OrientationChangeListener(this, activity);
		}
		orientationListener.enable();
	}

}
