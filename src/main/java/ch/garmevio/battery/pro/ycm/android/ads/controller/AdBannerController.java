/*
 * Runs a banner ad inside a caller-supplied AdView: the constructor builds an AdContentView, adds
 * it to the AdView and attaches a set of banner listener objects, each built around this
 * controller. onClickBanner opens a target URL either with the system ACTION_VIEW handler or in
 * ProWebView, depending on mData.isOpenSys(). The pause flags from AdBaseController (landing page,
 * expand, resize, video play, hidden) are shared state that gates resume(). The run thread is
 * posted again only when all five flags are false and refresh has not been set to -1. resetData
 * clears the flags so a later resume() can restart.
 */
package ch.garmevio.battery.pro.ycm.android.ads.controller;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import ch.garmevio.battery.pro.av.ProWebView;
import ch.garmevio.battery.pro.ycm.android.ads.api.AdView;
import ch.garmevio.battery.pro.ycm.android.ads.base.AdMaterial;
import ch.garmevio.battery.pro.ycm.android.ads.conListener.AdBannerControllerListener;
import ch.garmevio.battery.pro.ycm.android.ads.conListener.AdBannerLaunchListener;
import ch.garmevio.battery.pro.ycm.android.ads.conListener.AdBannerTrackListener;
import ch.garmevio.battery.pro.ycm.android.ads.conListener.AdOnTouchListener;
import ch.garmevio.battery.pro.ycm.android.ads.conListener.AdWebViewLoadedListener;
import ch.garmevio.battery.pro.ycm.android.ads.listener.AdWebOldSdkListener;
import ch.garmevio.battery.pro.ycm.android.ads.listener.OnLandingPageListener;
import ch.garmevio.battery.pro.ycm.android.ads.util.LogUtil;
import ch.garmevio.battery.pro.ycm.android.ads.views.AdContentView;

public class AdBannerController extends AdBaseController {

    /**
     * Lower bound used by setRefreshTime; for example, a request of 5 is stored as 20.
     */
    private final int minDelay = 20;

    /**
     * 广告刷新
     */
    int userRefreshTime = 0;

    AdBannerControllerListener mControllerListener;

    AdBannerLaunchListener mAdLaunchListener;

    protected AdBannerTrackListener mAdBannerTrackListener;

    AdContentView mContentView;

    Handler mBannerHandler;

    AdMaterial mAdMateriadl;

    OnLandingPageListener onLandingPageListener;
    private AdView mAdView;
    private AdWebViewLoadedListener mWebViewLoadedListener;
    private AdOnTouchListener mOnTouchListener;
    private AdWebOldSdkListener mOldSdkListener;
    private int aOrientation;

    /**
     * initBanner uses mRunThread straight away, so the base constructor must have created it. A
     * null adView still gets a content view with all of its listeners; the view is just never
     * attached.
     */
    public AdBannerController(Context context, String publisherId, AdView adView) {
        super(context, publisherId);
        mAdView = adView;
        initBanner();
    }

    private void initBanner() {
        // Replaces the base run content and handler with banner versions; the run thread must be
        // handed the content before it is posted by resume().
        mRunContent = new BannerRunContent(this);
        mRunThread.setRunContent(mRunContent);
        mConHandler = new BannerConHandler(this);

        if (null != mAdView) {
            mAdView.setGravity(Gravity.CENTER);
        }
        mContentView = new AdContentView(mContext);
        LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (null != mAdView) {
            mAdView.addView(mContentView, layParams);
        }

        mAdBannerTrackListener = new BannerTrackAdapter(this);
        mWebViewLoadedListener = new BannerWebViewLoadedListener(this);
        mOnTouchListener = new BannerTouchListener(this);
        mOldSdkListener = new BannerOldSdkListener(this);
        mAdLaunchListener = new BannerLaunchAdapter(this);
        // 101 is the same value passed to BannerActionListener below, so landing-page and action
        // events share it.
        onLandingPageListener = new LandingPageListener(this, 101);
        mContentView.setAdTrackListener(mAdBannerTrackListener);
        mContentView.setAdWebViewLoadedListener(mWebViewLoadedListener);
        mContentView.setAdOnTouchListener(mOnTouchListener);
        mContentView.setOnActionListener(new BannerActionListener(this, 101));
        mContentView.setAdLaunchListener(mAdLaunchListener);
        mContentView.setAdWebOldSdkListener(mOldSdkListener);
        mContentView.SetBrowserShareListener(onLandingPageListener);
        mBannerHandler = new BannerHandler(this);
    }

    /**
     * An empty URL or a missing context returns without starting anything or reporting a
     * landing-page open.
     */
    final void onClickBanner(String targetUrl) {
        if (targetUrl.length() <= 0 || mContext == null) {
            return;
        }
        try {
            if (mData.isOpenSys()) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(targetUrl);
                intent.setData(content_url);
                mContext.startActivity(intent);

                if (mAdBannerTrackListener != null) {
                    mAdBannerTrackListener.onBannerOpenLandingPage();
                }
            } else {
                // ProWebView gets its listeners and the ad entity through static setters rather
                // than the intent, so they are set before startActivity.
                ProWebView.setBannerListener(mAdLaunchListener);
                ProWebView.setLandingPageListener(onLandingPageListener);
                ProWebView.setAdEntity(mData);
                Intent intent = new Intent();
                intent.putExtra("isaXdXcXhXiXnXa", true);
                // NEW_TASK is needed because mContext need not be an Activity, and Android
                // requires this flag to start an activity from a non-Activity context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle b = new Bundle();
                b.putString("browserurl", targetUrl);
                b.putBoolean("istransparent", mAdMateriadl.isTrans());
                // The download track is added only when one is present, so it may be missing from
                // the bundle.
                if (mDownloadTrack != null) {
                    b.putString("downloadtrack", mDownloadTrack);
                }
                intent.putExtras(b);
                intent.setClass(mContext, ProWebView.class);
                mContext.startActivity(intent);

                if (mAdBannerTrackListener != null) {
                    mAdBannerTrackListener.onBannerOpenLandingPage();
                }
            }
        } catch (Exception e) {
            LogUtil.addErrorLog("banner onClick targetUrl is error or AdBrowserView is not in AdBrowserView");
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(targetUrl);
            intent.setData(content_url);
            mContext.startActivity(intent);

            if (mAdBannerTrackListener != null) {
                mAdBannerTrackListener.onBannerOpenLandingPage();
            }
        }
    }

    /**
     * Clears all five pause flags so that the next resume() is blocked only by userRefreshTime.
     */
    final void resetData() {
        isLandingPageParse = false;
        isExpandParse = false;
        isResizeParse = false;
        isPalyVideoParse = false;
        isHiddenParse = false;
        if (mContentView != null) {
            mContentView.endblow();
        }
    }

    /**
     * The log line joins six booleans without separators, for example
     * "truefalsefalsefalsefalsefalse". With refresh 30 and isHiddenParse true nothing is posted;
     * once visibileResume clears the flag, the thread is posted.
     */
    public final void resume() {
        LogUtil.addLog(String.valueOf(userRefreshTime != -1) + String.valueOf(isLandingPageParse) + String
                .valueOf(isExpandParse) + String.valueOf(isPalyVideoParse) + String.valueOf(isResizeParse) + String
                .valueOf(isHiddenParse));
        if (userRefreshTime != -1 && !isLandingPageParse && !isExpandParse && !isResizeParse && !isPalyVideoParse
                && !isHiddenParse) {
            if (mRunThread != null) {
                mRunThread.postRunable();
            }
        }
    }

    public void setAdBannerControllerListener(AdBannerControllerListener listener) {
        mControllerListener = listener;
    }

    /**
     * Traced values: -1 stays -1, 0 or -5 becomes 20, and 45 stays 45.
     */
    public void setRefreshTime(int time) {
        userRefreshTime = time;
        if (userRefreshTime != -1 && userRefreshTime < minDelay) {
            userRefreshTime = minDelay;
        }
    }

    /**
     * Does not stop the run thread; it only makes later resume() calls do nothing until
     * visibileResume runs.
     */
    public final void visibileParse() {
        LogUtil.addLog("visibileParse");
        isHiddenParse = true;
    }

    /**
     * resume() still checks the other four flags and the refresh value, so clearing the hidden
     * flag alone may not restart the thread.
     */
    public final void visibileResume() {
        LogUtil.addLog("visibileResume");
        isHiddenParse = false;
        resume();
    }
}
