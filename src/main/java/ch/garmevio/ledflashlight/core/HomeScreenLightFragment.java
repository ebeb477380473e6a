/*
 * Shows a full-screen colored light with sliders for screen brightness and blink period, and saves
 * the slider positions to shared preferences. The views are inflated into a LinearLayout both at
 * creation and on configuration change; each time, the views are bound, preferences loaded and
 * listeners attached. onResume starts a thread that hides the controls once their five-second
 * display window has passed, and applies the brightness and pulse; onPause stops both and hands
 * brightness back to the system. A pulse thread cycles the background through full, dimming, black
 * and brightening phases over each period, passing each color to the UI thread and waiting until
 * it is drawn. The host activity must implement OnPowerOffScreenLightListener, which is called on
 * a release over the light image or on the back key.
 */
package ch.garmevio.ledflashlight.core;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.garmevio.common.app.BaseApplication;
import ch.garmevio.common.components.SmartSeekBar;
import ch.garmevio.common.tools.Tools;
import ch.garmevio.ledflashlight.core.tools.LightFormatter;
import ch.garmevio.ledflashlight.core.battery_dialog.BatteryDialogFragment;
import ch.garmevio.ledflashlight.core.components.BatteryIndicator;
import ch.garmevio.ledflashlight.pro.R;

import com.bumptech.glide.Glide;

public class HomeScreenLightFragment extends Fragment {
    /**
     * Static, so all instances share it; onAttach sets it true and onDetach sets it false, so it
     * holds whichever of those calls ran last.
     */
    private static volatile boolean attached = false;

    private OnPowerOffScreenLightListener listener;

    private TextView blinkingText;
    private TextView brightnessText;
    private SmartSeekBar blinkingSeekBar;
    private SmartSeekBar brightnessSeekBar;
    private ImageView lightImage;
    private BatteryIndicator batteryIndicator;
    private ViewGroup background;
    /**
     * Base light color, loaded from "ScreenLightColor" (default white); PulseThread reads it from
     * its own thread to build each phase color.
     */
    private int color;

    /**
     * Null while not running; startBlinkThread and stopBlinkThread keep at most one blink thread
     * referenced.
     */
    private BlinkThread blinkThread;
    private PulseThread pulseThread;

    /** The time to hide the controls. while controlsHideTime > current time show controls.**/
    private long controlsHideTime;
    /**
     * Set only by showControls and hideControls; BlinkThread reads it to decide whether a
     * visibility refresh is needed.
     */
    private boolean controlsVisible;

	private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // The image is sized as a square of the smaller side, e.g. a 720x400 layout gives
            // 400x400.
            final int imageSize = Math.min(right - left, bottom - top);
            Glide.with(getActivity())
                    .load(Integer.valueOf(R.drawable.switch_on))
                    .h()
                    .b()
                    .override(imageSize, imageSize)
                    .into(lightImage);
        }
    };

	private SmartSeekBar.OnSmartSeekBarChangeListener blinkChangeListener = new SmartSeekBar.OnSmartSeekBarChangeListener() {
		@Override
		public void onPositionChanged(double speed) {
			// Moving the slider updates the label and pulse, and restarts the five-second control
			// display window.
			updateBlinkingView();
			setControlsVisible(true);
		}
	};

	private SmartSeekBar.OnSmartSeekBarChangeListener brightnessChangeListener = new SmartSeekBar.OnSmartSeekBarChangeListener() {
		@Override
		public void onPositionChanged(double brightness) {
			updateBrightnessView();
			setControlsVisible(true);
		}
	};

	private SmartSeekBar.OnClickedOutListener clickedOutListener = new SmartSeekBar.OnClickedOutListener() {
		@Override
		public void onClickedOut(View view) {
			// Writes only the position of the slider that reported the event, under the key
			// loadPreferences reads; apply() commits asynchronously.
			SharedPreferences.Editor memory = BaseApplication.getInstance().getSharedPreferences(BaseApplication.getInstance().getPackageName(), Context.MODE_PRIVATE).edit();
			if (view.equals(brightnessSeekBar)) {
				memory.putFloat("ScreenBrightnessPosition", (float)brightnessSeekBar.getPosition());
			}
			else if (view.equals(blinkingSeekBar)) {
				memory.putFloat("ScreenBlinkingPosition", (float)blinkingSeekBar.getPosition());
			}
			memory.apply();
		}
	};

	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Coordinates are relative to the image, and the bounds are strict, so a touch exactly
			// on an edge counts as outside.
			boolean isInside = event.getX() > 0 && event.getX() < lightImage.getWidth() && event.getY() > 0 && event.getY() < lightImage.getHeight();
			switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					// The image is dimmed while pressed, and power-off fires only if the finger
					// lifts inside it, so dragging off cancels.
					setLightAlpha(255);
					if (isInside) listener.onPowerOff();
					break;
				case MotionEvent.ACTION_DOWN:
					setLightAlpha(100);
					break;
				case MotionEvent.ACTION_MOVE:
					setLightAlpha(isInside ? 100 : 255);
					break;
			}
			// Consumes every event so this view keeps receiving the MOVE and UP events that follow
			// DOWN.
			return true;
		}
	};

	private View.OnClickListener backgroundClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			toggleControls();
		}
	};

    private final View.OnClickListener batteryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            BatteryDialogFragment d = BatteryDialogFragment.newInstance();
            Bundle args = new Bundle();
            // Tells the dialog which light it concerns, passed as the enum ordinal.
            args.putInt("light_type", BatteryDialogFragment.LightType.SCREEN_LIGHT.ordinal());
            d.setArguments(args);
            d.show(getFragmentManager(), "just a tag");
            setControlsVisible(true);
        }
    };


    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that does not implement the interface fails here with a descriptive
		// ClassCastException.
		try { listener = (OnPowerOffScreenLightListener) activity; }
		catch (ClassCastException e) { throw new ClassCastException(activity.toString() + " must implement OnPowerOffScreenLightListener"); }
		attached = true;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
		attached = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		startBlinkThread();
        // Applies the restored slider brightness to this window; onCreateView has already set the
        // slider positions.
        setScreenBrightness(getBrightness());
        updatePulse(getBlinkingPeriod());
	}

	@Override
	public void onPause() {
		super.onPause();
        stopBlinkThread();
        // BRIGHTNESS_OVERRIDE_NONE returns the window to the system brightness setting.
        setScreenBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
        // A period of 0 interrupts the pulse thread, which then restores the solid base color.
        updatePulse(0);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // A plain container is kept so onConfigurationChanged can swap its contents without
        // recreating the fragment.
        ViewGroup view = new LinearLayout(getActivity());
        inflateInto(inflater, view);

        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Runs only when the activity handles the configuration change itself; the existing
        // container is reused and refilled with the layout for the new configuration.
        ViewGroup view = (ViewGroup) getView();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        inflateInto(inflater, view);
    }

    private void inflateInto(LayoutInflater inflater, ViewGroup view) {
        // Clears the previous layout first; inflate with a root attaches the new views and returns
        // that root.
        view.removeAllViewsInLayout();
        View v = inflater.inflate(R.layout.home_fragment_screenlight, view);
        bindViews(v);
        // Must follow bindViews because it sets the slider positions, which the update calls below
        // then read.
        loadPreferences();
        updateBrightnessView();
        updateBlinkingView();
        updateBackgroundColor();
        // Visibility follows controlsHideTime, so a re-inflation keeps the current state; on first
        // creation it is 0, so the controls start hidden.
        refreshControlsVisibility();
        // Listeners are attached after the positions are restored, so the restore does not count
        // as a user interaction.
        setupListeners(v);

        background.setBackgroundColor(color);
    }

    protected void bindViews(View v) {
        blinkingText = (TextView) v.findViewById(R.id.mScreenBlinkingText);
        brightnessText = (TextView) v.findViewById(R.id.mScreenBrightnessText);
        blinkingSeekBar = (SmartSeekBar) v.findViewById(R.id.mScreenBlinking);
        brightnessSeekBar = (SmartSeekBar) v.findViewById(R.id.mScreenBrightness);
        lightImage = (ImageView) v.findViewById(R.id.mScreenLightClose);
        batteryIndicator = (BatteryIndicator) v.findViewById(R.id.mBatteryIndicatorScreen);
        background = (ViewGroup) v.findViewById(R.id.mBackground);
    }

    private void setupListeners(View v) {
        blinkingSeekBar.setOnSmartSeekBarChangeListener(blinkChangeListener);
        brightnessSeekBar.setOnSmartSeekBarChangeListener(brightnessChangeListener);
        blinkingSeekBar.setOnClickedOutListener(clickedOutListener);
        brightnessSeekBar.setOnClickedOutListener(clickedOutListener);
        lightImage.setOnTouchListener(touchListener);
        background.setOnClickListener(backgroundClickListener);

        // The view must be focusable and focused to receive key events; the listener consumes
        // every key, and back on press-down powers off.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    listener.onPowerOff();
                }
                return true;
            }
        });
        batteryIndicator.setOnClickListener(batteryClickListener);
        lightImage.addOnLayoutChangeListener(layoutChangeListener);
    }

	private float getBrightness() {
		// Keeps the window from going fully dark, e.g. a slider at 0 yields 0.01.
		return (float)Tools.clamp(brightnessSeekBar.getPosition(), 0.01, 1);
	}

    /**
     * updatePulse treats a period of 0 as pulsing off.
     */
    private long getBlinkingPeriod() {
        return LightFormatter.toBlinkingPeriod(blinkingSeekBar.getPosition());
    }


    private void updateBlinkingView() {
        long period = getBlinkingPeriod();
        updatePulse(period);
        blinkingText.setText(LightFormatter.formatPeriod(period));
    }

    private void updateBackgroundColor() {
        background.setBackgroundColor(color);
    }

    private void updateBrightnessView() {
		// The label uses the raw position and the window the clamped value, so a label at 0 still
		// means 0.01 brightness.
		double osPosition = brightnessSeekBar.getPosition();

		setScreenBrightness(getBrightness());
        brightnessText.setText(LightFormatter.formatBrightness(osPosition));
	}

    private void loadPreferences() {
        SharedPreferences memory = BaseApplication.getInstance().getSharedPreferences(BaseApplication.getInstance().getPackageName(), Context.MODE_PRIVATE);
        // With nothing stored, both sliders start at position 1.
        double blinkPos = memory.getFloat("ScreenBlinkingPosition", 1);
        double brightnessPos = memory.getFloat("ScreenBrightnessPosition", 1);
        setColor(memory.getInt("ScreenLightColor", Color.WHITE));
        blinkingSeekBar.setPosition(blinkPos);
        brightnessSeekBar.setPosition(brightnessPos);
    }

	private void setLightAlpha(int alpha) {
	    // setImageAlpha exists only from API 16; older versions use ImageView.setAlpha(int).
	    if (Build.VERSION.SDK_INT >= 16) lightImage.setImageAlpha(alpha);
	    else lightImage.setAlpha(alpha);
	}

	private void setScreenBrightness(double brightness) {
		// Window attributes affect only this activity's window, not the system setting.
		WindowManager.LayoutParams screenLayoutParam = getActivity().getWindow().getAttributes();
		screenLayoutParam.screenBrightness = (float)brightness;
		getActivity().getWindow().setAttributes(screenLayoutParam);
	}


    private void updatePulse(long period) {
        // 0 stops any running thread; otherwise an existing thread takes the new period on its
        // next loop, or a new one is started.
        if (period == 0) {
            if (pulseThread != null) {
                pulseThread.interrupt();
                pulseThread = null;
            }
        }
        else {
            if (pulseThread != null) {
                pulseThread.setPeriod(period);
            }
            else {
                pulseThread = new PulseThread(period);
                pulseThread.start();
            }
        }
    }
		
	private void startBlinkThread() {
        // Stopping first ensures that repeated resumes never leave two blink threads polling.
        stopBlinkThread();
		blinkThread = new BlinkThread();
		blinkThread.start();
	}

    private void stopBlinkThread() {
        if (blinkThread != null) {
            blinkThread.interrupt();
            blinkThread = null;
        }
    }


    private boolean isHideTimeExpired() {
        return System.currentTimeMillis() > controlsHideTime;
    }

    private void setControlsVisible(boolean visible) {
        if (visible) {
            showControls();
            // Controls stay for 5000 ms; since BlinkThread polls every 500 ms, they disappear up
            // to half a second after that.
            controlsHideTime = System.currentTimeMillis() + 5000;
        } else {
            hideControls();
            // Setting the hide time to now makes a later refresh keep them hidden.
            controlsHideTime = System.currentTimeMillis();
        }
    }

    private void toggleControls() {
        setControlsVisible(!controlsVisible);
    }

    private void refreshControlsVisibility() {
        if (isHideTimeExpired()) {
            hideControls();
        } else {
            showControls();
        }
    }

    private void showControls() {
        controlsVisible = true;
        blinkingText.setVisibility(View.VISIBLE);
        brightnessText.setVisibility(View.VISIBLE);
        blinkingSeekBar.setVisibility(View.VISIBLE);
        brightnessSeekBar.setVisibility(View.VISIBLE);
        lightImage.setVisibility(View.VISIBLE);
        batteryIndicator.setVisibility(View.VISIBLE);
    }

    private void hideControls() {
        controlsVisible = false;
        blinkingText.setVisibility(View.GONE);
        brightnessText.setVisibility(View.GONE);
        blinkingSeekBar.setVisibility(View.GONE);
        brightnessSeekBar.setVisibility(View.GONE);
        lightImage.setVisibility(View.GONE);
        batteryIndicator.setVisibility(View.GONE);
    }

    public void setColor(int color) {
        this.color = color;
    }


    /**
     * Implemented by the host activity; called on the UI thread from the touch and key listeners.
     */
    public interface OnPowerOffScreenLightListener {
		public void onPowerOff();
	}

    /**
     * Polls every 500 ms and, while controls are shown, asks the UI thread to hide them once
     * expired; an interrupt throws out of sleep and ends the loop.
     */
    private class BlinkThread extends Thread {
        @Override
        public void run() {
            try {
                while (true) {
                    sleep(500);

                    if (controlsVisible) {
                        Activity activty = getActivity();
                        if (activty != null) {
                            activty.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    refreshControlsVisibility();
                                }
                            });
                        }
                    }
                }
            }
            catch(Exception e) { }
        }
    }


    private class PulseThread extends Thread {
        /**
         * Reused scratch buffer for HSV conversion on each iteration.
         */
        private float[] hsv = new float[3];

        private long period;
        private float dimStart;
        private float holdEnd;
        private float fadeOutStart;

        /** Color for the next UI update; the thread waits until each update is applied. */
        private int currentColor;


        public PulseThread(long period) {
            this.setPeriod(period);
        }

        /**
         * Phase boundaries are fixed fractions of the cycle: full color up to 0.25, dimming to
         * 0.5, black to 0.75, then brightening to 1.
         */
        public void setPeriod(long period) {
            this.period = period;
            dimStart = 0.25f;
            holdEnd = 0.5f;
            fadeOutStart = 0.75f;
        }

        @Override
        public void run() {
            // Captured once; if the fragment is already detached, the thread ends at once.
            final Activity activty = getActivity();
            if (activty == null)
                return;

            float ratio = 0;
            try {
                long refTime = System.currentTimeMillis();
                while (true) {
                    long currentTime = System.currentTimeMillis();
                    long timeDiff = currentTime - refTime;
                    // Elapsed time becomes a fraction of the period, e.g. 50 ms of a 2000 ms
                    // period adds 0.025; the inner loop wraps the ratio into (0, 1], so 1.3
                    // becomes 0.3.
                    float ratioDiff = (float)timeDiff / period;
                    ratio += ratioDiff;
                    while (ratio > 1)
                        ratio--;

                    if (ratio > fadeOutStart) {
                        // Brightening: a ratio of 0.875 gives factor 0.5, halving the HSV value of
                        // the base color.
                        float factor = 4f * (ratio - fadeOutStart);
                        Color.colorToHSV(color, hsv);
                        hsv[2] *= factor;
                        currentColor = Color.HSVToColor(hsv);
                    } else if (ratio > holdEnd) {
                        currentColor = Color.BLACK;
                    } else if (ratio > dimStart) {
                        // Dimming: a ratio of 0.3 gives factor 0.8; the factor reaches 0 at 0.5.
                        float factor = 1 - 4f * (ratio - dimStart);
                        Color.colorToHSV(color, hsv);
                        hsv[2] *= factor;
                        currentColor = Color.HSVToColor(hsv);
                    } else {
                        currentColor = color;
                    }

                    // The runnable is posted while the lock is held, and wait() releases it, so
                    // uiUpdater's notify cannot run before the wait begins; each loop is paced by
                    // the UI thread.
                    synchronized (uiUpdater) {
                        activty.runOnUiThread(uiUpdater);
                        uiUpdater.wait();
                    }

                    // The next elapsed time is measured from this iteration's start, so the wait
                    // for the UI is counted in the cycle.
                    refTime = currentTime;
                }
            }
            catch(InterruptedException e) {
                // On interrupt, the background returns to the solid base color.
                activty.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        background.setBackgroundColor(color);
                    }
                });
            }
        }

        /**
         * Runs on the UI thread; it draws the prepared color, then wakes the pulse thread waiting
         * on this same object.
         */
        private final Runnable uiUpdater = new Runnable() {
            @Override
            public void run() {
                background.setBackgroundColor(currentColor);
                synchronized(this) {
                    notify();
                }
            }
        };
    }
}
