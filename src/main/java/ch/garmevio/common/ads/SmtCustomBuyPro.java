package ch.garmevio.common.ads;

import android.app.Activity;
import android.view.View;

import adformat.BannerSize;

import com.google.ads.mediation.customevent.CustomEventBanner;

import bannerevent.BannerListener;

import ui.ViewIds;

public class SmtCustomBuyPro implements CustomEventBanner {

    private static void handleClick(final Activity activity, final BannerListener listener, View view) {
        // Any failure is swallowed so a click can never crash the host activity.
        try {
            // Open the pro version link and track which element was clicked
            store.StoreLinks.open(activity, store.StoreLinks.forProduct(app.AppBase.getInstance().getProProduct(), 2));
            if (view.getId() == ViewIds.heartButton) {
                analytics.Tracker.trackEvent(activity, "BuyProCustomEvent", "HeartClicked");
            }
            else {
                analytics.Tracker.trackEvent(activity, "BuyProCustomEvent", "BuyProClicked");
            }
            // Report the click to the ad listener
            listener.reportClick();
            // The listener hears click, screen presented and left application in that order, as
            // the store link leaves the app.
            listener.reportScreenPresented();
            listener.reportLeftApplication();
        } catch (Throwable t) {
            // Can't do anything in this case
        }
    }

	@Override
	public void destroy() {
		// Nothing to release
	}

	@Override
	public void requestBannerAd(final BannerListener listener, final Activity activity, String serverParameter, String serverParameter2, BannerSize serverParameter3, com.google.ads.mediation.MediationAdRequest serverParameter4, Object serverParameter5) {
		// Only show the buy-pro banner when the pro version is not owned
		if (!app.AppBase.getInstance().getLicense().isPro()) {
			View v = new CustomBuyProView(activity);
			View.OnClickListener l = v2 -> handleClick(activity, listener, v2);
			v.setOnClickListener(l);
			// The same listener goes on the heart button so a tap there is tracked as
			// HeartClicked; a tap elsewhere on the view reaches the outer listener and counts as
			// BuyProClicked.
			v.findViewById(ViewIds.heartButton).setOnClickListener(l);
			listener.onBannerReceived(v);
		}
		else {
			// Pro owners get a failed banner, so no buy-pro view is ever shown to them.
			listener.onBannerFailed();
		}
	}
}
