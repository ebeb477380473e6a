/*
 * Runs a fullscreen ad shown in an FsDialog. The constructor installs fullscreen run content and a
 * handler and creates the track, action, launch and landing-page listeners once. Each showFs call
 * builds a new dialog from mAdMateriadl, sets its countdown from mData.getRt(), and passes on the
 * orientation, download track and listeners. onClickFs opens a URL in the system handler or
 * ProWebView, and stop() closes a showing dialog before the base stop runs.
 */
package ch.garmevio.battery.pro.ycm.android.ads.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import ch.garmevio.battery.pro.av.ProWebView;
import ch.garmevio.battery.pro.ycm.android.ads.base.AdMaterial;
import ch.garmevio.battery.pro.ycm.android.ads.conListener.AdFsControllerListener;
import ch.garmevio.battery.pro.ycm.android.ads.conListener.AdFsLaunchListener;
import ch.garmevio.battery.pro.ycm.android.ads.conListener.AdFsTrackListener;
import ch.garmevio.battery.pro.ycm.android.ads.listener.OnActionListener;
import ch.garmevio.battery.pro.ycm.android.ads.listener.OnLandingPageListener;
import ch.garmevio.battery.pro.ycm.android.ads.util.LogUtil;
import ch.garmevio.battery.pro.ycm.android.ads.views.FsDialog;

public class AdFsController extends AdBaseController {

    AdFsControllerListener mControllerListener;

    private OnActionListener mOnActionListener;

    private AdFsLaunchListener mAdFsLaunchListener;

    AdFsTrackListener mAdFsTrackListener;

    FsDialog dialog;

    AdMaterial mAdMateriadl;

    OnLandingPageListener onLandingPageListener;

    public AdFsController(Context context, String publisherId) {
        super(context, publisherId);
        initFs();
    }

    private void initFs() {
        mRunContent = new FsRunContent(this);
        mRunThread.setRunContent(mRunContent);
        mConHandler = new FsConHandler(this);

        mAdFsTrackListener = new FsTrackAdapter(this);
        mOnActionListener = new FsActionListener(this, 102);
        mAdFsLaunchListener = new FsLaunchAdapter(this);
        // 102 is the same value given to FsActionListener above.
        onLandingPageListener = new LandingPageListener(this, 102);
    }

    public void setAdFsControllerListener(AdFsControllerListener listener) {
        mControllerListener = listener;
    }

    /**
     * Needs an Activity context that is not finishing; otherwise it logs and returns before any
     * dialog is created.
     */
    public void showFs() {
        if (mContext instanceof Activity == false) {
            LogUtil.addErrorLog("context must instanceof Activity");
            return;
        }
        if (((Activity) mContext).isFinishing()) {
            LogUtil.addErrorLog("mcontext instanceof Activity is finishing");
            return;
        }

        // Each call stores a fresh dialog in the field, and stop() acts on the most recent one.
        dialog = new FsDialog(mContext, mAdMateriadl);

        // The rt string is parsed as an integer: "5" sets a countdown of 5, while "0" or "-3"
        // leave the dialog's own default. A non-number such as "abc" is logged as a countdown
        // error, and the dialog is still shown.
        if ((mData.getRt() != null)) {
            try {
                int delay = Integer.valueOf(mData.getRt());
                if (delay > 0) {
                    dialog.setTimeNumber(delay);
                }
            } catch (NumberFormatException e) {
                LogUtil.addErrorLog("fs 倒计时时间错误");
            }
        }

        // Not cancelable, so the back key does not dismiss the dialog.
        dialog.setCancelable(false);
        dialog.setAdDownloadTrack(mDownloadTrack);
        dialog.setRequestOrientation(requestScreenOrientation, requestScreenWidth, requestScreenHeight);
        dialog.setAdWebViewLoadedListener(new FsWebViewLoadedListener(this));
        dialog.setAdOnTouchListener(new FsTouchListener(this));
        dialog.setAdTrackListener(mAdFsTrackListener);
        dialog.setOnActionListener(mOnActionListener);
        dialog.setAdWebOldSdkListener(new FsOldSdkListener(this));
        dialog.setAdFsLaunchListener(mAdFsLaunchListener);
        dialog.SetBrowserShareListener(onLandingPageListener);
        if (mData != null) {
            dialog.setMdata(mData);
        }
        dialog.show();
    }

    /**
     * Matches the banner click path, but a failure is only logged: nothing is opened and no
     * landing-page open is reported.
     */
    final void onClickFs(String targetUrl) {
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

                if (mAdFsTrackListener != null) {
                    mAdFsTrackListener.onFsOpenLadingPage();
                }
            } else {
                Uri uri = Uri.parse(targetUrl);
                // Registers the fullscreen launch listener with ProWebView, where the banner
                // registers its banner listener.
                ProWebView.setFullscreenListener(mAdFsLaunchListener);
                ProWebView.setLandingPageListener(onLandingPageListener);
                ProWebView.setAdEntity(mData);
                Intent intent = new Intent();
                // NEW_TASK allows the start from a non-Activity context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle b = new Bundle();
                b.putString("browserurl", targetUrl);
                b.putBoolean("istransparent", mAdMateriadl.isTrans());
                if (mDownloadTrack != null) {
                    b.putString("downloadtrack", mDownloadTrack);
                }
                intent.putExtras(b);
                intent.putExtra("isaXdXcXhXiXnXa", true);
                intent.setClass(mContext, ProWebView.class);
                mContext.startActivity(intent);

                if (mAdFsTrackListener != null) {
                    mAdFsTrackListener.onFsOpenLadingPage();
                }
            }

        } catch (Exception e) {
            LogUtil.addErrorLog("fs onClick targetUrl is error  or AdBrowserView is not in AdBrowserView");
        }
    }

    /**
     * resume and parse do nothing for fullscreen ads.
     */
    protected void resume() {
    }

    protected void parse() {
    }

    @Override
    public void stop() {
        LogUtil.addLog("fs stop");
        // The timer is stopped before dismissal, and only when the dialog is showing; the field
        // itself keeps its reference.
        if (dialog != null && dialog.isShowing()) {
            dialog.stopTimer();
            dialog.dismiss();
        }
        super.stop();
    }

    @Override
    public void start() {
        super.start();
    }
}
