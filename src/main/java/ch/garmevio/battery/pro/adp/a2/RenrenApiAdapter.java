/*
 * Banner adapter that reads a publisher ID and an ad zone ID from the ration key and runs a
 * RenrenKeyFetchTask on a new thread. handle() checks the weakly held config interface, activity,
 * scheduler and config center, then stores the user agent, density and a 320x50 size for the task
 * in inherited fields. notifyResult() stops the timer, shows the web view on success, and clears
 * the listener, so later calls such as a timeout after success do nothing.
 */
package ch.garmevio.battery.pro.adp.a2;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import ch.garmevio.battery.pro.controller.ProCore;
import ch.garmevio.battery.pro.itl.ProConfigInterface;
import ch.garmevio.battery.pro.model.obj.Ration;
import ch.garmevio.battery.pro.util.L;
import ch.garmevio.battery.pro.util.ProScreenCalc;
import ch.garmevio.battery.pro.util.TaskScheduler;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class RenrenApiAdapter extends RenrenSuperAdapter {
    /**
     * Both are 320x50 converted with the stored density in handle.
     */
    float bannerWidth;// banner width
    float bannerHeight;// banner height
    WebView webView;

    public RenrenApiAdapter(ProConfigInterface configInterface, Ration ration) {
        super(configInterface, ration);
    }

    final void reportClick() {
        ProCore core = adsMogoCoreReference.get();
        if (core != null)
            core.countClick(getRation());//记录广告点击事件
    }

    /**
     * Unlike a fixed code, success reports the ration's own type; the web view is made visible
     * only after the listener has been told.
     */
    private void notifyResult(boolean success, ViewGroup viewGroup) {
        shoutdownTimer();
        if (activity == null || activity.isFinishing())
            return;
        if (adsMogoCoreListener == null)
            return;
        if (!success)
            adsMogoCoreListener.requestAdFail(viewGroup);//请求广告失败
        else {
            adsMogoCoreListener.requestAdSuccess(viewGroup, getRation().type);
            if (webView != null)//webView是显示广告的
                webView.setVisibility(View.VISIBLE);//设置可见性
        }
        adsMogoCoreListener = null;
    }

    @Override
    public void clearCache() {
        // clearCache(true) also removes the WebView's disk cache before the reference is dropped.
        if (webView != null) {
            webView.clearCache(true);//将webView的缓存清除
            webView = null;//然后将webView的引用设为null
        }
        super.clearCache();
    }

    @Override
    public void handle() {
        L.i("AdsMOGO SDK", "renren banner API handle");
        configInterface = adsMogoConfigInterfaceReference.get();//查询core 配置信息类
        if (configInterface == null)
            return;
        WeakReference<Activity> activityReference = configInterface
                .getActivityReference();
        if (activityReference == null)
            return;
        activity = activityReference.get();//获取运行广告的窗口引用
        if (activity == null)
            return;
        TaskScheduler scheduler = configInterface.getScheduler();
        if (scheduler == null)
            return;
        configCenter = configInterface.getProConfigCenter();//配置中心
        if (configCenter == null)
            return;
        if (configCenter.getAdType() != 2) {//如果请求广告类型不是banner广告
            L.e("AdsMOGO SDK", "nonsupport type");
        } else {
            userAgent = getUserAgent(activity);
            density = ProScreenCalc.getDensity(activity);
            bannerWidth = ProScreenCalc.convertToScreenPixels(320, density);
            bannerHeight = ProScreenCalc.convertToScreenPixels(50, density);
            try {
                // The timer starts before the key is parsed, so a bad key leads to notifyResult
                // stopping it at once.
                startTimer(TIMEOUT_TIME + 8000);//设置定时器
                // The key must be a JSON object with "publisher ID" (with a space) and "adzoneid",
                // for example {"publisher ID":"p1","adzoneid":"z1"}; if either is missing, the
                // request fails.
                JSONObject keyObj = new JSONObject(getRation().key);//下发广告的信息表示
                String publishId = keyObj.getString("publisher ID");//发布者id
                String adzoneId = keyObj.getString("adzoneid");//广告id
                // The task runs on a plain new thread, not on the scheduler checked above.
                new Thread(new RenrenKeyFetchTask(this, publishId, adzoneId)).start();//启动广告获取任务，即RenrenKeyFetchTask
            }
             catch (Exception e) {
                L.e("AdsMOGO SDK", "renren api get key err:" + e);
                notifyResult(false, null);//空广告，即请求广告失败
            }

        }
    }

    @Override
    public void requestTimeOut() {
        L.e("AdsMOGO SDK", "renren API time out");
        // webView may still be null if no ad was shown.
        notifyResult(false, webView);
    }

    @Override
    public void onPageComplete() {
        // A click is counted each time a page completes.
        reportClick();
    }

    @Override
    public Ration click() {
        return null;
    }

    @Override
    public void finish() {

    }
}
