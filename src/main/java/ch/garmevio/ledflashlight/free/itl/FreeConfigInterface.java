/*
 * In FreeInterstitial the callbacks do real work. isReadyLoadAd creates the core and may start
 * rotation, and isGetinfoRefresh is true only while the held activity exists and is not finishing.
 */
package ch.garmevio.ledflashlight.free.itl;

import android.os.Handler;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import ch.garmevio.ledflashlight.free.controller.adsmogoconfigsource.FreeConfigCenter;
import ch.garmevio.ledflashlight.free.util.TaskScheduler;

import java.lang.ref.WeakReference;

/**
 * 内部使用的接口：向广告加载流程提供Activity引用、调度器、Handler及配置中心
 */
public interface FreeConfigInterface {
    
    public boolean getIsOtherSizes();
    
    public boolean getDownloadIsShowDialog();
    
    public void addMogoView(ViewGroup contentView, RelativeLayout.LayoutParams rLayoutParams);
    
    public boolean isGetinfoRefresh();
    
    public void isSplashNotGetInfo();
    
    public void isReadyLoadAd();
    
    public void setCloseButtonVisibility(int visibility);
    
    /**
     * The activity is held weakly, so get() may return null once it is collected, and callers must
     * check for that.
     */
    public WeakReference getActivityReference();
    
    public TaskScheduler getScheduler();
    
    public FreeConfigCenter getFreeConfigCenter();
    
    public Handler getHandler();
    
}
