/*
 * Shows the chosen color across the screen, with optional blinking, a brightness slider and
 * overlay controls that hide themselves. buildView inflates the layout into the fragment's own
 * root, restores slider positions and color from shared preferences, applies them and binds
 * listeners. onResume starts a watchdog thread and the blink thread and sets window brightness;
 * onPause stops both and gives brightness control back to the system. The blink thread computes
 * each frame off the UI thread and waits until the UI thread has drawn it. The watchdog posts a
 * tick every half second while the controls are shown, hiding them once their five-second deadline
 * has passed.
 */
package app.screenlight;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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

import androidx.fragment.app.Fragment;

import androidx.core.content.ContextCompat;

import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.common.components.SmartSeekBar;
import ch.garmevio.common.tools.Tools;
import ch.garmevio.ledflashlight.core.battery_dialog.BatteryDialogFragment;
import ch.garmevio.ledflashlight.core.components.BatteryIndicator;

import util.BrightnessUtils;

public class ScreenLightFragment2 extends Fragment {

    /**
     * Set in onAttach from the host activity and cleared in onDetach.
     */
    private OnPowerOffListener listener;

    private ViewGroup rootView;

    private TextView blinkingLabel;
    private TextView brightnessLabel;
    private ImageView lightView;
    private SmartSeekBar blinkingBar;
    private SmartSeekBar brightnessBar;
    /**
     * Null while not blinking; restartBlinking creates, updates or stops it.
     */
    private BlinkThread blinkThread;
    private WatchdogThread watchdogThread;
    /**
     * The color shown. restorePreferences, run by buildView, replaces it with the saved
     * ScreenLightColor value.
     */
    private int lightColor;

    /**
     * Wall-clock time in milliseconds after which the controls hide; the default of 0 counts as
     * already expired.
     */
    private long hideDeadline;
    /**
     * Also read by the watchdog thread to decide whether to post a tick.
     */
    private boolean controlsVisible;
    private BatteryIndicator batteryIndicator;

    /**
     * Only stores the value; nothing is redrawn until the view is built or the background is
     * applied.
     */
    public void setColor(int color) {
        lightColor = color;
    }

    protected void bindViews(View view) {
        blinkingLabel = view.findViewById(R.id.frag_screen_light_tvBlinking);
        brightnessLabel = view.findViewById(R.id.frag_screen_light_tvBrightness);
        blinkingBar = view.findViewById(R.id.frag_screen_light_sbBlinking);
        brightnessBar = view.findViewById(R.id.frag_screen_light_sbBrightness);
        lightView = view.findViewById(R.id.frag_screen_light_ivLightView);
        batteryIndicator = view.findViewById(R.id.batteryIndicator);
        rootView = view.findViewById(R.id.frag_screen_light_container);
    }

    /**
     * Implemented by the host; called when a touch is released inside the light icon or the back
     * key is pressed.
     */
    public interface OnPowerOffListener {
        void onPowerOffRequested();
    }

    /**
     * The period is one full blink cycle, split into quarters by the thresholds.
     */
    private class BlinkThread extends Thread {
        private long periodMillis;

        private float lowThreshold;
        private float midThreshold;
        private float highThreshold;
        private int currentColor;

        /**
         * One array reused for each HSV conversion so no new array is made per frame.
         */
        private float[] hsvBuffer;

        /**
         * Runs on the UI thread. Inside this anonymous class, this is the runnable itself, so
         * notify wakes the blink thread waiting on frameRunnable.
         */
        private final Runnable frameRunnable = new Runnable() {
            @Override
            public void run() {
                rootView.setBackgroundColor(currentColor);

                //Notify the thread so it can compute the next frame
                synchronized(this) {
                    this.notify();
                }
            }
        };

        public BlinkThread(long periodMillis) {
            this.hsvBuffer = new float[3];
            setPeriod(periodMillis);
        }

        /**
         * Can be called while the thread runs; the new period takes effect at the next phase step.
         * The thresholds stay fixed at the quarter points.
         */
        public void setPeriod(long periodMillis) {
            this.periodMillis = periodMillis;

            this.lowThreshold = 0.25f;
            this.midThreshold = 0.5f;
            this.highThreshold = 0.75f;
        }

        @Override
        public void run() {
            // Returns at once if the fragment has no activity yet, so no frame is posted.
            final Activity activity = getActivity();
            if (activity == null) {
                return;
            }

            try {
                long lastMillis = System.currentTimeMillis();
                float phase = 0f;

                while (true) {
                    long currentMillis = System.currentTimeMillis();

                    // Phase advances by elapsed time over the period: with 2000 ms and 500 ms
                    // elapsed it grows by 0.25. The inner loop wraps it back to 1 or less even if
                    // several periods have passed.
                    phase += (float) (currentMillis - lastMillis) / periodMillis;
                    while (phase > 1.f) {
                        phase -= 1.f;
                    }

                    // Cycle order: phase up to 0.25 shows full color, 0.25-0.5 fades out, 0.5-0.75
                    // is black, 0.75-1 fades in. At phase 0.9 the HSV value is scaled by (0.9 -
                    // 0.75) * 4 = 0.6; at phase 0.3 by 1 - 0.05 * 4 = 0.8.
                    if (phase > highThreshold) { //Fade in
                        Color.colorToHSV(lightColor, hsvBuffer);
                        hsvBuffer[2] *= (phase - highThreshold) * 4f;
                        currentColor = Color.HSVToColor(hsvBuffer);
                    }
                    else if (phase > midThreshold) { //Off
                        currentColor = Color.BLACK;
                    }
                    else if (phase > lowThreshold) { //Fade out
                        Color.colorToHSV(lightColor, hsvBuffer);
                        hsvBuffer[2] *= 1f - (phase - lowThreshold) * 4f;
                        currentColor = Color.HSVToColor(hsvBuffer);
                    }
                    else { //Constant color
                        currentColor = lightColor;
                    }

                    // The monitor is taken before posting, so the UI thread's notify cannot run
                    // until wait has released it; this makes sure the wake-up is not missed and
                    // paces the loop at one frame per UI draw.
                    synchronized(frameRunnable) {
                        //Apply the frame
                        activity.runOnUiThread(frameRunnable);
                        //Wait for the UI thread to finish the drawing and compute the next frame
                        frameRunnable.wait();
                    }

                    lastMillis = currentMillis;
                }

            } catch (InterruptedException e) {
                //This occurs when interrupt() is called to stop this thread
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rootView.setBackgroundColor(lightColor);
                    }
                });
            }
        }
    }

    /**
     * Sleeps 500 ms between checks and posts a tick only while the controls are visible. An
     * interrupt during sleep throws and ends the loop.
     */
    private class WatchdogThread extends Thread {

        @Override
        public void run() {
            try {
                while (true) {
                    Thread.sleep(500);

                    if (controlsVisible) {
                        final Activity activity = getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onTimeoutTick();
                                }
                            });
                        }
                    }
                }
            }
            catch (Exception ignored) {
            }
        }
    }

    /**
     * Each slider move applies the new value and pushes the hide deadline five seconds out.
     */
    private SmartSeekBar.OnSmartSeekBarChangeListener blinkingListener = new SmartSeekBar.OnSmartSeekBarChangeListener() {
        @Override
        public void onPositionChanged(double value) {
            updateBlinkingLabel();
            setControlsVisible(true);
        }
    };

    private SmartSeekBar.OnSmartSeekBarChangeListener brightnessListener = new SmartSeekBar.OnSmartSeekBarChangeListener() {
        @Override
        public void onPositionChanged(double value) {
            updateBrightnessLabel();
            setControlsVisible(true);
        }
    };

    /**
     * Stores the position of whichever bar reported the event, under its own key;
     * restorePreferences reads these back.
     */
    private SmartSeekBar.OnClickedOutListener positionSaver = new SmartSeekBar.OnClickedOutListener() {
        @Override
        public void onClickedOut(View view) {
            SharedPreferences sp = GarmevioApp.getAppContext().getSharedPreferences(
                GarmevioApp.getAppContext().getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();

            if (view.equals(brightnessBar)) {
                editor.putFloat("ScreenBrightnessPosition",
                        (float) brightnessBar.getPosition());
            }
            else if (view.equals(blinkingBar)) {
                editor.putFloat("ScreenBlinkingPosition",
                        (float) blinkingBar.getPosition());
            }
            editor.apply();
        }
    };

    private View.OnTouchListener lightTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Touch coordinates are relative to the view, so the test is whether the finger is
            // inside the view's bounds.
            boolean inside = (event.getX() > 0.f && event.getX() < lightView.getWidth()
                    && event.getY() > 0.f && event.getY() < lightView.getHeight());

            // The icon is dimmed to alpha 100 while pressed inside and restored to 255 otherwise.
            // Power-off fires only when the touch is released inside, so dragging out cancels it.
            // Returning true consumes every event.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    setLightAlpha(100);
                    break;
                case MotionEvent.ACTION_UP:
                    setLightAlpha(255);
                    if (inside) {
                        listener.onPowerOffRequested();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    setLightAlpha(inside ? 100 : 255);
                    break;
            }
            return true;
        }
    };

    private View.OnClickListener rootClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleControls();
        }
    };

    /**
     * Zero stops the blink thread, whose interrupt handler restores the solid color; any other
     * value updates the running thread's period or starts a new thread.
     */
    private void restartBlinking(long milliseconds) {
        if (milliseconds == 0) {
            if (blinkThread != null) {
                blinkThread.interrupt();
                blinkThread = null;
            }
        }
        else {
            if (blinkThread != null) {
                blinkThread.setPeriod(milliseconds);
            }
            else {
                blinkThread = new BlinkThread(milliseconds);
                blinkThread.start();
            }
        }
    }

    /**
     * BrightnessUtils maps the slider position to a period in milliseconds; a result of 0 means no
     * blinking.
     */
    private long getBlinkingMillis() {
        return BrightnessUtils.positionToInterval(blinkingBar.getPosition());
    }

    /**
     * Clamped to 0.01-1.0, so position 0 gives 0.01 and the window brightness is never set to
     * zero.
     */
    private float getBrightnessValue() {
        return (float)Tools.clamp(brightnessBar.getPosition(), 0.01, 1.0);
    }

    /**
     * Weighted sum of the 0-1 channels, used before API level N: white gives 1.0, pure green
     * 0.7152, pure blue 0.0722.
     */
    private float getLuminance(int color) {
        return (float) (Color.red(color) / 255.f * 0.2126
                + Color.green(color) / 255.f * 0.7152
                + Color.blue(color) / 255.f * 0.0722);
    }

    private void updateBlinkingLabel() {
        long milliseconds = getBlinkingMillis();
        restartBlinking(milliseconds);
        blinkingLabel.setText(BrightnessUtils.formatInterval(milliseconds));
    }

    /**
     * Overrides brightness for this window only. BRIGHTNESS_OVERRIDE_NONE hands control back to
     * the system. getActivity must not be null here.
     */
    private void setScreenBrightness(double value) {
        Activity host = getActivity();
        WindowManager.LayoutParams lp = host.getWindow().getAttributes();
        lp.screenBrightness = (float)value;
        host.getWindow().setAttributes(lp);
    }

    private void setLightAlpha(int a) {
        lightView.setImageAlpha(a);
    }

    /**
     * The label shows the raw slider position, while the window gets the clamped value.
     */
    private void updateBrightnessLabel() {
        double d = brightnessBar.getPosition();
        setScreenBrightness(getBrightnessValue());
        brightnessLabel.setText(BrightnessUtils.formatBrightness(d));
    }

    private void applyBackgroundColor() {
        rootView.setBackgroundColor(lightColor);

        Drawable d;
        float luminance;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            luminance = Color.luminance(lightColor);
        }
        else {
            luminance = getLuminance(lightColor);
        }

        // A color brighter than 0.75 gets the light icon background, anything darker gets the dark
        // one.
        if (luminance > 0.75) {
            d = ContextCompat.getDrawable(requireContext(), R.drawable.light_view_background);
        }
        else {
            d = ContextCompat.getDrawable(requireContext(), R.drawable.light_view_background_dark);
        }

        lightView.setImageDrawable(d);
    }

    private void restorePreferences() {
        SharedPreferences sp = GarmevioApp.getAppContext().getSharedPreferences(
                GarmevioApp.getAppContext().getPackageName(), Context.MODE_PRIVATE);

        // Without saved values both sliders start at position 1.0 and the color is white.
        float blinking = sp.getFloat("ScreenBlinkingPosition", 1.f);
        float brightness = sp.getFloat("ScreenBrightnessPosition", 1.f);
        int color = sp.getInt("ScreenLightColor", Color.WHITE);

        setColor(color);

        blinkingBar.setPosition(blinking);
        brightnessBar.setPosition(brightness);
    }

    private void hideControls() {
        controlsVisible = false;

        blinkingLabel.setVisibility(View.GONE);
        brightnessLabel.setVisibility(View.GONE);
        blinkingBar.setVisibility(View.GONE);
        brightnessBar.setVisibility(View.GONE);
        lightView.setVisibility(View.GONE);
        batteryIndicator.setVisibility(View.GONE);
    }

    private void showControls() {
        controlsVisible = true;

        blinkingLabel.setVisibility(View.VISIBLE);
        brightnessLabel.setVisibility(View.VISIBLE);
        blinkingBar.setVisibility(View.VISIBLE);
        brightnessBar.setVisibility(View.VISIBLE);
        lightView.setVisibility(View.VISIBLE);
        batteryIndicator.setVisibility(View.VISIBLE);
    }

    private void toggleControls() {
        setControlsVisible(!controlsVisible);
    }

    /**
     * The layout is inflated straight into the container after its old children are removed. Views
     * are bound before preferences are restored, and the initial updates run before listeners are
     * bound. On a first build hideDeadline is still 0, so onTimeoutTick hides the controls.
     */
    private void buildView(LayoutInflater inflater, ViewGroup container) {
        container.removeAllViewsInLayout();

        View view = inflater.inflate(R.layout.frag_screen_light, container);

        bindViews(view);
        restorePreferences();

        updateBrightnessLabel();
        updateBlinkingLabel();
        applyBackgroundColor();
        onTimeoutTick();
        bindListeners(view);

        rootView.setBackgroundColor(lightColor);
    }

    private boolean isTimeoutExpired() {
        return System.currentTimeMillis() > hideDeadline;
    }

    /**
     * Showing sets the deadline five seconds ahead. Hiding sets it to now, so later watchdog ticks
     * keep the controls hidden.
     */
    private void setControlsVisible(boolean visible) {
        if (visible) {
            showControls();
            hideDeadline = System.currentTimeMillis() + 5000;
        }
        else {
            hideControls();
            hideDeadline = System.currentTimeMillis();
        }
    }

    private void bindListeners(View view) {
        blinkingBar.setOnSmartSeekBarChangeListener(blinkingListener);
        brightnessBar.setOnSmartSeekBarChangeListener(brightnessListener);

        blinkingBar.setOnClickedOutListener(positionSaver);
        brightnessBar.setOnClickedOutListener(positionSaver);

        lightView.setOnTouchListener(lightTouchListener);

        rootView.setOnClickListener(rootClickListener);

        // The view must be focusable and focused to receive key events. The key listener consumes
        // every key; a back key press requests power-off.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    listener.onPowerOffRequested();
                }
                return true;
            }
        });

        batteryIndicator.setOnClickListener(batteryClickListener);
    }

    /**
     * Called from buildView and, through the watchdog, on the UI thread.
     */
    private void onTimeoutTick() {
        if (isTimeoutExpired()) {
            hideControls();
        }
        else {
            showControls();
        }
    }

    /**
     * Any previous watchdog is stopped first, so at most one runs.
     */
    private void startWatchdog() {
        stopWatchdog();

        watchdogThread = new WatchdogThread();
        watchdogThread.start();
    }

    private void stopWatchdog() {
        if (watchdogThread != null) {
            watchdogThread.interrupt();
            watchdogThread = null;
        }
    }

    /**
     * Brightness is reset and blinking stopped so leaving the screen does not keep either applied.
     */
    @Override
    public void onPause() {
        super.onPause();

        stopWatchdog();

        //Reset the brightness
        setScreenBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
        //Stop the blinking animation
        restartBlinking(0);
    }

    /**
     * Restarts what onPause stopped, using the current slider positions.
     */
    @Override
    public void onResume() {
        super.onResume();

        startWatchdog();

        //Set the brightness
        setScreenBrightness(getBrightnessValue());
        //Start the blinking animation
        restartBlinking(getBlinkingMillis());
    }

    /**
     * The host activity must implement OnPowerOffListener; if it does not, a ClassCastException
     * with a clearer message is thrown.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            this.listener = (OnPowerOffListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                + " must implement OnPowerOffScreenLightListener");
        }

        attached = true;
    }

    /**
     * Rebuilds into the fragment's existing root view so layout resources for the new
     * configuration are used; slider positions and color are reloaded from preferences.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LayoutInflater lif = LayoutInflater.from(getActivity());
        buildView(lif, (ViewGroup) getView());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        // A LinearLayout is returned as the root, so buildView can later clear and refill it
        // without replacing the fragment's view.
        ViewGroup placeholder = new LinearLayout(getActivity()); // dummy view
        buildView(inflater, placeholder);

        return placeholder;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        attached = false;
    }

    private static volatile boolean attached = false;
    /**
     * Opens the battery dialog with SCREEN_LIGHT passed by ordinal under "light_type", and keeps
     * the controls visible while it opens.
     */
    private final View.OnClickListener batteryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BatteryDialogFragment dialog = BatteryDialogFragment.newInstance();
            Bundle args = new Bundle();
            args.putInt("light_type", BatteryDialogFragment.LightType.SCREEN_LIGHT.ordinal());
            dialog.setArguments(args);
            dialog.show(ScreenLightFragment2.this.getParentFragmentManager(), "just a tag");
            setControlsVisible(true);
        }
    };
}
