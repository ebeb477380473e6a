/*
 * Serialises every torch change on one HandlerThread. Callers post messages, and the handler, the
 * blink runnable and the posted runnables are the only code touching mMode, mOn, mInterval and
 * mLit, so those fields need no locking. Blinking is a self-reposting runnable. A failed switch
 * stops the driver and notifies LedManager.
 */
package ch.garmevio.ledflashlight.core.ledlight;

import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.ViewGroup;

import app.camera.quirks.CameraFlashQuirks;
import app.camera.quirks.CameraFlashQuirks.Workaround;
import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.ledflashlight.core.Settings;

/**
 * LedManager's driver: runs LedLightManager's torch switch on its own thread. Messages to
 * getHandler(): what 2 turns on, 5 turns off, 3 sets the blink interval in ms from arg1 (0 =
 * steady light). The device group is the one LedLightManager detects from the saved workaround,
 * or the workaround the test tool gives with its layout. A failure goes to LedManager's handler
 * as what 3 with LedLightManager's error message in the exception of obj.
 */
class LedDriver
{
	private final Handler handler;
	// Workaround given with the preview layout; null means the saved one.
	private Workaround mMode;
	private boolean mOn;
	private int mInterval;
	// The torch is lit now; false in the dark half of a blink.
	private boolean mLit;

	/**
	 * One run flips the light and schedules the next run, so a full blink cycle takes two
	 * intervals. For example, arg1 500 gives 500 ms lit and 500 ms dark.
	 */
	private final Runnable mBlink = new Runnable() {
		public void run() {
			setLedLightState(!mLit);
			blinkLater();
		}
	};

	LedDriver()
	{
		// The thread is started before its looper is read, because getLooper waits only for a
		// thread that is running.
		HandlerThread thread = new HandlerThread("LedDriver");
		thread.start();
		handler = new Handler(thread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 2: // light on
						mOn = true;
						setLedLightState(true);
						blinkLater();
						break;
					case 5: // light off
						mOn = false;
						// Removing the pending flip first keeps a queued blink from lighting the
						// LED again after it went off.
						removeCallbacks(mBlink);
						setLedLightState(false);
						break;
					case 3: // blink interval
						mInterval = msg.arg1;
						// Drops the pending flip so that the new interval is timed from now; an
						// interval of 0 leaves nothing scheduled.
						removeCallbacks(mBlink);
						// Without blinking, a light caught in the dark half is lit again.
						if (mOn && !mLit)
							setLedLightState(true);
						blinkLater();
						break;
				}
			}
		};
	}

	private static LedLightManager manager()
	{
		return LedLightManager.getInstance(GarmevioApp.getAppContext());
	}

	Handler getHandler()
	{
		return handler;
	}

	Camera getCamera()
	{
		return manager().getCamera();
	}

	void attachPreview(ViewGroup container)
	{
		attachPreview(null, container);
	}

	/**
	 * Sets the workaround (null = the saved one) and the layout that holds the camera preview.
	 * Runs on the UI thread, where setPreviewLayout moves the preview of the preview workarounds
	 * into the layout; the driver thread then forgets the device group used so far, so the next
	 * switch uses this workaround.
	 */
	void attachPreview(final Workaround mode, ViewGroup container)
	{
		Workaround workaround = (mode != null) ? mode : CameraFlashQuirks.getSavedWorkaround();
		// Only the preview workarounds need a layout for the camera preview; for other modes the
		// container is ignored.
		if (container != null && (workaround == Workaround.PREVIEW || workaround == Workaround.PREVIEW_RELEASE || workaround == Workaround.FIH_CHOICE)) {
			manager().setPreviewLayout(container);
		}

		handler.post(new Runnable() {
			public void run() {
				mMode = mode;
				// Done on the driver thread, so it comes after switches already queued and before
				// later ones.
				manager().forgetDeviceGroup();
			}
		});
	}

	/**
	 * Releases the camera on the driver thread, after the commands sent before.
	 */
	void release()
	{
		handler.post(new Runnable() {
			public void run() {
				manager().release();
			}
		});
	}

	private void blinkLater()
	{
		// Does nothing once the light is off or when the interval is 0.
		if (mOn && mInterval > 0) {
			handler.postDelayed(mBlink, mInterval);
		}
	}

	/**
	 * The preview is attached on the UI thread (attachPreview), so LedLightManager is told not to
	 * attach it again from this thread.
	 */
	private void setLedLightState(boolean state)
	{
		Workaround workaround = (mMode != null) ? mMode : Workaround.PLEASE_DETECT;
		// A rooted LED name is passed only when switching on.
		if (manager().setLedLightState(state, workaround, LedLightManager.OPTION_CALLED_FROM_SET_PREVIEW_LAYOUT, state ? Settings.getRootedLedName() : null)) {
			mLit = state;
		} else {
			// On failure the driver resets to off and cancels blinking, so blinkLater schedules
			// nothing more until the next turn-on message.
			mLit = false;
			mOn = false;
			handler.removeCallbacks(mBlink);
			Message.obtain(LedManager.INSTANCE.getHandler(), 3, new Exception(manager().getLastError())).sendToTarget();
		}
	}
}
