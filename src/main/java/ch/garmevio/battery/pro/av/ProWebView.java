/*
 * Runs one activity in three modes chosen from intent extras in onCreate: an ad landing-page
 * browser built around AdWebView, a fullscreen landscape video interstitial, and a plain WebView
 * browser with a bottom bar of back, next, refresh, share and close buttons. Static setters let
 * callers store the ad entity and landing-page listeners before the activity starts, and
 * closeWebView later resumes and clears them. In browser mode, handleUrl first decides whether the
 * link leaves the app or loads in the page. Bar state is kept by view ids, tags and the reloadMode
 * flag, which showLoading and the update*Buttons methods switch back and forth.
 */
package ch.garmevio.battery.pro.av;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.webkit.DownloadListener;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ch.garmevio.battery.pro.adp.ProAdapter;
import ch.garmevio.battery.pro.controller.AdBrowserCache;
import ch.garmevio.battery.pro.controller.AdClickCache;
import ch.garmevio.battery.pro.encryption.MD5;
import ch.garmevio.battery.pro.itl.InterstitialCacheManager;
import ch.garmevio.battery.pro.model.obj.S2sVideoSettings;
import ch.garmevio.battery.pro.splash.ProSplash;
import ch.garmevio.battery.pro.util.Logger;
import ch.garmevio.battery.pro.util.ProScreenCalc;
import ch.garmevio.battery.pro.util.ProUtilTool;
import ch.garmevio.battery.pro.ycm.android.ads.base.AdEntity;
import ch.garmevio.battery.pro.ycm.android.ads.base.RecordThread;
import ch.garmevio.battery.pro.ycm.android.ads.conListener.AdBannerLaunchListener;
import ch.garmevio.battery.pro.ycm.android.ads.conListener.AdFsLaunchListener;
import ch.garmevio.battery.pro.ycm.android.ads.conListener.AdVideoLaunchListener;
import ch.garmevio.battery.pro.ycm.android.ads.controller.AdBaseController;
import ch.garmevio.battery.pro.ycm.android.ads.listener.OnLandingPageListener;
import ch.garmevio.battery.pro.ycm.android.ads.util.EncryptUtil;
import ch.garmevio.battery.pro.ycm.android.ads.util.LogUtil;
import ch.garmevio.battery.pro.ycm.android.ads.util.Utils;
import ch.garmevio.battery.pro.ycm.android.ads.views.AdWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Also acts as the download listener for adWebView, so APK links clicked in the ad landing page
 * end up in onDownloadStart.
 */
public class ProWebView extends Activity implements DownloadListener {

	// 用于开启一个广告点击事件到构造等待落地页的页面展示所需要的参数数据
	static AdEntity adEntity;
	// 横幅广告落地页监听
	private static AdBannerLaunchListener bannerListener;
	// 插屏广告落地页监听
	private static AdFsLaunchListener fullscreenListener;
	// 视频广告落地页监听
	private static AdVideoLaunchListener videoListener;
	// 进入落地页的时候记录是否点击进入
	private static boolean openWebFromAd = false;
	/**
	 * Chooses the mode: true for the ad landing-page browser, false for either the interstitial
	 * video or the plain browser. It drives onCreate, onConfigurationChanged, closeWebView,
	 * onKeyDown and onDestroy.
	 */
	private boolean isAdBrowser = false;
	// 记录线程,关闭落地页时停止
	RecordThread recordThread;
	// 下载跟踪数据
	private String downloadTrack;
	/**
	 * Defaults to true but is overwritten by the "istransparent" extra whenever extras exist; when
	 * true, initWebView gives adWebView a software layer and a transparent background.
	 */
	private boolean transparent = true;
	static OnLandingPageListener landingPageListener;
	private FrameLayout rootFrame;
	private RelativeLayout contentLayout;
	AdWebView adWebView;
	private FrameLayout outerLayout;
	private FrameLayout webViewHolder;
	View customView;
	FrameLayout customViewHolder;
	WebChromeClient.CustomViewCallback customViewCallback;
	Handler handler;
	/**
	 * Set from the "promptInstall" extra in plain browser mode, with 0 when it is absent.
	 */
	int promptInstall = 0;
	String redirectUrl;
	String downloadUrl;
	String installUrl;
	RelativeLayout refreshContainer;
	ImageView refreshButton;
	ImageView refreshAnimation;
	ImageView backButton;
	ImageView nextButton;
	ProAdapter adapter;

	// 图片大小
	private int iconWidth = 48;
	private int iconHeight = 48;

	/**
	 * True while a page is loading and the refresh slot shows the spinning animation; showLoading
	 * sets it and the update*Buttons methods clear it.
	 */
	boolean reloadMode = false;
	boolean firstLoad = true;
	private Timer timer;
	/**
	 * Keeps reportPageComplete from notifying the adapter more than once per activity.
	 */
	private boolean pageCompleted = false;

	String sendCount;

	/**
	 * Called when the plain browser's page is done, or straight away when handleUrl hands the link
	 * to another app. It stops the hide-title timer first so the delayed task cannot fire after
	 * completion, then removes the adapter stored under singletonKey from AdBrowserCache and calls
	 * onPageComplete on it. The removal means a second call, or onDestroy, finds nothing to do.
	 */
	final void reportPageComplete() {
		cancelTimer();
		if (!pageCompleted) {
			pageCompleted = true;
			if (!TextUtils.isEmpty(singletonKey)) {
				AdBrowserCache.getInstance();
				if (AdBrowserCache.getMap().containsKey(singletonKey)) {
					ProAdapter adapter = (ProAdapter) AdBrowserCache
							.getMap().remove(singletonKey);
					adapter.onPageComplete();
				}
			}
		}
	}

	/**
	 * Safe to call repeatedly; the field is nulled so a later call skips the cancel.
	 */
	private void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

	}

	String packageName;

	boolean isSplash = false;

	// <!-- intertitial variable -->

	private S2sVideoSettings s2sInfo;
	ProVideoView videoView = null;
	TextView hintView = null;
	ImageView closeButton = null;
	boolean videoStarted = false;
	private boolean isInterstitial = false;
	/**
	 * -2 means playback was never interrupted, 0 or more is the position in ms saved on losing
	 * focus, and -1 means the saved position has already been restored.
	 */
	private int savedPosition = -2;
	boolean paused = false;
	LoadingDialog loadingDialog;
	/**
	 * Created on the thread that builds the activity, so it is bound to the main looper.
	 */
	Handler mainHandler = new Handler();

	public String videoPath = "";
	private String singletonKey;
	String linkUrl;

	/**
	 * Stacks a hidden "pressed" image under the given button inside a full-size RelativeLayout.
	 * The hidden image gets the supplied id, so the bar can find it later with
	 * findViewById(buttonId + 7): back 1 gives 8, next 2 gives 9, share 4 gives 11, close 5 gives
	 * 12 and the refresh container 6 gives 13. barBackgroundPressed must be loaded before this is
	 * called.
	 */
	private RelativeLayout wrapWithId(View original, int id) {
		RelativeLayout container = new RelativeLayout(this);
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		rl.addRule(RelativeLayout.CENTER_IN_PARENT);

		ImageView shadow = new ImageView(this);
		shadow.setId(id);
		shadow.setVisibility(View.GONE);
		shadow.setBackgroundDrawable(barBackgroundPressed);
		container.addView(shadow, rl);
		container.addView(original, rl);
		return container;
	}

	// <!-- web variable -->

	WebView webView;
	LinearLayout barLayout;
	String title;

	/**
	 * Matches one character in the CJK Unified Ideographs range; playVideo uses it to
	 * percent-encode such characters in the video URL.
	 */
	private String chineseCharRegex = "[\\u4e00-\\u9fa5]";

	private BitmapDrawable barBackground, barBackgroundPressed;

	/**
	 * Loads every bar image and builds the five bar buttons into the given layout, all sharing the
	 * same weighted params so they split the width equally. Each image is looked up as a classpath
	 * resource first and as an app asset second. Any exception stops the build at that point and
	 * leaves a partly filled bar, so later code that touches backButton or refreshButton can meet
	 * null fields.
	 */
	private void setupBar(LinearLayout barLayout,
			LinearLayout.LayoutParams params) {
		double density = ProScreenCalc.getDensity(this);
		int padding = (int) ProScreenCalc.convertToScreenPixels(8, density);

		try {

			InputStream is = getClass().getResourceAsStream(
					"/ch/garmevio/battery/pro/assets/webview_bar_bgimg.png");
			if (is == null) {
				is = ProUtilTool
						.openAssetStream(this, "webview_bar_bgimg.png");
			}
			// The background must be assigned here, before wrapWithId runs, because the pressed
			// version is read from the field inside that method.
			barBackground = new BitmapDrawable(is);
			is.close();
			is = getClass()
					.getResourceAsStream(
							"/ch/garmevio/battery/pro/assets/webview_bar_bgimg_prs.png");
			if (is == null) {
				is = ProUtilTool
						.openAssetStream(this, "webview_bar_bgimg_prs.png");
			}

			barBackgroundPressed = new BitmapDrawable(is);
			is.close();
			is = getClass()
					.getResourceAsStream(
							"/ch/garmevio/battery/pro/assets/webview_bar_back_grey.png");
			if (is == null) {
				is = ProUtilTool
						.openAssetStream(this, "webview_bar_back_grey.png");
			}
			BitmapDrawable backImage = new BitmapDrawable(is);
			is.close();
			is = getClass()
					.getResourceAsStream(
							"/ch/garmevio/battery/pro/assets/webview_bar_next_grey.png");
			if (is == null) {
				is = ProUtilTool
						.openAssetStream(this, "webview_bar_next_grey.png");
			}

			BitmapDrawable nextImage = new BitmapDrawable(is);
			is.close();
			is = getClass()
					.getResourceAsStream(
							"/ch/garmevio/battery/pro/assets/webview_bar_pause.png");
			if (is == null) {
				is = ProUtilTool
						.openAssetStream(this, "webview_bar_pause.png");
			}
			// The refresh button starts with the pause image and stays hidden; updateWebButtons
			// later swaps in the refresh image and shows it once a page has loaded.
			BitmapDrawable refreshImage = new BitmapDrawable(is);
			is.close();

			// Twelve frames of 120 ms each give one spin of the loading animation every 1440 ms,
			// and setOneShot(false) makes it loop.
			BitmapDrawable image0 = loadDrawable("button_refresh_1.png");
			BitmapDrawable image1 = loadDrawable("button_refresh_2.png");
			BitmapDrawable image2 = loadDrawable("button_refresh_3.png");
			BitmapDrawable image3 = loadDrawable("button_refresh_4.png");
			BitmapDrawable image4 = loadDrawable("button_refresh_5.png");
			BitmapDrawable image5 = loadDrawable("button_refresh_6.png");
			BitmapDrawable image6 = loadDrawable("button_refresh_7.png");
			BitmapDrawable image7 = loadDrawable("button_refresh_8.png");
			BitmapDrawable image8 = loadDrawable("button_refresh_9.png");
			BitmapDrawable image9 = loadDrawable("button_refresh_10.png");
			BitmapDrawable image10 = loadDrawable("button_refresh_11.png");
			BitmapDrawable image11 = loadDrawable("button_refresh_12.png");

			is = getClass()
					.getResourceAsStream(
							"/ch/garmevio/battery/pro/assets/webview_bar_share.png");
			if (is == null) {
				is = ProUtilTool
						.openAssetStream(this, "webview_bar_share.png");
			}
			BitmapDrawable shareImage = new BitmapDrawable(is);
			is.close();
			is = getClass()
					.getResourceAsStream(
							"/ch/garmevio/battery/pro/assets/webview_bar_close.png");
			if (is == null) {
				is = ProUtilTool
						.openAssetStream(this, "webview_bar_close.png");
			}
			BitmapDrawable closeImage = new BitmapDrawable(is);
			is.close();

			backButton = new ImageView(this);

			backButton.setId(1);
			backButton.setImageDrawable(backImage);
			backButton.setPadding(0, padding, 0, padding);
			nextButton = new ImageView(this);
			nextButton.setId(2);
			nextButton.setImageDrawable(nextImage);
			nextButton.setPadding(0, padding, 0, padding);
			refreshButton = new ImageView(this);
			refreshButton.setImageDrawable(refreshImage);
			refreshButton.setVisibility(View.GONE);
			refreshContainer = new RelativeLayout(this);
			// The container's id 6 is the one hidePressedOverlay and playVideoAnimation use,
			// giving overlay id 13. Its tag starts at 6 for the loading state and becomes 3 once a
			// page has loaded.
			refreshContainer.setId(6);
			refreshContainer.setTag(6);
			refreshAnimation = new ImageView(this);
			AnimationDrawable ad = new AnimationDrawable();
			ad.addFrame(image0, 120);
			ad.addFrame(image1, 120);
			ad.addFrame(image2, 120);
			ad.addFrame(image3, 120);
			ad.addFrame(image4, 120);
			ad.addFrame(image5, 120);
			ad.addFrame(image6, 120);
			ad.addFrame(image7, 120);
			ad.addFrame(image8, 120);
			ad.addFrame(image9, 120);
			ad.addFrame(image10, 120);
			ad.addFrame(image11, 120);
			ad.setOneShot(false);
			refreshAnimation.setImageDrawable(ad);
			RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			rl.setMargins(0, padding, 0, padding);
			refreshContainer.addView(refreshAnimation, rl);
			// The button is added after the animation, so when both are visible the button is
			// drawn on top.
			refreshContainer.addView(refreshButton, rl);
			refreshContainer.setOnTouchListener(new ButtonTouchListener(this));
			ImageView shareButton = new ImageView(this);
			shareButton.setId(4);
			shareButton.setImageDrawable(shareImage);
			shareButton.setOnTouchListener(new ButtonTouchListener(this));
			shareButton.setPadding(0, padding, 0, padding);
			ImageView closeButton = new ImageView(this);
			closeButton.setId(5);
			closeButton.setImageDrawable(closeImage);
			closeButton.setOnTouchListener(new ButtonTouchListener(this));
			closeButton.setPadding(0, padding, 0, padding);
			barLayout.setBackgroundDrawable(barBackground);
			barLayout.addView(wrapWithId(backButton, 8), params);
			barLayout.addView(wrapWithId(nextButton, 9), params);
			barLayout.addView(wrapWithId(refreshContainer, 13), params);
			barLayout.addView(wrapWithId(shareButton, 11), params);
			barLayout.addView(wrapWithId(closeButton, 12), params);
			// Stored only after every button has been added, so barLayout stays null when loading
			// fails part way.
			this.barLayout = barLayout;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// <!-- public method -->
	public static void setAdEntity(AdEntity adEntity) {
		// A null argument is ignored, so an entity set earlier stays in place until closeWebView
		// clears it.
		if (adEntity != null) {
			ProWebView.adEntity = adEntity;
		}

	}

	public static final void setBannerListener(AdBannerLaunchListener listener) {
		bannerListener = listener;
	}

	public static final void setFullscreenListener(AdFsLaunchListener listener) {
		fullscreenListener = listener;
	}

	public static final void setVideoListener(AdVideoLaunchListener listener) {
		videoListener = listener;
	}

	public static void setLandingPageListener(OnLandingPageListener listener) {
		landingPageListener = listener;
	}

	/**
	 * Downloads the URL into filePath + ".tmp" and renames it to filePath only after the whole
	 * body has been read, so a partial file never takes the final name. Connect and read each time
	 * out after 30 s. It returns false on an IOException, and otherwise returns the result of the
	 * rename, which is false when it fails, for example because the target already exists on some
	 * file systems.
	 */
	public static boolean downloadFile(String url, String filePath) {
		try {
			URL fileUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) fileUrl
					.openConnection();
			conn.setConnectTimeout(30 * 1000);
			conn.setReadTimeout(30 * 1000);
			conn.setDoInput(true);
			conn.connect();
			InputStream inputStream = conn.getInputStream();
			File tmpFile = new File(filePath + ".tmp");
			FileOutputStream outStream = new FileOutputStream(tmpFile);
			byte[] buf = new byte[1024];
			int len = 0;
			while ((len = inputStream.read(buf)) > 0) {
				outStream.write(buf, 0, len);
			}
			outStream.close();
			inputStream.close();
			return tmpFile.renameTo(new File(filePath));
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	final int handleUrl(String url) {
		int oper = 0;
		if (url.startsWith("tel:")) {
			try {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				startActivity(intent);
				finish();
			} catch (Exception err) {
				Logger.w("AdsMOGO SDK", "open tel err:" + err);
			}
		} else if (url.contains("market://")) {
			Uri mUri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, mUri);
			// Checks for a matching activity first, so startActivity is never called without a
			// handler and cannot throw ActivityNotFoundException here.
			if (getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
				startActivity(intent);
			} else {
				Toast.makeText(this, "无可用市场", 200).show();
			}
		} else if ((url.startsWith("http:") && url.toLowerCase().endsWith(
				".mp3"))
				|| (url.startsWith("http:") && url.toLowerCase().endsWith(
						".mp4"))) {
			if (url.toLowerCase().endsWith(".mp3")) {
				try {
					Intent i = new Intent();
					i.setAction(android.content.Intent.ACTION_VIEW);
					i.setDataAndType(Uri.parse(url), "audio/*");
					startActivity(i);
				} catch (Exception e) {
					Logger.e("AdsMOGO SDK", "splash startActivity err(mp3):"
							+ e);
				}

			} else if (url.toLowerCase().endsWith(".mp4")) {
				try {
					Intent i = new Intent();
					i.setAction(android.content.Intent.ACTION_VIEW);
					i.setDataAndType(Uri.parse(url), "video/*");
					startActivity(i);
				} catch (Exception e) {
					Logger.e("AdsMOGO SDK", "splash startActivity err(mp4):"
							+ e);
				}
			}
		} else {
			// Any other scheme, including plain web pages, is left for the caller to load.
			oper = -1;
		}
		return oper;
	}

	/**
	 * Shows the pressed overlay of the bar button whose own id is videoStatus; the +7 matches the
	 * wrapper ids assigned in setupBar and buildBottomBar.
	 */
	static void playVideoAnimation(ProWebView webview, int videoStatus) {
		if (webview.barLayout != null) {
			View view = webview.barLayout.findViewById(videoStatus + 7);
			if (null != view) {
				view.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Anchors the dialog to the bar and passes the current link; it does nothing when the dialog
	 * was never created.
	 */
	static void showLoadingDialog(ProWebView webview) {
		if (webview.loadingDialog != null) {
			webview.loadingDialog.showAt(webview.barLayout, webview.linkUrl);
		}
	}

	// 按钮按下的背景缩小并淡出
	static void hidePressedOverlay(ProWebView webview, int index) {
		if (webview.barLayout != null) {
			View view = webview.barLayout.findViewById(index + 7);
			if (view != null) {
				PressedOverlayAnimationListener listener = new PressedOverlayAnimationListener(
						webview, view);
				ScaleAnimation scale = new ScaleAnimation(1.0f, 0.8f, 1.0f,
						1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				scale.setInterpolator(new AccelerateInterpolator());
				scale.setAnimationListener(listener);
				AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
				AnimationSet set = new AnimationSet(true);
				set.addAnimation(scale);
				set.addAnimation(alpha);
				set.setDuration(300);
				view.startAnimation(set);
			}
		}
	}

	// 页面加载完成后按历史记录更新前进后退按钮
	static void updateWebButtons(ProWebView webview) {
		try {
			webview.reloadMode = false;
			if (webview.webView.canGoBack()) {
				InputStream is = webview.getClass().getResourceAsStream(
						"/ch/garmevio/battery/pro/assets/webview_bar_back.png");
				if (is == null) {
					is = ProUtilTool.openAssetStream(webview,
							"webview_bar_back.png");
				}
				webview.backButton.setImageDrawable(new BitmapDrawable(is));
				is.close();
				webview.backButton.setOnTouchListener(new ButtonTouchListener(
						webview));
			} else {
				InputStream is = webview.getClass().getResourceAsStream(
						"/ch/garmevio/battery/pro/assets/webview_bar_back_grey.png");
				if (is == null) {
					is = ProUtilTool.openAssetStream(webview,
							"webview_bar_back_grey.png");
				}
				webview.backButton.setImageDrawable(new BitmapDrawable(is));
				is.close();
				webview.backButton.setOnTouchListener(null);
			}
			if (webview.webView.canGoForward()) {
				InputStream is = webview.getClass().getResourceAsStream(
						"/ch/garmevio/battery/pro/assets/webview_bar_next.png");
				if (is == null) {
					is = ProUtilTool.openAssetStream(webview,
							"webview_bar_next.png");
				}
				webview.nextButton.setImageDrawable(new BitmapDrawable(is));
				is.close();
				webview.nextButton.setOnTouchListener(new ButtonTouchListener(
						webview));
			} else {
				InputStream is = webview.getClass().getResourceAsStream(
						"/ch/garmevio/battery/pro/assets/webview_bar_next_grey.png");
				if (is == null) {
					is = ProUtilTool.openAssetStream(webview,
							"webview_bar_next_grey.png");
				}
				webview.nextButton.setImageDrawable(new BitmapDrawable(is));
				is.close();
				webview.nextButton.setOnTouchListener(null);
			}
			InputStream is = webview.getClass().getResourceAsStream(
					"/ch/garmevio/battery/pro/assets/webview_bar_refresh.png");
			if (is == null) {
				is = ProUtilTool.openAssetStream(webview,
						"webview_bar_refresh.png");
			}
			webview.refreshButton.setImageDrawable(new BitmapDrawable(is));
			is.close();
			webview.refreshButton.setVisibility(View.VISIBLE);
			webview.refreshAnimation.setVisibility(View.GONE);
			webview.refreshContainer.setTag(3);
			webview.refreshContainer.setOnTouchListener(new ButtonTouchListener(
					webview));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Synchronized on the activity, so two callers cannot enter at the same moment, although each
	 * call still starts its own fetcher thread.
	 */
	final synchronized void startVideoDownload(String twoStepLink) {
		new VideoUrlFetcher(this, twoStepLink).start();
	}

	// 落地页加载完成后按历史记录更新前进后退按钮
	static void updateAdWebButtons(ProWebView webview) {
		try {
			webview.reloadMode = false;
			if (webview.adWebView.canGoBack()) {
				InputStream is = webview.getClass().getResourceAsStream(
						"/ch/garmevio/battery/pro/assets/webview_bar_back.png");
				if (is == null) {
					is = ProUtilTool.openAssetStream(webview,
							"webview_bar_back.png");
				}
				webview.backButton.setImageDrawable(new BitmapDrawable(is));
				is.close();
				webview.backButton.setOnTouchListener(new ButtonTouchListener(
						webview));
			} else {
				InputStream is = webview.getClass().getResourceAsStream(
						"/ch/garmevio/battery/pro/assets/webview_bar_back_grey.png");
				if (is == null) {
					is = ProUtilTool.openAssetStream(webview,
							"webview_bar_back_grey.png");
				}
				webview.backButton.setImageDrawable(new BitmapDrawable(is));
				is.close();
				webview.backButton.setOnTouchListener(null);
			}
			if (webview.adWebView.canGoForward()) {
				InputStream is = webview.getClass().getResourceAsStream(
						"/ch/garmevio/battery/pro/assets/webview_bar_next.png");
				if (is == null) {
					is = ProUtilTool.openAssetStream(webview,
							"webview_bar_next.png");
				}
				webview.nextButton.setImageDrawable(new BitmapDrawable(is));
				is.close();
				webview.nextButton.setOnTouchListener(new ButtonTouchListener(
						webview));
			} else {
				InputStream is = webview.getClass().getResourceAsStream(
						"/ch/garmevio/battery/pro/assets/webview_bar_next_grey.png");
				if (is == null) {
					is = ProUtilTool.openAssetStream(webview,
							"webview_bar_next_grey.png");
				}
				webview.nextButton.setImageDrawable(new BitmapDrawable(is));
				is.close();
				webview.nextButton.setOnTouchListener(null);
			}
			InputStream is = webview.getClass().getResourceAsStream(
					"/ch/garmevio/battery/pro/assets/webview_bar_refresh.png");
			if (is == null) {
				is = ProUtilTool.openAssetStream(webview,
						"webview_bar_refresh.png");
			}
			webview.refreshButton.setImageDrawable(new BitmapDrawable(is));
			is.close();
			webview.refreshButton.setVisibility(View.VISIBLE);
			webview.refreshAnimation.setVisibility(View.GONE);
			webview.refreshContainer.setTag(3);
			webview.refreshContainer.setOnTouchListener(new ButtonTouchListener(
					webview));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the interstitial's video screen from s2sInfo and makes it the content view. Each CJK
	 * character in the URL is replaced with its UTF-8 percent encoding, so one such character
	 * becomes a three-byte sequence like %E4%B8%AD. The pattern has no groups, so the inner loop
	 * only runs for group 0, the whole match. The resulting URL is both the stream source and the
	 * key for the cached file name.
	 */
	private void playVideo() {
		String videoUrl = s2sInfo.getVideoUrl();
		Pattern p = Pattern.compile(chineseCharRegex);
		Matcher m = p.matcher(videoUrl);
		while (m.find()) {
			for (int i = 0; i <= m.groupCount(); i++) {
				try {
					videoUrl = videoUrl.replaceAll(m.group(i),
							URLEncoder.encode(m.group(i), "utf-8"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
		Uri videoUri = Uri.parse(videoUrl);
		hintView = new TextView(this);
		hintView.setVisibility(View.GONE);
		// Semi-transparent tint (alpha 100 of 255); hint and close button both start hidden and
		// are shown by startPlayback.
		hintView.setBackgroundColor(Color.argb(100, 0x80, 0x9b, 0xad));
		hintView.setTextColor(Color.WHITE);

		// The close button is created only when the setting equals 1; otherwise closeButton stays
		// null and every later use checks for that.
		if (s2sInfo.getVideoClosable() == 1) {
			closeButton = new ImageView(this);
			closeButton.setVisibility(View.GONE);

			try {
				InputStream closeIs = getClass()
						.getResourceAsStream(
								"/ch/garmevio/battery/pro/assets/mg_fullad_close.png");
				if (closeIs == null) {
					closeIs = ProUtilTool
							.openAssetStream(this, "mg_fullad_close.png");
				}
				BitmapDrawable BD = new BitmapDrawable(closeIs);
				closeIs.close();
				closeButton.setBackgroundDrawable(BD);
			} catch (Exception e) {
				e.printStackTrace();
			}

			closeButton.setOnClickListener(new CloseClickListener(this));

		}

		videoView = new ProVideoView(this);
		RelativeLayout rl = new RelativeLayout(this);

		MediaController mediaController = new MediaController(this);
		mediaController.hide();

		// A non-empty extension turns on local caching: the file name is the MD5 of the encoded
		// URL plus that extension. The first time, the video streams from the network while a
		// background thread saves it. Later runs play the saved file.
		if (!TextUtils.isEmpty(s2sInfo.getVideoExt())) {
			File videoDir = new File("/sdcard/MOGO_VIDEO");
			if (!videoDir.exists()) {
				videoDir.mkdir();
			}
			videoPath = "/sdcard/MOGO_VIDEO/" + MD5.MD5Encode(videoUrl) + "."
					+ s2sInfo.getVideoExt();
			File videoFile = new File(videoPath);
			if (!videoFile.exists()) {
				videoView.setVideoURI(videoUri);

				new Thread(new VideoDownloadThread(this, videoUrl, videoPath))
						.start();
			} else {
				videoView.setVideoPath(videoPath);
			}
		} else {
			videoView.setVideoURI(videoUri);
		}
		videoView.setOnErrorListener(new VideoErrorListener(this));
		videoView.setOnPreparedListener(new VideoPreparedListener(this));
		videoView.setOnCompletionListener(new VideoCompletionListener(this));
		videoView.setOnTouchListener(new VideoTouchListener(this));

		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The hint is placed at the top left and the close button (lp2) at the top right.
		lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
		lp1.setMargins(0, 2, 2, 0);

		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		lp2.setMargins(0, 0, 0, 0);

		// Order sets stacking: the video is at the bottom, with the close button and hint drawn
		// over it.
		rl.addView(videoView);
		if (closeButton != null) {
			rl.addView(closeButton, lp2);
		}
		rl.addView(hintView, lp1);
		setContentView(rl);

	}

	@SuppressWarnings("deprecation")
	private void initWebView() {

		Display display = getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		if (contentLayout == null) {
			contentLayout = new RelativeLayout(getApplicationContext());
			contentLayout.setLayoutParams(new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			rootFrame.addView(contentLayout);
			setContentView(rootFrame);
		}

		if (adWebView == null) {
			adWebView = new AdWebView(this);
			if (transparent) {
				// Build.VERSION.SDK is a string, so it is parsed before being compared with the
				// Honeycomb level.
				int sdk = Integer.valueOf(Build.VERSION.SDK);
				if (sdk >= Build.VERSION_CODES.HONEYCOMB) {
					try {
						// setLayerType and LAYER_TYPE_SOFTWARE are looked up by reflection, so the
						// call works where those members exist and the exception is ignored where
						// they don't. The transparent background is set either way.
						Class<?> viewClass = adWebView.getClass();
						Method method = viewClass.getMethod("setLayerType",
								new Class[] { int.class, Paint.class });
						if (method != null) {
							Field field = View.class
									.getField("LAYER_TYPE_SOFTWARE");
							int layerValue = field.getInt(View.class);
							method.invoke(adWebView, new Object[] { layerValue,
									null });
						}
					} catch (Exception e) {
					}
				}
				adWebView.setBackgroundColor(Color.TRANSPARENT);

			}
			WebSettings settings = adWebView.getSettings();
			settings.setJavaScriptEnabled(true);
			settings.setUseWideViewPort(true);
			settings.setLoadWithOverviewMode(true);
			settings.setCacheMode(WebSettings.LOAD_DEFAULT);
			adWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
			outerLayout = new FrameLayout(this);
			outerLayout.setLayoutParams(new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			customViewHolder = new FrameLayout(this);
			customViewHolder.setLayoutParams(new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			customViewHolder.setVisibility(View.GONE);
			outerLayout.addView(customViewHolder);
			LinearLayout innerLayout = new LinearLayout(this);
			innerLayout.setLayoutParams(new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			webViewHolder = new FrameLayout(this);
			webViewHolder.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			innerLayout.addView(webViewHolder);
			webViewHolder.addView(adWebView);
			outerLayout.addView(innerLayout);
			contentLayout.addView(outerLayout);
			adWebView.setAdWebOldSdkListener(new AdWebOldSdkListener2(this));
			adWebView.setOnActionListener(new ActionListener(this));
			adWebView.setWebViewClient(new BrowserWebViewClient(this));
			adWebView.setWebChromeClient(new BrowserChromeClient(this));
			// Routes downloads from the landing page to this activity's onDownloadStart.
			adWebView.setDownloadListener(this);
			adWebView.setOnTouchListener(new WebTouchListener(this));

		}
		int density = Utils.dip2px(this, 64.0f);
		int density1 = Utils.dip2px(this, 64.0f);
		RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
				density, density1);
		layoutParam.addRule(13);

	}

	/**
	 * In ad browser mode it stops and frees adWebView, leaves any fullscreen custom view and tells
	 * its callback, stops the record thread, resumes all three launch listeners and clears the
	 * static state so the next launch starts clean. In the other modes it only finishes the
	 * activity.
	 */
	final void closeWebView() {
		LogUtil.addLog("closeProWebView");
		if (isAdBrowser) {
			if (adWebView != null) {
				adWebView.stopLoading();
				adWebView.clearCache(false);
				contentLayout.removeView(adWebView);
				adWebView.clearHistory();
				adWebView.freeMemory();
				adWebView = null;
			}
			if (customView != null) {
				customView.setVisibility(View.GONE);
				customViewHolder.removeView(customView);
				customView = null;
				customViewHolder.setVisibility(View.GONE);
				// Assumes a callback was stored together with customView; the view is detached
				// before the callback runs.
				customViewCallback.onCustomViewHidden();
			}
			try {
				if (recordThread != null) {
					recordThread.stopBlow();
					recordThread = null;
				}
				if (bannerListener != null) {
					bannerListener.bannerLandingPageResume();
				}
				if (fullscreenListener != null) {
					fullscreenListener.fsLandingPageResume();
				}
				if (videoListener != null) {
					videoListener.videoLandingPageResume();
				}
				bannerListener = null;
				fullscreenListener = null;
				videoListener = null;
				// Clears the global browser reference only when this activity registered itself in
				// onCreate.
				if (openWebFromAd) {
					AdBaseController.browserView = null;
				}
				adEntity = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		finish();
	}

	/**
	 * Puts the refresh slot into its loading state: the button is hidden, the frame animation is
	 * shown and started, and tag 6 is restored. The cast holds because both bar builders set an
	 * AnimationDrawable on refreshAnimation.
	 */
	static void showLoading(ProWebView webview) {
		try {
			webview.reloadMode = true;
			webview.refreshButton.setVisibility(View.GONE);
			webview.refreshAnimation.setVisibility(View.VISIBLE);
			if (webview.refreshAnimation.getDrawable() != null) {
				((AnimationDrawable) webview.refreshAnimation.getDrawable())
						.start();
			}
			webview.refreshContainer.setTag(6);
			webview.refreshContainer.setOnTouchListener(new ButtonTouchListener(
					webview));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (isAdBrowser) {
			initWebView();
		} else {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
		}
	}

	// <!-- event listen -->
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = getIntent();
		loadingDialog = new LoadingDialog(this);
		isAdBrowser = i.getBooleanExtra("isaXdXcXhXiXnXa", false);
		Logger.e("AdsMOGO SDK", "adsmogowebview isaXdXcXhXiXnXa: "+isAdBrowser);
		if (isAdBrowser) {
			// requestWindowFeature has to run before any content view is set, which is why it
			// comes before initWebView.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);

			float scale = dm.density;
			iconWidth = (int) (iconWidth * scale);
			iconHeight = (int) (iconHeight * scale);

			LogUtil.addLog("ProWebView onCreate");
			String url = "";
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				openWebFromAd = bundle.getBoolean("isopenweb");
				transparent = bundle.getBoolean("istransparent");
				url = bundle.getString("browserurl");
				downloadTrack = bundle.getString("downloadtrack");

				if (openWebFromAd) {
					AdBaseController.browserView = this;
				}
			}
			linkUrl = url;
			// 调用监听
			if (bannerListener != null) {
				bannerListener.bannerLandingPageParse();
			}
			if (fullscreenListener != null) {
				fullscreenListener.fsLandingPageParse();
			}
			if (videoListener != null) {
				videoListener.videoLandingPageParse();
			}
			// Created once here, because both initWebView and buildBottomBar add their views to
			// this frame.
			if (rootFrame == null) {
				rootFrame = new FrameLayout(this);
				rootFrame.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT));
			}
			// The handler and delayed loader are started before adWebView exists, so their work
			// must not rely on it being ready at once.
			handler = new HandlerImpl(this);
			new DelayedLoader(this).start();
			initWebView();
			adWebView.loadUrl(linkUrl);
			LogUtil.addLog(linkUrl);
		} else {
			isInterstitial = i.getBooleanExtra("isItl", false);
			if (isInterstitial) {
				Logger.d("AdsMOGO SDK", "adsmogowebview :　s2s video ");
				requestWindowFeature(Window.FEATURE_NO_TITLE);
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				try {
					// A failed cast or a missing extra logs and finishes at once, so playVideo
					// never runs with bad settings.
					s2sInfo = (S2sVideoSettings) i.getSerializableExtra("s2s");
				} catch (Exception e) {
					Logger.e("AdsMOGO SDK", "ProInterstitialActivity getS2s err:"
							+ e);
					finish();
					return;
				}

				sendCount = getIntent().getStringExtra("adsMogoInterstitialSendCount");
				// Both values are needed: s2sInfo drives playVideo and sendCount is the key
				// onDestroy removes from the interstitial cache.
				if (s2sInfo == null || TextUtils.isEmpty(sendCount)) {
					finish();
					Logger.e("AdsMOGO SDK",
							"ProInterstitialActivity s2s:" + s2sInfo + " and adsMogoInterstitialSendCount:" + sendCount);
				} else {
					playVideo();
				}
			} else {
				double density = ProScreenCalc.getDensity(this);
				// Bar height of 43 dp, converted with the screen density, for example 86 px at
				// density 2.0.
				int hegiht = (int) ProScreenCalc.convertToScreenPixels(43, density);
				int hegiht1 = (int) ProScreenCalc.convertToScreenPixels(10, density);

				FrameLayout mainLayout = new FrameLayout(this);
				FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT);
				FrameLayout.LayoutParams layoutParam1 = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, hegiht1);

				RelativeLayout mainView = new RelativeLayout(this);
				RelativeLayout.LayoutParams contentLayout = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT);
				// Id 51 is given to barLayout below, so the web content sits directly above the
				// bar that is pinned to the bottom.
				contentLayout.addRule(RelativeLayout.ABOVE, 51);
				RelativeLayout.LayoutParams barParam = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, hegiht);
				barParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

				webView = new WebView(this);
				webView.setVerticalScrollBarEnabled(false);
				LinearLayout barLayout = new LinearLayout(this);

				barLayout.setId(51);
				barLayout.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams layoutParam2 = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, hegiht, 1.00f);
				layoutParam2.gravity = Gravity.CENTER_VERTICAL;
				// Fills barLayout and stores it in the field; the local variable here hides that
				// field until setupBar assigns it.
				setupBar(barLayout, layoutParam2);

				mainView.addView(barLayout, barParam);
				mainView.addView(webView, contentLayout);
				mainLayout.addView(mainView, layoutParam);
				addContentView(mainLayout,
						new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
								ViewGroup.LayoutParams.FILL_PARENT));
				webView.setWebViewClient(new ProWebViewClient(this));

				final Bundle extras = getIntent().getExtras();
				// extras is assumed non-null in this mode; a missing bundle would throw at this
				// point.
				this.linkUrl = extras.getString("link");
				this.singletonKey = extras.getString("sendClickSingleton");
				// When a click singleton key came with the intent, the cached adapter for that key
				// is told the browser opened, and the same adapter is kept for the close notice in
				// onDestroy.
				if (!TextUtils.isEmpty(singletonKey)) {
					AdClickCache.getInstance();
					if (AdClickCache.getMap().containsKey(singletonKey)) {
						adapter = (ProAdapter) AdClickCache.getMap().get(
								singletonKey);
						if (adapter != null) {
							adapter.openMogoBrowser();
						}
					}
				}
				isSplash = extras.getBoolean("isSplash", false);
				title = extras.getString("mogo_title");
				if (TextUtils.isEmpty(title))
					title = "APK";
				if (!isSplash) {
					Logger.d("AdsMOGO SDK",
							"adsmogowebview :　mogo public webview ");
					downloadUrl = extras.getString("durl");
					redirectUrl = extras.getString("rurl");
					installUrl = extras.getString("iurl");
					packageName = extras.getString("pkg");
					promptInstall = extras.getInt("promptInstall", 0);
				} else {
					Logger.d("AdsMOGO SDK",
							"adsmogowebview :　mogo splash webview ");
				}
				// Only a tracked click starts the 2-second hide-title task, and reportPageComplete
				// or onDestroy cancels it.
				if (!TextUtils.isEmpty(singletonKey)) {
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					timer = new Timer();
					timer.schedule(new HideTitleTask(this), 2000);
				}
				// A result other than -1 means another app got the link, so the page counts as
				// complete and this activity closes without loading anything.
				int ret = handleUrl(linkUrl);
				if (ret != -1) {
					reportPageComplete();
					finish();
				} else {

					webView.setDownloadListener(new WebDownloadListener(this));
					webView.setWebChromeClient(new ChromeClientWithFullscreen(
							this));
					WebSettings webSettings = webView.getSettings();
					webSettings.setUseWideViewPort(true);
					webSettings.setJavaScriptEnabled(true);
					// Plugin state exists from API 8; older devices use the boolean setter
					// instead.
					if (Build.VERSION.SDK_INT >= 8) {
						webSettings.setPluginState(WebSettings.PluginState.ON);
					} else {
						webSettings.setPluginsEnabled(true);
					}

					webSettings.setSupportZoom(true);
					webSettings.setBuiltInZoomControls(true);
					ProUtilTool.applyWebSettings(webSettings, webView);
					// Starts at 25% zoom, which together with wide viewport and zoom controls
					// shows desktop-width pages in full.
					webView.setInitialScale(25);
					webView.loadUrl(linkUrl);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (adapter != null) {
			adapter.mogoBrowserClose();
			adapter = null;
		}

		if (!isAdBrowser) {
			if (isInterstitial) {
				InterstitialCacheManager.getInstance();
				HashMap infoMap = InterstitialCacheManager.getInterstitialMap();
				if (infoMap != null && infoMap.containsKey(sendCount)) {
					infoMap.remove(sendCount);
				}
			} else {
				cancelTimer();
				if (webView != null) {
					webView.stopLoading();
					webView.destroy();
					webView = null;
				}
				if (!TextUtils.isEmpty(singletonKey)) {
					AdBrowserCache.getInstance();
					if (AdBrowserCache.getMap().containsKey(singletonKey)) {
						AdBrowserCache.getMap().remove(singletonKey);
					}
				}
			}
		}
		super.onDestroy();
	}

	@Override
	public void onDownloadStart(String noticeUrl, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
		try {
			LogUtil.addLog("onDownloadStart");
			int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
			if (adWebView.getUrl() == null
					&& sdkVersion >= 9
					&& mimetype
							.equalsIgnoreCase("application/vnd.android.package-archive")
					&& Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
				try {
					Object object = getSystemService(Context.class
							.getField("DOWNLOAD_SERVICE").get(null).toString());
					Uri uri = Uri.parse(noticeUrl);
					Class<?> reqClass = getClass().getClassLoader().loadClass(
							"android.app.DownloadManager$Request");
					Constructor<?> requestConstructor = reqClass
							.getConstructor(new Class[] { Uri.class });
					Object myRequest = requestConstructor.newInstance(uri);
					Method setAllowedNetworkTypes = reqClass
							.getMethod("setAllowedNetworkTypes",
									new Class[] { int.class });
					// Allows both mobile and Wi-Fi by OR-ing the two flag constants, while roaming
					// is turned off just below.
					int downloadFlags = reqClass.getField("NETWORK_MOBILE")
							.getInt(null)
							| reqClass.getField("NETWORK_WIFI")
									.getInt(null);
					setAllowedNetworkTypes.invoke(myRequest,
							new Object[] { downloadFlags });
					Method setAllowedOverRoaming = reqClass.getMethod(
							"setAllowedOverRoaming",
							new Class[] { boolean.class });
					setAllowedOverRoaming.invoke(myRequest,
							new Object[] { false });
					String mimeString = MimeTypeMap.getSingleton()
							.getMimeTypeFromExtension(
									MimeTypeMap.getFileExtensionFromUrl(noticeUrl));
					Method setMimeType = reqClass.getMethod("setMimeType",
							new Class[] { String.class });
					setMimeType.invoke(myRequest, new Object[] { mimeString });
					Method setShowRunningNotification = reqClass.getMethod(
							"setShowRunningNotification",
							new Class[] { boolean.class });
					setShowRunningNotification.invoke(myRequest,
							new Object[] { true });
					Method setVisibleInDownloadsUi = reqClass.getMethod(
							"setVisibleInDownloadsUi",
							new Class[] { boolean.class });
					setVisibleInDownloadsUi.invoke(myRequest,
							new Object[] { true });
					String stateString = Environment.getExternalStorageState();
					boolean mounted = false;
					if (stateString.equals(Environment.MEDIA_MOUNTED)) {
						mounted = true;
					}

					Method setDestinationInExternalPublicDir = reqClass
							.getMethod("setDestinationInExternalPublicDir",
									new Class[] { String.class, String.class });

					// Default name is a yyyyMMddHHmmss stamp plus ".apk". When the URL has a last
					// path segment, the stamp is put before the extension: for stamp T,
					// ".../game.APK" becomes "gameT.apk" (the name is lowercased first), and
					// ".../get?id=5" becomes "get?id=5T.apk".
					Date nowDate = new Date();
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyyMMddHHmmss");
					String dateString = formatter.format(nowDate);
					String fileName = dateString + ".apk";
					if (noticeUrl != null
							&& noticeUrl.lastIndexOf("/") != -1
							&& (noticeUrl.substring(noticeUrl.lastIndexOf("/") + 1))
									.length() > 0) {
						String nameString = noticeUrl.substring(noticeUrl
								.lastIndexOf("/") + 1);
						if (!nameString.toLowerCase().contains(".apk")) {
							fileName = nameString + dateString + ".apk";
						} else {
							fileName = nameString
									.toLowerCase()
									.replace(".apk", dateString + ".apk");
						}
					}
					if (mounted) {
						// A filename in Content-Disposition replaces the name above: 'attachment;
						// filename="app.apk"' gives "app.apk". baseFileName keeps only the last
						// path part, so "../x/app.apk" also gives "app.apk".
						if (contentDisposition != null
								&& contentDisposition.length() > 0) {
							Matcher dispositionMatcher = Pattern.compile(
									"filename\\s*=\\s*\"?([^\";]*)\"?",
									Pattern.CASE_INSENSITIVE).matcher(contentDisposition);
							String dispositionName = dispositionMatcher.find()
									? baseFileName(dispositionMatcher.group(1)) : null;
							if (dispositionName != null) {
								fileName = dispositionName;
							}
						}
						// Uses the public downloads directory constant, and falls back to a
						// "download" folder under the SD path only when that constant is empty.
						String dirContentString = Environment.class.getField(
								"DIRECTORY_DOWNLOADS").get(null).toString();
						if (dirContentString.length() == 0) {
							dirContentString = Utils.getSDPath() + "/download";
						}
						setDestinationInExternalPublicDir.invoke(myRequest,
								new Object[] { dirContentString, fileName });
					}
					Method setTitle = reqClass.getMethod("setTitle",
							new Class[] { CharSequence.class });
					setTitle.invoke(myRequest,
							new Object[] { "下载应用" });
					Method enqueue = getClass()
							.getClassLoader()
							.loadClass("android.app.DownloadManager")
							.getMethod("enqueue",
									new Class[] { reqClass });
					long downloadId = (Long) enqueue.invoke(object,
							new Object[] { myRequest });
					// The tracking file name holds the timestamp and the enqueued download id,
					// which ties the saved tracking data to that particular download; the content
					// is encrypted before it is written.
					if (downloadTrack != null && downloadTrack.length() > 0) {
						FileOutputStream fos = openFileOutput("ad_download_"
								+ formatter.format(new Date()) + "_"
								+ downloadId + ".txt", Activity.MODE_PRIVATE);
						fos.write(EncryptUtil.encrypt(downloadTrack.getBytes()));
						fos.flush();
						fos.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Uri uri = Uri.parse(noticeUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Only video/mp4 gets an explicit type; every other mime type opens by URI alone.
				if (mimetype.equalsIgnoreCase("video/mp4")) {
					intent.setDataAndType(uri, mimetype);
				}
				startActivity(intent);
			}
			if (adWebView.getUrl() == null) {
				closeWebView();
			}
		} catch (Exception e) {
			LogUtil.addErrorLog(e.getMessage());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isAdBrowser) {
				if (adWebView != null && adWebView.canGoBack()) {
					adWebView.goBack();
					return true;
				} else {
					closeWebView();
					return true;
				}
			} else {
				if (isInterstitial) {
					// prevent user from clicking 'back' button
					return true;
				} else {
					if (ProSplash.splashListener != null) {
						if (this.isSplash) {
							ProSplash.splashListener.onSplashClose();
						}
					}
					finish();
				}
			}
		}
		super.onKeyDown(keyCode, event);
		return false;
	}

	@Override
	protected void onPause() {
		// The dialog is anchored to this window, so it is dismissed before the activity leaves the
		// foreground.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		super.onPause();
	}

	// <!-- video method -->
	public final void startPlayback() {
		if (videoView != null && hintView != null && !videoStarted) {
			videoStarted = true;
			new PlaybackThread(this).start();
			videoView.start();
			hintView.setVisibility(View.VISIBLE);
			if (closeButton != null) {
				closeButton.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean focus) {
		super.onWindowFocusChanged(focus);
		if (focus) {
			if (videoView != null && savedPosition != -2) {
				if (savedPosition >= 0) {
					videoView.seekTo(savedPosition);
					savedPosition = -1;
				}
				// hintView is created together with videoView in playVideo, so it is non-null
				// whenever videoView is.
				hintView.setVisibility(View.VISIBLE);
				if (closeButton != null) {
					closeButton.setVisibility(View.VISIBLE);
				}
				videoView.start();
				paused = false;
			}
		} else {
			if (videoView != null) {
				hintView.setVisibility(View.GONE);
				if (closeButton != null) {
					closeButton.setVisibility(View.GONE);
				}
				savedPosition = videoView.getCurrentPosition();
				videoView.pause();
			}
		}
	}

	/**
	 * Builds the same five-button bar as setupBar but pins it to the bottom of a new
	 * RelativeLayout added to rootFrame. rootFrame has to exist first, which only happens in ad
	 * browser mode; elsewhere the addView call throws and the exception is caught and printed. The
	 * button ids, tags and overlay ids match setupBar's, so the shared static helpers work on
	 * either bar.
	 */
	public final void buildBottomBar() {
		double density = ProScreenCalc.getDensity(this);
		int hegiht = (int) ProScreenCalc.convertToScreenPixels(43, density);
		int hegiht1 = (int) ProScreenCalc.convertToScreenPixels(10, density);
		int padding = (int) ProScreenCalc.convertToScreenPixels(8, density);
		FrameLayout.LayoutParams layoutParam1 = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, hegiht1);

		RelativeLayout mainView = new RelativeLayout(this);
		RelativeLayout.LayoutParams contentLayout = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		contentLayout.addRule(RelativeLayout.ABOVE, 51);
		RelativeLayout.LayoutParams barParam = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, hegiht);
		barParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		barLayout = new LinearLayout(this);
		barLayout.setId(51);
		barLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, hegiht, 1.00f);
		layoutParam.gravity = Gravity.CENTER_VERTICAL;
		try {

			InputStream is = getClass().getResourceAsStream(
					"/ch/garmevio/battery/pro/assets/webview_bar_bgimg.png");
			if (is == null) {
				is = ProUtilTool
						.openAssetStream(this, "webview_bar_bgimg.png");
			}
			barBackground = new BitmapDrawable(is);
			is.close();
			is = getClass()
					.getResourceAsStream(
							"/ch/garmevio/battery/pro/assets/webview_bar_bgimg_prs.png");
			if (is == null) {
				is = ProUtilTool
						.openAssetStream(this, "webview_bar_bgimg_prs.png");
			}
			barBackgroundPressed = new BitmapDrawable(is);
			is.close();

			is = getClass()
					.getResourceAsStream(
							"/ch/garmevio/battery/pro/assets/webview_bar_back_grey.png");
			if (is == null) {
				is = ProUtilTool
						.openAssetStream(this, "webview_bar_back_grey.png");
			}
			BitmapDrawable backImage = new BitmapDrawable(is);
			is.close();
			is = getClass()
					.getResourceAsStream(
							"/ch/garmevio/battery/pro/assets/webview_bar_next_grey.png");
			if (is == null) {
				is = ProUtilTool
						.openAssetStream(this, "webview_bar_next_grey.png");
			}
			BitmapDrawable nextImage = new BitmapDrawable(is);
			is.close();
			is = getClass()
					.getResourceAsStream(
							"/ch/garmevio/battery/pro/assets/webview_bar_pause.png");
			if (is == null) {
				is = ProUtilTool
						.openAssetStream(this, "webview_bar_pause.png");
			}
			BitmapDrawable refreshImage = new BitmapDrawable(is);
			is.close();
			is = getClass()
					.getResourceAsStream(
							"/ch/garmevio/battery/pro/assets/webview_bar_share.png");
			if (is == null) {
				is = ProUtilTool
						.openAssetStream(this, "webview_bar_share.png");
			}
			BitmapDrawable shareImage = new BitmapDrawable(is);
			is.close();
			is = getClass()
					.getResourceAsStream(
							"/ch/garmevio/battery/pro/assets/webview_bar_close.png");
			if (is == null) {
				is = ProUtilTool
						.openAssetStream(this, "webview_bar_close.png");
			}
			BitmapDrawable closeImage = new BitmapDrawable(is);
			is.close();

			BitmapDrawable image0 = loadDrawable("button_refresh_1.png");
			BitmapDrawable image1 = loadDrawable("button_refresh_2.png");
			BitmapDrawable image2 = loadDrawable("button_refresh_3.png");
			BitmapDrawable image3 = loadDrawable("button_refresh_4.png");
			BitmapDrawable image4 = loadDrawable("button_refresh_5.png");
			BitmapDrawable image5 = loadDrawable("button_refresh_6.png");
			BitmapDrawable image6 = loadDrawable("button_refresh_7.png");
			BitmapDrawable image7 = loadDrawable("button_refresh_8.png");
			BitmapDrawable image8 = loadDrawable("button_refresh_9.png");
			BitmapDrawable image9 = loadDrawable("button_refresh_10.png");
			BitmapDrawable image10 = loadDrawable("button_refresh_11.png");
			BitmapDrawable image11 = loadDrawable("button_refresh_12.png");

			backButton = new ImageView(this);

			backButton.setId(1);
			backButton.setImageDrawable(backImage);
			backButton.setPadding(0, padding, 0, padding);
			nextButton = new ImageView(this);
			nextButton.setId(2);
			nextButton.setImageDrawable(nextImage);
			nextButton.setPadding(0, padding, 0, padding);
			refreshButton = new ImageView(this);
			refreshButton.setImageDrawable(refreshImage);
			refreshButton.setVisibility(View.GONE);
			refreshContainer = new RelativeLayout(this);
			refreshContainer.setId(6);
			refreshContainer.setTag(6);
			refreshAnimation = new ImageView(this);
			AnimationDrawable ad = new AnimationDrawable();
			ad.addFrame(image0, 120);
			ad.addFrame(image1, 120);
			ad.addFrame(image2, 120);
			ad.addFrame(image3, 120);
			ad.addFrame(image4, 120);
			ad.addFrame(image5, 120);
			ad.addFrame(image6, 120);
			ad.addFrame(image7, 120);
			ad.addFrame(image8, 120);
			ad.addFrame(image9, 120);
			ad.addFrame(image10, 120);
			ad.addFrame(image11, 120);
			ad.setOneShot(false);
			refreshAnimation.setImageDrawable(ad);
			RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			rl.setMargins(0, padding, 0, padding);
			refreshContainer.addView(refreshAnimation, rl);
			refreshContainer.addView(refreshButton, rl);
			refreshContainer.setOnTouchListener(new ButtonTouchListener(this));
			ImageView shareButton = new ImageView(this);
			shareButton.setId(4);
			shareButton.setImageDrawable(shareImage);
			shareButton.setOnTouchListener(new ButtonTouchListener(this));
			shareButton.setPadding(0, padding, 0, padding);
			ImageView closeButton = new ImageView(this);
			closeButton.setId(5);
			closeButton.setImageDrawable(closeImage);
			closeButton.setOnTouchListener(new ButtonTouchListener(this));
			closeButton.setPadding(0, padding, 0, padding);
			barLayout.setBackgroundDrawable(barBackground);
			barLayout.addView(wrapWithId(backButton, 8), layoutParam);
			barLayout.addView(wrapWithId(nextButton, 9), layoutParam);
			barLayout.addView(wrapWithId(refreshContainer, 13), layoutParam);
			barLayout.addView(wrapWithId(shareButton, 11), layoutParam);
			barLayout.addView(wrapWithId(closeButton, 12), layoutParam);

			mainView.addView(barLayout, barParam);
			this.rootFrame.addView(mainView);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Drops everything up to the last '/' or '\' and trims the rest; it returns null for an empty
	 * name, "." or "..", and the caller then keeps the name it already had. For example,
	 * "dir\\app.apk" gives "app.apk".
	 */
	private static String baseFileName(String name) {
		int separator = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		String base = name.substring(separator + 1).trim();
		if (base.length() == 0 || base.equals(".") || base.equals("..")) {
			return null;
		}
		return base;
	}

	/**
	 * Loads one bar image, from the classpath resource first and from app assets when that is
	 * missing. It returns null if opening or closing the stream throws an IOException.
	 */
	private BitmapDrawable loadDrawable(String previousPage) {

		BitmapDrawable drawable = null;
		InputStream is;
		try {
			is = getClass().getResourceAsStream(
					"/ch/garmevio/battery/pro/assets/" + previousPage);
			if (is == null) {
				is = ProUtilTool
						.openAssetStream(this, previousPage);
			}
			drawable = new BitmapDrawable(is);
			is.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
		return drawable;
	}
}
