/*
 * Drives a device's camera flash LED as a flashlight through one shared manager. setLedLightState
 * checks torch support, which opens the camera on a background thread and waits for it. It then
 * settles on a device group, either the one passed in or the detector's, adjusted by torch
 * support. That group picks a strategy: camera parameters, a preview surface, autofocus or picture
 * loops, a worker thread, or separate LED helper classes. Camera, state and group live in fields
 * shared by public calls, camera callbacks, the opener thread and an auto-off timer whose thread
 * posts to a Handler that turns the light off. A partial CPU wake lock follows the light state,
 * and listeners hear of each change.
 */
package ch.garmevio.ledflashlight.core.managers;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.ViewGroup;

import ch.garmevio.ledflashlight.core.R;
import ch.garmevio.ledflashlight.core.Settings;
import ch.garmevio.ledflashlight.core.hardware.HtcLed;
import ch.garmevio.ledflashlight.core.hardware.MotorolaDroidLed;
import ch.garmevio.ledflashlight.core.hardware.RootedLeds;

import java.util.List;

public class LedLightManager {
	
    /**
     * Stored in mLastError when the camera cannot be opened, then returned by getLastError().
     */
    public static final String NO_CAMERA = "Your device has no camera";
    public static final String CAMERA_BUSY = "Your camera is busy, perhaps another App uses it";
    /**
     * Results of supportsTorch(): 1 when "torch" is among the flash modes, 2 when it is not or the
     * camera could not be read, 3 when the camera lists no flash modes.
     */
    public static final int TORCH_SUPPORTED = 1;
    public static final int TORCH_NOT_SUPPORTED = 2;
    public static final int TORCH_NO_FLASH_MODES = 3;
    
    /**
     * Bit flags ORed into the options argument; for example 2 | 8 = 10 forces a camera release on
     * turning off and suppresses the change listener.
     */
    public static final int OPTION_REJECT_NOFLASHMODES_PHONES = 1;
    public static final int OPTION_FORCE_CAMERA_RELEASE = 2;
    public static final int OPTION_CALLED_FROM_SET_PREVIEW_LAYOUT = 4;
    public static final int OPTION_NO_CALLBACK_EVENTS = 8;
    
    
    /**
     * Last light state set; the autofocus and picture loops keep running only while it is true.
     */
    private boolean        mState;
    private int            mSupportsTorch;
    /**
     * Group used by the last setLedLightState; getLedLightState and setPreviewLayout branch on it.
     */
    private int            mDeviceGroup;
    /**
     * -1 when Camera.getNumberOfCameras() throws.
     */
    private int            mNumberOfCams;
    private boolean        mCamBusy;
    private ViewGroup      mPreviewLayout;
    private Camera         mCamera;
    /**
     * Non-null only while the opener thread runs; supportsTorch polls it to know when opening has
     * finished.
     */
    private OpenCameraThread mOpenCameraThread;
    private Context        mContext;
    private String         mLastError;
    /**
     * Current auto-off timer; a replaced timer is only flagged cancelled, not interrupted.
     */
    private AutoTurnOffThread mAtotInstance;
    private PowerManager.WakeLock mWakeLockCpu;
    private LedLightStateChangeListener mChangeListener;
    private OnAutoOffListener mOnAutoOffListener;
    
	private static LedLightManager mInstance;

    /**
     * Returns the shared instance, creating it on first use.
     * The given context replaces the one stored in the instance.
     * @param context context used by the instance
     */
    public static LedLightManager getInstance(Context context) {
    	if (mInstance == null) {
    		synchronized (LedLightManager.class) {
    			if (mInstance == null) {
    				mInstance = new LedLightManager(context);
    			}
    		}   	
    	}
    	// The context is replaced on every call, so string lookups and settings reads use the
    	// latest one, while the wake lock keeps the first context's power service.
    	mInstance.mContext = context;
    	return mInstance;
    }

    /**
     * Creates a new LedLightManager instance and prepares its CPU wake lock.
     * @param context context used to get the power service
     */
    public LedLightManager(Context context) {
    	// mContext stays null here; only getInstance assigns it after construction.
    	initWakeLock(context);
    }
    
    /**
     * Sets the layout that holds the camera preview.
     * @param previewLayout - camera preview will be added to this layout
     */
    public void setPreviewLayout(ViewGroup previewLayout) {
    	mPreviewLayout = previewLayout;
        CameraPreview cp = CameraPreview.getInstance(mContext);
        // The preview view is detached from its old parent first, since Android throws when adding
        // a view that already has a parent.
        removeCameraPreview();
        previewLayout.addView(cp);
        // Groups 2 and 3 need a preview surface for the torch, so a light that is on is applied
        // again; the option flag keeps setLedLightState from calling back into this method.
        if((mDeviceGroup == 2 || mDeviceGroup==3) && mState) {
        	setLedLightState(mState, mDeviceGroup, OPTION_CALLED_FROM_SET_PREVIEW_LAYOUT);
        }
        
    }
    
    private void removeCameraPreview() {
		CameraPreview cp = CameraPreview.getInstance(mContext);
		if (cp != null) {
			try {
				ViewGroup vg = (ViewGroup) cp.getParent();
				// Exceptions from a preview without a parent or a failed removal are ignored.
				if (vg instanceof ViewGroup) {
					vg.removeView(cp);
				}
			} catch (Exception e) {
			}
		}
    }
    
    /**
     * @return "TORCH_SUPPORTED", "TORCH_NOT_SUPPORTED" or "TORCH_NO_FLASH_MODES"
     */
    public String supportsTorchAsString() {
    	int supportsTorchInt = supportsTorch();
    	String supportsTorchString;
    	switch (supportsTorchInt) {
    		case TORCH_SUPPORTED:
    			supportsTorchString = "TORCH_SUPPORTED";
				break;
    		case TORCH_NOT_SUPPORTED:
    			supportsTorchString = "TORCH_NOT_SUPPORTED";
				break;
    		case TORCH_NO_FLASH_MODES:
    			supportsTorchString = "TORCH_NO_FLASH_MODES";
				break;
			default: 
				supportsTorchString = "...";
    	}
    	return supportsTorchString;
    }    
        
    /**
     * Returns whether the light is currently on, read from the device
     * or from the remembered state depending on the device group.
     * @return true or false 
     */
    public boolean getLedLightState() {
    	boolean state = false;
    	try {
        	// Group 8 asks its LED helper and groups 2, 3, 6, 7 and 14 use the remembered state.
        	// Every other group reads the camera's flash mode, and a null camera or null mode
        	// throws inside the try, so it reports false.
        	if (mDeviceGroup == 8) {
        		MotorolaDroidLed motorola = MotorolaDroidLed.getInstance();
        		state = motorola.isEnabled();
        	}
        	else if (mDeviceGroup == 2 || mDeviceGroup == 3 || mDeviceGroup == 6 || mDeviceGroup == 7 || mDeviceGroup==14) {
        		state = mState;
        	}
        	else {
        		String ledState = mCamera.getParameters().getFlashMode();
        		
        		if (ledState.equals(Parameters.FLASH_MODE_TORCH) || ledState.equals(Parameters.FLASH_MODE_ON)) {
        			state = true;
        		}
        	}
		} catch (Exception e) {
		}
        return state;
    }
    
    /**
     * Returns TORCH_SUPPORTED, TORCH_NOT_SUPPORTED or TORCH_NO_FLASH_MODES
     */
    private int supportsTorch() {
    	try {
    		// With no camera, opening starts in the background and this polls up to 100 times at
    		// 50 ms, about 5 s. If the camera is still null, getParameters throws and the result
    		// is TORCH_NOT_SUPPORTED.
    		if (mCamera == null) {
    			openCameraAsync();
    			for (int i = 0; i < 100; i++) {
    				if (mOpenCameraThread != null) {
    					Thread.sleep(50);
    				}
    				else {
    					break;
    				}
    			}
    		}
	    	Camera.Parameters params = mCamera.getParameters();
	        List<String> FlashModes = params.getSupportedFlashModes();
	        if (FlashModes == null || FlashModes.size() == 0) {
	        	mSupportsTorch = TORCH_NO_FLASH_MODES;
	        }
	        else {
		        boolean res = false;
		        for(String flashMode : FlashModes){
		        	if(flashMode.equals("torch")){
		        		res = true;
		        	}
		        }
		        mSupportsTorch = (res) ? TORCH_SUPPORTED : TORCH_NOT_SUPPORTED;
	        }
		} catch (Exception e) {
			// Camera not available: treat the torch as not supported
			mSupportsTorch = TORCH_NOT_SUPPORTED;
		}
		return mSupportsTorch;
    }
    
    
    /**
     * Cached from the most recent supportsTorch() run; 0 before any.
     */
    public int getSupportsTorch() {
    	return mSupportsTorch;
    }
    
    public int getDeviceGroup() {
    	return mDeviceGroup;
    }
    
    public int getNumberOfCams() {
    	return mNumberOfCams;
    }
    
    public boolean getCamBusy() {
    	return mCamBusy;
    }
    
    /**
     * -1 asks for the device group to be detected; 0 sets no option flags.
     */
    public boolean setLedLightState(boolean state) {
    	return setLedLightState(state, -1, 0);
    }
    
    /**
     * Turns the light on or off using the method of the given device group.
     * On failure the error is stored and can be read with getLastError().
     * @param state true to turn the light on
     * @param deviceType device group to use, or -1 to detect it
     * @param options combination of the OPTION_* flags
     * @return true if the turning on/off was successful
     */
    public boolean setLedLightState(boolean state, int deviceType, int options) {
    	
    	// The auto-off timer is started or cancelled before the attempt, whatever its outcome.
    	onLightTurned_forAutoOff(state);
    	// Cleared so the return value reflects only this call.
    	mLastError = null;
    	try {
    		// Also opens the camera when needed, waiting up to about 5 s.
    		int supports_torch_int = supportsTorch();
			try {
				mNumberOfCams = Camera.getNumberOfCameras();
			} 
			catch (Throwable e) {
				mNumberOfCams = -1;
			}
			mCamBusy = false;
    		// The camera could not be opened: with cameras present it counts as busy, with none it
    		// is an error, unless the detector reports group 100.
    		if (mCamera == null) {
    			if(mNumberOfCams > 0){
    				mCamBusy = true;
    				if (DeviceDetector.getDeviceGroup() == 100) {
    					deviceType = 100;
    				}
    				else {
	    				mLastError = CAMERA_BUSY;
	    				throw new Exception();
	    			}
    			}
	    		if (mNumberOfCams == 0) {
	    			if (DeviceDetector.getDeviceGroup() == 100) {
	    				deviceType = 100;
	    			}
	    			else {
	    				mLastError = NO_CAMERA;
	    				throw new Exception();
	    			}
	    		}
    		}
    		
			Camera.Parameters params = mCamera.getParameters();
			
			int deviceGroup;
			// An explicit group is used as given; otherwise the detector's group is adjusted, e.g.
			// 0 with TORCH_NOT_SUPPORTED becomes 5, and 9 becomes 8 without torch support or 2
			// with it.
			if (deviceType != -1) {
				deviceGroup = deviceType;
			}
			else {
				// The reject option is only checked when the group is detected.
				if ((options & OPTION_REJECT_NOFLASHMODES_PHONES) != 0 && supports_torch_int == TORCH_NO_FLASH_MODES) {
					throw new Exception();
				}
    			deviceGroup = DeviceDetector.getDeviceGroup();
    			if (deviceGroup == 0 && supports_torch_int == TORCH_NOT_SUPPORTED) {
    				deviceGroup = 5;
    			}
    			if (deviceGroup == 9) {
    				deviceGroup = supports_torch_int == TORCH_NOT_SUPPORTED ? 8 : 2;
    			}
			}
			
			// Stored before the switch, so it holds even when the chosen strategy then throws.
			mDeviceGroup = deviceGroup;
			
			switch (deviceGroup) {
				case 0:
				case 1:
				case 13:
					// Groups 0, 1 and 13 use torch mode directly. Turning off, 13 clears the flash
					// mode to null, 1 and 13 release the camera, and 0 keeps it open.
					if (state) {
						params.setFlashMode(Parameters.FLASH_MODE_TORCH);
					 	mCamera.startPreview();
						mCamera.setParameters(params);
					}
					else {
						if (deviceGroup == 13) {
							params.setFlashMode(null);
						}
						else {
							params.setFlashMode(Parameters.FLASH_MODE_OFF);
						}
						mCamera.setParameters(params);
						if(deviceGroup == 1 || deviceGroup == 13){
							release();
						}
					}
					break;
				case 2:
				case 3:
					// Without a preview layout nothing is done, yet the call still succeeds and
					// mState is updated.
					if (mPreviewLayout != null) {
						// The preview is reattached on turning on, except when this call came from
						// setPreviewLayout, which would otherwise recurse.
						if (state && ((options & OPTION_CALLED_FROM_SET_PREVIEW_LAYOUT) == 0)) {
							setPreviewLayout(mPreviewLayout);
						}
						CameraPreview cp = CameraPreview.getInstance(mContext);
						cp.setCamera(mCamera);
						if (state) {
							// Torch mode is applied now if the surface exists; otherwise mState is
							// raised early and the ready callback applies it once the surface is
							// created.
							if (cp.isSurfaceCreated()) {
								params = mCamera.getParameters();
								params.setFlashMode(Parameters.FLASH_MODE_TORCH);
								mCamera.setParameters(params);
							} 
							else {
								mState = true; // read by onReady()
								cp.setOnReadyCallback(mCameraPreviewReadyOn);
							}
						} 
						else {
							try {
								if (cp.isSurfaceCreated()) {
									params.setFlashMode(Parameters.FLASH_MODE_OFF);
									mCamera.setParameters(params);
								} 
								else {
									cp.setOnReadyCallback(mCameraPreviewReadyOff);
								}
							} catch (Exception e) {
							} finally {
								// Group 3 releases the camera in finally, even when switching off
								// failed.
								if(deviceGroup == 3){
									release();
								}
							}
						}
					}
					break;
					
				case 4:
				case 5:
					// Torch mode, then preview and one autofocus with a no-op callback; turning
					// off cancels autofocus and stops the preview before applying the off mode,
					// and group 5 also releases.
					if (state) {
						params.setFlashMode(Parameters.FLASH_MODE_TORCH);
						mCamera.setParameters(params);
						mCamera.startPreview();
						mCamera.autoFocus(mEmpty);
					}
					else {
						params.setFlashMode(Parameters.FLASH_MODE_OFF);
						try {
							mCamera.cancelAutoFocus();
						} catch (Exception e) {
						}
						mCamera.stopPreview();
						mCamera.setParameters(params);
						if (deviceGroup == 5) {
							release();
						}
					}
				break;

				case 6:
					// FLASH_MODE_ON plus an autofocus that mLoopFocus reissues after each
					// completion while mState is true.
					if (state) {
						params.setFlashMode(Parameters.FLASH_MODE_ON);
						mCamera.setParameters(params);
						mCamera.startPreview();
						mCamera.autoFocus(mLoopFocus);
					}
					else {
						params.setFlashMode(Parameters.FLASH_MODE_OFF);
						try {
							mCamera.cancelAutoFocus();
						} catch (Exception e) {
						}
						mCamera.stopPreview();
						mCamera.setParameters(params);
					}
				break;
				
				case 7:
					// Like group 6, but mLoopFocusCancel cancels autofocus before each restart.
					if (state) {
						params.setFlashMode(Parameters.FLASH_MODE_ON);
						mCamera.setParameters(params);
						mCamera.startPreview();
						mCamera.autoFocus(mLoopFocusCancel);
					}
					else {
						params.setFlashMode(Parameters.FLASH_MODE_OFF);
						try {
							mCamera.cancelAutoFocus();
						} catch (Exception e) {
						}
						mCamera.stopPreview();
						mCamera.setParameters(params);
					}
				break;

				case 8:
	    			// The helper switches the LED; the camera parameters fetched above go unused
	    			// here.
	    			MotorolaDroidLed mdl = MotorolaDroidLed.getInstance();
					mdl.enable(state);
				break;
					
				case 10:
					// A ThreadTrick worker calls autofocus in a loop; turning off stops it, waits
					// for its loop to end, then releases the camera.
					if (state) {
						params.setFlashMode(Parameters.FLASH_MODE_ON);
						mCamera.setParameters(params);
						mCamera.startPreview();
						ThreadTrick.getInstance(mCamera, true).start();
					}
					else {
						ThreadTrick.getInstance(mCamera, false).stopLight();
						release();
					}
				break;

				case 11:
					if (state) {
						params.setFlashMode(Parameters.FLASH_MODE_TORCH);
						mCamera.setParameters(params);
						String focusModeOld = params.getFocusMode();
						try {
							// Infinity focus is tried after torch mode; if the camera rejects it,
							// the previous focus mode is set again.
							params.setFocusMode("infinity");
							mCamera.setParameters(params);
						} catch (Exception e) {
							params.setFocusMode(focusModeOld); // return to the old mode at least
							mCamera.setParameters(params);
						}
						mCamera.startPreview();
						mCamera.autoFocus(mEmpty);
					} else {
						params.setFlashMode(Parameters.FLASH_MODE_OFF);
						try {
							mCamera.cancelAutoFocus();
						} catch (Exception e) {
						}
						mCamera.stopPreview();
						mCamera.setParameters(params);
						release();
					}
				break;
					
				case 12:
					if (state) {
						// Each turn-on releases and reopens the camera before applying torch mode;
						// turning off releases it.
						release();
						mCamera = Camera.open();
						params = mCamera.getParameters();
						params.setFlashMode(Parameters.FLASH_MODE_TORCH);
						mCamera.startPreview();
						mCamera.setParameters(params);
					}
					else {
						params.setFlashMode(Parameters.FLASH_MODE_OFF);
						mCamera.setParameters(params);
						release();
					}
				break;

				case 14:
					// A new helper is made on every call.
					HtcLed htc = new HtcLed();
					if (state) {
						htc.ledon();
					}
					else {
						htc.ledoff();
					}
				break;

				case 15:
    				if (state) {
    					RootedLeds.on("flashlight");
    				}
    				else {
        				RootedLeds.off("flashlight");
    				}
        		break;
	    		
				case 16:
					if (state) {
						// Each picture fires the flash, and mPictureCallback takes the next one
						// while mState is true.
						params.setFlashMode(Parameters.FLASH_MODE_ON);
						mCamera.setParameters(params);
						mCamera.startPreview();
						mCamera.takePicture(null, null, mPictureCallback);
						mCamera.stopPreview();
					}
					else {
						params.setFlashMode(Parameters.FLASH_MODE_OFF);
						mCamera.stopPreview();
						mCamera.setParameters(params);
					}
				break;

				case 100: // no usable camera LED
					// Only a device the detector reports as group 100 yields the no-LED error
					// here.
					if (DeviceDetector.getDeviceGroup() == 100) {
						mLastError = mContext.getString(R.string.no_led_body);
						throw new Exception();
					}
				break;
			}
			// The forced release applies only when turning off.
			if ((!state) && ((options & OPTION_FORCE_CAMERA_RELEASE) != 0)) {
				release();
			}
			mState = state;
			// The wake lock follows the new state: held while on, released when off.
			wakeLockCpu(mState);
		} catch (Exception e) {
			// A generic message is used unless a specific error was set; a failed turn-off also
			// releases the camera, and the state is forced to off.
			if (mLastError == null) {
				mLastError =  mContext.getString(R.string.no_led_body);
			}
			if (!state) {
				release();
			}
			mState = false;
			wakeLockCpu(mState);
		}
		// Called after success and failure alike, with the resulting state, unless
		// OPTION_NO_CALLBACK_EVENTS is set.
		if ((mChangeListener != null) && ((options & OPTION_NO_CALLBACK_EVENTS) == 0)) {
			mChangeListener.onChanged(mState);
		}
        return (mLastError == null);
    }
    
    public String getLastError() {
    	return mLastError;
    }
     
    /**
     * Opens the camera in a background thread if it is not open yet.
     */
    public void openCameraAsync() {
    	// A second call while the opener thread runs, or with a camera already open, does nothing.
    	if ((mCamera == null) && (mOpenCameraThread == null)) {
    		mOpenCameraThread = new OpenCameraThread();
    		mOpenCameraThread.start();
    	}
    }

    public void release() {
    	if (mCamera != null) {
        	try {
    			mCamera.release();
    		} catch (Exception e) {
			}
    		// Cleared so the next supportsTorch() opens the camera again.
    		mCamera = null;
    	}
    }
    
    public void restartTimer_forAutoOff() {
    	// Cancels the running timer, then starts a new one from the current setting; with a
    	// setting of 0 or less it only cancels.
    	onLightTurned_forAutoOff(false);
    	onLightTurned_forAutoOff(true);
    }

    private void onLightTurned_forAutoOff(boolean state) {
    	if (state) {
        	// Minutes are read from Settings on each turn-on; 5 gives a 300,000 ms sleep, and 0 or
        	// less starts no timer.
        	int minutes = Settings.getLightAutoTurnOff(mContext);
        	if (minutes > 0) {
        		if (mAtotInstance != null) {
        			mAtotInstance.mCancelled = true;
        		}
        		mAtotInstance = new AutoTurnOffThread(minutes);
        		mAtotInstance.start();
    		}
    	}
    	else {
    		if (mAtotInstance != null) {
    			mAtotInstance.mCancelled = true;
    		}
    	}
    }
	
	/**
	 * No-op callback for the one-shot autofocus calls.
	 */
	private Camera.AutoFocusCallback mEmpty = new Camera.AutoFocusCallback() {
		public void onAutoFocus(boolean success, Camera camera) {
		}
	};
		
	// Keeps restarting autofocus while the light is on
	private Camera.AutoFocusCallback mLoopFocus = new Camera.AutoFocusCallback() {	
		public void onAutoFocus(boolean success, Camera camera) {
			// Exceptions, e.g. after the camera was released, end the loop silently.
			if(mState){
				try {
					mCamera.autoFocus(mLoopFocus);
				}
				catch (Exception e) {
				}
			}
		}
	};
    
	// Cancels and restarts autofocus while the light is on
	private Camera.AutoFocusCallback mLoopFocusCancel = new Camera.AutoFocusCallback() {	
		public void onAutoFocus(boolean success, Camera camera) {
			if(mState){
				try {
					mCamera.cancelAutoFocus();
					mCamera.autoFocus(mLoopFocusCancel);
				}
				catch (Exception e) {
				}
			}
		}
	};

	private CameraPreview.ReadyCallback mCameraPreviewReadyOn = new CameraPreview.ReadyCallback() {
		public void onReady() {
			try {
				// Checks mState again, since the light may have been turned off before the surface
				// became ready.
				if (mState) {
					Camera.Parameters params = mCamera.getParameters();
					params.setFlashMode(Parameters.FLASH_MODE_TORCH);
					mCamera.setParameters(params);	
				}
			} catch (Exception e) {
			}
		}
	};
    
	/**
	 * Used when turning off while the surface is not ready, so the off mode is set once it is.
	 */
	private CameraPreview.ReadyCallback mCameraPreviewReadyOff = new CameraPreview.ReadyCallback() {
		public void onReady() {
			try {
				Camera.Parameters params = mCamera.getParameters();
				params.setFlashMode(Parameters.FLASH_MODE_OFF);
				mCamera.setParameters(params);
			} catch (Exception e) {
			}
		}
	};

	// Keeps taking pictures while the light is on
	private Camera.PictureCallback mPictureCallback = new Camera.PictureCallback() {
		public void onPictureTaken(byte[] data, Camera camera) {
			// The picture data is ignored; only the flash fired by each capture matters.
			if (mState) {
				mCamera.startPreview();
				mCamera.takePicture(null, null, mPictureCallback);
				mCamera.stopPreview();
			}
		}
	};
	
	private class OpenCameraThread extends Thread {
		public void run() {
			if (mCamera == null) {
				try {
					mCamera = Camera.open();
				} catch (Exception e) {
				}
			}
			// Cleared whether or not the open succeeded, which ends supportsTorch's polling.
			mOpenCameraThread = null;
		}
	}
	
	static class ThreadTrick extends Thread {
	    private static ThreadTrick mInstance = null;
	    /**
	     * Volatile because the worker thread reads mStop and the caller's thread reads mStopped.
	     */
	    private volatile boolean mStop;
	    private volatile boolean mStopped;
	    
	    public Camera mThreadTrickCamera;

	    /**
	     * A call with value true stops any previous thread and makes a new one, because a Thread
	     * object cannot be started twice; false returns the current one.
	     */
	    public static ThreadTrick getInstance(Camera camera, boolean value) {
	    	if (mInstance == null) {
	    		synchronized (ThreadTrick.class) {
	    			if (mInstance == null) {
	    				mInstance = new ThreadTrick();
	    			}
	    		}
	        }
	        else if (value) {
	        	synchronized (ThreadTrick.class) {
	        		mInstance.mStop = true; // Thread.stop() throws on Android
	        		mInstance = null;
	        		mInstance = new ThreadTrick();
	        	}    			
	        }
	        // The camera is replaced on every call, including calls with false.
	        mInstance.mThreadTrickCamera = camera;
	        return mInstance;
	    }
	    
	    public void run() {
	    	while(!mStop) {
	    		try {
	    			// Autofocus with a null callback is reissued until mStop is set; its
	    			// exceptions are ignored.
	    			mThreadTrickCamera.autoFocus(null);
	    		}
	    		catch (Exception e) {
	    		}
	    	}
	    	mStopped = true;
	    }
	    
	    public void stopLight() {
	    	mStop = true;
	    	// Busy-waits until run() leaves its loop, so the parameters are not changed while
	    	// autofocus is still being called; a thread never started has no loop to wait for.
	    	while (isAlive() && !mStopped) {}
			// Same off sequence as groups 4 to 7: off mode prepared, autofocus cancelled, preview
			// stopped, then parameters applied.
			Camera.Parameters params = mThreadTrickCamera.getParameters();
			params.setFlashMode(Parameters.FLASH_MODE_OFF);
			try {
				mThreadTrickCamera.cancelAutoFocus();
			} catch (Exception e) {
			}
			mThreadTrickCamera.stopPreview();
			mThreadTrickCamera.setParameters(params);
	    }
	}
	
	private class AutoTurnOffThread extends Thread {
		
		private int mMinutes;
		public boolean mCancelled;
		
		public AutoTurnOffThread(int minutes) {
			mMinutes = minutes;
		}
		
		public void run() {
			try {
				// The product is an int, so 35,792 minutes or more overflow to a negative value;
				// sleep then throws, the exception is caught, and the timer fires at once, as it
				// does when interrupted.
				sleep(mMinutes*60*1000);
			}
			catch (Exception e) {
				
			}
			
			Message msg = mOnEndHandler.obtainMessage();
			// Read after the sleep, so a timer cancelled at any time before it wakes sends
			// nothing.
			if (!mCancelled) {
				mOnEndHandler.sendMessage(msg);
			}			
					
		}
	}
	
	/**
	 * Created with no explicit Looper, so it binds to the looper of the thread constructing the
	 * manager, and messages run there rather than on the timer thread.
	 */
	private Handler mOnEndHandler = new Handler() {
			
		public void handleMessage(Message msg) {
			// Turning off through setLedLightState also cancels the timer and notifies the change
			// listener before the camera is released and the auto-off listener runs.
			setLedLightState(false);
			release();
			if (mOnAutoOffListener != null) {
				mOnAutoOffListener.onAutoOff();
			}
		}
	};
	
    public interface LedLightStateChangeListener {
        void onChanged(boolean newState);
    }
    
    public void setLedLightStateChangeListener(LedLightStateChangeListener l) {
    	mChangeListener = l;
    }    
    
    public interface OnAutoOffListener {
        void onAutoOff();
    }
    
    public void setOnAutoOffListener(OnAutoOffListener l) {
    	mOnAutoOffListener = l;
    }
    
    
	private void initWakeLock(Context ctx) {
		PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
		if (pm != null) {
			// Not reference-counted, so a single release undoes any number of acquires made by
			// repeated turn-ons.
			mWakeLockCpu = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "LedTorch.WakeLock.Partial");
			mWakeLockCpu.setReferenceCounted(false);
		}
	}
	
	private void wakeLockCpu(boolean turnOn) {
		if (mWakeLockCpu != null) {
			if (turnOn) {
				// Acquired with no timeout; it is held until the light is set off or a call fails.
				mWakeLockCpu.acquire();
			}
			else {
				mWakeLockCpu.release();
			}
		}
	}
}
