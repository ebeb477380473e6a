/*
 * Shows an interstitial ad in a dialog. onCreate sizes the window from the requested screen size,
 * builds a RelativeLayout with an AdWebView and a hidden top-right close button, and loads the ad
 * material's HTML into the web view. On older Android releases, the ad's declared width and height
 * set the web view's initial zoom. Setters either store listeners on the dialog or pass them to
 * the web view. setRequestOrientation has to run before onCreate. dismiss tears down the recorder,
 * the web view, the window attributes and the orientation before the base dismissal.
 */
package ch.garmevio.battery.pro.ycm.android.ads.views;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Locale;

import ch.garmevio.battery.pro.ycm.android.ads.base.AdMaterial;
import ch.garmevio.battery.pro.ycm.android.ads.base.RecordThread;
import ch.garmevio.battery.pro.ycm.android.ads.conListener.AdItstLaunchListener;
import ch.garmevio.battery.pro.ycm.android.ads.conListener.AdItstTrackListener;
import ch.garmevio.battery.pro.ycm.android.ads.conListener.AdOnTouchListener;
import ch.garmevio.battery.pro.ycm.android.ads.conListener.AdWebViewLoadedListener;
import ch.garmevio.battery.pro.ycm.android.ads.listener.AdWebOldSdkListener;
import ch.garmevio.battery.pro.ycm.android.ads.listener.MraidInterface;
import ch.garmevio.battery.pro.ycm.android.ads.listener.OnActionListener;
import ch.garmevio.battery.pro.ycm.android.ads.listener.OnLandingPageListener;
import ch.garmevio.battery.pro.ycm.android.ads.util.EnumUtil$EXPAND_PROPERTIES;
import ch.garmevio.battery.pro.ycm.android.ads.util.EnumUtil$PLACEMENT_TYPES;
import ch.garmevio.battery.pro.ycm.android.ads.util.LogUtil;
import ch.garmevio.battery.pro.ycm.android.ads.util.Utils;

public class ItstDialog extends BaseDialog 
{
	private RelativeLayout mLayout;
	private RelativeLayout.LayoutParams params;
	ImageView mCloseButton;
	private RelativeLayout.LayoutParams closeLayoutParams;
	AdWebViewLoadedListener mAdWebLoadedListener;
	AdOnTouchListener mAdOnTouchListener;
	/**
	 * Minimum close-button size, in density-independent units until onCreate multiplies it by the
	 * integer part of the display density.
	 */
	private int mCloseButtonMinWidth=50;
	private int mCloseButtonMinHeight=50;
	/**
	 * The ad content size after fitting it into the screen area, filled in by setParams.
	 */
	private int layoutWidth;
	private int layoutHeight;
	private AdItstLaunchListener mAdLaunchListener;
	private RecordThread recordThread;
	private Handler videoHandler;
 	private AdItstTrackListener mTrackListener;
	DialogOptions mOptions;
	
	public ItstDialog(Context context,AdMaterial adMaterial) 
	{
		super(context,adMaterial);
		videoHandler = new SensorMessageHandler(ItstDialog.this);
		// The web view is created here, not only in onCreate, so listeners passed through the
		// forwarding setters before the dialog is shown still reach it.
		mWebView = new AdWebView(context);
	}
	/**
	 * Returns a percentage zoom that fits the ad's declared width to the screen. Example: a
	 * 480x1200 ad on a 720x1500 area gives a height of 720*1200/480=1800, clamped to 1500, so the
	 * width becomes 1500*480/1200=600 and the scale is 600/480=1.25, returned as 125.
	 */
	private int setParams(){
		int scale = 100;
		if(mAdMaterial!=null){
			//realWidth 物料素材宽度
			int realWidth = 0;
			//realHeight 物料素材高度
			int realHeight = 0;
			if(mAdMaterial.getcWidth()!=null&&mAdMaterial.getcWidth().length()>0){
				realWidth = Integer.valueOf(mAdMaterial.getcWidth());
			}
			if(mAdMaterial.getcHeight()!=null&&mAdMaterial.getcHeight().length()>0){
				realHeight = Integer.valueOf(mAdMaterial.getcHeight());
			}
			// A missing, empty or zero dimension would divide by zero below, so the scale falls
			// back to 1.
			if(realWidth == 0||realHeight ==0){
				scale = 1;
			}
			else{
 				int newWidth = mScreenWidth;
 				int newHeight = newWidth * realHeight/realWidth;
 				if(newWidth > mScreenWidth)
 				{
 					newWidth = mScreenWidth;
 				}
 				if(newHeight > mScreenHeight){
 					newHeight = mScreenHeight;
 				}

 				//根据物料宽高等比缩放物料 按照其中最小的来进行等比缩放
 				layoutWidth = newWidth;
 				layoutHeight = newHeight;
 				if (newWidth * realHeight / realWidth < newHeight) {
 					layoutHeight = newWidth * realHeight / realWidth;
 				} else {
 					layoutWidth = newHeight * realWidth / realHeight;
 				}
				try{
					// Locale.US forces a '.' decimal separator so Double.valueOf can parse the
					// two-decimal string back before it is turned into a percentage.
					String mScale = String.format(Locale.US, "%.2f",(double)layoutWidth / realWidth);
					scale = (int)(Double.valueOf(mScale) * 100);
				}catch(NumberFormatException e){
					LogUtil.addErrorLog("scale error ="+e.getMessage());
					scale = 100;
				}
				
			}
		}
		return scale;
	}
 
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// The window feature has to be requested before setContentView adds content, so this comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		ColorDrawable cd = new ColorDrawable(0xff000000);
		getWindow().setBackgroundDrawable(cd);
		
		//开启硬件加速
		if (Integer.valueOf(android.os.Build.VERSION.SDK) >= 11) {
			 getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}			
		
		if(mContext instanceof Activity && Utils.isUserAllowOrientation(mContext))
		{
			// Code 2 requests landscape and 1 requests portrait. Any other value, or a context
			// that is not an Activity or does not allow orientation changes, leaves the
			// orientation alone.
			if (mRequestOrientation == 2)
			{
				((Activity)mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else if (mRequestOrientation == 1)
			{
				((Activity)mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
		
		mDisplay = mContext.getResources().getDisplayMetrics();
		Rect rect = new Rect();
		if(mContext instanceof Activity){
			((Activity)mContext).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		}else {
			getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		}
		// The density is cut to an integer, so 2.75 becomes 2 and a 50-unit minimum becomes 100
		// pixels.
		int density=(int)mDisplay.density;
		mCloseButtonMinWidth *=density;
		mCloseButtonMinHeight *=density;
		mScreenWidth = mRequestScreenWidth;
		// The visible frame's top offset is taken off the requested height, so the dialog fits
		// below what the decor view reports as occupied.
		mScreenHeight = mRequestScreenHeight - rect.top;
		
		LogUtil.addLog("rect.top = "+rect.top+" mScreenWidth = "+mScreenWidth+"mScreenHeight = "+mScreenHeight);
		
		mLayout = new RelativeLayout(mContext);
		ViewGroup.LayoutParams layoutParam=new ViewGroup.LayoutParams(mScreenWidth,mScreenHeight);
		mLayout.setLayoutParams(layoutParam);
		setContentView(mLayout);		
		
		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes(); 
		// Kept so dismiss can put the window attributes back.
		oldWinLayoutParam = window.getAttributes();
		wl.dimAmount = 0.0f; 		
		window.setAttributes(wl);
		getWindow().setLayout(mScreenWidth,mScreenHeight);
		
		if(mWebView==null){
			mWebView = new AdWebView(mContext);
		}
		params = new RelativeLayout.LayoutParams(mScreenWidth, mScreenHeight);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		mWebView.setLayoutParams(params);
		// setParams needs mScreenWidth and mScreenHeight, which are set above.
		int scale = setParams();
		LogUtil.addLog("scale =="+scale);
		try
		{
			// The computed zoom is only applied below API 19. A version string that cannot be
			// parsed just skips it.
			if (Integer.valueOf(android.os.Build.VERSION.SDK) < 19)
			{
				mWebView.setInitialScale(scale);
			} 
		} catch (NumberFormatException e)
		{
			e.printStackTrace();
		}
		
		// The web view is marked not loaded before the new HTML is loaded, so the load listener
		// can report when loading ends.
		mWebView.setLoaded(false);
		mWebView.setLayoutParams(params);

		if(mAdMaterial!=null){
			
			if(mAdMaterial.isTrans()){
				mWebView.setBackgroundColor(0x00000000); // 透明背景色
			}
			mWebView.setIssupportMraid(mAdMaterial.isMraid());
			mWebView.setIsTransparent(mAdMaterial.isTrans());
			mWebView.setPlacementType(EnumUtil$PLACEMENT_TYPES.interstitial);
		}
		
		
		mWebView.setAdItstTrackListener(mTrackListener);
		mWebView.setAdWebLoadedListener(new WebViewLoadedListener(this));
		mWebView.setOnTouchListener(new WebViewTouchListener(this));
		mLayout.addView(mWebView);
		 
		String htmldata = mAdMaterial.getcHtmlData();
		
		if (mAdMaterial.isMraid()) {
			// For MRAID ads, the web view's message handler gets this dialog so it can reach
			// methods such as getOptions.
			mWebView.getMessageHandler().setItstDialog(this);
		}
		mCloseButton = new ImageView(mContext);

		
		createCloseLayoutParameters();
		mCloseButton.setMinimumHeight(mCloseButtonMinWidth);
		mCloseButton.setMinimumWidth(mCloseButtonMinHeight);
		mCloseButton.setBackgroundColor(0x00000000);
		mCloseButton.setOnClickListener(new CloseClickListener(ItstDialog.this));
		if(mCloseButton!=null){
			mCloseButton.setLayoutParams(closeLayoutParams);
			// The close button is added but hidden; it stays GONE unless other code shows it.
			mCloseButton.setVisibility(View.GONE);
			mLayout.addView(mCloseButton);	
		}
		
		// Loading comes last, so the track, load and touch listeners and the close button are all
		// in place before any callback fires.
		mWebView.loadDataWithBaseURL(null,htmldata,"text/html", "utf-8",null);
	}
	
	protected void createCloseLayoutParameters()
	{
		closeLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

			// -1 is RelativeLayout's TRUE value, which pins the button to the parent's top-right
			// corner.
			closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,-1);
			closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,-1);
			
	}
 
	public void setAdWebViewLoadedListener(AdWebViewLoadedListener adWebLoadedListener) {
		mAdWebLoadedListener = adWebLoadedListener;
	}
	/**
	 * This and the other forwarding setters do nothing once dismiss has set mWebView to null.
	 */
	public void setOnActionListener(OnActionListener listener){
		if(mWebView!=null){
			mWebView.setOnActionListener(listener);
		}
	}
	
	public void setAdWebOldSdkListener(AdWebOldSdkListener listener){
		if(mWebView!=null){
			mWebView.setAdWebOldSdkListener(listener);
		}
	}

	public void setAdOnTouchListener(AdOnTouchListener adOnTouchListener) {
		this.mAdOnTouchListener = adOnTouchListener;
	}
	
	public void onShareClicked() {
		if(mWebView!=null)
		mWebView.onShareClicked();
	}
	
	public void SetBrowserShareListener(OnLandingPageListener onLandingPageListener){
		if(mWebView!=null){
			mWebView.SetBrowserShareListener(onLandingPageListener);
		}
	}
	
	/**
	 * A null URL is ignored, so an earlier download-tracking URL is kept.
	 */
	public void setAdDownloadTrack(String url){
		if(mWebView!=null&&url!=null){
			mWebView.setmDownloadTrack(url);
		}
	}
 
	public void openSensor(){
		if(mWebView!=null){
			mWebView.openSensor();
		}
	}
	
	public void closeSensor(){
		if(mWebView!=null){
			mWebView.closeSensor();
		}
	}
	
	public void loadSupportSensor(){
		if(videoHandler!=null){
			// Posts message code 0 to the handler, so the work runs later on that handler's
			// thread. loadSdkInfo does the same with code 1.
			videoHandler.sendEmptyMessage(0);
		}
	}
	
	public void loadSdkInfo(){
		if(videoHandler!=null){
			videoHandler.sendEmptyMessage(1);
		}
	}
 
	@Override
	public void dismiss() {
		//ItstDialog使用使用吹气灭屏功能时，必须要退出时释放资源
		endblow();
		mLayout.removeAllViews();
		
		if(mWebView!=null){
			mWebView.clearCache(true);
			mWebView.destroy();
			// Clearing the reference makes later forwarding calls no-ops instead of touching a
			// destroyed web view.
			mWebView = null;
		}
		
		if(oldWinLayoutParam!=null){
			getWindow().setAttributes(oldWinLayoutParam);
		}
		if (mContext instanceof Activity) {
			((Activity) mContext).setRequestedOrientation(mContextOrientation);
		}
 
		if (mAdLaunchListener != null) {
			mAdLaunchListener.itstClose();
		}	
		super.dismiss();
	}
	
	public void startblow()
	{
		// The recorder is created lazily, and endblow sets it back to null, so a later startblow
		// builds a new RecordThread.
		if (recordThread == null) {
 			recordThread = new RecordThread(new RecordCallback(ItstDialog.this));
		}
 			recordThread.startBlow();
 	} 
	
	public void endblow()
	{
		if(null != recordThread)
		{
 			recordThread.stopBlow();
 			recordThread = null;
 		}
	} 
	public void setAdItstLaunchListener(AdItstLaunchListener adItstLaunchListener) {
		this.mAdLaunchListener = adItstLaunchListener;
	}
	/**
	 * Builds close and size options from MRAID expand properties, using the full display size as
	 * the default. Returns null before onCreate has read the display metrics.
	 */
	public synchronized DialogOptions getOptions(Bundle properties) {
		if (mDisplay == null) {
			return null;
		}
		Integer lWidth = mDisplay.widthPixels;
		Integer lHeight = mDisplay.heightPixels;
		Boolean useCustomClose = false;
		
		try {
			String w = properties.getString(MraidInterface.get_expandProperties_name( EnumUtil$EXPAND_PROPERTIES.width));
			if (w != null) {
				lWidth = Integer.parseInt(w);
			}
			String h = properties.getString(MraidInterface.get_expandProperties_name( EnumUtil$EXPAND_PROPERTIES.height));
			if (h != null) {
				lHeight = Integer.parseInt(h);
			}
			String ucc = properties.getString(MraidInterface.get_expandProperties_name( EnumUtil$EXPAND_PROPERTIES.useCustomClose ));
			if (ucc != null && ucc.equalsIgnoreCase("true")) {
				useCustomClose = true;
			}
		} catch (Exception e) {
			LogUtil.addErrorLog("itst 未取到properties");
		}

		// If the width or height is out of range, use the full screen width /
		// height.
		lWidth = ((lWidth >= 0) && (lWidth <= mDisplay.widthPixels)) ? lWidth
				: mDisplay.widthPixels;
		lHeight = ((lHeight >= 0) && (lHeight <= mDisplay.heightPixels)) ? lHeight
				: mDisplay.heightPixels;

		DialogOptions lOptions = new DialogOptions();
		lOptions.customClose = useCustomClose;
		lOptions.height = lHeight;
		lOptions.width = lWidth; 
		// MRAID ads get an MRAID-specific dismiss runnable, and other ads get the plain one.
		if (mAdMaterial.isMraid()) {
			lOptions.dismissRunnable = new MraidDismissRunnable(ItstDialog.this);
		} else {
			lOptions.dismissRunnable = new DismissRunnable(ItstDialog.this);
		}
		return lOptions;
	}
 
	public void setAdTrackListener(AdItstTrackListener adTrackListener) {
 		mTrackListener = adTrackListener;
	}
 
	@Override
	public void onDetachedFromWindow() {
 		// Fires the custom-close track callback on every detach from the window, whatever caused
 		// it.
 		if (mTrackListener != null) {
			mTrackListener.onItstCustomClose();
		} 
		super.onDetachedFromWindow();
	}
 
	@Override
	public boolean onKeyDown(int pKeyCode, KeyEvent event) {
		if (pKeyCode == KeyEvent.KEYCODE_BACK) {
			// The back key first runs the configured dismiss runnable, if any, and is then still
			// passed on to the base dialog handling.
			if (mOptions != null && mOptions.dismissRunnable != null) {
				mOptions.dismissRunnable.run();
			}
		}
		return super.onKeyDown(pKeyCode, event);
	}
 
	/**
	 * Stores the orientation code and screen size that onCreate reads, so this has to be called
	 * before the dialog is shown.
	 */
	public void setRequestOrientation(int requestOrientation,
			int requestScreenWidth, int requestScreenHeight) {
		mRequestOrientation = requestOrientation;
		mRequestScreenWidth = requestScreenWidth;
		mRequestScreenHeight = requestScreenHeight;
	}
}
