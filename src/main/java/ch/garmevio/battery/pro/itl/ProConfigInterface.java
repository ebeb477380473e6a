package ch.garmevio.battery.pro.itl;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import ch.garmevio.battery.pro.controller.adsmogoconfigsource.ProConfigCenter;
import ch.garmevio.battery.pro.util.TaskScheduler;

import java.lang.ref.WeakReference;

/**
 * Mogo interface
 * specifies the method of ads should be implemented
 *
 */
public interface ProConfigInterface {
	/**
	 * Splash may not get information
	 * 
	 */
	public void isSplashNotGetInfo();
	/**
	 * Called once the information has been obtained
	 * 
	 */
	public void isReadyLoadAd();
	/**
	 * Sets the visibility of the close button
	 * @param currentState
	 * 
	 */
	public void setCloseButtonVisibility(int currentState);
	/**
	 * Add MogoView to the container
	 * @param RelativeLayout
	 * @param params
	 */
	public void addMogoView(ViewGroup RelativeLayout,
			RelativeLayout.LayoutParams params);
	/**
	 * Getting the last Activity Weak Reference Where
	 * @return WeakReference Reference to the Activity of the last
	 */
	public WeakReference getActivityReference();
	/**
	 * Get the current configuration center instance
	 * @return ProConfigCenter The global configuration center
	 */
	public ProConfigCenter getProConfigCenter();
	/**
	 * Gets the global task scheduler
	 * @return TaskScheduler the task scheduler
	 */
	public TaskScheduler getScheduler();
	/**
	 * 是否采用非标准的广告素材<br>
	 * */
	public boolean getIsOtherSizes();
	/**
	 * 获取handler
	 * */
	public android.os.Handler getHandler();
	/**
	 * 判断是否提示“是否下载广告” <br>
	 * @return boolean 是否开启提示 <br>
	 * false：不提示直接开始下载 <br>
	 * true：提示是否开始下载
	 * */
	public boolean getDownloadIsShowDialog();
	/**
	 * 是否可以刷新获取信息
	 * @return boolean
	 * **/
	public boolean isGetinfoRefresh();

}
