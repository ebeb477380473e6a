/*
 * Runs a video ad shown in a VideoDialog. The constructor installs video run content and a handler
 * and creates the track and launch listeners. showVideo needs a live Activity; it shows a
 * non-cancelable dialog and then records beginShowTime. onClickVideo opens the URL through the
 * system handler or ProWebView, creating a landing-page listener on each click. stop() closes and
 * drops a showing dialog before the base stop.
 */
package ch.garmevio.battery.pro.ycm.android.ads.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import ch.garmevio.battery.pro.av.ProWebView;
import ch.garmevio.battery.pro.ycm.android.ads.base.AdMaterial;
import ch.garmevio.battery.pro.ycm.android.ads.conListener.AdVideoControllerListener;
import ch.garmevio.battery.pro.ycm.android.ads.conListener.AdVideoLaunchListener;
import ch.garmevio.battery.pro.ycm.android.ads.conListener.AdVideoTrackListener;
import ch.garmevio.battery.pro.ycm.android.ads.util.LogUtil;
import ch.garmevio.battery.pro.ycm.android.ads.views.VideoDialog;

public class AdVideoController extends AdBaseController {

	AdVideoControllerListener mControllerListener;

	private AdVideoLaunchListener mAdLaunchListener;

	protected AdVideoTrackListener mAdVideoTrackListener;

	VideoDialog dialog;

	AdMaterial mAdMateriadl;

	public AdVideoController(Context context, String publisherId) {
		super(context, publisherId);
		initVideo();
	}

	private void initVideo() {
		mRunContent = new VideoRunContent(this);
		mRunThread.setRunContent(mRunContent);
		mConHandler = new VideoConHandler(this);
		mAdVideoTrackListener = new VideoTrackAdapter(this);
		mAdLaunchListener = new VideoLaunchAdapter(this);
	}

	public void setAdVideoControllerListener(AdVideoControllerListener listener) {
		mControllerListener = listener;
	}

	public void showVideo() {

		if (mContext instanceof Activity == false) {
			LogUtil.addErrorLog("context must instanceof Activity");
			return;
		}
		if (((Activity) mContext).isFinishing()) {
			LogUtil.addErrorLog("context instanceof Activity is finishing");
			return;
		}

		// Unlike the other dialogs, this one gets no download track, orientation, web-view or
		// landing-page listener.
		dialog = new VideoDialog(mContext, mAdMateriadl);
		dialog.setCancelable(false);
		dialog.setAdTrackListener(mAdVideoTrackListener);
		dialog.setAdOnTouchListener(new VideoTouchListener(this));
		dialog.setAdVideoLaunchListener(mAdLaunchListener);
		dialog.show();
		// Taken after show(), so the time marks when the dialog was displayed rather than when it
		// was built.
		beginShowTime = System.currentTimeMillis();
	}

	/**
	 * On failure it only logs; no fallback opens the URL.
	 */
	final void onClickVideo(String targetUrl) {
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

				if (mAdVideoTrackListener != null) {
					mAdVideoTrackListener.onVideoOpenLandingPage();
				}
			} else {
				Uri uri = Uri.parse(targetUrl);
				ProWebView.setVideoListener(mAdLaunchListener);
				ProWebView
						.setLandingPageListener(new LandingPageListener(this, 104));
				ProWebView.setAdEntity(mData);
				Intent intent = new Intent();
				intent.putExtra("isaXdXcXhXiXnXa", true);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Bundle b = new Bundle();
				b.putString("browserurl", targetUrl);
				b.putBoolean("istransparent", mAdMateriadl.isTrans());
				if (mDownloadTrack != null) {
					b.putString("downloadtrack", mDownloadTrack);
				}
				intent.putExtras(b);
				intent.setClass(mContext, ProWebView.class);
				mContext.startActivity(intent);

				if (mAdVideoTrackListener != null) {
					mAdVideoTrackListener.onVideoOpenLandingPage();
				}
			}

		} catch (Exception e) {
			LogUtil.addErrorLog("video onClick targetUrl is error  or AdBrowserView is not in AdBrowserView");
		}
	}

	protected void resume() {
	}

	protected void parse() {
	}

	private void resetData() {
		mData = null;
	}

	@Override
	public void stop() {
		LogUtil.addLog("video stop");
		if (dialog != null && dialog.isShowing()) {
			dialog.stopTimer();
			dialog.dismiss();
			// Clearing the field makes a second stop() skip the dialog work.
			dialog = null;
		}
		super.stop();
	}
}
