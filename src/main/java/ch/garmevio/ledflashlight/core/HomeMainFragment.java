/*
 * Runs the home screen of a flashlight app. It builds the layout and wires the LED button,
 * screen-light button, colour picker, colour lock and blink-rate bar to the LedManager singleton
 * and to the app's SharedPreferences. It also switches the screen between a dark mode while the
 * LED is lit and a light mode otherwise. inflateLayout builds the UI on creation and again on each
 * configuration change: it rebinds views, restores saved values and then attaches listeners, while
 * the camera preview container is kept and moved from layout to layout. LED callbacks and button
 * presses both end in updateState. Delayed actions such as a widget start or the review popup go
 * through a Handler that holds the fragment weakly, and the host activity receives screen-light,
 * settings and LED events through OnShowScreenLightFragmentListener.
 */
package ch.garmevio.ledflashlight.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.garmevio.common.ads.AdMediationSingleton;
import ch.garmevio.common.app.BaseApp;
import ch.garmevio.common.components.SmartSeekBar;
import ch.garmevio.common.dialogs.AppDialog;
import ch.garmevio.common.heavy.ColorPicker;
import ch.garmevio.common.logging.DebugLog;
import ch.garmevio.common.logging.EventLogger;
import ch.garmevio.common.promotions.PromotionCampaignsManager;
import ch.garmevio.common.reviewpopup.ReviewPopupManager;
import ch.garmevio.common.tools.DebugMode;
import ch.garmevio.common.tools.DeviceInfo;
import ch.garmevio.common.tools.Tools;
import ch.garmevio.ledflashlight.core.ads.SMTBaseAdsFragment;
import ch.garmevio.ledflashlight.core.app.AppPrefs;
import ch.garmevio.ledflashlight.core.app.LedApp;
import ch.garmevio.ledflashlight.core.battery_dialog.BatteryDialogFragment;
import ch.garmevio.ledflashlight.core.components.BatteryIndicator;
import ch.garmevio.ledflashlight.core.components.LedButton;
import ch.garmevio.ledflashlight.core.components.LockerButton;
import ch.garmevio.ledflashlight.core.components.MetalBox;
import ch.garmevio.ledflashlight.core.components.ScreenLightButton;
import ch.garmevio.ledflashlight.core.detect.DeviceDetector;
import ch.garmevio.ledflashlight.core.ledlight.LedLightSetup;
import ch.garmevio.ledflashlight.core.ledlight.LedManager;
import ch.garmevio.ledflashlight.core.utils.DebugFlags;
import ch.garmevio.ledflashlight.core.utils.LightFormatter;
import ch.garmevio.ledflashlight.pro.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.lang.ref.WeakReference;

/**
 * Because onCreate calls setRetainInstance(true), this object outlives configuration changes, so
 * fields such as cameraPreview and mainHandler persist while the view fields are rebound.
 */
public class HomeMainFragment extends SMTBaseAdsFragment {

    /**
     * Starts from true and keeps it when PowerManager is unavailable, so onStop treats an unknown
     * screen state as on. Below SDK 20 it uses the deprecated isScreenOn, otherwise isInteractive.
     */
    private boolean isScreenOn() {
        boolean screenOn = true;
        PowerManager pm = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            if (DeviceInfo.getSdkVersion() < 20) {
                //noinspection deprecation
                screenOn = pm.isScreenOn();
            } else {
                screenOn = pm.isInteractive();
            }
        }
        return screenOn;
    }

    /**
     * Assigned in onAttach from the host activity and set to null in onDetach; ledStateListener
     * checks it for null before calling it.
     */
    private OnShowScreenLightFragmentListener listener;

    /**
     * Keys in the SharedPreferences file named after the package. restoreState reads them back,
     * and showScreenLight reads SCREEN_COLOR directly.
     */
    final static private String SCREEN_COLOR = "ScreenLightColor";
    /**
     * Boolean intent extra that processWidgetIntent reads and then resets to false on the same
     * intent.
     */
    final static public String STARTED_BY_WIDGET = "StartedByWidget";
    final static private String COLOR_PICKER_SELECTOR_FLOAT_X = "ColorPickerSelectorFloatX";
    final static private String COLOR_PICKER_SELECTOR_FLOAT_Y = "ColorPickerSelectorFloatY";
    final static private String LED_BLINKING_POSITION = "LedBlinkingPosition";
    final static private String COLOR_LOCKER_STATE = "ColorLockerState";

    /**
     * FLAG_DARK_MODE and FLAG_LIGHT_MODE are the two states updateState applies;
     * FLAG_FLUSH_MESSAGES is not a mode but tells updateState to pick one from LedManager's
     * current LED state.
     */
    final static private int FLAG_DARK_MODE = 1;
    final static private int FLAG_LIGHT_MODE = 2;
    final static private int FLAG_FLUSH_MESSAGES = 3;

    /**
     * UI
     */
    private View buttonsFrame;
    /**
     * bindViews reassigns these fields every time inflateLayout runs, so after a rotation they
     * refer to the views of the newest layout.
     */
    private View topBlackButtonsFrame;
    private View darknessFrame;
    private ScreenLightButton screenLightButton;
    private TextView screenText;
    private ColorPicker colorPicker;
    private TextView ledText;
    private LedButton ledButton;
    private LockerButton lockerButton;
    private BatteryIndicator batteryIndicator;
    private TextView ledBlinkingText;
    private SmartSeekBar ledBlinkingSeekBar;
    private ImageButton settingsButton;
    private ImageButton plusButton;
    private ImageButton reviewButton;
    private ImageButton promoButton;
    /**
     * Unlike the other views, this container is created once and then moved into each new layout.
     * LedManager is handed the same instance each time.
     */
    private ViewGroup cameraPreview;

    /**
     * Reached from the help dialog that noListener opens; it starts the TestTool activity.
     */
    private DialogInterface.OnClickListener testToolListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent(BaseApp.getInstance(), TestTool.class);
            startActivity(intent);
        }
    };

    /**
     * Records a positive answer to the LED check with value 1, labelled with the device
     * description and the current special mode.
     */
    private DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            EventLogger.logEvent("IsLedLightning", getDeviceInfo(), DeviceDetector.getSpecialMode().toString() + ": OK", 1L);
            Tools.showToast(R.string.thanks_for_support);
        }
    };

    /**
     * Records a failed LED check with value 0, then offers a dialog whose first button opens the
     * test tool and whose second just closes it.
     */
    private DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            EventLogger.logEvent("IsLedLightning", getDeviceInfo(), DeviceDetector.getSpecialMode().toString() + ": FAIL", 0L);

            // From Android M the fragment's own context is used, and on older versions the
            // activity; onCreate and onCreateView choose the same way.
            Context context = DeviceInfo.getSdkVersion() >= Build.VERSION_CODES.M ? getContext() : getActivity();
            AppDialog.Builder builder = new AppDialog.Builder(context);
            Dialog helpDialog = builder.setMessage(R.string.help_find_working_method)
                    .addButton(R.string.yes_go_to_test_tool, testToolListener)
                    .addButton(R.string.no_return_to_home_screen, null)
                    .create();
            helpDialog.show();
        }
    };

    /**
     * LED manager
     */
    LedManager.Listener ledManagerListener = new LedManager.Listener() {
        // The manager may report from a background thread, so the refresh is posted to the UI
        // thread; nothing happens when the fragment has no activity. updateState then reads the
        // LED state itself, so hadPermission is not used here.
        @Override
        public void onStateChanged(boolean hadPermission) {
            // Refresh UI from the LED state on the UI thread
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateState(FLAG_FLUSH_MESSAGES);
                    }
                });
            }
        }

        // Clears the button's on state when the manager itself switches the LED off.
        @Override
        public void onLedOff() {
            ledButton.setLedOn(false);
        }

        @Override
        public void onError(Exception ex, boolean hadPermission) {
            // The error text appears only when permission had been granted and an exception was
            // supplied; the button is reset to off in every case.
            if (hadPermission && (ex != null)) {
                Tools.showMessage(getActivity(), ex.getLocalizedMessage());
            }
            ledButton.setLedOnSilent(false);
        }
    };

    /**
     * Reattaches the plus and review buttons whenever the review manager's state changes.
     * inflateLayout and promotionListener also call it directly to apply the current state at
     * once.
     */
    private ReviewPopupManager.Listener reviewPopupListener = new ReviewPopupManager.Listener() {
        @Override
        public void onStateChanged() {
            ReviewPopupManager.INSTANCE.attachButtons(plusButton, reviewButton);
        }
    };

    /**
     * Added to the settings, plus and review buttons. On each layout change it loads
     * metal_circle_black scaled to the view's new bounds, so a button laid out from left 10 to
     * right 106 and from top 0 to bottom 96 gets a 96×96 bitmap.
     */
    private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(final View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Load the metal background in the size of the view
            Glide.with(getActivity()).load(R.drawable.metal_circle_black).h().b().into(new SimpleTarget<Bitmap>(right - left, bottom - top) {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    // The loaded bitmap replaces the view's background once Glide delivers it.
                    view.setBackgroundDrawable(new BitmapDrawable(resource));
                }
            });
        }
    };

    /**
     * Black button for screen light
     */
    private View.OnClickListener screenLightClickListener = new View.OnClickListener() {
        // The colour shown comes from the stored SCREEN_COLOR value, which showScreenLight reads,
        // and not from the picker's live value.
        @Override
        public void onClick(View v) {
            showScreenLight(true);
        }
    };

    /**
     * Color picker
     */
    private ColorPicker.OnColorChangedListener colorChangedListener = new ColorPicker.OnColorChangedListener() {
        @Override
        public void onColorChanged(int color) {
            // Only previews the colour on the button; the colour is saved when ColorSaveListener
            // fires or in saveState.
            screenLightButton.setColor(color);
        }
    };

    /**
     * Called when the user's touch leaves the picker. setListeners creates a new instance for each
     * layout.
     */
    private class ColorSaveListener implements ColorPicker.OnClickedOutListener {
        @Override
        public void onClickedOut() {
            // User finished setting a new color
            SharedPreferences prefs = BaseApp.getInstance().getSharedPreferences(BaseApp.getInstance().getPackageName(), 0);

            // The selector position is saved with the colour so restoreState can place the
            // selector again; restoreState treats negative coordinates as "none stored".
            PointF mLastSelectorPosition = colorPicker.getSelectorPosition();
            SharedPreferences.Editor e = prefs.edit();
            e.putInt(SCREEN_COLOR, colorPicker.getColor())
                    .putFloat(COLOR_PICKER_SELECTOR_FLOAT_X, mLastSelectorPosition.x)
                    .putFloat(COLOR_PICKER_SELECTOR_FLOAT_Y, mLastSelectorPosition.y);
            // apply writes asynchronously, so the UI thread does not wait on disk.
            e.apply();
        }
    }

    /**
     * Locked button
     */
    private View.OnClickListener lockedClickListener = new View.OnClickListener() {
        // Toggles the lock only when the app's features are unlocked; otherwise tapping a locked
        // picker does nothing.
        @Override
        public void onClick(View v) {
            if (BaseApp.getInstance().getFeatures().isUnlocked()) {
                lockerButton.toggle();
            }
        }
    };

    /**
     * LED state handling
     */
    private LedButton.OnStateChangedListener ledStateListener = new LedButton.OnStateChangedListener() {
        // Turning on sets the LED mode from AppPrefs before turnOn. It shows an interstitial only
        // when review is allowed and no review popup is due, so a due popup takes precedence over
        // the ad. It then cancels any popup already scheduled. Turning off first schedules the
        // popup and then switches the LED off.
        @Override
        public void onStateChanged(boolean isLedOn) {
            if (isLedOn) {
                LedManager.INSTANCE.setLedMode(AppPrefs.getLedMode());
                LedManager.INSTANCE.turnOn();

                if (isReviewAllowed() && !ReviewPopupManager.INSTANCE.shouldShowPopup()) {
                    showInterstitialIfDue();
                }

                cancelReviewPopup();
            } else {
                scheduleReviewPopup();

                LedManager.INSTANCE.turnOff();
            }

            // Inform the listener about the new LED state
            if (listener != null) {
                // After LedManager has been told, the host activity learns the new state, but only
                // while it is attached.
                if (isLedOn == true) {
                    listener.onLedTurnedOn();
                } else {
                    listener.onLedTurnedOff();
                }
            }
        }
    };

    /**
     * Locker handling
     */
    private LockerButton.OnStateChangedListener lockerStateListener = new LockerButton.OnStateChangedListener() {
        // Locks or unlocks the picker and stores lockerButton's integer state. restoreState maps
        // state 1 to unlocked and uses 1 as its default.
        @Override
        public void onStateChanged(boolean isLocked) {
            colorPicker.setLocked(isLocked);

            // Save new locker state
            BaseApp.getInstance().getSharedPreferences(BaseApp.getInstance().getPackageName(), 0).edit()
                    .putInt(COLOR_LOCKER_STATE, lockerButton.getState())
                    .apply();
        }
    };

    /**
     * Smart seek bar
     */
    private SmartSeekBar.OnClickedOutListener seekBarClickedOutListener = new SmartSeekBar.OnClickedOutListener() {
        // Saves the blink position only for ledBlinkingSeekBar. For any other view the editor is
        // applied with no changes.
        @Override
        public void onClickedOut(View v) {
            // User finished moving the blinking bar
            SharedPreferences.Editor e = BaseApp.getInstance().getSharedPreferences(BaseApp.getInstance().getPackageName(), 0)
                    .edit();
            if (v.equals(ledBlinkingSeekBar)) {
                // The position is a double and is stored as a float, so restoreState receives it
                // at float precision.
                e.putFloat(LED_BLINKING_POSITION, (float) ledBlinkingSeekBar.getPosition());
            }
            e.apply();
        }
    };

    private SmartSeekBar.OnSmartSeekBarChangeListener seekBarChangeListener = new SmartSeekBar.OnSmartSeekBarChangeListener() {
        @Override
        public void onPositionChanged(double position) {
            // The position is converted to an interval, stored in LedManager, and the label shows
            // the interval read back from the manager. inflateLayout also calls this directly
            // after restoreState to push the restored position into the manager. isReviewAllowed
            // reads the same interval and counts 0 as closed.
            LedManager.INSTANCE.setBlinkingInterval(LightFormatter.fromPosition(position));
            ledBlinkingText.setText(LightFormatter.format(LedManager.INSTANCE.getBlinkingInterval()));
        }
    };

    /**
     * Home screen buttons
     */
    private View.OnClickListener settingsClickListener = new View.OnClickListener() {
        // Shared by the settings and plus buttons and told apart by view id. On settings, a due
        // interstitial is shown before the activity is notified.
        @Override
        public void onClick(View v) {
            final int viewId = v.getId();
            if (viewId == R.id.mButtonSettings) {
                // Show interstitial on settings if due
                if (BaseApp.getInstance().hasAds() && isInterstitialDue()) {
                    showInterstitialImmediately();
                }

                listener.onSettingsClicked();
            } else if (viewId == R.id.mButtonPlus) {
                listener.onPlusClicked();
            }
        }
    };

    /**
     * Battery indicator. Clicking on it opens the Battery life dialog.
     */
    private final View.OnClickListener batteryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog receives the LED_LIGHT ordinal under "light_type" as its only argument.
            BatteryDialogFragment batteryDialog = BatteryDialogFragment.newInstance();
            Bundle batteryDialogArguments = new Bundle();
            batteryDialogArguments.putInt("light_type", BatteryDialogFragment.LightType.LED_LIGHT.ordinal());
            batteryDialog.setArguments(batteryDialogArguments);
            batteryDialog.show(getFragmentManager(), "just a tag");
        }
    };


    /**
     * Handler
     */

    private MainHandler mainHandler = new MainHandler(this);

    /**
     * Static, with only a WeakReference to the fragment, so delayed messages in the queue do not
     * keep the fragment reachable. A message that arrives after the fragment has been collected is
     * dropped.
     */
    private static class MainHandler extends Handler {
        private final static int MESSAGE_WIDGET_SWITCH_LED = 0;
        private final static int MESSAGE_WIDGET_SWITCH_LIGHT = 1;
        private final static int MESSAGE_OPEN_REVIEW_POPUP = 2;

        private final WeakReference<HomeMainFragment> fragmentRef;

        MainHandler(HomeMainFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            HomeMainFragment fragment = this.fragmentRef.get();
            if (fragment != null) {
                switch (msg.what) {
                    case MESSAGE_WIDGET_SWITCH_LED:
                        // Turns the LED on directly through the manager, with no change to the LED
                        // button.
                        LedManager.INSTANCE.turnOn();
                        break;
                    case MESSAGE_WIDGET_SWITCH_LIGHT:
                        fragment.showScreenLight(true);
                        break;
                    case MESSAGE_OPEN_REVIEW_POPUP:
                        // Opens the review popup, passing null as its argument.
                        ReviewPopupManager.INSTANCE.showPopup(null);
                        break;
                }
            }
        }
    }


    /**
     * Promotion
     */
    private PromotionCampaignsManager.Listener promotionListener = new PromotionCampaignsManager.Listener() {
        // With campaign 1 active it hides the review button and shows the promo button. Otherwise
        // it re-registers the review listener, applies its state and hides the promo button.
        // onResume calls it directly, so the buttons are also refreshed then.
        @Override
        public void onCampaignsChanged() {
            if (PromotionCampaignsManager.INSTANCE.isCampaignActive(getContext(), 1)) {
                reviewButton.setVisibility(View.GONE);
                promoButton.setVisibility(View.VISIBLE);
                promoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PromotionCampaignsManager.INSTANCE.openCampaign(getContext(), 1);
                    }
                });
            } else {
                ReviewPopupManager.INSTANCE.setListener(reviewPopupListener);
                reviewPopupListener.onStateChanged();

                promoButton.setVisibility(View.GONE);
            }
        }
    };


    /**
     * Lifecycle
     */

    private String getDeviceInfo() {
        // Joins lowercased manufacturer, model and device with the SDK level. For example "Maker",
        // "M1", "m1dev" and 28 give "maker - m1 - m1dev - 28".
        return DeviceInfo.getManufacturer().toLowerCase() + " - "
                + DeviceInfo.getModel().toLowerCase() + " - "
                + DeviceInfo.getDevice().toLowerCase() + " - "
                + DeviceInfo.getSdkVersion();
    }

    /**
     * LedLightSetup is initialised before the manager listener is set. The widget intent is
     * processed only when savedInstanceState is null, so a recreated fragment does not switch the
     * light again.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.log(Log.DEBUG, "Orientation", "onCreate()");
        super.onCreate(savedInstanceState);

        LedLightSetup.init(DeviceInfo.getSdkVersion() >= Build.VERSION_CODES.M ? getContext() : getActivity());

        LedManager.INSTANCE.setListener(ledManagerListener);

        if (savedInstanceState == null) {
            // App has just started
            processWidgetIntent(getActivity().getIntent());
        }

        // Keeps this fragment instance across activity recreation. Fields and queued Handler
        // messages survive, and only the view is rebuilt.
        setRetainInstance(true);

        // Promotion
        PromotionCampaignsManager.INSTANCE.setListener(promotionListener);
    }

    /**
     * For example, with off-on-quit enabled, no widget question showing and the screen on,
     * pressing Home turns the LED off. A rotation never does, because isChangingConfigurations is
     * true then.
     */
    @Override
    public void onStop() {
        super.onStop();
        DebugLog.log(Log.DEBUG, "Orientation", "onStop()");
        // Every input is read once up front; each one is then used in the single condition below.
        boolean isChangingConfigurations = getActivity().isChangingConfigurations();
        boolean isOffOnQuit = Settings.isOffOnQuit();
        boolean isKeepOnOnPause = Settings.isKeepOnOnPause();
        boolean isWidgetShowingQuestion = ((LedApp) LedApp.getInstance()).isWidgetShowingQuestion();
        boolean isFinishing = getActivity().isFinishing();

        // Turns the LED off only when the screen is on or "keep on on pause" is not set, the activity
        // is not being recreated for a configuration change, and either the user wants it off on
        // quit (with no widget question showing) or the activity is finishing. A screen turned off
        // by the power button therefore leaves the LED running only if keep-on-on-pause is set.
        if ((isScreenOn() || !isKeepOnOnPause)
                && !isChangingConfigurations
                && (isOffOnQuit && !isWidgetShowingQuestion || isFinishing)) {
            DebugLog.log(Log.DEBUG, "HomeMainFragment", "Turning Led off in onStop()...");

            LedManager.INSTANCE.turnOff();
        }
    }

    /**
     * inflate with a root attaches the layout and returns that root, so the returned view is the
     * FrameLayout. inflateLayout then clears the frame and inflates home again, and the views are
     * bound to that second copy.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLog.log(Log.DEBUG, "Orientation", "onCreateView()");

        super.onCreateView(inflater, container, savedInstanceState);
        setHasOptionsMenu(true);
        FrameLayout frame = new FrameLayout(getActivity());
        View view = inflater.inflate(R.layout.home, frame);

        inflateLayout(inflater, frame);

        // Ask the user whether the LED lights up
        if (BaseApp.isLedCheckEnabled() && ((LedApp) BaseApp.getInstance()).isLedCheckPending()) {
            Context context = DeviceInfo.getSdkVersion() >= Build.VERSION_CODES.M ? getContext() : getActivity();
            View checkView = inflater.inflate(R.layout.yes_no_dialog, null);
            final AppDialog.Builder dlgBuilder = new AppDialog.Builder(context);
            final Dialog dlg = dlgBuilder
                    .setView(checkView)
                    .setMessage(R.string.is_led_lightning)
                    .addButton(R.string.yes, yesListener)
                    .addButton(R.string.no, noListener)
                    .create();

            checkView.findViewById(R.id.i_dont_care).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventLogger.logEvent("IsLedLightning", getDeviceInfo(), DeviceDetector.getSpecialMode().toString() + ": I_DONT_CARE", null);
                    // Cancelling closes the dialog without running either the yes or the no
                    // listener.
                    dlg.cancel();
                }
            });

            dlg.show();
        }

        return view;
    }

    /**
     * The layout is rebuilt inside the existing root view and not through a new fragment view. The
     * banner is reloaded because the old ad container was replaced.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        DebugLog.log(Log.DEBUG, "Orientation", "onConfigurationChange()");

        super.onConfigurationChanged(newConfig);

        inflateLayout(LayoutInflater.from(getActivity()), (ViewGroup) getView());

        if (BaseApp.getInstance().hasAds()) {
            AdMediationSingleton.INSTANCE.loadBanner(adMediationContainer);
        }
    }

    /*
        Inflates the layout of the fragment screen
     */
    private void inflateLayout(LayoutInflater inflater, ViewGroup container) {
        // Removes the previous layout without requesting a layout pass before the new one is
        // inflated.
        container.removeAllViewsInLayout();
        View view = inflater.inflate(R.layout.home, container);

        bindViews(view);
        // The ad banner container is bound from the newly inflated layout each time.
        initAdViews((ViewGroup) view.findViewById(R.id.mForAdBanner));

        LinearLayout cameraPreviewFrame = (LinearLayout) view.findViewById(R.id.mFrame_CameraPreview);
        // A view can have only one parent, so on a rebuild the kept preview is first removed from
        // its old frame and then added to the new one.
        if (cameraPreview == null) {
            cameraPreview = (ViewGroup) inflater.inflate(R.layout.led_preview_layout, null);
            cameraPreviewFrame.addView(cameraPreview);
        } else {
            ViewGroup parent = (ViewGroup) cameraPreview.getParent();
            if (parent != null) {
                parent.removeView(cameraPreview);
            }
            cameraPreviewFrame.addView(cameraPreview);
        }
        // LedManager always receives the preview container that is currently attached.
        LedManager.INSTANCE.setPreviewContainer(cameraPreview);

        setInterstitialListener(new InterstitialListener() {
            @Override
            public void onInterstitialReady() {
                // Stores the current time in milliseconds in the default SharedPreferences
                // whenever an interstitial becomes ready.
                PreferenceManager.getDefaultSharedPreferences(BaseApp.getInstance())
                        .edit()
                        .putLong("interstitial_last_time", System.currentTimeMillis())
                        .apply();
            }
        });

        // State is restored into fresh views before setListeners runs, so restoring values does
        // not fire the saving listeners. The blink interval is then pushed to LedManager, and the
        // UI mode is set from the LED state.
        restoreState();
        seekBarChangeListener.onPositionChanged(ledBlinkingSeekBar.getPosition());
        updateState(FLAG_FLUSH_MESSAGES);
        setListeners();
        // Runs after listeners are attached, so the picker keeps the lighter-colour setting on
        // every rebuild.
        forceLighterColor();

        // Review/Promotion
        if (PromotionCampaignsManager.INSTANCE.isCampaignActive(getContext(), 1)) {
            plusButton.setVisibility(View.GONE);
            reviewButton.setVisibility(View.GONE);
            promoButton.setVisibility(View.GONE);

            promoButton.setVisibility(View.VISIBLE);
            promoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PromotionCampaignsManager.INSTANCE.openCampaign(getContext(), 1);
                }
            });
        } else {
            promoButton.setVisibility(View.GONE);

            ReviewPopupManager.INSTANCE.setListener(reviewPopupListener);
            reviewPopupListener.onStateChanged();
        }

        // In debug modes, the red button backgrounds and a notice mark the build on screen.
        if (DebugFlags.isEnabled() || DebugMode.isActive()) {
            settingsButton.setBackgroundColor(Color.RED);
            plusButton.setBackgroundColor(Color.RED);

            DebugMode.showNotice(getActivity());
        }
    }

    private void cancelReviewPopup() {
        // Removes every pending review-popup message, so a popup scheduled 2 s earlier does not
        // appear.
        mainHandler.removeMessages(MainHandler.MESSAGE_OPEN_REVIEW_POPUP);
    }

    /**
     * Posts the popup 2000 ms later, and only when the manager says it should show. Turning the
     * LED on or pausing cancels it.
     */
    void scheduleReviewPopup() {
        if (ReviewPopupManager.INSTANCE.shouldShowPopup()) {
            Message msg = Message.obtain();
            msg.what = MainHandler.MESSAGE_OPEN_REVIEW_POPUP;
            mainHandler.sendMessageDelayed(msg, 2000);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        DebugLog.log(Log.DEBUG, "Orientation", "onAttach()");

        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // A host activity that does not implement the callback interface fails here with a
            // message naming it, and not later at the first callback.
            listener = (OnShowScreenLightFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnShowScreenLightFragmentListener interface");
        }
    }

    @Override
    public void onDetach() {
        DebugLog.log(Log.DEBUG, "Orientation", "onDetach()");

        super.onDetach();
        // Eliminates the reference to the listener activity, to avoid memory leaks
        listener = null;

        // Detaches the retained preview from the old layout; the next inflateLayout adds it to the
        // new frame.
        ViewGroup parent = (ViewGroup) cameraPreview.getParent();
        if (parent != null) {
            parent.removeView(cameraPreview);
        }
    }

    /**
     * The light action runs when "light on startup" is set or the widget started the app. Devices
     * with no physical LED get the screen light after 500 ms. Others get the LED after 500 ms in
     * the LOOP_AUTOFOCUS modes and after 100 ms otherwise, and the model warning appears only on
     * that LED path.
     */
    private void processWidgetIntent(final Intent intent) {
        boolean startedByWidget = false, deviceSwitchesLightWithoutPermission = false;
        if (intent != null) {
            // The extra is cleared on the same intent so a reload of the activity does not switch
            // the light on again.
            startedByWidget = intent.getBooleanExtra(STARTED_BY_WIDGET, false);
            // Reset in case activity is going to reload.
            intent.putExtra(STARTED_BY_WIDGET, false);
            deviceSwitchesLightWithoutPermission = intent.getBooleanExtra("WidgetTurnsLight_ModelWarning", false);
        }

        if (Settings.isLightOnStartup() || startedByWidget) {
            if (DeviceDetector.getSpecialMode() == DeviceDetector.SpecialMode.NO_PHYSICAL_LED) {
                // Switch on the screen light
                Message msg = Message.obtain();
                msg.what = MainHandler.MESSAGE_WIDGET_SWITCH_LIGHT;
                mainHandler.sendMessageDelayed(msg, 500);
            } else {
                // Wait shortly for things to settle down
                DeviceDetector.SpecialMode mode = DeviceDetector.getSpecialMode();
                // For example, LOOP_AUTOFOCUS_CANCEL gives a 500 ms delay, and any other mode with
                // a physical LED gives 100 ms.
                long delay = ((mode == DeviceDetector.SpecialMode.LOOP_AUTOFOCUS)
                        || (mode == DeviceDetector.SpecialMode.LOOP_AUTOFOCUS_CANCEL)) ? 500 : 100;

                // Schedule switching led on using the handler
                Message msg = Message.obtain();
                msg.what = MainHandler.MESSAGE_WIDGET_SWITCH_LED;
                mainHandler.sendMessageDelayed(msg, delay);

                // Show the model warning passed with the intent
                if (deviceSwitchesLightWithoutPermission) {
                    Tools.showMessage(getActivity(), getString(R.string.widget_turns_light_warning));
                }
            }
        }
    }

    @Override
    public void onResume() {
        DebugLog.log(Log.DEBUG, "Orientation", "onResume()");

        super.onResume();

        // Re-registers the LED listener that onPause removed and hands the manager the current
        // preview container.
        LedManager.INSTANCE.setListener(ledManagerListener);
        LedManager.INSTANCE.setPreviewContainer(cameraPreview);

        // Refresh UI from the current LED state
        updateState(FLAG_FLUSH_MESSAGES);

        // Promotions listener
        promotionListener.onCampaignsChanged();
    }

    /**
     * Passes a new intent, e.g. one sent by a widget, on to the widget intent handling.
     *
     * @param intent The new intent
     */
    void handleIntent(Intent intent) {
        // Unlike onCreate, this does not depend on saved state, so every new intent carrying the
        // widget extra schedules its action again.
        processWidgetIntent(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only calls super; the screen state lives in SharedPreferences, written by saveState and
        // the click-out listeners.
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        DebugLog.log(Log.DEBUG, "Orientation", "onPause()");

        super.onPause();
        Log.d("Ads", "onPause()");

        // The cast picks the Listener overload of setListener, so LED callbacks stop while the
        // fragment is paused.
        LedManager.INSTANCE.setListener((LedManager.Listener) null);
        cancelReviewPopup();

        // Runs on every pause, so the colour and locker state are written before the app can be
        // stopped.
        saveState();
    }

    /**
     * Writes colour and locker state with commit, which is synchronous. The selector position and
     * blink position are written only by the click-out listeners.
     */
    private void saveState() {
        Activity activity = getActivity();
        SharedPreferences.Editor e = activity.getSharedPreferences(activity.getPackageName(), 0).edit();
        e.putInt(SCREEN_COLOR, colorPicker.getColor());
        e.putInt(COLOR_LOCKER_STATE, lockerButton.getState());
        e.commit();
    }

    /**
     * Looks each view up in the given layout; a view whose id is absent from that layout leaves
     * its field null.
     */
    protected void bindViews(View view) {
        buttonsFrame = view.findViewById(R.id.mFrame_ButtonsAndAdWhirl);
        topBlackButtonsFrame = view.findViewById(R.id.mFrame_ForTopBlackButtons);
        darknessFrame = view.findViewById(R.id.mFrame_Darkness);
        screenLightButton = (ScreenLightButton) view.findViewById(R.id.mScreenLightButton);
        screenText = (TextView) view.findViewById(R.id.mScreenText);
        colorPicker = (ColorPicker) view.findViewById(R.id.mColorPicker);
        ledText = (TextView) view.findViewById(R.id.mLedText);
        ledButton = (LedButton) view.findViewById(R.id.mLedButton);
        lockerButton = (LockerButton) view.findViewById(R.id.mLockerButton);
        batteryIndicator = (BatteryIndicator) view.findViewById(R.id.mBatteryIndicatorLed);
        settingsButton = (ImageButton) view.findViewById(R.id.mButtonSettings);
        plusButton = (ImageButton) view.findViewById(R.id.mButtonPlus);
        reviewButton = (ImageButton) view.findViewById(R.id.mButtonReview);
        promoButton = (ImageButton) view.findViewById(R.id.mButtonBestRestaurantsPromo);

        ledBlinkingText = (TextView) view.findViewById(R.id.mLedBlinkingText);
        ledBlinkingSeekBar = (SmartSeekBar) view.findViewById(R.id.mLedBlinking);
    }

    /**
     * Called after restoreState on freshly inflated views. Each rebuild creates new buttons, so
     * the added layout-change listeners do not pile up on one view.
     */
    private void setListeners() {
        screenLightButton.setOnClickListener(screenLightClickListener);
        colorPicker.setOnColorChangedListener(colorChangedListener);
        colorPicker.setLockedClickListener(lockedClickListener);
        colorPicker.setOnClickedOutListener(new ColorSaveListener());

        ledButton.setOnStateChangedListener(ledStateListener);

        lockerButton.setOnStateChangedListener(lockerStateListener);

        ledBlinkingSeekBar.setOnSmartSeekBarChangeListener(seekBarChangeListener);
        ledBlinkingSeekBar.setOnClickedOutListener(seekBarClickedOutListener);

        settingsButton.setOnClickListener(settingsClickListener);
        plusButton.setOnClickListener(settingsClickListener);

        batteryIndicator.setOnClickListener(batteryClickListener);

        settingsButton.addOnLayoutChangeListener(layoutChangeListener);
        plusButton.addOnLayoutChangeListener(layoutChangeListener);
        reviewButton.addOnLayoutChangeListener(layoutChangeListener);
    }

    private void forceLighterColor() {
        // The picker is told to force lighter colours; what that changes lies inside ColorPicker.
        colorPicker.setForceLighterColor(true);
    }

    @Override
    protected boolean isAdsEnabled() {
        // Returning false reports ads as disabled to the base fragment, whatever hasAds says
        // elsewhere.
        return false;
    }

    @Override
    public boolean canShowAd() {
        // Ads may show exactly when isReviewAllowed returns true.
        return isReviewAllowed();
    }

    /**
     * @return false only in a preview mode while the LED manager reports a non-zero blinking value.
     */
    public static boolean isReviewAllowed() {
        // For example, mode PREVIEW with an interval of 500 gives false, PREVIEW with interval 0
        // gives true, and any mode other than PREVIEW or PREVIEW_RELEASE gives true.
        DeviceDetector.SpecialMode mode = DeviceDetector.getSpecialMode();
        boolean isInPreviewMode = (mode == DeviceDetector.SpecialMode.PREVIEW) || (mode == DeviceDetector.SpecialMode.PREVIEW_RELEASE);

        boolean isClosed = LedManager.INSTANCE.getBlinkingInterval() == 0;
        return !isInPreviewMode || isClosed;
    }

    private void restoreState() {
        // Defaults when nothing is stored: white colour, locker state 1 (unlocked), selector
        // coordinates -1 (none) and blink position 1.
        SharedPreferences prefs = BaseApp.getInstance().getSharedPreferences(BaseApp.getInstance().getPackageName(), 0);
        final int defaultColorCode = Color.WHITE;
        final int defaultColorLockerState = 1;
        int screenLightColor;
        int colorLockerState;
        float colorPickerSelectorFloatX;
        float colorPickerSelectorFloatY;
        float ledBlinkingPosition;

        // Get color picker locker state
        colorLockerState = prefs.getInt(COLOR_LOCKER_STATE, defaultColorLockerState);

        // Get color picker, and LED blinking bar
        screenLightColor = prefs.getInt(SCREEN_COLOR, defaultColorCode);
        colorPickerSelectorFloatX = prefs.getFloat(COLOR_PICKER_SELECTOR_FLOAT_X, -1f);
        colorPickerSelectorFloatY = prefs.getFloat(COLOR_PICKER_SELECTOR_FLOAT_Y, -1f);
        ledBlinkingPosition = prefs.getFloat(LED_BLINKING_POSITION, 1f);

        ledBlinkingSeekBar.setPosition(ledBlinkingPosition);
        colorPicker.setColor(screenLightColor);
        screenLightButton.setColor(screenLightColor);
        lockerButton.setState(colorLockerState);
        // Only locker state 1 leaves the picker unlocked; every other stored value locks it.
        colorPicker.setLocked(colorLockerState != 1);
        // Both coordinates must be non-negative; the -1 default leaves the picker's own selector
        // position in place.
        if ((colorPickerSelectorFloatX >= 0) && (colorPickerSelectorFloatY >= 0)) {
            colorPicker.setSelectorPosition(new PointF(colorPickerSelectorFloatX, colorPickerSelectorFloatY));
        }
    }

    /**
     * Passes the saved screen light color to the listener.
     *
     * @param userClicked Not used for the color.
     */
    private void showScreenLight(boolean userClicked) {
        showScreenLight(userClicked, false);
    }

    /**
     * The colour comes from SharedPreferences with white as default, so a picker change that is
     * not yet saved is not used. Neither boolean argument affects the result.
     */
    private void showScreenLight(boolean userClicked, boolean fromSmartScreenLight) {
        int color = BaseApp.getInstance()
                .getSharedPreferences(BaseApp.getInstance().getPackageName(), 0)
                .getInt(HomeMainFragment.SCREEN_COLOR, Color.WHITE);

        listener.onScreenColorChanged(color);
    }

    /**
     * When dimmed, the button gets alpha 0.31 and a MetalBox parent's background gets 15 of 255;
     * undimmed restores both to full. mutate stops the alpha change from affecting other drawables
     * that share the same resource state.
     */
    private void setLedButtonDimmed(boolean dimmed) {
        // Set alpha on View
        ledButton.setAlpha(dimmed ? 0.31f : 1f);

        // Set alpha on parent view
        ViewParent parentView = ledButton.getParent();
        if (parentView instanceof MetalBox) {
            Drawable background = ((MetalBox) parentView).getBackground();

            if (background != null) {
                //noinspection deprecation
                background.mutate().setAlpha(dimmed == true ? 15 : 255);
            }
        }
    }

    /**
     * Switches the UI between Dark Mode (LED on) and Light Mode.
     * {@link #FLAG_FLUSH_MESSAGES} picks the mode from the current LED state.
     *
     * @param actionState What to change the state to.
     */
    protected void updateState(int actionState) {
        if (actionState == FLAG_FLUSH_MESSAGES) {
            // The current LED state picks the mode: lit gives dark mode, off gives light mode.
            actionState = LedManager.INSTANCE.isLedOn() ? FLAG_DARK_MODE : FLAG_LIGHT_MODE;
        }

        // Returns before any view is touched when bindViews has not run yet; only darknessFrame is
        // checked.
        if (darknessFrame == null) {
            return;
        }

        /*
            DARK MODE
         */
        if (actionState == FLAG_DARK_MODE) {
            // Darkness Frame
            darknessFrame.setVisibility(View.VISIBLE);

            // Led Button Text
            ledText.setVisibility(View.INVISIBLE);

            // Led Button
            setLedButtonDimmed(true);
            // In dark mode the blink controls appear while the screen light, picker, locker,
            // settings and plus buttons are disabled, so they cannot change while the LED is lit.
            ledButton.setLedOn(true);

            // Led Blinking Controls
            ledBlinkingText.setVisibility(View.VISIBLE);
            ledBlinkingSeekBar.setVisibility(View.VISIBLE);

            // Buttons at the bottom of the screen
            screenLightButton.setEnabled(false);
            colorPicker.setEnabled(false);
            lockerButton.setEnabled(false);

            // Top-right menu buttons
            settingsButton.setEnabled(false);
            plusButton.setEnabled(false);
        }

        /*
            LIGHT MODE
         */
        if (actionState == FLAG_LIGHT_MODE) {
            // Darkness Frame
            darknessFrame.setVisibility(View.GONE);

            // Led Button Text
            ledText.setVisibility(View.VISIBLE);

            // Led Button
            setLedButtonDimmed(false);
            // Light mode reverses every change of dark mode: blink controls hidden, other controls
            // enabled and the LED button at full opacity.
            ledButton.setLedOn(false);

            // Led Blinking Controls
            ledBlinkingText.setVisibility(View.INVISIBLE);
            ledBlinkingSeekBar.setVisibility(View.INVISIBLE);

            // Buttons at the bottom of the screen
            screenLightButton.setEnabled(true);
            colorPicker.setEnabled(true);
            lockerButton.setEnabled(true);

            // Top-right menu buttons
            settingsButton.setEnabled(true);
            plusButton.setEnabled(true);
        }

        // Ad Container
        if (BaseApp.getInstance().hasAds()) {
            // When the app has ads, the ad container's background follows the mode: dark_mode_fill
            // in dark mode, ad_block_bg otherwise.
            adMediationContainer.setBackgroundColor(getResources().getColor((actionState == FLAG_DARK_MODE) ? R.color.dark_mode_fill : R.color.ad_block_bg));
        }
    }

    /**
     * Activity callback contract
     */

    public interface OnShowScreenLightFragmentListener {
        /**
         * Receives the stored screen-light colour whenever the screen light is requested by a
         * click or a widget message.
         */
        void onScreenColorChanged(int color);

        void onSettingsClicked();

        void onPlusClicked();

        /**
         * onLedTurnedOn and onLedTurnedOff are sent from ledStateListener after LedManager has
         * been switched.
         */
        void onLedTurnedOn();

        void onLedTurnedOff();
    }

}
