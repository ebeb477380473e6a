/*
 * Builds and opens links that send users to an app's store page. getStoreLink chooses first by the
 * app context's store code and then by edition: editions 1 and 2 get a StoreUrls page URL, edition
 * 3 gets a TrackingUrls short link, and any other edition or any unknown store gets an empty
 * string. openLink sends links in the custom app scheme to an explicit store intent and all other
 * links to ACTION_VIEW. If starting the activity throws, it shows a message instead.
 */
package app.promo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.common.tools.Tools;

public abstract class StoreLinks {

	public static String getStoreLink(int appid, int appVersion) {
		// For example, store 1 with edition 2 returns the page URL for that appid and edition 2,
		// while edition 0 returns an empty string.
		switch (GarmevioApp.getAppContext().getAppStore().getStore()) {
			case 0: // Google Play
				switch(appVersion) {
					case 1:
					case 2:
						return StoreUrls.getMarketUrl(appid, appVersion);
					case 3:
						return TrackingUrls.getTrackingUrl(appVersion);
					default:
						return "";
				}
			case 1: // Amazon
				switch(appVersion) {
					case 1:
					case 2:
						return StoreUrls.getAmazonUrl(appid, appVersion);
					case 3:
						return TrackingUrls.getTrackingUrl(appVersion);
					default:
						return "";
				}
				
			case 2: // Samsung
				switch(appVersion) {
					case 1:
					case 2:
						return StoreUrls.getSamsungUrl(appid, appVersion);
					case 3:
						return TrackingUrls.getTrackingUrl(appVersion);
					default:
						return "";
				}
			case 3: // T Store
				switch(appVersion) {
					case 1:
					case 2:
						return StoreUrls.getTStoreUrl(appid, appVersion);
					case 3:
						return TrackingUrls.getTrackingUrl(appVersion);
					default:
						return "";
				}
			default:
				return "";
		}
	}
	
	private static Intent buildTStoreIntent(String productId)
	{
		Intent intent = new Intent();
		
		String categoryId = "PRODUCT_UPDATE";
		String itemId = productId;
		String serviceType = "0";
		
		// The item is passed as the bytes of category/id/serviceType; for product P this is
		// "PRODUCT_UPDATE/P/0".
		StringBuffer buffer = new StringBuffer();
		buffer.append(categoryId);
		buffer.append('/');
		buffer.append(itemId);
		buffer.append('/');
		buffer.append(serviceType);
		
		String uriString=buffer.toString();
		
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Targets an explicit component, so startActivity throws if that app is not installed, and
		// openLink's catch then shows its message.
		intent.setClassName("com.skt.skaf.A000Z00040", "com.skt.skaf.A000Z00040.A000Z00040");
		intent.setAction("COLLAB_ACTION");
		intent.putExtra("com.skt.skaf.COL.URI", uriString.getBytes());
		intent.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040");
		
		return intent;
	}
	
	public static String getRecommendedLink()
	{
		return getStoreLink(GarmevioApp.getAppContext().getThisApp(), getDeviceType());
	}
	
	/**
	 * Edition for this build: 2 for pro, otherwise 1, so a build that is neither free nor pro also
	 * counts as 1.
	 */
	private static int getDeviceType() {
		int val = 1;
		if(GarmevioApp.isFree())
			val = 1;
		else if(GarmevioApp.isPro())
			val = 2;
		return val;
	}

	public static void openLink(Context ctx, String link) {
		try {
			if(link.indexOf("garmevio://")==0)
			{
				// Drops the 11-character custom scheme prefix. A remaining path that starts with
				// the 7-character store prefix opens that store's intent; any other path is
				// ignored.
				link = link.substring(11);
				if(link.indexOf("tstore/")==0)
				{
					ctx.startActivity(buildTStoreIntent(link.substring(7)));
				}
			}
			else
			{
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
				ctx.startActivity(intent);
			}
		}
		catch (Exception e) {
			// The message is chosen by searching the link text, ignoring case.
			if(link.toLowerCase().contains("samsung"))
				Tools.showMessage(ctx, "Cannot find 'Samsung Apps' on your device");
			else if(link.toLowerCase().contains("vfstore"))
				Tools.showMessage(ctx, "Cannot find 'Vodafone Store' on your device");
			else
				Tools.showMessage(ctx, "Cannot find Google Play or analog on your device");
		}
	}
}
