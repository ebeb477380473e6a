/*
 * Methods marked @JavascriptInterface become callable from page JavaScript once this object is
 * added to a WebView. error, log and notifyEventListener only write their argument to the log.
 * sendCount hands the URL to a CountSendTask on a new thread.
 */
package ch.garmevio.ledflashlight.free.util;

import android.content.Context;
import android.webkit.JavascriptInterface;

public class FreeJavascriptInterface {

	public Context context;

	public FreeJavascriptInterface(Context context) {
		this.context = context;
	}

	@JavascriptInterface
	public void error(String errorMessage) {
		Logger.v("AdsMOGO SDK", "JS返回 error:  " + errorMessage);
	}

	@JavascriptInterface
	public void log(String errorMessage) {
		Logger.v("AdsMOGO SDK", "JS返回  log:  " + errorMessage);
	}

	@JavascriptInterface
	public void notifyEventListener(String eid) {
		Logger.v("AdsMOGO SDK", "JS返回事件监听   " + eid);
	}

	@JavascriptInterface
	public void sendCount(String url) {
		new Thread(new CountSendTask(this, url)).start();
	}

	private void ShakeListenerMethod() {
		ShakeListener mShaker;
		mShaker = new ShakeListener(context);
		mShaker.setCallback(new ShakeCallback(this, mShaker));
	}
}
