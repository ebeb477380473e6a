/*
 * Keeps one process-wide torch state for the app and routes on, off and blink commands to an
 * LedDriver through its handler. Calls from the UI and from MessageHandler change a three-value
 * state, hold a partial wake lock while the light is on, notify one StateListener and broadcast
 * LED_ON or LED_OFF. On API 23 and later, a torch callback follows changes made outside the app
 * and marks the light as on by the OS. Auto-off is a delayed message on timeoutHandler, and
 * releaseLed cancels it.
 */
package ch.garmevio.ledflashlight.core.ledlight;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.ViewGroup;

import app.camera.quirks.CameraFlashQuirks.Workaround;
import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.common.tools.AndroidOsBuild;
import ch.garmevio.common.tools.Tools;
import ch.garmevio.ledflashlight.core.Settings;

public enum LedManager {
	/**
	 * The constructor runs on first access, so the application context must already be available
	 * by then.
	 */
	INSTANCE;

	public static interface StateListener {
		void onStateChanged(boolean isOn);
		void onAutoOff();
		void onError(Exception e, boolean wasOn);
	}

	/**
	 * Messages run on the looper of the thread that first touched INSTANCE, because the
	 * no-argument Handler constructor binds to the current thread.
	 */
	private static class MessageHandler extends Handler{
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			switch(msg.what){
				case 3: // error reported by the driver
					if(INSTANCE.listener!=null)
						INSTANCE.listener.onError((Exception)msg.obj, INSTANCE.isOn());
					INSTANCE.releaseLed();
					break;
				case 4: // auto off timeout
					INSTANCE.turnOff();
					if(INSTANCE.listener!=null)
						INSTANCE.listener.onAutoOff();
					break;
			}
		}
	}

	/**
	 * isOn treats both LED_PROCESSING_BY_APP and LED_ON_BY_OS as on.
	 */
	private enum LedState {LED_OFF, LED_PROCESSING_BY_APP, LED_ON_BY_OS};

	private StateListener listener;
	private Handler stateHandler;
	private PowerManager.WakeLock wakeLock;
	private CameraManager.TorchCallback torchCallback;
	private Handler timeoutHandler;
	private LedDriver driver;
	private LedState state = LedState.LED_OFF;
	private int blinkInterval;
	
	private LedManager(){
		initWakeLock();
		if (AndroidOsBuild.getVersionSdkInt()>=23) {   // If android M or higher
			torchCallback = new CameraManager.TorchCallback() {
				@Override
				public void onTorchModeUnavailable(final String cameraId) {
					super.onTorchModeUnavailable(cameraId);
					logging.AdLog.log(Log.DEBUG, "LedManager", "onTorchModeUnavailable(" + cameraId + ") called");
				}
				
				@Override
				public void onTorchModeChanged(final String cameraId, final boolean enabled) {
					super.onTorchModeChanged(cameraId, enabled);
					logging.AdLog.log(Log.DEBUG, "LedManager", "onTorchModeChanged(" + cameraId + ", " + enabled + ") called");
					// While the app itself drives the LED, torch events (including the ones its
					// own commands trigger) are ignored, so the state stays LED_PROCESSING_BY_APP.
					if(state!=LedState.LED_PROCESSING_BY_APP){
						state = enabled ?LedState.LED_ON_BY_OS : LedState.LED_OFF;
						Tools.sendBroadcast(GarmevioApp.getAppContext(), enabled ? "ch.garmevio.ledflashlight.LED_ON" : "ch.garmevio.ledflashlight.LED_OFF");
						notifyListener();
					}
				}
			};
		}
		
		timeoutHandler = new MessageHandler();
		driver = new LedDriver();
		// Commands go to the driver's handler; what 2 turns on, 5 turns off, 3 sets the blink
		// interval from arg1.
		stateHandler = driver.getHandler();

		if (AndroidOsBuild.getVersionSdkInt()>=23) {   // If android M or higher
			CameraManager cameraManager = (CameraManager) GarmevioApp.getAppContext().getSystemService(Context.CAMERA_SERVICE);
			if (cameraManager!=null) {
				// With a null handler the callbacks arrive on the constructing thread's looper.
				cameraManager.registerTorchCallback(torchCallback, null);
			}
		}
	}

	/**
	 * Lets classes in this package post what 3 (an Exception in obj) and what 4 messages to
	 * MessageHandler.
	 */
	Handler getHandler(){
		return timeoutHandler;
	}

	public Camera getCamera(){
		return driver.getCamera();
	}

	public void attachPreview(ViewGroup container){
		driver.attachPreview(container);
	}
	
	public void attachPreviewFor(Workaround mode, ViewGroup container){
		driver.attachPreview(mode, container);
	}
	
	private void initWakeLock(){
		PowerManager powerManager = (PowerManager) GarmevioApp.getAppContext().getSystemService(Context.POWER_SERVICE);
		if(powerManager!=null){
			wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
			// Not reference counted, so one release undoes any number of acquires.
			wakeLock.setReferenceCounted(false);
		}
	}

	public void setListener(final LedManager.StateListener listener){
		this.listener=listener;
	}

	public void toggle(){
		// This also turns off a light that the OS turned on.
		if(state!=LedState.LED_OFF)
			turnOff();
		else
			turnOnTimed();
	}

	public void turnOn(){
		if(isOff()){
			wakeLock.acquire();
			// The state is set before the command is sent, so the torch callback triggered by the
			// driver is ignored.
			state = LedState.LED_PROCESSING_BY_APP;
			stateHandler.sendEmptyMessage(2); // light on
			notifyListener();
			Tools.sendBroadcast(GarmevioApp.getAppContext(), "ch.garmevio.ledflashlight.LED_ON");
		}
	}

	public void turnOnTimed(){
		if(isOff()){
			turnOn();
			scheduleAutoOff();
		}
	}

	public void turnOff(){
		if(isOn()){
			stateHandler.sendEmptyMessage(5); // light off
			releaseLed();
		}
	}

	private void releaseLed(){
		// Used both by turnOff and by the error path, where no off command is sent.
		if(!isOff()){
			wakeLock.release();
			state = LedState.LED_OFF;
			notifyListener();
			cancelAutoOff();
			Tools.sendBroadcast(GarmevioApp.getAppContext(), "ch.garmevio.ledflashlight.LED_OFF");
		}
	}

	private void notifyListener(){
		if(listener!=null)
			listener.onStateChanged(isOn());
	}

	public void setBlinkInterval(final int blinkInterval){
		this.blinkInterval = blinkInterval;
		Message intervalMsg = Message.obtain();
		intervalMsg.what = 3; // blink interval change
		intervalMsg.arg1 = this.blinkInterval;
		stateHandler.sendMessage(intervalMsg);
		// A blink interval change restarts the auto-off countdown, even if the light was not turned
		// on with a timer.
		resetAutoOff();
	}
	
	public long getBlinkInterval(){
		return blinkInterval;
	}

	public boolean isOn(){
		return state!=LedState.LED_OFF;
	}

	public boolean isOff(){
		return state==LedState.LED_OFF;
	}

	private void scheduleAutoOff(){
		final int mins = Settings.getLightAutoTurnOffMinutes();
		// Zero minutes disables auto-off. For example, 5 gives a delay of 5*60*1000 = 300000 ms.
		if(mins!=0){
			Message automOffMsg = Message.obtain();
			automOffMsg.what = 4; // auto off
			timeoutHandler.sendMessageDelayed(automOffMsg, mins*60*1000);
		}
	}

	private void cancelAutoOff(){
		// Removes every pending auto-off message, so at most one countdown stays active after
		// resetAutoOff.
		timeoutHandler.removeMessages(4);
	}

	public void resetAutoOff(){
		cancelAutoOff();
		scheduleAutoOff();
	}
	
	public void releaseDriver(){
		try {
			driver.release();
		} catch(Exception e){
			e.printStackTrace();
		}
	}
}
