/*
 * Shows an ad's landing content in one of three modes, chosen in onCreate from intent extras.
 * Inline mode hosts an AdWebView inside a nested frame hierarchy and notifies the static launch
 * listeners on entry and on close. Interstitial mode plays the video from an S2sInterstitialData,
 * caching it on external storage when an extension is given. Browser mode shows a plain WebView
 * above a five-button toolbar whose icons and touch handlers are swapped as pages load. The helper
 * listeners, threads and handlers are built with this activity and use its fields, while clickKey
 * links the page to adapters kept in AdapterRegistry and ClickSingletonRegistry.
 */
package ch.garmevio.ledflashlight.free.av;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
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
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import ch.garmevio.ledflashlight.free.adp.FreeAdapter;
import ch.garmevio.ledflashlight.free.controller.ClickSingletonRegistry;
import ch.garmevio.ledflashlight.free.controller.AdapterRegistry;
import ch.garmevio.ledflashlight.free.encryption.MD5;
import ch.garmevio.ledflashlight.free.itl.InterstitialCache;
import ch.garmevio.ledflashlight.free.model.obj.S2sInterstitialData;
import ch.garmevio.ledflashlight.free.splash.FreeSplash;
import ch.garmevio.ledflashlight.free.util.FreeScreenCalc;
import ch.garmevio.ledflashlight.free.util.FreeUtilTool;
import ch.garmevio.ledflashlight.free.util.Logger;
import ch.garmevio.ledflashlight.free.ycm.android.ads.base.AdEntity;
import ch.garmevio.ledflashlight.free.ycm.android.ads.base.RecordThread;
import ch.garmevio.ledflashlight.free.ycm.android.ads.conListener.AdBannerLaunchListener;
import ch.garmevio.ledflashlight.free.ycm.android.ads.conListener.AdFsLaunchListener;
import ch.garmevio.ledflashlight.free.ycm.android.ads.conListener.AdVideoLaunchListener;
import ch.garmevio.ledflashlight.free.ycm.android.ads.controller.AdBaseController;
import ch.garmevio.ledflashlight.free.ycm.android.ads.listener.OnLandingPageListener;
import ch.garmevio.ledflashlight.free.ycm.android.ads.util.EncryptUtil;
import ch.garmevio.ledflashlight.free.ycm.android.ads.util.LogUtil;
import ch.garmevio.ledflashlight.free.ycm.android.ads.util.Utils;
import ch.garmevio.ledflashlight.free.ycm.android.ads.views.AdWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FreeWebView extends Activity implements DownloadListener {
    /**
     * Set at the end of buildToolbar or by buildBottomBar. It is the root searched by
     * showButtonBackground and animateButtonRelease, and it anchors the share menu; it stays null
     * if building the toolbar throws first.
     */
    LinearLayout toolbarLayout;
    /**
     * Taken from the "downloadtrack" extra in inline mode. When it is non-empty, onDownloadStart
     * writes it encrypted to a private file named after the enqueued download's reference.
     */
    private String downloadTrack;
    /**
     * durl, rurl, iurl, pkg and promptInstall are read from extras only in browser mode when the
     * page is not a splash.
     */
    String durl;
    String rurl;
    String iurl;
    String pkg;
    WebView webView;
    /**
     * Created in onCreate for every mode. It is dismissed on pause and, outside inline mode, on
     * configuration change, so the menu never outlives a rotation or a trip to the background.
     */
    BrowserDialog dialog;
    String title;
    /**
     * Extra "sendClickSingleton" in browser mode. When it is non-empty it is the key for both the
     * click adapter lookup and the completion report in finishPage, and it also arms the 2-second
     * timer.
     */
    private String clickKey;
    String url;
    /**
     * Static, so it survives across instances. When true, AdBaseController.browserView points at
     * this activity until closeFreeWebView clears it.
     */
    private static boolean openInBrowser = false;

    FreeAdapter adapter;
    int promptInstall = 0;
    /**
     * True between showLoadingAnimation and the next update*NavigationButtons call.
     */
    boolean pageLoading = false;
    /**
     * Guards finishPage so that the adapter's completion is reported at most once per activity.
     */
    private boolean completeReported = false;
    boolean isSplash = false;

    VideoPlayerView videoView = null;
    TextView videoTitleBar = null;
    ImageView closeButton = null;
    boolean videoStarted = false;
    private boolean isItl = false;

    /**
     * Key of this video's entry in the InterstitialCache map; onDestroy removes that entry in
     * interstitial mode.
     */
    String sendCount;
    private S2sInterstitialData s2sData;

    /**
     * The launch listeners are static, so they must be set before the activity starts: onCreate
     * tells each non-null one that the landing page is parsing, and closeFreeWebView tells it to
     * resume and then clears it.
     */
    public static final void setBannerListener(AdBannerLaunchListener adBannerListener){
        FreeWebView.bannerListener = adBannerListener;
    }

    public static final void setFsListener(AdFsLaunchListener fsListener){
        FreeWebView.fsListener = fsListener;
    }

    public static final void setVideoListener(AdVideoLaunchListener videolistener){
        FreeWebView.videoListener = videolistener;
    }

    public static void setLandingPageListener(OnLandingPageListener listener) {
        FreeWebView.landingPageListener = listener;
    }

    /**
     * Shared by every instance. closeFreeWebView nulls all three, so each new inline launch needs
     * fresh registration.
     */
    private static AdBannerLaunchListener bannerListener;
    private static AdFsLaunchListener fsListener;
    private static AdVideoLaunchListener videoListener;
    static OnLandingPageListener landingPageListener;
    private boolean isInlineAd = false;
    /**
     * Key of the boolean extra that selects inline mode; a missing key means false.
     */
    private static final String CFG_isInlineAd = "isaXdXcXhXiXnXa";
    private static final String CFG_browserurl = "browserurl";
    boolean videoDone = false;
    /**
     * Defaults to true but is overwritten from "istransparent" whenever the inline intent has
     * extras, and Bundle.getBoolean yields false for a missing key, so a bundle without that key
     * turns transparency off.
     */
    private boolean transparent = true;
    AdWebView adWebView;
    private RelativeLayout rootLayout;
    View customView;
    RecordThread recordThread;
    WebChromeClient.CustomViewCallback customViewCallback;
    private FrameLayout contentFrame, outerFrame, webContainer;
    FrameLayout overlayFrame;
    /**
     * Static and set only through setAdEntity, which ignores null, so the only place it is cleared
     * is closeFreeWebView.
     */
    static AdEntity adEntity;
    /**
     * Matches one character in the CJK Unified Ideographs range U+4E00 to U+9FA5; playVideoAd
     * percent-encodes each such character before the URL is parsed.
     */
    private String chineseCharRegex = "[\\u4e00-\\u9fa5]";
    boolean firstLoad = true;
    /**
     * A null entity is ignored, so a later null call cannot wipe an entity that is still in use.
     */
    public static void setAdEntity(AdEntity entity) {
        if (entity != null) {
            adEntity = entity;
        }
    }

    /**
     * Looks for the image first as a classpath resource under the package's assets folder, then
     * through FreeUtilTool.openAssetStream. An IOException is printed and null is returned, which
     * AnimationDrawable.addFrame then receives from the toolbar builders.
     */
    private BitmapDrawable loadAssetBitmap(String path) {
        BitmapDrawable result = null;
        try {
            InputStream is = getClass().getResourceAsStream("/ch/garmevio/ledflashlight/free/assets/" + path);
            if (is == null)
                is = FreeUtilTool.openAssetStream(this, path);
            result = new BitmapDrawable(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Stacks two full-size, centred children in a RelativeLayout: a hidden "pressed" background
     * with id whichbg, then the icon on top. The callers pass the icon's id plus 7 (back 1 to 8,
     * forward 2 to 9, reload container 6 to 13, share 4 to 11, close 5 to 12), which is how
     * showButtonBackground and animateButtonRelease find it. barBackgroundPressed must already be
     * loaded, which both builders do before wrapping.
     */
    private RelativeLayout wrapIconInLayout(View icon, int whichbg) {
        RelativeLayout result = new RelativeLayout(this);
        LayoutParams lp1 = new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        lp1.addRule(RelativeLayout.CENTER_IN_PARENT);
        ImageView bg = new ImageView(this);
        bg.setId(whichbg);
        bg.setVisibility(View.GONE);
        bg.setBackgroundDrawable(barBackgroundPressed);
        result.addView(bg, lp1);
        result.addView(icon, lp1);
        return result;
    }

    /**
     * Holds the local cache path only when the video data has an extension; otherwise it stays "".
     */
    public String videoPath = "";

    /**
     * Percent-encodes CJK characters in the video URL and builds a RelativeLayout holding the
     * video view, an optional close button and a title bar, then makes it the content view. The
     * title bar and close button start hidden and are shown by startVideoPlayback or
     * onWindowFocusChanged. The close button exists only when getVideoClosable() is 1, so later
     * code must null-check it.
     */
    private void playVideoAd() {
        String videoUrl = s2sData.getVideoUrl();

        // The pattern has no groups, so groupCount() is 0 and the inner loop runs once with the
        // whole match. For example, a URL ending in a two-character CJK name gets each character
        // replaced by its UTF-8 bytes as three %XX escapes. The matcher walks the original string,
        // so a repeated character is found again, but replaceAll has already removed every copy
        // and the second pass changes nothing.
        Matcher matcher = Pattern.compile(chineseCharRegex).matcher(videoUrl);
        while (matcher.find()) {
            for (int i = 0; i <= matcher.groupCount(); i++) {
                try {
                    videoUrl = videoUrl.replaceAll(matcher.group(i),
                            URLEncoder.encode(matcher.group(i), "utf-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        Uri uri = Uri.parse(videoUrl);

        videoTitleBar = new TextView(this);
        videoTitleBar.setVisibility(View.GONE);
        videoTitleBar.setBackgroundColor(Color.argb(100, 128, 155, 173));
        videoTitleBar.setTextColor(Color.WHITE);
        if (s2sData.getVideoClosable() == 1) {
            closeButton = new ImageView(this);
            closeButton.setVisibility(View.GONE);
            try {
                InputStream closeIs = getClass().getResourceAsStream("/ch/garmevio/ledflashlight/free/assets/mg_fullad_close.png");
                if (closeIs == null)
                    closeIs = FreeUtilTool.openAssetStream(this, "mg_fullad_close.png");

                BitmapDrawable closeImg = new BitmapDrawable(closeIs);
                closeIs.close();
                closeButton.setBackgroundDrawable(closeImg);
            } catch (Exception e) {
                e.printStackTrace();
            }
            closeButton.setOnClickListener(new VideoCloseClickListener(this));
        }
        videoView = new VideoPlayerView(this);

        RelativeLayout rlayout = new RelativeLayout(this);
        MediaController mediaController = new MediaController(this);
        mediaController.hide();

        // 如果有videoExt 则缓存
        if (!TextUtils.isEmpty(s2sData.getVideoExt())) {
            File l = new File("/sdcard/MOGO_VIDEO");
            if (!l.exists()) {
                l.mkdir();
            }
            videoPath = "/sdcard/MOGO_VIDEO/" + MD5.MD5Encode(videoUrl) + "."
                    + s2sData.getVideoExt();
            File f = new File(videoPath);
            // 判断文件是否存在
            if (!f.exists()) {
                // 不存在设置播放路径为uri
                videoView.setVideoURI(uri);

                new Thread(new VideoDownloadThread(this,videoUrl, videoPath)).start();
            } else {
                // 存在设置播放 路径为本地路径
                videoView.setVideoPath(videoPath);
            }
        } else {
            videoView.setVideoURI(uri);
        }

        // The error, prepare, completion and touch listeners all receive this activity.
        videoView.setOnErrorListener(new VideoErrorListener(this));
        videoView.setOnPreparedListener(new VideoPreparedListener(this));
        videoView.setOnCompletionListener(new VideoCompletionListener(this));
        videoView.setOnTouchListener(new VideoTouchListener(this));

        RelativeLayout.LayoutParams titleParams;
        titleParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
                RelativeLayout.TRUE);
        titleParams.setMargins(0, 2, 2, 0);

        RelativeLayout.LayoutParams closeParams;
        closeParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
                RelativeLayout.TRUE);
        closeParams.setMargins(0, 0, 0, 0);
        rlayout.addView(videoView);

        if (closeButton != null) {
            rlayout.addView(closeButton, closeParams);
        }
        rlayout.addView(videoTitleBar, titleParams);
        setContentView(rlayout);
    }

    /**
     * Created with no Looper argument, so it is bound to the thread that constructs the activity,
     * which is the main thread.
     */
    Handler mainHandler = new Handler();

    /**
     * Builds the inline view tree once and is safe to call again, as onConfigurationChanged does,
     * because both blocks are guarded by null checks. The tree is rootLayout > outerFrame >
     * [overlayFrame (hidden), mainContainer > webContainer > adWebView]. contentFrame must already
     * exist, which onCreate ensures in inline mode before calling this.
     */
    private void setupWebView() {
        Display d = getWindowManager().getDefaultDisplay();
        d.getWidth();
        d.getHeight();

        if (rootLayout == null) {
            rootLayout = new RelativeLayout(getApplicationContext());
            FrameLayout.LayoutParams layoutparams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            rootLayout.setLayoutParams(layoutparams);
            contentFrame.addView(rootLayout);
            setContentView(contentFrame);
        }
        if (adWebView == null) {
            adWebView = new AdWebView(this);
            if (transparent) {
                // Build.VERSION.SDK is a String, hence the parse. setLayerType and
                // LAYER_TYPE_SOFTWARE are reached by reflection so the class still loads on SDKs
                // that lack them; any failure is ignored and only the transparent background is
                // applied.
                int sdk = Integer.valueOf(Build.VERSION.SDK);
                if (sdk >= 11) {
                    try {
                        Method m = adWebView.getClass().getMethod(
                                "setLayerType", int.class, Paint.class);
                        Field f = View.class.getField("LAYER_TYPE_SOFTWARE");
                        m.invoke(adWebView, f.getInt(View.class), null);
                    } catch (Exception e) {
                    }
                }
                adWebView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
            }
            // JavaScript on, wide viewport with overview mode so pages fit the screen width, and
            // default cache behaviour.
            adWebView.getSettings().setJavaScriptEnabled(true);
            adWebView.getSettings().setUseWideViewPort(true);
            adWebView.getSettings().setLoadWithOverviewMode(true);
            adWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            adWebView.setScrollBarStyle(AdWebView.SCROLLBARS_INSIDE_OVERLAY);
            outerFrame = new FrameLayout(this);
            outerFrame.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            // overlayFrame starts hidden; it is the parent that closeFreeWebView removes
            // customView from and hides again.
            overlayFrame = new FrameLayout(this);
            overlayFrame.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            overlayFrame.setVisibility(View.GONE);
            outerFrame.addView(overlayFrame);
            LinearLayout mainContainer = new LinearLayout(this);
            mainContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            webContainer = new FrameLayout(this);
            webContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            mainContainer.addView(webContainer);
            webContainer.addView(adWebView);
            outerFrame.addView(mainContainer);
            rootLayout.addView(outerFrame);

            // All six handlers get this activity. Downloads arrive at onDownloadStart below, which
            // reads adWebView and so relies on this setup having run.
            adWebView.setAdWebOldSdkListener(new OldSdkWebListener(this));
            adWebView.setOnActionListener(new AdActionListener(this));
            adWebView.setWebViewClient(new AdWebViewClient(this));
            adWebView.setWebChromeClient(new AdWebChromeClient(this));
            adWebView.setDownloadListener(this);
            adWebView.setOnTouchListener(new WebTouchListener(this));
        }

        int twidth = Utils.dip2px(this, 64);
        int theight = Utils.dip2px(this, 64);
        RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.
                LayoutParams(twidth, theight);
        buttonLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    }
    /**
     * Only inline mode has cleanup: the web view is stopped, cleared and dropped, any shown custom
     * view is removed and its callback told it was hidden, and recordThread is stopped. Each
     * non-null static listener is told to resume before all three are nulled, so the order
     * matters. Every mode then finishes the activity.
     */
    final void closeFreeWebView() {
        LogUtil.addLog("closeFreeWebView");
        if (isInlineAd) {
            if (adWebView != null) {
                adWebView.stopLoading();
                adWebView.clearCache(false);
                rootLayout.removeView(adWebView);
                adWebView.clearHistory();
                adWebView.freeMemory();
                adWebView = null;
            }
            // customViewCallback must be set whenever customView is, since onCustomViewHidden is
            // called without a check.
            if (customView != null) {
                customView.setVisibility(View.GONE);
                overlayFrame.removeView(customView);
                customView = null;
                overlayFrame.setVisibility(View.GONE);
                customViewCallback.onCustomViewHidden();
            }
            // The try keeps a failure from any listener from skipping the later clean-up and the
            // final finish().
            try {
                if (recordThread != null) {
                    recordThread.stopBlow();
                    recordThread = null;
                }
                if (bannerListener != null)
                    bannerListener.bannerLandingPageResume();
                if (fsListener != null)
                    fsListener.fsLandingPageResume();
                if (videoListener != null)
                    videoListener.videoLandingPageResume();

                bannerListener = null;
                fsListener = null;
                videoListener = null;
                // Only an activity that registered itself in AdBaseController.browserView clears
                // that slot.
                if (openInBrowser)
                    AdBaseController.browserView =null;
                adEntity = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.finish();
    }
    /**
     * Pause state of the video: -2 means focus has never been lost, a value of 0 or more is the
     * position to seek back to, and -1 means the last saved position has been used. Example: focus
     * is lost at 12000 ms, so savedPosition becomes 12000 and the video pauses. On refocus it
     * seeks to 12000, sets -1 and restarts; a later refocus with -1 restarts without seeking.
     */
    private int savedPosition = -2;

    /**
     * Runs once per activity: videoStarted blocks repeat calls, for example from more than one
     * prepare callback. It also needs both videoView and videoTitleBar, so it does nothing outside
     * interstitial mode. ProgressThread is started before playback begins.
     */
    public final void startVideoPlayback() {
        if (videoView != null && videoTitleBar != null
                && !videoStarted) {
            videoStarted = true;
            new ProgressThread(this).start();

            videoView.start();
            videoTitleBar.setVisibility(View.VISIBLE);
            if (closeButton != null) {
                closeButton.setVisibility(View.VISIBLE);
            }
        }
    }

    final int handleUrl(String url) {
        int result = 0;
        if (url.startsWith("tel:")) {
            try {
                final Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(intent);
                finish();
            } catch (Exception e) {
                Logger.w("AdsMOGO SDK", "open tel err:" + e);
            }
        } else if (url.contains("market://")) {
            final Uri marketUri = Uri.parse(url);
            final Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
            // The intent is started only when some installed activity can handle it; otherwise a
            // short toast is shown and the result stays 0, so the caller still closes the page.
            List<ResolveInfo> list = getPackageManager().queryIntentActivities(marketIntent, 0);
            if (list.size() > 0) {
                startActivity(marketIntent);
            } else {
                Toast.makeText(this, "无可用市场", 200).show();
            }
        } else if ((url.startsWith("http:") && url.toLowerCase().endsWith(".mp3")) || (url.startsWith("http:") && url.toLowerCase().endsWith(".mp4"))) {
            if (url.toLowerCase().endsWith(".mp3")) {
                try {
                    Intent i = new Intent();
                    i.setAction(android.content.Intent.ACTION_VIEW);
                    i.setDataAndType(Uri.parse(url), "audio/*");
                    startActivity(i);
                } catch (Exception e) {
                    Logger.e("AdsMOGO SDK", "splash startActivity err(mp3):" + e);
                }
            } else if (url.toLowerCase().endsWith(".mp4")) {
                try {
                    Intent i = new Intent();
                    i.setAction(android.content.Intent.ACTION_VIEW);
                    i.setDataAndType(Uri.parse(url), "video/*");
                    startActivity(i);
                } catch (Exception e) {
                    Logger.e("AdsMOGO SDK", "splash startActivity err(mp4):" + e);
                }
            }
        } else {
            result = -1;
        }
        return result;
    }

    /**
     * The lock is the activity itself and covers only the thread's creation; UrlFetchThread does
     * the fetch with this activity and the URL.
     */
    final synchronized void fetchInBackground(String url) {
        new UrlFetchThread(this, url).start();
    }

    /**
     * Returns true only after the whole body has been copied. It uses 30 s connect and read
     * timeouts. The body is written to a temporary file that is renamed to savePath once complete.
     * On IOException it returns false, and savePath is left untouched.
     */
    public static boolean downloadFile(String FileUrl, String savePath) {
        try {
            URL url = new URL(FileUrl);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setDoInput(true);
            conn.connect();

            InputStream is = conn.getInputStream();
            File tmpFile = new File(savePath + ".tmp");
            FileOutputStream fos = new FileOutputStream(tmpFile);
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = is.read(buffer)) > 0) {
                fos.write(buffer, 0, len);
            }
            fos.close();
            is.close();
            return tmpFile.renameTo(new File(savePath));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * One-shot timer for TimeoutTask, scheduled 2000 ms after onCreate in browser mode when
     * clickKey is set. cancelTimer is called before rescheduling, in finishPage and in onDestroy,
     * so at most one is pending.
     */
    private Timer t;
    private void cancelTimer() {
        if (t != null) {
            t.cancel();
            t = null;
        }
    }
    /**
     * Cancels the timeout and, the first time only, removes the adapter stored under clickKey in
     * AdapterRegistry and calls its onPageComplete. Because the entry is removed, a second report
     * for the same key finds nothing, even from another instance. With an empty clickKey only the
     * timer is cancelled.
     */
    final void finishPage() {
        cancelTimer();
        if (!completeReported) {
            completeReported = true;
            if (!TextUtils.isEmpty(clickKey)) {
                AdapterRegistry.getInstance();
                if (AdapterRegistry.getMap().containsKey(clickKey)) {
                    FreeAdapter c = (FreeAdapter) AdapterRegistry.getMap().remove(clickKey);
                    c.onPageComplete();
                }
            }
        }
    }

    /**
     * Inline mode reruns setupWebView, whose null checks leave the existing view tree in place.
     * Other modes close the menu dialog so it is not left anchored to a toolbar from the old
     * layout.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isInlineAd) {
            setupWebView();
        } else {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Created only in inline mode; other modes leave it null.
     */
    Handler uiHandler;

    /**
     * The mode comes from intent extras: the inline flag first, then "isItl", and otherwise
     * browser mode. BrowserDialog is made before the branch so onPause and onConfigurationChanged
     * can dismiss it in every mode.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent it = getIntent();
        dialog = new BrowserDialog(this);
        isInlineAd = it.getBooleanExtra(CFG_isInlineAd, false);
        Logger.e("AdsMOGO SDK", "adsmogowebview " + CFG_isInlineAd + ": " + isInlineAd);
        // Window features must be requested before any content view is set, so
        // requestWindowFeature comes first. The icon sizes become pixels here: with the field's 48
        // at density 2.0 they become 96.
        if (isInlineAd) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            float den = displayMetrics.density;
            iconWidthDp = (int) (iconWidthDp * den);
            iconHeightDp = (int) (iconHeightDp * den);
            LogUtil.addLog("FreeWebView onCreate");
            url = "";
            // With no extras, url stays "" and that empty string is loaded.
            Bundle bundle = this.getIntent().getExtras();
            if (bundle != null) {
                openInBrowser = bundle.getBoolean("isopenweb");
                transparent = bundle.getBoolean("istransparent");
                url = bundle.getString(CFG_browserurl);
                downloadTrack = bundle.getString("downloadtrack");
                if(openInBrowser)
                    AdBaseController.browserView = this;
            }
            if (bannerListener != null) {
                bannerListener.bannerLandingPageParse();
            }
            if (fsListener != null) {
                fsListener.fsLandingPageParse();
            }
            if(videoListener != null) {
                videoListener.videoLandingPageParse();
            }
            // contentFrame must exist before setupWebView, which adds rootLayout to it and sets it
            // as the content view.
            if (contentFrame == null) {
                contentFrame = new FrameLayout(this);
                ViewGroup.LayoutParams layoutparams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
                contentFrame.setLayoutParams(layoutparams);
            }
            uiHandler = new UiHandler(this);
            BackgroundThread backgroundThread = new BackgroundThread(this);
            backgroundThread.start();
            setupWebView();
            adWebView.loadUrl(url);
            LogUtil.addLog(url);

        } else {
            isItl = it.getBooleanExtra("isItl", false);
            if (isItl) {
                Logger.d("AdsMOGO SDK", "adsmogowebview :\u3000s2s video ");
                // Full screen, no title, forced to landscape, all before playVideoAd sets content.
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                // A wrong type in the "s2s" extra throws ClassCastException here; the activity
                // then finishes without showing anything.
                try {
                    s2sData = (S2sInterstitialData) it.getSerializableExtra("s2s");
                } catch (Exception e) {
                    Logger.e("AdsMOGO SDK", "FreeInterstitialActivity getS2s err:" + e);
                    finish();
                    return;
                }

                sendCount = getIntent().getStringExtra("adsMogoInterstitialSendCount");
                // Both the video data and the send-count key are required; without the key
                // onDestroy could not clear the InterstitialCache entry.
                if (s2sData == null || TextUtils.isEmpty(sendCount)) {
                    finish();
                    Logger.e("AdsMOGO SDK", "FreeInterstitialActivity s2s:" + s2sData + " and adsMogoInterstitialSendCount:" + sendCount);
                    return;
                }
                playVideoAd();
            } else {
                // Browser layout: a RelativeLayout with the toolbar (id 51) pinned to the bottom
                // at 43 units converted by FreeScreenCalc, and the WebView filling everything
                // ABOVE id 51. The id set on viewGroup must match the ABOVE rule or the WebView
                // would cover the toolbar.
                double density = FreeScreenCalc.getDensity(this);
                double contentHeight = FreeScreenCalc.convertToScreenPixels(43, density);
                double topSpacerHeight = FreeScreenCalc.convertToScreenPixels(10, density);

                FrameLayout contentLayout = new FrameLayout(this);
                FrameLayout.LayoutParams coverLayoutParams = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

                final FrameLayout.LayoutParams topSpacerParams = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, (int) topSpacerHeight);
                final RelativeLayout bottomBarLayout = new RelativeLayout(this);

                LayoutParams webParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
                webParams.addRule(RelativeLayout.ABOVE, 51);

                LayoutParams topBarParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, (int) contentHeight);
                topBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                webView = new WebView(this);
                webView.setVerticalScrollBarEnabled(false);
                final LinearLayout viewGroup = new LinearLayout(this);
                viewGroup.setId(51);
                viewGroup.setOrientation(LinearLayout.HORIZONTAL);
                // Each of the five wrapped buttons gets weight 1.0 with wrap_content width, so
                // they share the bar's width.
                final LinearLayout.LayoutParams toolbarButtonParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) contentHeight, 1.0F);
                toolbarButtonParams.gravity = Gravity.CENTER_VERTICAL;
                buildToolbar(viewGroup, toolbarButtonParams);
                bottomBarLayout.addView(viewGroup, topBarParams);
                bottomBarLayout.addView(webView, webParams);
                contentLayout.addView(bottomBarLayout, coverLayoutParams);
                addContentView(contentLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
                webView.setWebViewClient(new BrowserWebViewClient(this));

                Bundle extras = getIntent().getExtras();
                url = extras.getString("link");
                clickKey = extras.getString("sendClickSingleton");
                // The click adapter is read with get, not removed, and told the browser opened;
                // onDestroy later calls mogoBrowserClose on the same instance.
                if (!TextUtils.isEmpty(clickKey)) {
                    ClickSingletonRegistry.getInstance();
                    if (ClickSingletonRegistry.getMap().containsKey(clickKey)) {
                        adapter = (FreeAdapter) ClickSingletonRegistry.getMap().get(clickKey);
                        if (adapter != null)
                            adapter.openMogoBrowser();
                    }
                }
                isSplash = extras.getBoolean("isSplash", false);
                title = extras.getString("mogo_title");
                // A missing or empty title falls back to "APK".
                if (TextUtils.isEmpty(title)) {
                    title = "APK";
                }
                if (!isSplash) {
                    Logger.d("AdsMOGO SDK", "adsmogowebview :\u3000mogo public webview ");
                    durl = extras.getString("durl");
                    rurl = extras.getString("rurl");
                    iurl = extras.getString("iurl");
                    pkg = extras.getString("pkg");
                    promptInstall = extras.getInt("promptInstall", 0);
                } else {
                    Logger.d("AdsMOGO SDK", "adsmogowebview :\u3000mogo splash webview ");
                }

                // The timeout is armed before handleUrl, so even if the page is closed at once,
                // finishPage cancels it.
                if (!TextUtils.isEmpty(clickKey)) {
                    cancelTimer();
                    t = new Timer();
                    t.schedule(new TimeoutTask(this), 2000);
                }

                // A URL handled by another app (code 0) reports completion and closes the page.
                // Only code -1 configures and loads the WebView.
                int code = handleUrl(url);
                if (code != -1) {
                    finishPage();
                    this.finish();
                } else {
                    webView.setDownloadListener(new DownloadStartListener(this));
                    webView.setWebChromeClient(new BrowserChromeClient(this));
                    WebSettings settings = webView.getSettings();
                    settings.setUseWideViewPort(true);
                    settings.setJavaScriptEnabled(true);
                    int sdk = Build.VERSION.SDK_INT;
                    // PluginState exists from API 8; older devices use the boolean setter.
                    if (sdk >= 8)
                        settings.setPluginState(WebSettings.PluginState.ON);
                    else
                        settings.setPluginsEnabled(true);
                    // Zoom is enabled and FreeUtilTool.disableZoomControls is applied to the
                    // settings and the view. The initial scale of 25 means 25 percent.
                    settings.setSupportZoom(true);
                    settings.setBuiltInZoomControls(true);
                    FreeUtilTool.disableZoomControls(settings, webView);
                    webView.setInitialScale(25);
                    webView.loadUrl(url);
                }
            }
        }

    }

    /**
     * The click adapter is told the browser closed in every mode. Interstitial mode drops its
     * cache entry. Browser mode stops and destroys the WebView and removes clickKey from
     * AdapterRegistry without calling onPageComplete, so no completion is reported if finishPage
     * never ran. Inline mode does its cleanup in closeFreeWebView instead.
     */
    @Override
    protected void onDestroy() {
        if (adapter != null) {
            adapter.mogoBrowserClose();
            adapter = null;
        }

        if (!isInlineAd) {
            if (isItl) {
                InterstitialCache.getInstance();
                HashMap map = InterstitialCache.getMap();
                if (map != null && map.containsKey(sendCount)) {
                    map.remove(sendCount);
                }
            } else {
                cancelTimer();
                if (webView != null) {
                    webView.stopLoading();
                    webView.destroy();
                    webView = null;
                }
                if (!TextUtils.isEmpty(clickKey)) {
                    AdapterRegistry.getInstance();
                    if (AdapterRegistry.getMap().containsKey(clickKey)) {
                        AdapterRegistry.getMap().remove(clickKey);
                    }
                }
            }
        }

        super.onDestroy();
    }

    /**
     * Registered only on adWebView, so this runs in inline mode. An APK is queued with the system
     * DownloadManager when adWebView has no loaded URL, the SDK is 9 or newer and external storage
     * is mounted. Anything else is opened with an ACTION_VIEW intent, typed when it is video/mp4.
     * When adWebView has no URL the activity then closes. Any exception is logged and swallowed.
     */
    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        try {
            LogUtil.addLog("onDownloadStart");
            int sdk = Integer.valueOf(Build.VERSION.SDK);
            if (adWebView.getUrl() == null
                    && sdk >= 9 && mimetype.equalsIgnoreCase("application/vnd.android.package-archive")
                    && Environment.getExternalStorageState().equals("mounted")) {
                // DownloadManager is reached through reflection
                try {
                    // Every DownloadManager class, constant and method is reached by reflection so
                    // this class still loads on SDKs older than 9. The request allows mobile and
                    // Wi-Fi networks (the two flags OR-ed), forbids roaming, and shows a running
                    // notification and a Downloads UI entry.
                    String DOWNLOAD_SERVICE = Context.class.getField("DOWNLOAD_SERVICE").get(null).toString();
                    Object dm = this.getSystemService(DOWNLOAD_SERVICE);
                    Class<?> cc = getClass().getClassLoader().loadClass("android.app.DownloadManager$Request");
                    Object r = cc.getConstructor(Uri.class).newInstance(Uri.parse(url));
                    cc.getMethod(
                            "setAllowedNetworkTypes", Integer.TYPE).invoke(r, new Object[]{cc.getField("NETWORK_MOBILE").getInt(null) | cc.getField("NETWORK_WIFI").getInt(null)});
                    cc.getMethod(
                            "setAllowedOverRoaming", Boolean.TYPE).invoke(r, false);
                    String mimeString = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
                    cc.getMethod(
                            "setMimeType", String.class).invoke(r, mimeString);
                    cc.getMethod(
                            "setShowRunningNotification", boolean.class).invoke(r, true);
                    cc.getMethod(
                            "setVisibleInDownloadsUi", boolean.class).invoke(r, true);
                    boolean isSdReadable = Environment.getExternalStorageState().equals("mounted");
                    Method m;
                    String filename = null;
                    m = cc.getMethod(
                            "setDestinationInExternalPublicDir", String.class, String.class);
                    Date time = new Date();
                    SimpleDateFormat format = new SimpleDateFormat(
                            "yyyyMMddHHmmss");
                    String timeSu = format.format(time);
                    String downloadName = timeSu + ".apk";
                    if (url != null && url.lastIndexOf("/") != -1) {
                        downloadName = url.substring(url.lastIndexOf("/") + 1);
                        if (downloadName != null && downloadName.length() > 0) {
                            if (downloadName.toLowerCase().contains(".apk")) {
                                downloadName = downloadName.toLowerCase().replace(
                                        ".apk", timeSu + ".apk");
                            } else {
                                downloadName += timeSu + ".apk";
                            }
                        } else {
                            downloadName = timeSu + ".apk";
                        }
                    } else {
                        downloadName = timeSu + ".apk";
                    }
                    if (isSdReadable) {
                        // The filename parameter of the Content-Disposition header is cut after
                        // its last slash. If that yields null or empty, the URL-derived name
                        // is used.
                        filename = lastPathSegment(dispositionFileName(contentDisposition));
                        if (filename == null || filename.length() <= 0) {
                            filename = downloadName;
                        }
                        // Reads DIRECTORY_DOWNLOADS by reflection; if it is empty, the SD path
                        // plus "/download" is used as the directory argument.
                        String env_directory = Environment.class.getField(
                                "DIRECTORY_DOWNLOADS").get(null).toString();
                        m.invoke(r, env_directory.length() == 0 ? Utils.getSDPath()
                                + "/download" : env_directory, filename);
                    }
                    // The DownloadManager class is loaded only now because enqueue is declared
                    // there, not on the Request class loaded earlier.
                    cc.getMethod("setTitle",
                            CharSequence.class).invoke(r, "下载应用");
                    cc = getClass().getClassLoader().loadClass(
                            "android.app.DownloadManager");
                    long refrence = (Long) cc.getMethod("enqueue",
                            getClass().getClassLoader().loadClass(
                                    "android.app.DownloadManager$Request"))
                            .invoke(dm, r);
                    // The private file name joins a timestamp with the reference enqueue returned,
                    // so the stored data can be matched to that download later.
                    if (downloadTrack != null && downloadTrack.length() > 0) {
                        FileOutputStream out = this.openFileOutput("ad_download_" + format.format(new Date()) + "_" + refrence + ".txt", Context.MODE_PRIVATE);
                        out.write(EncryptUtil.encrypt(downloadTrack.getBytes()));
                        out.flush();
                        out.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // FLAG_ACTIVITY_NEW_TASK lets the viewer start in its own task. setDataAndType is
                // used only for video/mp4, so other types keep the bare URI and the system
                // resolves them from it.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (mimetype.equalsIgnoreCase("video/mp4")) {
                    intent.setDataAndType(uri, mimetype);
                }
                startActivity(intent);
            }
            if (adWebView.getUrl() == null) {
                closeFreeWebView();
            }
        } catch (Exception e) {
            LogUtil.addErrorLog(e.getMessage());
        }
    }

    /**
     * Returns the trimmed filename parameter of a Content-Disposition value, with or without
     * quotes and in any letter case, or null when the header is null or has none. Example:
     * attachment; filename="my app.apk" gives "my app.apk", and filename=a.apk; size=3 gives
     * "a.apk". A "filename*=" parameter does not match, because '*' sits between the name and '='.
     */
    private static String dispositionFileName(String contentDisposition) {
        if (contentDisposition == null) {
            return null;
        }
        Matcher m = Pattern.compile("filename\\s*=\\s*\"?([^\";]*)\"?",
                Pattern.CASE_INSENSITIVE).matcher(contentDisposition);
        return m.find() ? m.group(1).trim() : null;
    }

    /**
     * Keeps only the text after the last '/' or '\', so a name such as "../../x.apk" becomes
     * "x.apk" and one with no separator is returned whole. A result of "." or ".." becomes "",
     * which makes onDownloadStart fall back to the URL-derived name.
     */
    private static String lastPathSegment(String name) {
        if (name == null) {
            return null;
        }
        int idx = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        String result = name.substring(idx + 1);
        if (result.equals(".") || result.equals("..")) {
            return "";
        }
        return result;
    }

    /**
     * Back in inline mode steps back through adWebView's history and closes the page once there is
     * none. Interstitial mode swallows Back, so the video cannot be left that way. Browser mode
     * tells the splash listener of a splash page it is closing, then finishes. Every other key,
     * and Back in browser mode, goes to super, and the method returns false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isInlineAd) {
                if (adWebView != null && adWebView.canGoBack()) {
                    adWebView.goBack();
                    return true;
                } else {
                    closeFreeWebView();
                    return true;
                }
            } else if (isItl) {
                return true;
            } else {
                if (FreeSplash.listener != null && isSplash) {
                    FreeSplash.listener.onSplashClose();
                }
                finish();
            }
        }
        super.onKeyDown(keyCode, event);
        return false;
    }

    /**
     * Closing the menu here keeps a popup from staying on screen after the window loses its
     * foreground.
     */
    @Override
    protected void onPause() {
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onPause();
    }

    /**
     * Pauses and saves the video position whenever the window loses focus, and on refocus seeks
     * back to it and resumes, using the savedPosition states above. While savedPosition is still
     * -2 nothing starts on focus, so the first start is left to startVideoPlayback. videoTitleBar
     * is dereferenced without a check, so it must exist whenever videoView does, as playVideoAd
     * ensures.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // 获取视频 start play
            if (videoView != null && savedPosition != -2) {
                if (savedPosition >= 0) {
                    videoView.seekTo(savedPosition);
                    savedPosition = -1;
                }
                videoTitleBar.setVisibility(View.VISIBLE);
                if (closeButton != null) {
                    closeButton.setVisibility(View.VISIBLE);
                }
                videoView.start();
                videoDone = false;
            }
        } else {
            if (videoView != null) {
                videoTitleBar.setVisibility(View.GONE);
                if (closeButton != null) {
                    closeButton.setVisibility(View.GONE);
                }
                savedPosition = videoView.getCurrentPosition();
                videoView.pause();
            }
        }
    }

    /**
     * Pressed-state background used by wrapIconInLayout; it must be loaded before any icon is
     * wrapped.
     */
    private BitmapDrawable barBackgroundPressed;

    /**
     * Loads every toolbar image, builds back, forward, a reload container, share and close, and
     * adds each one wrapped with its pressed background at id + 7. The reload container holds the
     * hidden refresh icon and a looping spinner of 12 frames at 120 ms each, 1440 ms per turn. Its
     * tag is 6 while loading and is switched to 3 by the update methods. An exception stops the
     * build part-way and is only printed, leaving toolbarLayout unset.
     */
    private void buildToolbar(LinearLayout toolbar, LinearLayout.LayoutParams toolbarButtonParams) {
        // 8 units through FreeScreenCalc, used as vertical padding for each icon and as the
        // spinner's top and bottom margin.
        double contentHeight = FreeScreenCalc.convertToScreenPixels(8, FreeScreenCalc.getDensity(this));
        try {
            InputStream barBgIs = getClass().getResourceAsStream("/ch/garmevio/ledflashlight/free/assets/webview_bar_bgimg.png");
            if(barBgIs == null) {
                barBgIs = FreeUtilTool.openAssetStream(this, "webview_bar_bgimg.png");
            }
            barBackground = new BitmapDrawable(barBgIs);
            barBgIs.close();
            InputStream barBgpIs = getClass().getResourceAsStream("/ch/garmevio/ledflashlight/free/assets/webview_bar_bgimg_prs.png");
            if(barBgpIs == null) {
                barBgpIs = FreeUtilTool.openAssetStream(this, "webview_bar_bgimg_prs.png");
            }
            barBackgroundPressed = new BitmapDrawable(barBgpIs);
            barBgpIs.close();
            InputStream backIs = getClass().getResourceAsStream("/ch/garmevio/ledflashlight/free/assets/webview_bar_back_grey.png");
            if(backIs==null) {
                backIs = FreeUtilTool.openAssetStream(this, "webview_bar_back_grey.png");
            }
            BitmapDrawable backImage = new BitmapDrawable(backIs);
            backIs.close();
            InputStream nextIs = getClass().getResourceAsStream("/ch/garmevio/ledflashlight/free/assets/webview_bar_next_grey.png");
            if(nextIs==null) {
                nextIs = FreeUtilTool.openAssetStream(this, "webview_bar_next_grey.png");
            }
            BitmapDrawable nextImage = new BitmapDrawable(nextIs);
            nextIs.close();
            InputStream refreshIs = getClass().getResourceAsStream("/ch/garmevio/ledflashlight/free/assets/webview_bar_pause.png");
            if(refreshIs == null) {
                refreshIs = FreeUtilTool.openAssetStream(this, "webview_bar_pause.png");
            }
            BitmapDrawable refreshImage = new BitmapDrawable(refreshIs);
            refreshIs.close();
            BitmapDrawable refreshImage2 = loadAssetBitmap("button_refresh_1.png");
            BitmapDrawable refreshImage3 = loadAssetBitmap("button_refresh_2.png");
            BitmapDrawable refreshImage4 = loadAssetBitmap("button_refresh_3.png");
            BitmapDrawable refreshImage5 = loadAssetBitmap("button_refresh_4.png");
            BitmapDrawable refreshImage6 = loadAssetBitmap("button_refresh_5.png");
            BitmapDrawable refreshImage7 = loadAssetBitmap("button_refresh_6.png");
            BitmapDrawable refreshImage8 = loadAssetBitmap("button_refresh_7.png");
            BitmapDrawable refreshImage9 = loadAssetBitmap("button_refresh_8.png");
            BitmapDrawable refreshImage10 = loadAssetBitmap("button_refresh_9.png");
            BitmapDrawable refreshImage11 = loadAssetBitmap("button_refresh_10.png");
            BitmapDrawable refreshImage12 = loadAssetBitmap("button_refresh_11.png");
            BitmapDrawable refreshImage13 = loadAssetBitmap("button_refresh_12.png");
            InputStream shareIs = getClass().getResourceAsStream("/ch/garmevio/ledflashlight/free/assets/webview_bar_share.png");
            if(shareIs == null) {
                shareIs = FreeUtilTool.openAssetStream(this, "webview_bar_share.png");
            }
            BitmapDrawable shareImage = new BitmapDrawable(shareIs);
            shareIs.close();
            InputStream closeIs = getClass().getResourceAsStream("/ch/garmevio/ledflashlight/free/assets/webview_bar_close.png");
            if(closeIs == null) {
                closeIs = FreeUtilTool.openAssetStream(this, "webview_bar_close.png");
            }
            BitmapDrawable closeImage = new BitmapDrawable(closeIs);
            closeIs.close();

            // back and forward get no touch listener here; updateNavigationButtons attaches one
            // once history allows moving that way.
            backButton = new ImageView(this);
            backButton.setId(1);
            backButton.setImageDrawable(backImage);
            backButton.setPadding(0, (int) contentHeight, 0, (int) contentHeight);

            forwardButton = new ImageView(this);
            forwardButton.setId(2);
            forwardButton.setImageDrawable(nextImage);
            forwardButton.setPadding(0, (int) contentHeight, 0, (int) contentHeight);

            refreshButton = new ImageView(this);
            refreshButton.setImageDrawable(refreshImage);
            refreshButton.setVisibility(View.GONE);

            reloadContainer = new RelativeLayout(this);
            reloadContainer.setId(6);
            reloadContainer.setTag(6);

            loadingAnimation = new ImageView(this);
            AnimationDrawable a = new AnimationDrawable();
            int duration = 120;
            a.addFrame(refreshImage2, duration);
            a.addFrame(refreshImage3, duration);
            a.addFrame(refreshImage4, duration);
            a.addFrame(refreshImage5, duration);
            a.addFrame(refreshImage6, duration);
            a.addFrame(refreshImage7, duration);
            a.addFrame(refreshImage8, duration);
            a.addFrame(refreshImage9, duration);
            a.addFrame(refreshImage10, duration);
            a.addFrame(refreshImage11, duration);
            a.addFrame(refreshImage12, duration);
            a.addFrame(refreshImage13, duration);
            a.setOneShot(false);
            loadingAnimation.setImageDrawable(a);

            LayoutParams lp3 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
            lp3.setMargins(0, (int) contentHeight, 0, (int) contentHeight);
            reloadContainer.addView(loadingAnimation, lp3);
            reloadContainer.addView(refreshButton, lp3);
            reloadContainer.setOnTouchListener(new ButtonTouchListener(this));

            ImageView shareButton = new ImageView(this);
            shareButton.setId(4);
            shareButton.setImageDrawable(shareImage);
            shareButton.setOnTouchListener(new ButtonTouchListener(this));
            shareButton.setPadding(0, (int) contentHeight, 0, (int) contentHeight);

            ImageView closeButton = new ImageView(this);
            closeButton.setId(5);
            closeButton.setImageDrawable(closeImage);
            closeButton.setOnTouchListener(new ButtonTouchListener(this));
            closeButton.setPadding(0, (int) contentHeight, 0, (int) contentHeight);

            toolbar.setBackgroundDrawable(barBackground);
            toolbar.addView(wrapIconInLayout(backButton, 8), toolbarButtonParams);
            toolbar.addView(wrapIconInLayout(forwardButton, 9), toolbarButtonParams);
            toolbar.addView(wrapIconInLayout(reloadContainer, 13), toolbarButtonParams);
            toolbar.addView(wrapIconInLayout(shareButton, 11), toolbarButtonParams);
            toolbar.addView(wrapIconInLayout(closeButton, 12), toolbarButtonParams);
            toolbarLayout = toolbar;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same five-button bar as buildToolbar, but creates toolbarLayout itself (id 51),
     * pins it to the bottom of a new RelativeLayout and adds that to contentFrame, which must
     * already exist. Its icon padding comes from 8 units, as in buildToolbar.
     */
    public final void buildBottomBar() {
        double density = FreeScreenCalc.getDensity(this);
        double contentHeight = FreeScreenCalc.convertToScreenPixels(43, density);
        double topSpacerHeight = FreeScreenCalc.convertToScreenPixels(10, density);
        double contentWidthMargin = FreeScreenCalc.convertToScreenPixels(8, density);

        final FrameLayout.LayoutParams topSpacerParams = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, (int) topSpacerHeight);
        final RelativeLayout bottomBarLayout = new RelativeLayout(this);
        LayoutParams webParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        webParams.addRule(RelativeLayout.ABOVE, 51);

        LayoutParams topBarParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, (int) contentHeight);
        topBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        toolbarLayout = new LinearLayout(this);
        toolbarLayout.setId(51);
        toolbarLayout.setOrientation(LinearLayout.HORIZONTAL);
        final LinearLayout.LayoutParams toolbarButtonParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) contentHeight, 1.0F);
        toolbarButtonParams.gravity = Gravity.CENTER_VERTICAL;

        try {
            InputStream backgroundIs = getClass().getResourceAsStream("/ch/garmevio/ledflashlight/free/assets/webview_bar_bgimg.png");
            if(backgroundIs == null) {
                backgroundIs = FreeUtilTool.openAssetStream(this, "webview_bar_bgimg.png");
            }
            barBackground = new BitmapDrawable(backgroundIs);
            backgroundIs.close();
            InputStream backgroundPressedIs = getClass().getResourceAsStream("/ch/garmevio/ledflashlight/free/assets/webview_bar_bgimg_prs.png");
            if(backgroundPressedIs == null) {
                backgroundPressedIs = FreeUtilTool.openAssetStream(this, "webview_bar_bgimg_prs.png");
            }
            barBackgroundPressed = new BitmapDrawable(backgroundPressedIs);
            backgroundPressedIs.close();
            InputStream backIs = getClass().getResourceAsStream("/ch/garmevio/ledflashlight/free/assets/webview_bar_back_grey.png");
            if(backIs == null) {
                backIs = FreeUtilTool.openAssetStream(this, "webview_bar_back_grey.png");
            }
            BitmapDrawable backImage = new BitmapDrawable(backIs);
            backIs.close();
            InputStream nextIs = getClass().getResourceAsStream("/ch/garmevio/ledflashlight/free/assets/webview_bar_next_grey.png");
            if(nextIs == null) {
                nextIs = FreeUtilTool.openAssetStream(this, "webview_bar_next_grey.png");
            }
            BitmapDrawable nextImage = new BitmapDrawable(nextIs);
            nextIs.close();
            InputStream refreshIs = getClass().getResourceAsStream("/ch/garmevio/ledflashlight/free/assets/webview_bar_pause.png");
            if(refreshIs == null) {
                refreshIs = FreeUtilTool.openAssetStream(this, "webview_bar_pause.png");
            }
            BitmapDrawable refreshImage = new BitmapDrawable(refreshIs);
            refreshIs.close();
            InputStream shareIs = getClass().getResourceAsStream("/ch/garmevio/ledflashlight/free/assets/webview_bar_share.png");
            if(shareIs == null) {
                shareIs = FreeUtilTool.openAssetStream(this, "webview_bar_share.png");
            }
            BitmapDrawable shareImage = new BitmapDrawable(shareIs);
            shareIs.close();
            InputStream closeIs = getClass().getResourceAsStream("/ch/garmevio/ledflashlight/free/assets/webview_bar_close.png");
            if(closeIs == null) {
                closeIs = FreeUtilTool.openAssetStream(this, "webview_bar_close.png");
            }
            BitmapDrawable closeImage = new BitmapDrawable(closeIs);
            closeIs.close();

            BitmapDrawable refreshImage2 = loadAssetBitmap("button_refresh_1.png");
            BitmapDrawable refreshImage3 = loadAssetBitmap("button_refresh_2.png");
            BitmapDrawable refreshImage4 = loadAssetBitmap("button_refresh_3.png");
            BitmapDrawable refreshImage5 = loadAssetBitmap("button_refresh_4.png");
            BitmapDrawable refreshImage6 = loadAssetBitmap("button_refresh_5.png");
            BitmapDrawable refreshImage7 = loadAssetBitmap("button_refresh_6.png");
            BitmapDrawable refreshImage8 = loadAssetBitmap("button_refresh_7.png");
            BitmapDrawable refreshImage9 = loadAssetBitmap("button_refresh_8.png");
            BitmapDrawable refreshImage10 = loadAssetBitmap("button_refresh_9.png");
            BitmapDrawable refreshImage11 = loadAssetBitmap("button_refresh_10.png");
            BitmapDrawable refreshImage12 = loadAssetBitmap("button_refresh_11.png");
            BitmapDrawable refreshImage13 = loadAssetBitmap("button_refresh_12.png");

            backButton = new ImageView(this);
            backButton.setId(1);
            backButton.setImageDrawable(backImage);
            backButton.setPadding(0, (int) contentWidthMargin, 0, (int) contentWidthMargin);

            forwardButton = new ImageView(this);
            forwardButton.setId(2);
            forwardButton.setImageDrawable(nextImage);
            forwardButton.setPadding(0, (int) contentWidthMargin, 0, (int) contentWidthMargin);

            refreshButton = new ImageView(this);
            refreshButton.setImageDrawable(refreshImage);
            refreshButton.setVisibility(View.GONE);

            reloadContainer = new RelativeLayout(this);
            reloadContainer.setId(6);
            reloadContainer.setTag(6);

            loadingAnimation = new ImageView(this);
            AnimationDrawable a = new AnimationDrawable();
            int duration = 120;
            a.addFrame(refreshImage2, duration);
            a.addFrame(refreshImage3, duration);
            a.addFrame(refreshImage4, duration);
            a.addFrame(refreshImage5, duration);
            a.addFrame(refreshImage6, duration);
            a.addFrame(refreshImage7, duration);
            a.addFrame(refreshImage8, duration);
            a.addFrame(refreshImage9, duration);
            a.addFrame(refreshImage10, duration);
            a.addFrame(refreshImage11, duration);
            a.addFrame(refreshImage12, duration);
            a.addFrame(refreshImage13, duration);
            a.setOneShot(false);
            loadingAnimation.setImageDrawable(a);

            LayoutParams lp3 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
            lp3.setMargins(0, (int) contentWidthMargin, 0, (int) contentWidthMargin);
            reloadContainer.addView(loadingAnimation, lp3);
            reloadContainer.addView(refreshButton, lp3);
            reloadContainer.setOnTouchListener(new ButtonTouchListener(this));

            ImageView shareButton = new ImageView(this);
            shareButton.setId(4);
            shareButton.setImageDrawable(shareImage);
            shareButton.setOnTouchListener(new ButtonTouchListener(this));
            shareButton.setPadding(0, (int) contentWidthMargin, 0, (int) contentWidthMargin);

            ImageView closeButton = new ImageView(this);
            closeButton.setId(5);
            closeButton.setImageDrawable(closeImage);
            closeButton.setOnTouchListener(new ButtonTouchListener(this));
            closeButton.setPadding(0, (int) contentWidthMargin, 0, (int) contentWidthMargin);

            toolbarLayout.setBackgroundDrawable(barBackground);
            toolbarLayout.addView(wrapIconInLayout(backButton, 8), toolbarButtonParams);
            toolbarLayout.addView(wrapIconInLayout(forwardButton, 9), toolbarButtonParams);
            toolbarLayout.addView(wrapIconInLayout(reloadContainer, 13), toolbarButtonParams);
            toolbarLayout.addView(wrapIconInLayout(shareButton, 11), toolbarButtonParams);
            toolbarLayout.addView(wrapIconInLayout(closeButton, 12), toolbarButtonParams);
            bottomBarLayout.addView(toolbarLayout, topBarParams);
            this.contentFrame.addView(bottomBarLayout);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // each toolbar icon's pressed background has the icon's id + 7
    void showButtonBackground(int id) {
        if (toolbarLayout != null) {
            View background = toolbarLayout.findViewById(id + 7);
            if (background != null) {
                background.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Passes the url field set in onCreate, not the address the WebView shows after navigation.
     */
    void showShareMenu() {
        if (dialog != null) {
            dialog.showMenu(toolbarLayout, url);
        }
    }

    /**
     * Plays a 300 ms effect on the button's pressed background, found at id + 7: width shrinks
     * from 1.0 to 0.8 around the view's centre (pivot type 1 is relative to self, at 0.5) while
     * alpha fades from 1 to 0. The scale part's ButtonAnimationListener receives the same
     * background view.
     */
    void animateButtonRelease(int id) {
        if (toolbarLayout != null) {
            View background = toolbarLayout.findViewById(id + 7);
            if (background != null) {
                ButtonAnimationListener listener = new ButtonAnimationListener(this, background);
                ScaleAnimation scale = new ScaleAnimation(1.0F, 0.8F, 1.0F, 1.0F, 1, 0.5F, 1, 0.5F);
                scale.setInterpolator(new AccelerateInterpolator());
                scale.setAnimationListener(listener);
                AlphaAnimation alpha = new AlphaAnimation(1.0F, 0.0F);
                AnimationSet set = new AnimationSet(true);
                set.addAnimation(scale);
                set.addAnimation(alpha);
                set.setDuration(300L);
                background.startAnimation(set);
            }
        }
    }

    /**
     * Called for the browser WebView when a page stops loading. Back and forward get the coloured
     * icon and a touch listener when history allows, or the grey icon and no listener so they
     * ignore taps. The spinner is hidden, the refresh icon shown and the reload container's tag
     * set to 3. A missing toolbar view throws and is only printed.
     */
    void updateNavigationButtons() {
        try {
            pageLoading = false;
            if (webView.canGoBack()) {
                InputStream backIs = getClass().getResourceAsStream("/ch/garmevio/ledflashlight/free/assets/webview_bar_back.png");
                if (backIs == null) {
                    backIs = FreeUtilTool.openAssetStream(this, "webview_bar_back.png");
                }
                backButton.setImageDrawable(new BitmapDrawable(backIs));
                backIs.close();
                backButton.setOnTouchListener(new ButtonTouchListener(this));
            } else {
                InputStream backIs = getClass().getResourceAsStream("/ch/garmevio/ledflashlight/free/assets/webview_bar_back_grey.png");
                if (backIs == null) {
                    backIs = FreeUtilTool.openAssetStream(this, "webview_bar_back_grey.png");
                }
                backButton.setImageDrawable(new BitmapDrawable(backIs));
                backIs.close();
                backButton.setOnTouchListener(null);
            }
            if (webView.canGoForward()) {
                InputStream nextIs = getClass().getResourceAsStream("/ch/garmevio/ledflashlight/free/assets/webview_bar_next.png");
                if (nextIs == null) {
                    nextIs = FreeUtilTool.openAssetStream(this, "webview_bar_next.png");
                }
                forwardButton.setImageDrawable(new BitmapDrawable(nextIs));
                nextIs.close();
                forwardButton.setOnTouchListener(new ButtonTouchListener(this));
            } else {
                InputStream nextIs = getClass().getResourceAsStream("/ch/garmevio/ledflashlight/free/assets/webview_bar_next_grey.png");
                if (nextIs == null) {
                    nextIs = FreeUtilTool.openAssetStream(this, "webview_bar_next_grey.png");
                }
                forwardButton.setImageDrawable(new BitmapDrawable(nextIs));
                nextIs.close();
                forwardButton.setOnTouchListener(null);
            }
            InputStream refreshIs = getClass().getResourceAsStream("/ch/garmevio/ledflashlight/free/assets/webview_bar_refresh.png");
            if (refreshIs == null) {
                refreshIs = FreeUtilTool.openAssetStream(this, "webview_bar_refresh.png");
            }
            refreshButton.setImageDrawable(new BitmapDrawable(refreshIs));
            refreshIs.close();
            refreshButton.setVisibility(View.VISIBLE);
            loadingAnimation.setVisibility(View.GONE);
            reloadContainer.setTag(3);
            reloadContainer.setOnTouchListener(new ButtonTouchListener(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as updateNavigationButtons but checks adWebView's history, for the inline page; it
     * needs the toolbar buttons to have been built by one of the toolbar builders.
     */
    void updateAdNavigationButtons() {
        try {
            pageLoading = false;
            if (adWebView.canGoBack()) {
                InputStream backIs = getClass().getResourceAsStream("/ch/garmevio/ledflashlight/free/assets/webview_bar_back.png");
                if (backIs == null) {
                    backIs = FreeUtilTool.openAssetStream(this, "webview_bar_back.png");
                }
                backButton.setImageDrawable(new BitmapDrawable(backIs));
                backIs.close();
                backButton.setOnTouchListener(new ButtonTouchListener(this));
            } else {
                InputStream backIs = getClass().getResourceAsStream("/ch/garmevio/ledflashlight/free/assets/webview_bar_back_grey.png");
                if (backIs == null) {
                    backIs = FreeUtilTool.openAssetStream(this, "webview_bar_back_grey.png");
                }
                backButton.setImageDrawable(new BitmapDrawable(backIs));
                backIs.close();
                backButton.setOnTouchListener(null);
            }
            if (adWebView.canGoForward()) {
                InputStream nextIs = getClass().getResourceAsStream("/ch/garmevio/ledflashlight/free/assets/webview_bar_next.png");
                if (nextIs == null) {
                    nextIs = FreeUtilTool.openAssetStream(this, "webview_bar_next.png");
                }
                forwardButton.setImageDrawable(new BitmapDrawable(nextIs));
                nextIs.close();
                forwardButton.setOnTouchListener(new ButtonTouchListener(this));
            } else {
                InputStream nextIs = getClass().getResourceAsStream("/ch/garmevio/ledflashlight/free/assets/webview_bar_next_grey.png");
                if (nextIs == null) {
                    nextIs = FreeUtilTool.openAssetStream(this, "webview_bar_next_grey.png");
                }
                forwardButton.setImageDrawable(new BitmapDrawable(nextIs));
                nextIs.close();
                forwardButton.setOnTouchListener(null);
            }
            InputStream refreshIs = getClass().getResourceAsStream("/ch/garmevio/ledflashlight/free/assets/webview_bar_refresh.png");
            if (refreshIs == null) {
                refreshIs = FreeUtilTool.openAssetStream(this, "webview_bar_refresh.png");
            }
            refreshButton.setImageDrawable(new BitmapDrawable(refreshIs));
            refreshIs.close();
            refreshButton.setVisibility(View.VISIBLE);
            loadingAnimation.setVisibility(View.GONE);
            reloadContainer.setTag(3);
            reloadContainer.setOnTouchListener(new ButtonTouchListener(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opposite of the update methods: marks the page as loading, hides the refresh icon, shows and
     * starts the spinner, and resets the reload container's tag to 6.
     */
    void showLoadingAnimation() {
        try {
            pageLoading = true;
            refreshButton.setVisibility(View.GONE);
            loadingAnimation.setVisibility(View.VISIBLE);
            if (loadingAnimation.getDrawable() != null) {
                ((AnimationDrawable) loadingAnimation.getDrawable()).start();
            }
            reloadContainer.setTag(6);
            reloadContainer.setOnTouchListener(new ButtonTouchListener(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    ImageView loadingAnimation;
    /**
     * Scaled in place by the display density during inline onCreate, so after that they hold
     * pixels rather than dp.
     */
    private int iconHeightDp = 48;
    private int iconWidthDp = 48;
    RelativeLayout reloadContainer;
    private BitmapDrawable barBackground;
    /**
     * backButton and forwardButton have their icons and touch listeners replaced by the update
     * methods, so they must not be null when those run.
     */
    ImageView backButton;
    ImageView forwardButton;
    ImageView refreshButton;


}
