/*
 * Switches the device's flashlight LED on and off through one shared instance, choosing per device
 * among many hardware sequences. Every setLedLightState overload ends in the five-argument one,
 * which takes one of two routes. On API 23 and later, with the MARSHMALLOW_CAMERA2 group, it goes
 * straight to CameraManager.setTorchMode. Otherwise it probes torch support on a legacy Camera
 * opened on a background thread, settles a Workaround group, and runs that group's on or off
 * sequence. The open Camera, mState, the cached group and the torch result are shared by the
 * callbacks and threads below, and a partial wake lock follows mState.
 */
package ch.garmevio.ledflashlight.core.ledlight;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.ViewGroup;

import app.camera.quirks.CameraFlashQuirks;
import app.camera.quirks.CameraFlashQuirks.Workaround;
import app.flashlight.CameraPreview;
import app.flashlight.FlashlightControl;
import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.common.tools.AndroidOsBuild;
import ch.garmevio.common.tools.Tools;
import ch.garmevio.ledflashlight.core.R;
import ch.garmevio.ledflashlight.core.Settings;
import ch.garmevio.ledflashlight.core.hardware.MotorolaDroidLed;
import ch.garmevio.ledflashlight.core.hardware.RootedLeds;

import device.DeviceChecks;

import logging.AdLog;

import java.util.Arrays;
import java.util.List;

public class LedLightManager
{
	/**
	 * REJECT_NOFLASHMODES_PHONES
	 */
	public static final int OPTION_REJECT_NOFLASHMODES_PHONES = 1 << 0;

	/**
	 * FORCE_CAMERA_RELEASE
	 */
	public static final int OPTION_FORCE_CAMERA_RELEASE = 1 << 1;

	/**
	 * CALLED_FROM_SET_PREVIEW_LAYOUT
	 */
	public static final int OPTION_CALLED_FROM_SET_PREVIEW_LAYOUT = 1 << 2;

	/**
	 * NO_CALLBACK_EVENTS
	 */
	public static final int OPTION_NO_CALLBACK_EVENTS = 1 << 3;

	/**
	 * Result of the torch probe: TORCH_NO_FLASH_MODES means the camera returned a null or empty
	 * mode list, which differs from a list that merely lacks torch.
	 */
	public static enum TorchSupport
	{
		TORCH_SUPPORTED,
		TORCH_NOT_SUPPORTED,
		TORCH_NO_FLASH_MODES
	}

	private static LedLightManager mInstance;

	private Context mContext;
	private String mLastError;

	/**
	 * Null until the first probe; the legacy probe fills it once and never reads the camera again,
	 * while the camera2 probe overwrites it on each call.
	 */
	private TorchSupport mSupportsTorch = null;
	/**
	 * Group in use; null until detected or given explicitly, and reset by forgetDeviceGroup.
	 */
	private Workaround mDeviceGroup = null;

	/**
	 * Volatile because the focus, picture and preview callbacks read it; each of them keeps
	 * looping or applies torch only while it is true.
	 */
	private volatile boolean mState;
	/**
	 * True when the device reports cameras but none could be obtained at the time of the last
	 * legacy call.
	 */
	private boolean mCamBusy;

	/**
	 * Filled once on the first legacy call; -1 below API 9, where the count can't be asked.
	 */
	private Integer mNumberOfCams = null;
	/**
	 * Volatile because OpenCameraThread writes it on its own thread while supportsTorch polls from
	 * the caller's thread.
	 */
	private volatile Camera mCamera;

	private ViewGroup mPreviewLayout;

	public interface LedLightStateChangeListener
	{
		void onChanged(boolean state);
	}
	private LedLightStateChangeListener mChangeListener;

	// AutoFocus
	private Camera.AutoFocusCallback mEmpty = new Camera.AutoFocusCallback() {
        // Empty on purpose: the single-focus sequences only need a focus run started while the
        // flash mode is set, not its result.
        public void onAutoFocus(boolean success, android.hardware.Camera camera) { }
    };

    // AutoFocus
    private Camera.AutoFocusCallback mLoopFocus = new Camera.AutoFocusCallback() {
        // Re-arms itself after each focus pass while the light is on; with flash mode ON this
        // keeps the flash firing. Any exception ends the loop quietly.
        public void onAutoFocus(boolean success, android.hardware.Camera camera) {
            if (mState) {
                try {
                    mCamera.autoFocus(mLoopFocus);
                } catch (Exception e) { }
            }
        }
    };

    // Autofocus Cancel
    private Camera.AutoFocusCallback mLoopFocusCancel = new Camera.AutoFocusCallback() {
        // Like mLoopFocus, but cancels the running focus before starting the next pass.
        public void onAutoFocus(boolean success, android.hardware.Camera camera) {
            if (mState) {
                try {
                    mCamera.cancelAutoFocus();
                    mCamera.autoFocus(mLoopFocusCancel);
                } catch (Exception e) { }
            }
        }
    };

    private CameraPreview.ReadyCallback mCameraPreviewReadyOn = new CameraPreview.ReadyCallback() {
        // Runs once the preview surface is ready after a turn-on was deferred; it checks mState
        // again because the light may have been switched off in between.
        public void onReady() {
            try {
                if (mState) {
                    Parameters params = mCamera.getParameters();
                    params.setFlashMode(Parameters.FLASH_MODE_TORCH);
                    mCamera.setParameters(params);
                }
            } catch (Exception e) { }
        }
    };

    private CameraPreview.ReadyCallback mCameraPreviewReadyOff = new CameraPreview.ReadyCallback() {
        // Applies OFF without checking mState, since it is only registered by an off request.
        public void onReady() {
            try {
                Parameters params = mCamera.getParameters();
                params.setFlashMode(Parameters.FLASH_MODE_OFF);
                mCamera.setParameters(params);
            } catch (Exception e) { }
        }
    };

    private Camera.PictureCallback mPictureCallback = new Camera.PictureCallback() {
        // Each finished picture starts the next one while the light is on. Once it is off, the
        // next callback releases the camera instead.
        public void onPictureTaken(byte[] data, Camera camera) {
            if (mState) {
                try {
                    mCamera.startPreview();
                    mCamera.takePicture(null, null, mPictureCallback);
                    mCamera.stopPreview();
                } catch (Exception e) { }
            } else {
                try {
                    release();
                } catch (Exception e) { }
            }
        }
    };

	// Keeps the flash on by calling autoFocus in a loop
	private static class ThreadTrick extends Thread
	{
		/**
		 * The one looping thread; replaced on every turn-on because a Java Thread can be started
		 * only once.
		 */
		private static ThreadTrick mInstance;
		public Camera mThreadTrickCamera;
		/**
		 * mStop asks the loop to end; mStopped is set after the loop exits, so stopLight can wait
		 * for the last autoFocus call to finish.
		 */
		private volatile boolean mStop;
		private volatile boolean mStopped;

		/**
		 * Double-checked creation. newInstance=true flags the old loop to end and builds a fresh
		 * thread; the camera is attached on every call. Turn-on passes (camera, true) then starts
		 * the thread; turn-off passes (camera, false) to reach the running one.
		 */
		public static ThreadTrick getInstance(Camera camera, boolean newInstance) {
			if (mInstance == null) {
				synchronized (ThreadTrick.class) {
					if (mInstance == null) {
						mInstance = new ThreadTrick();
					}
				}
			} else if (newInstance) {
				synchronized (ThreadTrick.class) {
					// Thread.stop() throws on Android: the running loop ends through its flag.
					mInstance.mStop = true;
					mInstance = null;
					mInstance = new ThreadTrick();
				}
			}

			mInstance.mThreadTrickCamera = camera;
			return mInstance;
		}

		public void run() {
			// Busy loop of autoFocus(null) calls that keeps the flash lit; exceptions are
			// swallowed so the loop only ends through mStop.
			while (!mStop) {
				 try {
					 mThreadTrickCamera.autoFocus(null);
				 } catch (Exception e) { }
			}
			mStopped = true;
		}

		/**
		 * Waits for the loop to end, then turns the flash off. The new parameters are written only
		 * after focus is cancelled and the preview is stopped.
		 */
		public void stopLight() {
			mStop = true;
			// A thread that was never started has no loop to wait for.
			while (isAlive() && !mStopped);

			Camera.Parameters params = mThreadTrickCamera.getParameters();
			params.setFlashMode(Parameters.FLASH_MODE_OFF);
		    try {
		    	mThreadTrickCamera.cancelAutoFocus();
		    } catch (Exception e) { }
		    mThreadTrickCamera.stopPreview();
			mThreadTrickCamera.setParameters(params);
		}
	}

	private AutoTurnOffThread mAtotInstance;
	/**
	 * Sleeps for the configured time and then posts to mOnEndHandler unless mCancelled was set.
	 * Cancelling is only a flag, so a cancelled thread still sleeps out its time and then exits
	 * silently.
	 */
	private class AutoTurnOffThread extends Thread
	{
		private int mMinutes;
		public boolean mCancelled;

		public AutoTurnOffThread(int minutes)
		{
			mMinutes = minutes;
		}

		public void run()
		{
			try {
				// For example, 15 minutes gives 15 * 60000 = 900000 ms. An interrupt wakes it
				// early, and it still posts if not cancelled.
				Thread.sleep(mMinutes * 60000);
			} catch (Exception e) { }

			Message msg = mOnEndHandler.obtainMessage();
			if (!mCancelled) {
				mOnEndHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * A no-argument Handler binds to the looper of the thread that creates the manager, so
	 * turn-off runs there. It uses the detect path, then releases the camera, then notifies the
	 * listener.
	 */
	private Handler mOnEndHandler = new Handler() {
		public void handleMessage(Message msg) {

			setLedLightState(false);
			release();

			if (mOnAutoOffListener != null) {
				mOnAutoOffListener.onAutoOff();
			}
		}
	};

	/**
	 * open camera
	 */
	private OpenCameraThread mOpenCameraThread;
	/**
	 * Opens the default camera off the caller's thread. It clears mOpenCameraThread whether or not
	 * the open worked, which is the signal supportsTorch polls for.
	 */
	private class OpenCameraThread extends Thread
	{
		public void run() {
			if (mCamera == null) {
				try {
					mCamera = Camera.open();
				} catch (Exception e) { }
			}
			mOpenCameraThread = null;
		}
	}

	public interface OnAutoOffListener
	{
		void onAutoOff();
	}
	private OnAutoOffListener mOnAutoOffListener;

	private PowerManager.WakeLock mWakeLockCpu;

	/**
	 * Prepares only the wake lock; mContext is assigned by getInstance right after construction.
	 */
	public LedLightManager(Context context)
	{
		this.initWakeLock(context);
	}

	/**
	 * Runs the full probe, so it may open the camera and wait up to 5 s.
	 */
	public String supportsTorchAsString()
	{
		return this.supportsTorch().name();
	}

	/**
	 * Double-checked singleton. The context is replaced on every call, so string lookups and
	 * service starts use the latest caller's context, while the wake lock comes from the first
	 * one.
	 */
	public static LedLightManager getInstance(Context context)
	{
		if (mInstance == null)
			synchronized(LedLightManager.class) {
				if (mInstance == null) {
					mInstance = new LedLightManager(context);
				}
			}

		mInstance.mContext = context;

		return mInstance;
	}

	/**
	 * Moves the shared CameraPreview into the given layout, detaching it from any old parent first
	 * because a view can have only one. If a PREVIEW group light is on, the state is re-applied
	 * with option 4 so the preview isn't attached again.
	 */
	public void setPreviewLayout(ViewGroup previewLayout)
	{
		mPreviewLayout = previewLayout;

		CameraPreview cp = CameraPreview.getInstance();

		removeCameraPreview();
		previewLayout.addView(cp);

		if ((mDeviceGroup == Workaround.PREVIEW || mDeviceGroup == Workaround.PREVIEW_RELEASE) && mState) {
			this.setLedLightState(mState, mDeviceGroup, OPTION_CALLED_FROM_SET_PREVIEW_LAYOUT, null);
		}
	}

	/**
	 * Detaches the shared preview from whatever parent holds it; any failure is ignored.
	 */
	private void removeCameraPreview()
	{
		CameraPreview cp = CameraPreview.getInstance();
		if (cp != null) {
			try {
				ViewGroup previewLayout = (ViewGroup) cp.getParent();
				if (previewLayout instanceof ViewGroup) {
					previewLayout.removeView(cp);
				}
			} catch (Exception e) { }
		}
	}

	/**
	 * Marshmallow (API 23) torch API available, and the device group in use (else the saved one)
	 * is MARSHMALLOW_CAMERA2? The other groups name devices whose torch needs the camera code
	 * below on API 23 and later too.
	 */
	public boolean canUseMarshmallowMethod()
	{
		Workaround group = (mDeviceGroup != null) ? mDeviceGroup : CameraFlashQuirks.getSavedWorkaround();
		return AndroidOsBuild.getVersionSdkInt() >= 23 && group == Workaround.MARSHMALLOW_CAMERA2;
	}

	@TargetApi(23)
	private static String getLedCameraId()
	{
		String s = null;

		try {
			CameraManager manager = (CameraManager) GarmevioApp.getAppContext().getSystemService(Context.CAMERA_SERVICE);
			// The back camera with a flash; without one (or if the lookup fails) the id stays null
			// and the torch call fails with the no-LED message.
			for (String id : manager.getCameraIdList()) {
				CameraCharacteristics c = manager.getCameraCharacteristics(id);
				// Boolean.TRUE.equals and Integer.equals treat a missing characteristic (null) as
				// no match instead of throwing.
				if (Boolean.TRUE.equals(c.get(CameraCharacteristics.FLASH_INFO_AVAILABLE))
						&& Integer.valueOf(CameraCharacteristics.LENS_FACING_BACK).equals(c.get(CameraCharacteristics.LENS_FACING))) {
					s = id;
					break;
				}
			}
		} catch (Throwable e) { }

		return s;
	}

	/**
	 * Unlike the legacy probe, this stores a fresh result on every call; exceptions reach
	 * supportsTorch, which then records TORCH_NOT_SUPPORTED.
	 */
	@TargetApi(23)
	private TorchSupport supportsTorchMarshmallow() throws CameraAccessException
	{
		CameraManager manager = (CameraManager) GarmevioApp.getAppContext().getSystemService(Context.CAMERA_SERVICE);
		CameraCharacteristics cameraCharacteristics = manager.getCameraCharacteristics(getLedCameraId());
		mSupportsTorch = cameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE) ? TorchSupport.TORCH_SUPPORTED : TorchSupport.TORCH_NOT_SUPPORTED;
		return mSupportsTorch;
	}

	/**
	 * Check for torch
	 */
	private TorchSupport supportsTorch()
	{
		try {

			// The camera2 group never touches the legacy Camera, so no camera is opened on that
			// path.
			if (canUseMarshmallowMethod()) {
				return supportsTorchMarshmallow();
			}

			// Camera not opened yet? Do it asynchronous!
			if (mCamera == null) {
				// Runs before the cache check, so after release() a probe reopens the camera even
				// when the result is cached.
				openCameraAsync();

				// Wait 5 seconds maximum
				for (int i = 0; i < 500; i++) {

					// Polls every 10 ms for at most 500 rounds, 5 s in all, stopping as soon as
					// the opener thread clears itself.
					if (mOpenCameraThread != null) {
						Thread.sleep(10);
					} else {
						break;
					}
				}
			}

			// The legacy probe runs once; later calls return the cached value.
			if (mSupportsTorch == null)
			{
				Parameters params = mCamera.getParameters();

				boolean supports_torch = false;
				List<String> flash_modes = params.getSupportedFlashModes();
				// For example, ["off","auto","on"] gives TORCH_NOT_SUPPORTED, ["off","torch"]
				// gives TORCH_SUPPORTED, and null or [] gives TORCH_NO_FLASH_MODES.
				if (flash_modes != null && flash_modes.size() != 0) {
					for (String mode : flash_modes) {
						if (mode.equals(Parameters.FLASH_MODE_TORCH)) {
							supports_torch = true;
						}
					}
					mSupportsTorch = supports_torch ? TorchSupport.TORCH_SUPPORTED : TorchSupport.TORCH_NOT_SUPPORTED;
				} else {
					mSupportsTorch = TorchSupport.TORCH_NO_FLASH_MODES;
				}
			}
		} catch (Exception e) {
			// Any failure, including a camera that still isn't open, counts as no torch.
			mSupportsTorch = TorchSupport.TORCH_NOT_SUPPORTED;
		}

		return mSupportsTorch;
	}

	/**
	 * Returns the cache without probing, so it is null before the first probe.
	 */
	public TorchSupport getSupportsTorch()
	{
		return mSupportsTorch;
	}

	public int getNumberOfCams()
	{
		return mNumberOfCams;
	}

	public boolean getCamBusy()
	{
		return mCamBusy;
	}

	public Camera getCamera()
	{
		return mCamera;
	}

	/**
	 * Groups driven by loops, the preview or the HTC_OLD controller report the last state set;
	 * MOTOROLA asks its driver; the rest read the camera's flash mode, where torch or on counts as
	 * lit. Any exception yields false.
	 */
	public boolean getLedLightState()
	{
		// The camera2 torch state cannot be read back here, so the last value set is returned.
		if (canUseMarshmallowMethod()) {
			return mState;
		}

		boolean is_enabled = false;
		try {
			if (mDeviceGroup == Workaround.MOTOROLA) {
				is_enabled = MotorolaDroidLed.getInstance().isEnabled();
			} else if (mDeviceGroup == Workaround.PREVIEW || mDeviceGroup == Workaround.PREVIEW_RELEASE || mDeviceGroup == Workaround.LOOP_AUTOFOCUS || mDeviceGroup == Workaround.LOOP_AUTOFOCUS_CANCEL || mDeviceGroup == Workaround.HTC_OLD){
				is_enabled = mState;
			} else {
				String mode = mCamera.getParameters().getFlashMode();
				if (mode.equals(Parameters.FLASH_MODE_TORCH) || mode.equals(Parameters.FLASH_MODE_ON )) {
					is_enabled = true;
				}
			}
		} catch (Exception e) { }

		return is_enabled;
	}

	/**
	 * No options and PLEASE_DETECT, so the cached or detected group is used.
	 */
	public boolean setLedLightState(boolean state)
	{
		AdLog.log("LedLightManager: setLedLightState(" + state + ")");

		return this.setLedLightState(state, Workaround.PLEASE_DETECT, 0, null);
	}

	public boolean setLedLightState(boolean state, Workaround deviceType, int options, String zteRooted_Led)
	{
		AdLog.log("LedLightManager: setLedLightState(" + state + ", " + deviceType + ", " + options + ", " + zteRooted_Led + ")");

		return this.setLedLightState(state, deviceType, options, zteRooted_Led, true);
	}

	@TargetApi(Build.VERSION_CODES.M)
	public boolean setLedLightStateMarshMallow(boolean state, Workaround deviceType, int options, String zteRooted_Led, boolean processHtcService)
	{
		AdLog.log("LedLightManager: setLedLightState(" + state + ", " + deviceType + ", " + options + ", " + zteRooted_Led + ", " + processHtcService + ")");

		CameraManager cameraManager = (CameraManager) GarmevioApp.getAppContext().getSystemService(Context.CAMERA_SERVICE);

		try {
			// Switched on every call: LedManager follows torch changes by other apps, so the last
			// state set here need not be the torch's.
			cameraManager.setTorchMode(getLedCameraId(), state);
			mState = state;
			wakeLockCpu(mState);
		} catch (CameraAccessException e) {

			// Access failures are reported as a busy camera, and the light is recorded as off.
			mLastError = CAMERA_BUSY;
			mState = false;
			wakeLockCpu(mState);
		}

		if (mChangeListener != null && (options & OPTION_NO_CALLBACK_EVENTS) == 0) {
			mChangeListener.onChanged(mState);
		}

		return mLastError == null;
	}

	/**
	 * Clears mLastError, then either delegates to camera2 or runs the legacy group sequence. Every
	 * failure, including the deliberate throws after a message is set, lands in the catch. The
	 * catch keeps any message already set or falls back to the no-LED text, and records the light
	 * as off. Returns true only when no error was recorded.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public boolean setLedLightState(boolean state, Workaround deviceType, int options, String zteRooted_Led, boolean processHtcService)
	{
		// Auto-off is LedManager's (its what 4, restarted by setBlinkInterval); this class's timer
		// runs only from restartTimer_forAutoOff().

		mLastError = null;
		try {

			// An explicit device type is the group in use, also for the camera2 check below.
			if (deviceType != Workaround.PLEASE_DETECT) {
				mDeviceGroup = deviceType;
			}
			if (canUseMarshmallowMethod()) {
				return this.setLedLightStateMarshMallow(state, deviceType, options, zteRooted_Led, processHtcService);
			}

			TorchSupport supports_torch = this.supportsTorch();

			// The camera count is read only once per instance.
			if (mNumberOfCams == null) {
				if (Build.VERSION.SDK_INT >= 9) {
					mNumberOfCams = Camera.getNumberOfCameras();
				} else {
					mNumberOfCams = -1;
				}
			}

			mCamBusy = false;
			// A null camera here means opening failed or the camera was released; with cameras
			// present it is reported as busy unless the quirks say the device has no LED.
			if (mCamera == null) {

				if (mNumberOfCams > 0) {
					mCamBusy = true;
					if (CameraFlashQuirks.hasNoPhysicalLed()) {
						deviceType = Workaround.NO_PHYSICAL_LED;
					} else {
						mLastError = CAMERA_BUSY;
						throw new Exception();
					}
				}

				if (mNumberOfCams == 0) {
					if (CameraFlashQuirks.hasNoPhysicalLed()) {
						deviceType = Workaround.NO_PHYSICAL_LED;
					} else {
						mLastError = NO_CAMERA;
						throw new Exception();
					}
				}
			}

			Parameters params = mCamera.getParameters();

			Workaround device;
			// Root mode from settings overrides any given or detected group and takes the LED name
			// from settings.
			if (DeviceChecks.isRooted() && Settings.isUseRootedMode()) {
				deviceType = Workaround.ROOTED;
				zteRooted_Led = Settings.getRootedLedName();
			}
			// Detection runs only while no group is cached; forgetDeviceGroup makes it run again.
			if (deviceType == Workaround.PLEASE_DETECT) {
				if (mDeviceGroup == null) {
					mDeviceGroup = this.runtimeDetectDeviceGroup(options, supports_torch);
				}
				device = mDeviceGroup;
			} else {
				mDeviceGroup = deviceType;
				device = mDeviceGroup;
			}

			switch (device) {

			case SGH_T589:
			case NORMAL:
			case NORMAL_RELEASE:

				// For these groups the preview is started before the torch parameters are written.
				if (state) {
					params.setFlashMode(Parameters.FLASH_MODE_TORCH);
					mCamera.startPreview();
					mCamera.setParameters(params);

				} else {

					// SGH_T589 turns off by clearing the flash mode instead of setting OFF, then
					// always releases the camera.
					if (device == Workaround.SGH_T589) {
						params.setFlashMode(null);
					} else {
						params.setFlashMode(Parameters.FLASH_MODE_OFF);
					}
					mCamera.setParameters(params);

					if (device == Workaround.NORMAL_RELEASE || device == Workaround.SGH_T589) {
						release();
					}
				}
				break;

			case PREVIEW:
			case PREVIEW_RELEASE:
				// Without a layout nothing is switched, yet the call still succeeds and records
				// the new state.
				if (mPreviewLayout != null) {

					// When called from setPreviewLayout the preview is already attached, so
					// attaching it again here would recurse; LedDriver passes the option too, as it
					// attaches the preview on the UI thread.
					if (state && (options & OPTION_CALLED_FROM_SET_PREVIEW_LAYOUT) == 0) {
						this.setPreviewLayout(mPreviewLayout);
					}

					CameraPreview cp = CameraPreview.getInstance();
					cp.setCamera(mCamera);

					if (state) {
						// If the surface isn't ready, mState is set early so the deferred callback
						// sees the light as wanted.
						if (cp.isReady()) {
							params = mCamera.getParameters();
							params.setFlashMode(Parameters.FLASH_MODE_TORCH);
							mCamera.setParameters(params);
						} else {
							mState = true;
							cp.setOnReadyCallback(mCameraPreviewReadyOn);
						}
					} else {
						try
						{
							if (cp.isReady()) {
								params.setFlashMode(Parameters.FLASH_MODE_OFF);
								mCamera.setParameters(params);
							} else {
								cp.setOnReadyCallback(mCameraPreviewReadyOff);
							}
						} catch (Exception e) { }
						finally {
							// The finally runs even if the off step threw, so PREVIEW_RELEASE
							// always gives up the camera.
							if (device == Workaround.PREVIEW_RELEASE) {
								this.release();
							}
						}
					}
				}

				break;

			case AUTOFOCUS:
			case AUTOFOCUS_RELEASE:
				// Sets torch, starts the preview, then triggers one focus pass with the empty
				// callback.
				if (state) {
					params.setFlashMode(Parameters.FLASH_MODE_TORCH);
					mCamera.setParameters(params);

					mCamera.startPreview();
					mCamera.autoFocus(mEmpty);

				} else {
					params.setFlashMode(Parameters.FLASH_MODE_OFF);
					try {
					    mCamera.cancelAutoFocus();
					} catch (Exception e) { }

					mCamera.stopPreview();
					mCamera.setParameters(params);

					if (device == Workaround.AUTOFOCUS_RELEASE) {
						this.release();
					}
				}
				break;

			case LOOP_AUTOFOCUS:
				if (state) {
					// Mode ON rather than torch lights the LED only during focus, so mLoopFocus
					// keeps re-triggering it.
					params.setFlashMode(Parameters.FLASH_MODE_ON);
					mCamera.setParameters(params);

					mCamera.startPreview();
					mCamera.autoFocus(mLoopFocus);

				} else {
					params.setFlashMode(Parameters.FLASH_MODE_OFF);
					try {
					    mCamera.cancelAutoFocus();;
					} catch (Exception e) { }

					mCamera.stopPreview();
					mCamera.setParameters(params);
				}
				break;

			case LOOP_AUTOFOCUS_CANCEL:
				if (state) {
					params.setFlashMode(Parameters.FLASH_MODE_ON);
					mCamera.setParameters(params);

					mCamera.startPreview();
					mCamera.autoFocus(mLoopFocusCancel);

				} else {
					params.setFlashMode(Parameters.FLASH_MODE_OFF);
					try {
					    mCamera.cancelAutoFocus();
					} catch (Exception e) { }

					mCamera.stopPreview();
					mCamera.setParameters(params);
				}
				break;

			case MOTOROLA:
				MotorolaDroidLed droidLed = MotorolaDroidLed.getInstance();
				droidLed.enable(state);
				break;

			case HTC_OLD:
				// A new controller is made for each call; no instance is kept between on and off.
				FlashlightControl htcLed = new FlashlightControl();
				if (state) {
					htcLed.turnOn();
				} else {
					htcLed.turnOff();
				}
				break;

			case THREAD_TRICK:
				if (state) {
					params.setFlashMode(Parameters.FLASH_MODE_ON);
					mCamera.setParameters(params);

					mCamera.startPreview();

					// A fresh thread on each turn-on, since a finished Thread can't be started
					// again.
					ThreadTrick.getInstance(mCamera, true).start();
				} else {
					// If no loop was ever created, this makes an unstarted thread, and stopLight
					// then skips the wait.
					ThreadTrick.getInstance(mCamera, false).stopLight();
					this.release();
				}
				break;

			case INFINITY_FOCUS:
				if (state) {
					params.setFlashMode(Parameters.FLASH_MODE_TORCH);
					mCamera.setParameters(params);

					// Tries infinity focus and, if the camera rejects it, writes back the previous
					// focus mode.
					String prevFocusMode = params.getFocusMode();
					try {
						params.setFocusMode(Parameters.FOCUS_MODE_INFINITY);
						mCamera.setParameters(params);
					} catch (Exception e) { 
						params.setFocusMode(prevFocusMode);
						mCamera.setParameters(params);
					}

					mCamera.startPreview();
					mCamera.autoFocus(mEmpty);

				} else {
					params.setFlashMode(Parameters.FLASH_MODE_OFF);
					try {
						mCamera.cancelAutoFocus();
					} catch (Exception e) { }

					mCamera.stopPreview();
					mCamera.setParameters(params);

					this.release();
				}
				break;

			case NO_THREAD:
				if (state) {
					// Release camera first
					this.release();
					// Reopen camera
					mCamera = Camera.open();
					// Parameters are re-read because the earlier ones belonged to the camera that
					// was just released.
					params = mCamera.getParameters();
					params.setFlashMode(Parameters.FLASH_MODE_TORCH);
					mCamera.startPreview();
					mCamera.setParameters(params);
				} else {
					params.setFlashMode(Parameters.FLASH_MODE_OFF);
					mCamera.setParameters(params);
					this.release();
				}
				break;

			case ROOTED:
				String led;
				if (state) {
					// The LED name is remembered so that a later off without a name switches off
					// the same LED.
					if (zteRooted_Led != null) {
						led = zteRooted_Led;
					} else {
						led = RootedLeds.getFlashlightLed();
					}

					RootedLeds rooted_leds = new RootedLeds();
					rooted_leds.on(led);
					mLastZteRootedLedName = led;
				} else {
					if (zteRooted_Led != null) {
						led = zteRooted_Led;
					} else {
						// With no earlier on through this path, led is null and the off does
						// nothing.
						led = mLastZteRootedLedName;
					}

					if (led != null) {
						RootedLeds rooted_leds = new RootedLeds();
						rooted_leds.off(led);
					}
				}
				break;

			case LOOP_PICTURE:
				// Flash mode ON with a picture taken; mPictureCallback chains the next picture
				// while the light stays on.
				if (state) {
					params.setFlashMode(Parameters.FLASH_MODE_ON);
					mCamera.setParameters(params);
					mCamera.startPreview();
					mCamera.takePicture(null, null, mPictureCallback);
					mCamera.stopPreview();
				} else {
					try {
						params.setFlashMode(Parameters.FLASH_MODE_OFF);
						mCamera.stopPreview();
						mCamera.setParameters(params);
					} catch (Exception e) { }
					this.release();
				}
				break;

			// Falls through to default; when the detector also reports NO_PHYSICAL_LED the call
			// fails like the errors above, so the light stays off.
			case NO_PHYSICAL_LED:
				if (CameraFlashQuirks.hasNoPhysicalLed()) {
					mLastError = mContext.getString(R.string.no_led_body);
					throw new Exception();
				}

			default:
				break;
			}

			// Option 2 adds a release after turning off, on top of any release the group itself
			// does.
			if (!state && ((options & OPTION_FORCE_CAMERA_RELEASE) != 0)) {
				this.release();
			}
			// State and wake lock change only after the sequence succeeded; the catch below
			// records off instead.
			mState = state;
			wakeLockCpu(mState);

			if (processHtcService) {
				processHtcScreenLockEventListenerService();
			}

		} catch (Exception e) {
			// A message set before the throw, such as busy or no camera, is kept rather than
			// replaced.
			if (mLastError == null) {
				mLastError = mContext.getString(R.string.no_led_body);
			}

			// Only a failed turn-off releases the camera; a failed turn-on keeps it for the next
			// try.
			if (state == false) {
				this.release();
			}
			mState = false;
			wakeLockCpu(mState);
		}

		// The listener gets the final mState, which is false after any failure even when turning
		// on.
		if (mChangeListener != null && (options & OPTION_NO_CALLBACK_EVENTS) == 0) {
			mChangeListener.onChanged(mState);
		}

		return mLastError == null;
	} // setLedLightState()

	/**
	 * Checks run in this order: rejection of no-flash-mode phones when option 1 is set; then a
	 * rooted device outside the well-known brands with an LED named "flashlight" gives ROOTED;
	 * then the saved workaround. NORMAL without torch becomes AUTOFOCUS_RELEASE, and FIH_CHOICE
	 * becomes MOTOROLA without torch or PREVIEW with it.
	 */
	private Workaround runtimeDetectDeviceGroup(int options, TorchSupport supports_torch) throws Exception
	{
		Workaround device;

		if (supports_torch == TorchSupport.TORCH_NO_FLASH_MODES && (options & OPTION_REJECT_NOFLASHMODES_PHONES) != 0) {
			throw new Exception();
		}

		// Rooted device with a "flashlight" LED?
		if (DeviceChecks.isRooted() && !Tools.isWellKnownBrand()) {
			RootedLeds rl = new RootedLeds();
			List<String> leds = Arrays.asList(rl.getLEDNames());
			boolean led_flashlight_found = false;
			for (String led : leds) {
				if ("flashlight".equals(led)) {
					led_flashlight_found = true;
					break;
				}
			}
			if (led_flashlight_found) {
				device = Workaround.ROOTED;
				return device;
			}
		}

        device = CameraFlashQuirks.getSavedWorkaround();

        // Runtime fix if torch mode not supported
        if (device == Workaround.NORMAL && supports_torch == TorchSupport.TORCH_NOT_SUPPORTED) {
            device = Workaround.AUTOFOCUS_RELEASE;
        } else if (device == Workaround.FIH_CHOICE) {
    		if (supports_torch == TorchSupport.TORCH_NOT_SUPPORTED) {
    			device = Workaround.MOTOROLA;
    		} else {
    			device = Workaround.PREVIEW;
    		}
    	}

        return device;
	}

    /**
     * Last LED name lit through the ROOTED path, used by a later off that gives no name.
     */
    private String mLastZteRootedLedName;

    public String getLastError()
    {
    	return mLastError;
    }

    /**
     * Opens camera asynchronously in a thread.
     *
     * supportsTorch() needs the camera and waits
     * until opening the camera is finished.
     */
	public void openCameraAsync()
	{
		// Skipped on the camera2 path, when the camera is already open, or while an open is in
		// flight, so this method starts at most one opener thread at a time.
		if (!canUseMarshmallowMethod() && mCamera == null && mOpenCameraThread == null) {

			mOpenCameraThread = new OpenCameraThread();
			mOpenCameraThread.start();
		}
	}

	/**
	 * Calling it again is harmless; the field is cleared so the next probe reopens the camera.
	 */
	public void release()
	{
		if (mCamera != null) {
			try {
				mCamera.release();
			} catch (Exception e) { }

			mCamera = null;
		}
	}

	/**
	 * Cancels any running timer, then starts a new one with the current minutes setting; a setting
	 * of 0 or less leaves no timer running.
	 */
	public void restartTimer_forAutoOff()
	{
		this.onLightTurned_forAutoOff(false);
		this.onLightTurned_forAutoOff(true);
	}

	private void onLightTurned_forAutoOff(boolean state)
	{
		if (state) {
			int minutes = Settings.getLightAutoTurnOffMinutes();
			if (minutes > 0) {

				// If thread already running? Do cancel!
				if (mAtotInstance != null) {
					// The old thread is only flagged, not interrupted; it finishes its sleep and
					// then exits without posting.
					mAtotInstance.mCancelled = true;
				}

				mAtotInstance = new AutoTurnOffThread(minutes);
				mAtotInstance.start();
			}
		} else {
			if (mAtotInstance != null) {
				mAtotInstance.mCancelled = true;
			}
		}
	}

	public void setLedLightStateChangeListener(LedLightStateChangeListener l)
	{
		mChangeListener = l;
	}

	public void setOnAutoOffListener(OnAutoOffListener l)
	{
		mOnAutoOffListener = l;
	}

	/**
	 * The lock isn't reference counted, so repeated acquires while the light is on need only one
	 * release. If no PowerManager is returned, the lock stays null and wakeLockCpu does nothing.
	 */
	private void initWakeLock(Context context)
	{
		PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		if (pm != null) {
			mWakeLockCpu = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "LedTorch.WakeLock.Partial");
			mWakeLockCpu.setReferenceCounted(false);
		}
	}

	private void wakeLockCpu(boolean lock)
	{
		if (mWakeLockCpu != null) {
			if (lock) {
				mWakeLockCpu.acquire();
			} else {
				mWakeLockCpu.release();
			}
		}
	}

	/**
	 * Runs only when the manufacturer string contains the checked token in any letter case; it
	 * starts the listener service while the light is on and stops it otherwise.
	 */
	@SuppressLint("DefaultLocale")
	private void processHtcScreenLockEventListenerService()
	{
		String manufacturer = AndroidOsBuild.getManufacturer();
		if (manufacturer.toLowerCase().contains("htc")) {
			if (mState) {
				mContext.startService(new Intent(mContext, HtcScreenLockEventListenerService.class));
			} else {
				mContext.stopService(new Intent(mContext, HtcScreenLockEventListenerService.class));
			}
		}
	}

	/**
	 * The next detect call runs detection again, and canUseMarshmallowMethod falls back to the
	 * saved workaround until a group is set.
	 */
	public void forgetDeviceGroup()
	{
		mDeviceGroup = null;
	}

	/**
	 * These texts are stored in mLastError as they are, unlike the no-LED message, which comes
	 * from resources through mContext.
	 */
	public static final String CAMERA_BUSY = "Your camera is busy, perhaps another App uses it";
	public static final String NO_CAMERA = "Your device has no camera";
}
