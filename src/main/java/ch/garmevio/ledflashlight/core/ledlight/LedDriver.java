package ch.garmevio.ledflashlight.core.ledlight;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.ViewGroup;

import app.camera.quirks.CameraFlashQuirks;
import app.camera.quirks.CameraFlashQuirks.Workaround;
import app.flashlight.CameraPreview;
import app.flashlight.FlashlightControl;
import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.common.tools.AndroidOsBuild;
import ch.garmevio.ledflashlight.core.R;
import ch.garmevio.ledflashlight.core.Settings;
import ch.garmevio.ledflashlight.core.hardware.MotorolaDroidLed;
import ch.garmevio.ledflashlight.core.hardware.RootedLeds;

import device.DeviceChecks;

import java.util.List;

/**
 * Switches the LED for LedManager on its own thread. Messages to getHandler(): what 2 turns on,
 * 5 turns off, 3 sets the blink interval in ms from arg1 (0 = steady light). The torch code is
 * that of LedLightManager: CameraManager.setTorchMode for MARSHMALLOW_CAMERA2 on API 23+, else the
 * android.hardware.Camera code of the workaround. A failure goes to LedManager's handler as what
 * 3 with the exception in obj.
 */
class LedDriver
{
	static final String CAMERA_BUSY = "Your camera is busy, perhaps another App uses it";
	static final String NO_CAMERA = "Your device has no camera";

	private final Handler handler;
	private volatile Camera mCamera;
	private ViewGroup mPreviewLayout;
	// Workaround given with the preview container; null means the saved one.
	private Workaround mMode;
	// Workaround in use since the last turn-on.
	private Workaround mDevice;
	private String mRootedLed;
	private String mLastRootedLed;
	private String mLastError;
	private boolean mOn;
	private int mInterval;
	// The torch is lit now; false in the dark half of a blink.
	private volatile boolean mState;

	private Camera.AutoFocusCallback mEmpty = new Camera.AutoFocusCallback() {
		public void onAutoFocus(boolean success, Camera camera) { }
	};

	private Camera.AutoFocusCallback mLoopFocus = new Camera.AutoFocusCallback() {
		public void onAutoFocus(boolean success, Camera camera) {
			if (mState) {
				try {
					// Autofocus is restarted from its own callback while the light is lit, which
					// keeps the flash on.
					mCamera.autoFocus(mLoopFocus);
				} catch (Exception e) { }
			}
		}
	};

	private Camera.AutoFocusCallback mLoopFocusCancel = new Camera.AutoFocusCallback() {
		public void onAutoFocus(boolean success, Camera camera) {
			if (mState) {
				try {
					mCamera.cancelAutoFocus();
					mCamera.autoFocus(mLoopFocusCancel);
				} catch (Exception e) { }
			}
		}
	};

	private CameraPreview.ReadyCallback mCameraPreviewReadyOn = new CameraPreview.ReadyCallback() {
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
		public void onReady() {
			try {
				Parameters params = mCamera.getParameters();
				params.setFlashMode(Parameters.FLASH_MODE_OFF);
				mCamera.setParameters(params);
			} catch (Exception e) { }
		}
	};

	private Camera.PictureCallback mPictureCallback = new Camera.PictureCallback() {
		public void onPictureTaken(byte[] data, Camera camera) {
			if (mState) {
				try {
					// Each picture taken starts the next one while the light is lit; once it is
					// dark, the next callback releases the camera.
					mCamera.startPreview();
					mCamera.takePicture(null, null, mPictureCallback);
					mCamera.stopPreview();
				} catch (Exception e) { }
			} else {
				releaseCamera();
			}
		}
	};

	// Keeps the flash on by calling autoFocus in a loop
	private static class ThreadTrick extends Thread
	{
		private static ThreadTrick mInstance;
		public Camera mThreadTrickCamera;
		private volatile boolean mStop;
		private volatile boolean mStopped;

		public static ThreadTrick getInstance(Camera camera, boolean newInstance) {
			if (mInstance == null) {
				mInstance = new ThreadTrick();
			} else if (newInstance) {
				mInstance.mStop = true;
				mInstance = new ThreadTrick();
			}
			mInstance.mThreadTrickCamera = camera;
			return mInstance;
		}

		public void run() {
			while (!mStop) {
				try {
					mThreadTrickCamera.autoFocus(null);
				} catch (Exception e) { }
			}
			mStopped = true;
		}

		public void stopLight() {
			mStop = true;
			while (!mStopped);

			Camera.Parameters params = mThreadTrickCamera.getParameters();
			params.setFlashMode(Parameters.FLASH_MODE_OFF);
			try {
				mThreadTrickCamera.cancelAutoFocus();
			} catch (Exception e) { }
			mThreadTrickCamera.stopPreview();
			mThreadTrickCamera.setParameters(params);
		}
	}

	private final Runnable mBlink = new Runnable() {
		public void run() {
			setLedLightState(!mState);
			blinkLater();
		}
	};

	LedDriver()
	{
		HandlerThread thread = new HandlerThread("LedDriver");
		thread.start();
		handler = new Handler(thread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 2: // light on
						mOn = true;
						mDevice = detectDevice();
						setLedLightState(true);
						blinkLater();
						break;
					case 5: // light off
						mOn = false;
						removeCallbacks(mBlink);
						if (mDevice == null)
							mDevice = detectDevice();
						setLedLightState(false);
						break;
					case 3: // blink interval
						mInterval = msg.arg1;
						removeCallbacks(mBlink);
						// Without blinking, a light caught in the dark half is lit again.
						if (mOn && !mState)
							setLedLightState(true);
						blinkLater();
						break;
				}
			}
		};
	}

	Handler getHandler()
	{
		return handler;
	}

	Camera getCamera()
	{
		return mCamera;
	}

	void attachPreview(ViewGroup container)
	{
		attachPreview(null, container);
	}

	/**
	 * Sets the workaround (null = the saved one) and the layout that holds the camera preview.
	 * Runs on the UI thread: the preview view of the preview workarounds is moved into the layout
	 * here, the rest is handed to the driver thread.
	 */
	void attachPreview(final Workaround mode, final ViewGroup container)
	{
		Workaround workaround = (mode != null) ? mode : CameraFlashQuirks.getSavedWorkaround();
		if (container != null && (workaround == Workaround.PREVIEW || workaround == Workaround.PREVIEW_RELEASE)) {
			CameraPreview cp = CameraPreview.getInstance();
			if (cp.getParent() instanceof ViewGroup) {
				((ViewGroup) cp.getParent()).removeView(cp);
			}
			container.addView(cp);
		}

		handler.post(new Runnable() {
			public void run() {
				mMode = mode;
				mPreviewLayout = container;
				// When the light is already lit in a preview mode, it is reapplied so the torch
				// follows the new layout.
				if (mState && (mDevice == Workaround.PREVIEW || mDevice == Workaround.PREVIEW_RELEASE)) {
					setLedLightState(true);
				}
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
				releaseCamera();
			}
		});
	}

	private void blinkLater()
	{
		if (mOn && mInterval > 0) {
			handler.postDelayed(mBlink, mInterval);
		}
	}

	/**
	 * Rooted mode from the settings overrides any workaround, including a tested one, and also
	 * gives the LED name.
	 */
	private Workaround detectDevice()
	{
		mRootedLed = null;
		if (DeviceChecks.isRooted() && Settings.isUseRootedMode()) {
			mRootedLed = Settings.getRootedLedName();
			return Workaround.ROOTED;
		}
		return (mMode != null) ? mMode : CameraFlashQuirks.getSavedWorkaround();
	}

	private void setLedLightState(boolean state)
	{
		// Cleared on each call; a more specific error set below, such as CAMERA_BUSY, takes
		// precedence over the generic message.
		mLastError = null;
		try {
			if (mDevice == Workaround.MARSHMALLOW_CAMERA2 && AndroidOsBuild.getVersionSdkInt() >= 23) {
				setLedLightStateMarshMallow(state);
			} else {
				setLedLightStateCamera(state);
			}
			mState = state;
		} catch (Exception e) {
			if (mLastError == null) {
				mLastError = GarmevioApp.getAppContext().getString(R.string.no_led_body);
			}
			if (!state) {
				releaseCamera();
			}
			mState = false;
			mOn = false;
			handler.removeCallbacks(mBlink);
			Message.obtain(LedManager.INSTANCE.getHandler(), 3, new Exception(mLastError)).sendToTarget();
		}
	}

	private void setLedLightStateMarshMallow(boolean state) throws Exception
	{
		CameraManager cameraManager = (CameraManager) GarmevioApp.getAppContext().getSystemService(Context.CAMERA_SERVICE);
		try {
			cameraManager.setTorchMode(getLedCameraId(cameraManager), state);
		} catch (CameraAccessException e) {
			mLastError = CAMERA_BUSY;
			throw e;
		}
	}

	/**
	 * The back camera with a flash; without one the call fails with the no-LED message.
	 */
	private static String getLedCameraId(CameraManager manager) throws Exception
	{
		for (String id : manager.getCameraIdList()) {
			CameraCharacteristics characteristics = manager.getCameraCharacteristics(id);
			if (Boolean.TRUE.equals(characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE))
					&& Integer.valueOf(CameraCharacteristics.LENS_FACING_BACK).equals(characteristics.get(CameraCharacteristics.LENS_FACING))) {
				return id;
			}
		}
		throw new Exception();
	}

	private void setLedLightStateCamera(boolean state) throws Exception
	{
		if (mDevice == Workaround.NO_PHYSICAL_LED) {
			throw new Exception();
		}

		// The camera is only opened if none is held. A failed open is reported as busy when the
		// device has a camera, else as no camera.
		if (mCamera == null) {
			try {
				mCamera = Camera.open();
			} catch (Exception e) { }
			if (mCamera == null) {
				mLastError = (Camera.getNumberOfCameras() > 0) ? CAMERA_BUSY : NO_CAMERA;
				throw new Exception();
			}
		}

		Parameters params = mCamera.getParameters();

		// Runtime fix if torch mode is not supported: a flash mode list without torch turns NORMAL
		// into AUTOFOCUS_RELEASE and FIH_CHOICE into MOTOROLA; FIH_CHOICE is PREVIEW otherwise.
		Workaround device = mDevice;
		List<String> flashModes = params.getSupportedFlashModes();
		boolean torchNotSupported = flashModes != null && flashModes.size() != 0 && !flashModes.contains(Parameters.FLASH_MODE_TORCH);
		if (device == Workaround.NORMAL && torchNotSupported) {
			device = Workaround.AUTOFOCUS_RELEASE;
		} else if (device == Workaround.FIH_CHOICE) {
			device = torchNotSupported ? Workaround.MOTOROLA : Workaround.PREVIEW;
		}

		switch (device) {

		case SGH_T589:
		case NORMAL:
		case NORMAL_RELEASE:
			if (state) {
				params.setFlashMode(Parameters.FLASH_MODE_TORCH);
				mCamera.startPreview();
				mCamera.setParameters(params);
			} else {
				if (device == Workaround.SGH_T589) {
					params.setFlashMode(null);
				} else {
					params.setFlashMode(Parameters.FLASH_MODE_OFF);
				}
				mCamera.setParameters(params);

				if (device == Workaround.NORMAL_RELEASE || device == Workaround.SGH_T589) {
					releaseCamera();
				}
			}
			break;

		case PREVIEW:
		case PREVIEW_RELEASE:
			if (mPreviewLayout != null) {
				CameraPreview cp = CameraPreview.getInstance();
				cp.setCamera(mCamera);

				if (state) {
					if (cp.isReady()) {
						params = mCamera.getParameters();
						params.setFlashMode(Parameters.FLASH_MODE_TORCH);
						mCamera.setParameters(params);
					} else {
						// mState is set early because mCameraPreviewReadyOn only turns the torch
						// on if mState is still true when the surface becomes ready.
						mState = true;
						cp.setOnReadyCallback(mCameraPreviewReadyOn);
					}
				} else {
					try {
						if (cp.isReady()) {
							params.setFlashMode(Parameters.FLASH_MODE_OFF);
							mCamera.setParameters(params);
						} else {
							cp.setOnReadyCallback(mCameraPreviewReadyOff);
						}
					} catch (Exception e) { }
					finally {
						// The camera is released even when turning the flash off fails.
						if (device == Workaround.PREVIEW_RELEASE) {
							releaseCamera();
						}
					}
				}
			}
			break;

		case AUTOFOCUS:
		case AUTOFOCUS_RELEASE:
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
					releaseCamera();
				}
			}
			break;

		case LOOP_AUTOFOCUS:
		case LOOP_AUTOFOCUS_CANCEL:
			if (state) {
				params.setFlashMode(Parameters.FLASH_MODE_ON);
				mCamera.setParameters(params);

				mCamera.startPreview();
				mCamera.autoFocus((device == Workaround.LOOP_AUTOFOCUS) ? mLoopFocus : mLoopFocusCancel);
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

				// A new ThreadTrick replaces any running one, which is stopped first, so only one
				// autoFocus loop drives the camera.
				ThreadTrick.getInstance(mCamera, true).start();
			} else {
				ThreadTrick.getInstance(mCamera, false).stopLight();
				releaseCamera();
			}
			break;

		case INFINITY_FOCUS:
			if (state) {
				params.setFlashMode(Parameters.FLASH_MODE_TORCH);
				mCamera.setParameters(params);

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

				releaseCamera();
			}
			break;

		case NO_THREAD:
			if (state) {
				// Release camera first, then reopen it
				releaseCamera();
				mCamera = Camera.open();
				params = mCamera.getParameters();
				params.setFlashMode(Parameters.FLASH_MODE_TORCH);
				mCamera.startPreview();
				mCamera.setParameters(params);
			} else {
				params.setFlashMode(Parameters.FLASH_MODE_OFF);
				mCamera.setParameters(params);
				releaseCamera();
			}
			break;

		case ROOTED:
			String led;
			if (state) {
				led = (mRootedLed != null) ? mRootedLed : Settings.getRootedLedName();
				new RootedLeds().on(led);
				// The LED name is kept so that a later off without a name switches off the same LED.
				mLastRootedLed = led;
			} else {
				led = (mRootedLed != null) ? mRootedLed : mLastRootedLed;
				if (led != null) {
					new RootedLeds().off(led);
				}
			}
			break;

		case LOOP_PICTURE:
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
				releaseCamera();
			}
			break;

		default:
			break;
		}
	}

	private void releaseCamera()
	{
		if (mCamera != null) {
			try {
				mCamera.release();
			} catch (Exception e) { }

			mCamera = null;
		}
	}
}
