/*
 * Runs an interstitial ad shown in an ItstDialog. The constructor installs interstitial run
 * content and a handler and creates the track and landing-page listeners once; showItst builds a
 * new dialog and new action, touch, web-view, old-SDK and launch listeners on each call. Unlike
 * the fullscreen flow, the dialog gets no countdown and keeps its default cancelable setting.
 * onClickItst opens the URL through the system handler or ProWebView, and falls back to the system
 * handler if that fails.
 */
package ch.garmevio.battery.pro.ycm.android.ads.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import ch.garmevio.battery.pro.av.ProWebView;
import ch.garmevio.battery.pro.ycm.android.ads.base.AdMaterial;
import ch.garmevio.battery.pro.ycm.android.ads.conListener.AdItstControllerListener;
import ch.garmevio.battery.pro.ycm.android.ads.conListener.AdItstTrackListener;
import ch.garmevio.battery.pro.ycm.android.ads.listener.OnLandingPageListener;
import ch.garmevio.battery.pro.ycm.android.ads.util.LogUtil;
import ch.garmevio.battery.pro.ycm.android.ads.views.ItstDialog;

public class AdItstController extends AdBaseController {

	AdItstControllerListener mControllerListener;

	protected AdItstTrackListener mAdItstTrackListener;

	ItstDialog dialog;

	AdMaterial mAdMateriadl;

	OnLandingPageListener onLandingPageListener;

	public AdItstController(Context context, String publisherId) {
		super(context, publisherId);
		initItst();
	}

	private void initItst() {
		mRunContent = new ItstRunContent(this);
		mRunThread.setRunContent(mRunContent);
		mConHandler = new ItstConHandler(this);

		mAdItstTrackListener = new ItstTrackAdapter(this);
		// 103 is also the value passed to each ItstActionListener in showItst.
		onLandingPageListener = new LandingPageListener(this, 103);
	}

	public void setAdItstControllerListener(AdItstControllerListener listener) {
		mControllerListener = listener;
	}

	/**
	 * Returns after logging unless the context is an Activity that is not finishing.
	 */
	public void showItst() {

		if (mContext instanceof Activity == false) {
			LogUtil.addErrorLog("context must instanceof Activity");
			return;
		}
		if (((Activity) mContext).isFinishing()) {
			LogUtil.addErrorLog("context instanceof Activity is finishing");
			return;
		}


		dialog = new ItstDialog(mContext, mAdMateriadl);
		dialog.setAdDownloadTrack(mDownloadTrack);
		dialog.setRequestOrientation(requestScreenOrientation, requestScreenWidth,
				requestScreenHeight);
		dialog.setAdTrackListener(mAdItstTrackListener);
		dialog.setOnActionListener(new ItstActionListener(this,
				103));
		dialog.setAdOnTouchListener(new ItstTouchListener(this));
		dialog.setAdWebViewLoadedListener(new ItstWebViewLoadedListener(this));
		dialog.setAdWebOldSdkListener(new ItstOldSdkListener(this));
		dialog.setAdItstLaunchListener(new ItstLaunchAdapter(this));
		dialog.SetBrowserShareListener(onLandingPageListener);
		// Entity data is passed on only when present.
		if (mData != null) {
			dialog.setMdata(mData);
		}
		dialog.show();

	}

	/**
	 * An empty URL or a null context returns without doing anything.
	 */
	final void onClickItst(String targetUrl) {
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

				if (mAdItstTrackListener != null) {
					mAdItstTrackListener.onItstOpenLandingPage();
				}
			} else {

				// No launch listener is registered with ProWebView on this path; only the
				// landing-page listener and the ad entity are set.
				ProWebView.setLandingPageListener(onLandingPageListener);
				ProWebView.setAdEntity(mData);
				Uri uri = Uri.parse(targetUrl);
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

				if (mAdItstTrackListener != null) {
					mAdItstTrackListener.onItstOpenLandingPage();
				}
			}
		} catch (Exception e) {
			LogUtil.addErrorLog("itst onClick targetUrl is error  or AdBrowserView is not in AdBrowserView");
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri content_url = Uri.parse(targetUrl);
			intent.setData(content_url);
			mContext.startActivity(intent);

			if (mAdItstTrackListener != null) {
				mAdItstTrackListener.onItstOpenLandingPage();
			}
		}
	}

	/**
	 * Clearing mData makes later click handling depend on new data being set first.
	 */
	private void resetData() {
		mData = null;
	}
}
