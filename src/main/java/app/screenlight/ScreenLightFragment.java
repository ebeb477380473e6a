/*
 * Drives the torch screen: a color picker and screen-light button, an LED toggle with a
 * blink-interval seek bar, a battery indicator, shortcut buttons and a promotion or review slot.
 * onCreate runs the camera-permission check, which attaches the LED manager and may queue a
 * delayed LED or screen-light start from the launch intent. onCreateView and
 * onConfigurationChanged both rebuild the layout through setupViews, which binds views, restores
 * saved values and then attaches listeners, in that order because later steps read the bound
 * fields. The LED manager singleton reports state changes back through ledCallback, which is
 * registered in onResume and removed in onPause. Settings are shared through the app's
 * package-named SharedPreferences file, and delayed actions go through one Handler whose message
 * codes 0, 1 and 2 are also used by the cancel logic.
 */
package app.screenlight;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import ads.AdsConfig;
import logging.AdLog;
import app.camera.quirks.CameraFlashQuirks;
import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.common.dialogs.GarmevioAlertDialog;
import ch.garmevio.common.managers.AnalyticsManager;
import ch.garmevio.common.reviewpopup.ReviewPopupManager;
import ch.garmevio.common.components.SmartSeekBar;
import ch.garmevio.common.heavy.ColorPicker;
import ch.garmevio.common.promotions.PromotionCampaignsManager;
import ch.garmevio.common.tools.AndroidOsBuild;
import ch.garmevio.common.tools.AppStore;
import ch.garmevio.common.tools.Tools;
import ch.garmevio.ledflashlight.core.Settings;
import ch.garmevio.ledflashlight.core.TestTool;
import ch.garmevio.ledflashlight.core.app.LedApp;
import ch.garmevio.ledflashlight.core.battery_dialog.BatteryDialogFragment;
import ch.garmevio.ledflashlight.core.components.BatteryIndicator;
import ch.garmevio.ledflashlight.core.components.LedButton;
import ch.garmevio.ledflashlight.core.components.LockerButton;
import ch.garmevio.ledflashlight.core.components.MetalBox;
import ch.garmevio.ledflashlight.core.components.ScreenLightButton;
import ch.garmevio.ledflashlight.core.ledlight.LedManager;
import device.DeviceFeatures;
import ads.interstitial.InterstitialAdFragment;
import app.ledflash.LedBaseApplication;
import util.BrightnessUtils;
import util.FeatureFlags;

/**
 * Ads are decided here rather than in the base class: isReadyToShow and getAdsConfig route to
 * canShowAds and to the host's ad refresh.
 */
public class ScreenLightFragment extends InterstitialAdFragment {

    private View topPanel;
    private View ledPanel;
    /**
     * Gets the LED pattern color while the torch is on and a transparent background while it is
     * off; see setViewState.
     */
    private View rootBackground;

    private ScreenLightButton screenLightButton;
    private TextView titleText;
    private ColorPicker colorPicker;
    private TextView ledOffText;
    private LedButton ledButton;
    private LockerButton lockerButton;
    private BatteryIndicator batteryIndicator;
    private TextView brightnessText;
    private SmartSeekBar blinkingSeekBar;
    private ImageButton shortcutButton1;
    private ImageButton shortcutButton2;
    private ImageButton shortcutButton3;
    private ImageButton promoButton;

    /**
     * Built once and kept across layout rebuilds; it is also handed to the LED manager as the
     * preview host, so it has to stay attached to a live layout whenever the LED may be running.
     */
    private ViewGroup adContainer;

    /**
     * The host activity, set by the cast in onAttach and cleared in onDetach; code running after
     * detach must check it for null.
     */
    private OnShowScreenLightFragmentListener listener;

    /**
     * Opens the LED test tool; offered from the follow-up dialog after the user reports that the
     * LED did not light.
     */
    private DialogInterface.OnClickListener testToolClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent(GarmevioApp.getAppContext(), TestTool.class);
            startActivity(intent);
        }
    };

    /**
     * Logs the "IsLedLightning" event with the saved flash workaround, the device string from
     * buildModelInfo and "OK", then thanks the user.
     */
    private DialogInterface.OnClickListener ledWorksClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Track positive response
            Bundle bundle = new Bundle();
            bundle.putString("method", CameraFlashQuirks.getSavedWorkaround().toString());
            bundle.putString("model", buildModelInfo());
            bundle.putString("success", "OK");
            AnalyticsManager.logEvent(requireContext(), "IsLedLightning", bundle);
            Tools.showToast(R.string.was_lightning_helpful_thanks);
        }
    };

    /**
     * Logs the same event with "FAIL", then offers the test tool now or later; the later button
     * has no action of its own.
     */
    private DialogInterface.OnClickListener ledFailClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Track negative response
            Bundle bundle = new Bundle();
            bundle.putString("method", CameraFlashQuirks.getSavedWorkaround().toString());
            bundle.putString("model", buildModelInfo());
            bundle.putString("success", "FAIL");
            AnalyticsManager.logEvent(requireContext(), "IsLedLightning", bundle);

            new GarmevioAlertDialog.Builder(requireContext())
                    .setMessage(R.string.was_lightning_helpful_test_message)
                    .addButton(R.string.was_lightning_helpful_test_now, testToolClick)
                    .addButton(R.string.was_lightning_helpful_later, null)
                    .create().show();
        }
    };

    /**
     * Registered with the LED manager in startLedIfAllowed and onResume and removed in onPause, so
     * the widgets only follow the LED while the fragment is resumed.
     */
    LedManager.StateListener ledCallback = new LedManager.StateListener() {
        @Override
        public void onStateChanged(boolean isOn) {
            // getActivity is null once the fragment is detached; the UI update is then skipped,
            // because nothing is left to redraw.
            final Activity activity = getActivity();

            // Must be run on UI thread because it updates widgets
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // State 3 reads the real on/off state from the LED manager instead of
                        // trusting the isOn argument, so the view always matches the manager.
                        setViewState(3);
                    }
                });
            }
        }

        @Override
        public void onAutoOff() {
            ledButton.setLedOn(false);
        }

        @Override
        public void onError(Exception e, boolean wasOn) {
            // A message is shown only when the light was on and an exception object came with the
            // error; in every case the button is reset to off below.
            if (wasOn) {
                if (e != null) {
                    Tools.showMessage(getActivity(), e.getLocalizedMessage());
                }
            }

            ledButton.setLedOnSilent(false);
        }
    };

    /**
     * Whenever the review state changes, the review manager lays out shortcut buttons 2 and 3
     * again.
     */
    private ReviewPopupManager.ReviewPopupListener promoCallback = new ReviewPopupManager.ReviewPopupListener() {
        @Override
        public void onReviewStateChanged() {
            ReviewPopupManager reviewManager = ReviewPopupManager.INSTANCE;
            reviewManager.setupButtons(shortcutButton2, shortcutButton3);
        }
    };

    /**
     * Holds delayed work for the fragment; removeMessages in cancelReviewPopup relies on this
     * being the single handler that queues code 2.
     */
    private ScreenLightFragment.MessageHandler handler = new MessageHandler(this);

    /**
     * The host activity has to implement this; onAttach throws a ClassCastException with a
     * readable message when it doesn't.
     */
    public interface OnShowScreenLightFragmentListener {
        void applyColor(int color);
        void onLedOn();
        void onLedOff();
        void onShortcutOneClicked();
        void onShortcutTwoClicked();
    }

    /**
     * Static, holding the fragment only through a WeakReference, so a message still queued does
     * not keep a destroyed fragment in memory.
     */
    private static class MessageHandler extends Handler {

        private final WeakReference fragmentRef;

        MessageHandler(ScreenLightFragment fragment) {
            fragmentRef = new WeakReference(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the fragment has already been collected, the message is dropped.
            ScreenLightFragment fragment = (ScreenLightFragment) fragmentRef.get();
            if (fragment == null) {
                return;
            }

            // Message codes: 0 turns the LED on, 1 applies the screen light color, 2 shows the review
            // popup. They are queued with delays by processWidgetIntent and scheduleReviewPopup.
            // cancelReviewPopup removes code 2.
            switch (msg.what) {
                case 0:
                    // Goes straight to the LED manager rather than the button; the button catches
                    // up through ledCallback's state change.
                    LedManager.INSTANCE.turnOnTimed();
                    break;

                case 1:
                    // Applies the color last saved in preferences through the host, as if the
                    // screen-light button had been pressed.
                    fragment.showScreenLight(true);
                    break;

                case 2:
                    ReviewPopupManager reviewManager = ReviewPopupManager.INSTANCE;
                    reviewManager.showReviewPopup(null);
                    break;
            }
        }
    }

    private PromotionCampaignsManager.PromotionListener promoListener = new PromotionCampaignsManager.PromotionListener() {
        @Override
        public void onChanged() {
            // Same promo decision as in setupViews, but here only shortcut button 3 is hidden when
            // a campaign is active. The fragment of a closed Home may still be listening, without
            // a context: then no campaign is selected.
            PromotionCampaignsManager promoManager = PromotionCampaignsManager.INSTANCE;
            if (promoManager.selectPromotion(getContext())) {
                shortcutButton3.setVisibility(View.GONE);
                promoButton.setVisibility(View.VISIBLE);
                promoButton.setImageResource(promoManager.getIconForSize(PromotionCampaignsManager.IconSize.PX_192));
                promoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PromotionCampaignsManager.INSTANCE.showPromo(requireContext());
                    }
                });
            } else {
                // The listener is registered and then called once, so the shortcut buttons show
                // the current review state at once instead of waiting for the next change.
                ReviewPopupManager reviewManager = ReviewPopupManager.INSTANCE;
                reviewManager.addListener(promoCallback);
                promoCallback.onReviewStateChanged();
                promoButton.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Added to all three shortcut buttons in bindListeners; each layout change reloads the LED
     * pattern as a bitmap sized to the new bounds and sets it as the button background.
     */
    private View.OnLayoutChangeListener layoutListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // The target size is the view's new width and height, so a button laid out at left 10,
            // right 130, top 0, bottom 96 asks for a 120 by 96 bitmap.
            Glide
                    .with(getActivity())
                    .load(R.drawable.ui_pattern_led)
                    .asBitmap()
                    .dontAnimate()
                    .into(new SimpleTarget<Bitmap>(right-left, bottom-top) {
                        @Override
                        public void onResourceReady(Bitmap object, GlideAnimation<? super Bitmap> transition) {
                            applyBitmap(object, transition);
                        }

                        public void applyBitmap(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
                            v.setBackgroundDrawable(new BitmapDrawable(bitmap));
                        }
                    });
        }
    };

    /**
     * Reads back what saveState, the click-out listeners and lockerStateListener store. The
     * defaults are white, locker state 1, selector -1 for "none saved" and blink position 1.
     */
    private void restoreState() {
        SharedPreferences sharedPreferences = GarmevioApp.getAppContext().getSharedPreferences(GarmevioApp.getAppContext().getPackageName(), Context.MODE_PRIVATE);

        int colorValue = sharedPreferences.getInt("ScreenLightColor", Color.WHITE);
        int lockerState = sharedPreferences.getInt("ColorLockerState", 1);
        float selectorX = sharedPreferences.getFloat("ColorPickerSelectorFloatX", -1f);
        float selectorY = sharedPreferences.getFloat("ColorPickerSelectorFloatY", -1f);
        float blinking = sharedPreferences.getFloat("LedBlinkingPosition", 1f);

        blinkingSeekBar.setPosition(blinking);

        colorPicker.setColor(colorValue);
        screenLightButton.setColor(colorValue);

        lockerButton.setState(lockerState);
        // Only state 1 counts as unlocked, so the default of 1 leaves the picker unlocked on first
        // use.
        colorPicker.setLocked(lockerState != 1);

        // The selector is restored only when both coordinates are 0 or more; the -1 defaults leave
        // the picker's own initial position in place.
        if (selectorX>=0 && selectorY>=0)
            colorPicker.setSelectorPosition(new PointF(selectorX, selectorY));
    }

    /**
     * Removes only a queued review popup (code 2); queued LED or screen-light starts are left
     * alone.
     */
    private void cancelReviewPopup() {
        handler.removeMessages(2);
    }

    /**
     * Also called from onConfigurationChanged on the existing root, so every step here has to cope
     * with being repeated on the same container.
     */
    private void setupViews(LayoutInflater inflater, ViewGroup container) {
        // Clears the container first, so a second call replaces the layout instead of stacking a
        // second copy on top of it.
        container.removeAllViewsInLayout();
        // With a non-null root, inflate attaches the layout to the container and returns the
        // container itself, so topPanel here is the container and bindViews searches inside it.
        View topPanel = inflater.inflate(R.layout.fragment_screen_light, container);

        bindViews(topPanel);

        setupLayout((ViewGroup) topPanel.findViewById(R.id.topLevelGroup));

        // The ad container is created once and moved into the new layout on every rebuild
        ViewGroup placeholder = (ViewGroup) topPanel.findViewById(R.id.adGroup);
        // A View can only have one parent and addView throws if it already has one, so a reused ad
        // container is detached from the old layout before it is added to the new placeholder.
        if (adContainer == null) {
            adContainer = (ViewGroup) inflater.inflate(R.layout.ad_fixedbanner_root, null);

            placeholder.addView(adContainer);
        } else {
            ViewGroup parent = (ViewGroup) adContainer.getParent();
            if (parent != null)
                parent.removeView(adContainer);
            placeholder.addView(adContainer);
        }
        LedManager controller = LedManager.INSTANCE;
        controller.attachPreview(adContainer);

        // Each time an interstitial becomes ready, the current time is stored under the last-shown
        // key in the default preferences.
        setListener(new InterstitialAdFragment.InterstitialListener() {
            @Override
            public void onInterstitialReady() {
                PreferenceManager.getDefaultSharedPreferences(GarmevioApp.getAppContext()).edit()
                        .putLong(GarmevioApp.PREF_INTERSTITIAL_LAST_TIME_SHOWN, System.currentTimeMillis())
                        .apply();
            }
        });

        // restoreState runs after bindViews, because it writes into the bound widgets, and before
        // bindListeners, so the change handlers are attached only after the saved values are in.
        restoreState();

        // Apply the restored seek bar position to the LED
        blinkingChangeListener.onPositionChanged(blinkingSeekBar.getPosition());

        // Shows the on or off panel that matches the LED's current state.
        setViewState(3);

        bindListeners();

        forceLighterColor();

        PromotionCampaignsManager promoManager = PromotionCampaignsManager.INSTANCE;
        // This branch hides both shortcut buttons 2 and 3, while promoListener hides only button
        // 3. Which buttons are visible therefore depends on which of the two ran last.
        if (promoManager.selectPromotion(requireContext())) {
            shortcutButton2.setVisibility(View.GONE);
            shortcutButton3.setVisibility(View.GONE);
            promoButton.setVisibility(View.VISIBLE);
            promoButton.setImageResource(promoManager.getIconForSize(PromotionCampaignsManager.IconSize.PX_192));
            promoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PromotionCampaignsManager.INSTANCE.showPromo(requireContext());
                }
            });
        } else {
            promoButton.setVisibility(View.GONE);
            ReviewPopupManager reviewManager = ReviewPopupManager.INSTANCE;
            reviewManager.addListener(promoCallback);
            promoCallback.onReviewStateChanged();
        }

        // Debug builds or devices get red backgrounds on shortcut buttons 1 and 2 and a debug info
        // display.
        if (FeatureFlags.isEnabled() || DeviceFeatures.isDebugDevice()) {
            shortcutButton1.setBackgroundColor(Color.RED);
            shortcutButton2.setBackgroundColor(Color.RED);

            DeviceFeatures.showDebugInfo(getActivity());
        }

    }

    /**
     * Called from onPause. It writes only the color and the locker state, and it uses commit,
     * which writes synchronously; the selector and blink values are stored by their own click-out
     * listeners.
     */
    private void saveState() {
        Context context = getActivity();
        // The activity context gives the same package-named file that the rest of the class opens
        // through the application context.
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();

        editor.putInt("ScreenLightColor", colorPicker.getColor());
        editor.putInt("ColorLockerState", lockerButton.getState());

        editor.commit();
    }

    /**
     * Must run after bindViews, since every receiver here is a bound field. Layout listeners are
     * added to the newly inflated buttons on each rebuild.
     */
    private void bindListeners() {
        screenLightButton.setOnClickListener(screenLightClick);
        colorPicker.setOnColorChangedListener(colorChangeListener);
        colorPicker.setLockedClickListener(lockerClick);
        colorPicker.setOnClickedOutListener(new ColorPickedOutListener());
        ledButton.setOnStateChangedListener(ledStateListener);
        ledButton.setOnClickListener(ledClick);
        lockerButton.setOnStateChangedListener(lockerStateListener);
        blinkingSeekBar.setOnSmartSeekBarChangeListener(blinkingChangeListener);
        blinkingSeekBar.setOnClickedOutListener(blinkingClickedOut);
        shortcutButton1.setOnClickListener(shortcutClickListener);
        shortcutButton2.setOnClickListener(shortcutClickListener);
        batteryIndicator.setOnClickListener(batteryClickListener);
        shortcutButton1.addOnLayoutChangeListener(layoutListener);
        shortcutButton2.addOnLayoutChangeListener(layoutListener);
        shortcutButton3.addOnLayoutChangeListener(layoutListener);
    }

    /**
     * Persists the color and the selector position, with apply so the write happens in the
     * background; restoreState reads the position back and applyScreenLight reads the color.
     */
    private class ColorPickedOutListener implements ColorPicker.OnClickedOutListener {

        @Override
        public void onClickedOut() {
            SharedPreferences sharedPreferences = GarmevioApp.getAppContext().getSharedPreferences(GarmevioApp.getAppContext().getPackageName(), Context.MODE_PRIVATE);
            PointF pos = colorPicker.getSelectorPosition();
            sharedPreferences.edit()
                    .putInt("ScreenLightColor", colorPicker.getColor())
                    .putFloat("ColorPickerSelectorFloatX", pos.x)
                    .putFloat("ColorPickerSelectorFloatY", pos.y)
                    .apply();
        }
    }

    /**
     * Stores the position only when the event comes from the blink seek bar. For any other view it
     * applies an empty edit.
     */
    private SmartSeekBar.OnClickedOutListener blinkingClickedOut = new SmartSeekBar.OnClickedOutListener() {

        @Override
        public void onClickedOut(View v) {
            Context context = GarmevioApp.getAppContext();
            SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();

            if (v.equals(blinkingSeekBar))
                editor.putFloat("LedBlinkingPosition", (float) blinkingSeekBar.getPosition());

            editor.apply();
        }
    };

    /**
     * Maps the seek bar position to a blink interval. The text shows the interval read back from
     * the manager, so it reflects the value the manager actually holds.
     */
    private SmartSeekBar.OnSmartSeekBarChangeListener blinkingChangeListener = new SmartSeekBar.OnSmartSeekBarChangeListener() {

        @Override
        public void onPositionChanged(double position) {
            LedManager controller = LedManager.INSTANCE;
            controller.setBlinkInterval(BrightnessUtils.positionToInterval(position));
            brightnessText.setText(BrightnessUtils.formatInterval(controller.getBlinkInterval()));
        }
    };

    /**
     * Applies the color from preferences, not the picker's live color; a change is applied only
     * after it has been saved by a click-out or by onPause.
     */
    private View.OnClickListener screenLightClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showScreenLight(true);
        }
    };

    private View.OnClickListener shortcutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only buttons 1 and 2 are handled here; button 3 is wired by the review manager's
            // setupButtons.
            switch (v.getId()) {
                case R.id.shortcutButton1:
                    // When ads are on and the base class says an interstitial is due, it is
                    // scheduled before the host handles the shortcut.
                    if (GarmevioApp.getAppContext().adsEnabled() && shouldShowInterstitial())
                        scheduleImmediate();

                    listener.onShortcutOneClicked();
                    break;
                case R.id.shortcutButton2:
                    listener.onShortcutTwoClicked();
                    break;
            }
        }
    };

    /**
     * Only previews the color on the screen-light button; nothing is saved here.
     */
    private ColorPicker.OnColorChangedListener colorChangeListener = new ColorPicker.OnColorChangedListener() {

        @Override
        public void onColorChanged(int color) {
            screenLightButton.setColor(color);
        }
    };

    /**
     * Whether tapping a locked picker cycles the locker depends on a per-store rule from the app
     * store object.
     */
    private View.OnClickListener lockerClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (GarmevioApp.getAppContext().getAppStore().allowColorPickerUnlockClickingIt())
                lockerButton.cycleState();
        }
    };

    /**
     * Runs before the LED button toggles; returning false blocks the toggle.
     */
    private LedButton.ClickFilter ledClick = new LedButton.ClickFilter() {
        @Override
        public boolean allowsClick() {
            // The camera permission matters only on devices that need the legacy flash path;
            // elsewhere the click always passes.
            if (CameraFlashQuirks.isLegacyFlashRequired()) {
                if (requireContext().checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    return true;
                } else {
                    // Starts the permission flow; once permission is granted,
                    // onRequestPermissionsResult continues from startLedIfAllowed.
                    checkCameraPermissionAndStart(null);
                    return false;
                }
            }

            return true;
        }
    };

    /**
     * Called from onCreate with the saved state and from the LED click filter with null. The LED
     * is started right away only when the permission is not needed or is already granted;
     * otherwise it is started from the permission result.
     */
    private void checkCameraPermissionAndStart(Bundle savedInstanceState) {
        boolean permissionOk = true;
        if (CameraFlashQuirks.isLegacyFlashRequired()) {
            if (requireContext().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissionOk = false;

                // The host has to be a HomeActivity here, because of the cast.
                if (((HomeActivity) getActivity()).shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    // Explain to the user why the camera permission is needed
                    new GarmevioAlertDialog.Builder(requireContext())
                            .setMessage(R.string.permission_camera_introduction_message)
                            .addButton(R.string.common_action_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Request code 1 is the one onRequestPermissionsResult checks
                                    // for.
                                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
                                }
                            }).create().show();
                    // Returns without asking yet; the request is made only when the user taps OK
                    // in the explanation dialog.
                    return;
                }
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
                return;
            }
        }

        if (permissionOk)
            startLedIfAllowed(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 1) {
            if (permissions.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted
                startLedIfAllowed(null);
            }
        }
    }

    private void forceLighterColor() {
        colorPicker.setForceLighterColor(true);
    }

    /**
     * Joins the lowercased maker, model and device names with the SDK level. For example, "Maker",
     * "M1", "m1x" and 30 give "maker - m1 - m1x - 30".
     */
    private String buildModelInfo() {
        return AndroidOsBuild.getManufacturer() .toLowerCase() + " - " + AndroidOsBuild.getModel() .toLowerCase() + " - " + AndroidOsBuild.getDevice().toLowerCase() + " - " + AndroidOsBuild.getVersionSdkInt();
    }

    /**
     * When the LED is switched on, the stored blink interval is applied first and a pending review
     * popup is cancelled. Switching it off schedules the review popup before the LED goes off.
     */
    private LedButton.OnStateChangedListener ledStateListener = new LedButton.OnStateChangedListener() {

        // Also cancels any queued review popup when the LED comes on, so a popup scheduled by an
        // earlier switch-off does not appear while the light is on.
        @Override
        public void onStateChanged(boolean ledOn) {
            if (ledOn) {
                LedManager controller = LedManager.INSTANCE;
                controller.setBlinkInterval(LedBaseApplication.getLedBlinkingInterval());
                controller.turnOnTimed();

                // An interstitial is offered only when canShowAds allows it and no review popup is
                // due, so the two never both appear for the same switch-on.
                if (canShowAds() && !ReviewPopupManager.INSTANCE.shouldShowPopup())
                    showIfNeeded();

                cancelReviewPopup();
            } else {
                // Scheduling happens before turnOff; any state callback from the manager then
                // finds the popup already queued.
                scheduleReviewPopup();
                LedManager.INSTANCE.turnOff();
            }

            // The listener is null after onDetach, so a late button event does not reach a
            // detached host.
            if(listener != null)
                if(ledOn)
                    listener.onLedOn();
                else
                    listener.onLedOff();
        }
    };

    /**
     * Queues message 2 to show the review popup after 2000 ms, and only while the popup is due.
     * cancelReviewPopup removes it if the LED comes back on first.
     */
    void scheduleReviewPopup() {
        ReviewPopupManager reviewManager = ReviewPopupManager.INSTANCE;
        if (reviewManager.shouldShowPopup()) {
            // Show the review popup after a delay
            Message msg = Message.obtain();
            msg.what = 2;
            handler.sendMessageDelayed(msg, 2000);
        }
    }


    /**
     * Applies the lock to the picker and stores the new locker state at once, in addition to the
     * copy saveState writes in onPause.
     */
    private LockerButton.OnStateChangedListener lockerStateListener = new LockerButton.OnStateChangedListener() {
        @Override
        public void onStateChanged(boolean locked) {
            colorPicker.setLocked(locked);

            SharedPreferences.Editor editor = GarmevioApp.getAppContext().getSharedPreferences(GarmevioApp.getAppContext().getPackageName(), Context.MODE_PRIVATE).edit();
            int lockerState = lockerButton.getState();
            editor.putInt("ColorLockerState", lockerState);
            editor.apply();
        }
    };

    /**
     * Static, so it can be called without a fragment. Ads are blocked only when the saved
     * workaround is PREVIEW or PREVIEW_RELEASE and the manager's blink interval is nonzero.
     * PREVIEW with interval 0 gives true, PREVIEW with 500 gives false, and any other workaround
     * gives true.
     */
    public static boolean canShowAds() {
        CameraFlashQuirks.Workaround workaround = CameraFlashQuirks.getSavedWorkaround();

        boolean usePreviewService = workaround == CameraFlashQuirks.Workaround.PREVIEW || workaround == CameraFlashQuirks.Workaround.PREVIEW_RELEASE;
        boolean hasNotStartedInAppCamera = LedManager.INSTANCE.getBlinkInterval() == 0L;

        return !usePreviewService || hasNotStartedInAppCamera;
    }

    /**
     * Attaches the preview host and the state listener before anything can turn the LED on, so the
     * first state change is already seen by ledCallback.
     */
    private void startLedIfAllowed(final Bundle saved) {
        LedManager.INSTANCE.attachPreview(adContainer);

        LedManager.INSTANCE.setListener(ledCallback);

        boolean driverAllowsLedInitialization = true;
        if (CameraFlashQuirks.isLegacyFlashRequired()) {
            if (requireContext().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                driverAllowsLedInitialization = false;
            }
        }

        // The launch intent is handled only on a fresh creation (no saved state) and when the
        // camera can be used; otherwise an intent-driven start would fail or repeat.
        if (saved == null && driverAllowsLedInitialization) {
            processWidgetIntent(getActivity().getIntent());
        }

        // A retained fragment survives activity recreation without onCreate running again, so the
        // permission check and intent processing are not repeated on rotation.
        setRetainInstance(true);
        PromotionCampaignsManager promoManager = PromotionCampaignsManager.INSTANCE;
        promoManager.addListener(promoListener);
    }

    /**
     * Below API 20 it uses isScreenOn, otherwise isInteractive. Without a PowerManager it reports
     * true, so the lock rule in onStop never turns the light off then.
     */
    private boolean isScreenActive() {
        PowerManager powerManager = (PowerManager) requireContext().getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            if (AndroidOsBuild.getVersionSdkInt() < 20)
                return powerManager.isScreenOn();
            else
                return powerManager.isInteractive();
        }
        return true;
    }

    /**
     * Opens the battery dialog, telling it through the ordinal argument that it was opened for the
     * LED light.
     */
    private final View.OnClickListener batteryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BatteryDialogFragment dialog = BatteryDialogFragment.newInstance();
            Bundle args = new Bundle();
            args.putInt("light_type", BatteryDialogFragment.LightType.LED_LIGHT.ordinal());
            dialog.setArguments(args);
            dialog.show(getParentFragmentManager(), "just a tag");
        }
    };

    /**
     * Shared by a fresh start (through startLedIfAllowed) and by new intents to a running activity
     * (through handleNewIntent).
     */
    private void processWidgetIntent(Intent intent) {
        boolean startedByWidget = false;
        boolean modelWarning = false;

        if (intent != null) {
            startedByWidget = intent.getBooleanExtra("StartedByWidget", false);
            // The flag is cleared in the intent itself, so a recreated fragment reading the same
            // intent does not start the light a second time.
            intent.putExtra("StartedByWidget", false); // Don't do it again if the fragment is destroyed and recreated
            modelWarning = intent.getBooleanExtra("WidgetTurnsLight_ModelWarning", false);
        }

        // Runs when the startup setting is on or a widget started the app; otherwise the intent
        // has no effect.
        if (Settings.isLightOnStartup() || startedByWidget) {
            // No physical LED: use the screen light instead
            if (CameraFlashQuirks.getSavedWorkaround() == CameraFlashQuirks.Workaround.NO_PHYSICAL_LED) {
                Message msg = Message.obtain();
                msg.what = 1;
                this.handler.sendMessageDelayed(msg, 500);
                return;
            }

            // Schedule send of LED on event
            long delay = 100;
            CameraFlashQuirks.Workaround workaround = CameraFlashQuirks.getSavedWorkaround();
            if (workaround == CameraFlashQuirks.Workaround.LOOP_AUTOFOCUS || workaround == CameraFlashQuirks.Workaround.LOOP_AUTOFOCUS_CANCEL)
                delay = 500;

            Message msg = Message.obtain();
            msg.what = 0;
            handler.sendMessageDelayed(msg, delay);

            // The widget's model warning is shown only on the LED path, after the turn-on has been
            // queued.
            if (modelWarning) {
                Tools.showMessage(getActivity(), getString(R.string.widget_model_too_old_message));
            }
        }
    }

    /**
     * Unlike startLedIfAllowed, this path checks neither the camera permission nor any saved state
     * before processing.
     */
    void handleNewIntent(Intent intent) {
        processWidgetIntent(intent);
    }

    // state: 1 = LED on, 2 = LED off, 3 = taken from the current LED state
    protected void setViewState(int state) {
        // State 3 is turned into 1 or 2 from the manager's current state, so callers can refresh
        // without knowing it.
        if (state == 3) {
            if (LedManager.INSTANCE.isOn())
                state = 1;
            else
                state = 2;
        }

        // Before bindViews has run, ledPanel is null and the call does nothing, including the ad
        // refresh.
        if(ledPanel != null) {
            if (state == 1) {
                // Torch on
                ledPanel.setVisibility(View.VISIBLE);
                rootBackground.setBackgroundColor(getResources().getColor(R.color.ui_pattern_led_color, null));
                ledOffText.setVisibility(View.INVISIBLE);
                batteryIndicator.setVisibility(View.VISIBLE);
                // While the torch is on, the LED button's box is dimmed and the picker, locker and
                // shortcut controls are disabled; the off branch reverses each of these.
                setLedSuppressed(true);
                ledButton.setLedOn(true);
                brightnessText.setVisibility(View.VISIBLE);
                blinkingSeekBar.setVisibility(View.VISIBLE);

                screenLightButton.setEnabled(false);
                colorPicker.setEnabled(false);
                lockerButton.setEnabled(false);
                shortcutButton1.setEnabled(false);
                shortcutButton2.setEnabled(false);
            }

            if (state == 2) {
                // Torch off
                ledPanel.setVisibility(View.GONE);
                rootBackground.setBackgroundColor(Color.TRANSPARENT);
                ledOffText.setVisibility(View.VISIBLE);
                batteryIndicator.setVisibility(View.INVISIBLE);
                setLedSuppressed(false);
                ledButton.setLedOn(false);
                brightnessText.setVisibility(View.INVISIBLE);
                blinkingSeekBar.setVisibility(View.INVISIBLE);

                screenLightButton.setEnabled(true);
                colorPicker.setEnabled(true);
                lockerButton.setEnabled(true);
                shortcutButton1.setEnabled(true);
                shortcutButton2.setEnabled(true);
            }

            // getAdsConfig is called only for its side effect of refreshing ads on the host; its
            // return value is ignored.
            if (GarmevioApp.getAppContext().adsEnabled())
                getAdsConfig();
        }
    }

    private void showScreenLight(boolean showError) {
        applyScreenLight(showError, false);
    }

    /**
     * The color comes from preferences, saved by a click-out or by onPause, with white when none
     * has been stored, and the host paints it.
     */
    private void applyScreenLight(boolean showError, boolean fast) {
        Context context = GarmevioApp.getAppContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        int screenLightColor = sharedPreferences.getInt("ScreenLightColor", Color.WHITE);

        // The listener is null after onDetach, so this has to be reached only while the fragment
        // is attached.
        listener.applyColor(screenLightColor);
    }

    /**
     * Toggles the button's suppressed mode and, when the button sits directly in a MetalBox, fades
     * the box background to alpha 15 of 255 or restores it to full.
     */
    private void setLedSuppressed(boolean suppressed) {
        ledButton.setSuppressedMode(suppressed);
        ViewParent parent = ledButton.getParent();
        if (parent instanceof MetalBox) {
            Drawable background = ((MetalBox) parent).getBackground();
            if (background != null) {
                // mutate gives the background its own drawable state, so the alpha change does not
                // spread to other views sharing the same drawable resource.
                background.mutate().setAlpha(suppressed ? 15 : 255);
            }
        }
    }

    /**
     * Small screens have no room for the two shortcut buttons beside the controls.
     */
    private void setupLayout(ViewGroup topLevelGroup) {
        if (Tools.isScreenSmall()) {
            shortcutButton1.setVisibility(View.GONE);
            shortcutButton2.setVisibility(View.GONE);
        }
    }

    /**
     * The topPanel field is the child with id topPanel, not the container passed in; every cast
     * must match the view type in the layout.
     */
    private void bindViews(View topPanel) {
        this.topPanel = topPanel.findViewById(R.id.topPanel);
        this.ledPanel = topPanel.findViewById(R.id.ledGroup);
        this.rootBackground = topPanel.findViewById(R.id.rootBackground);
        this.screenLightButton = (ScreenLightButton) topPanel.findViewById(R.id.screenLightButton);
        this.titleText = (TextView) topPanel.findViewById(R.id.title);
        this.colorPicker = (ColorPicker) topPanel.findViewById(R.id.colorPicker);
        this.ledOffText = (TextView) topPanel.findViewById(R.id.ledOffText);
        this.ledButton = (LedButton) topPanel.findViewById(R.id.ledButton);
        this.lockerButton = (LockerButton) topPanel.findViewById(R.id.lockerButton);
        this.batteryIndicator = (BatteryIndicator) topPanel.findViewById(R.id.batteryIndicator);
        this.shortcutButton1 = (ImageButton) topPanel.findViewById(R.id.shortcutButton1);
        this.shortcutButton2 = (ImageButton) topPanel.findViewById(R.id.shortcutButton2);
        this.shortcutButton3 = (ImageButton) topPanel.findViewById(R.id.shortcutButton3);
        this.promoButton = (ImageButton) topPanel.findViewById(R.id.promoButton);
        this.brightnessText = (TextView) topPanel.findViewById(R.id.brightnessText);
        this.blinkingSeekBar = (SmartSeekBar) topPanel.findViewById(R.id.blinkingSeekBar);
    }

    @Override
    protected boolean isAdEnabled() {
        return false;
    }

    /**
     * Fails fast during attach, so later calls on listener can assume the host implements the
     * interface.
     */
    @Override
    public void onAttach(Activity activity) {
        AdLog.log(Log.DEBUG, "Orientation", "onAttach()");
        super.onAttach(activity);

        try {
            listener = (OnShowScreenLightFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnShowScreenLightFragmentListener interface");
        }
    }

    /**
     * Rebuilds the layout inside the existing root view from onCreateView, so the new
     * configuration's resources are used without recreating the fragment.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        AdLog.log(Log.DEBUG, "Orientation", "onConfigurationChange()");
        super.onConfigurationChanged(newConfig);
        setupViews(LayoutInflater.from(getActivity()), (ViewGroup) getView());
        GarmevioApp.getAppContext().adsEnabled();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AdLog.log(Log.DEBUG, "Orientation", "onCreate()");

        // Together with setRetainInstance, this permission check and LED start run only on the
        // first creation, not on each rotation.
        checkCameraPermissionAndStart(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onPause() {
        AdLog.log(Log.DEBUG, "Orientation", "onPause()");

        super.onPause();

        // Detaching first means LED events arriving while the fragment is paused no longer touch
        // its widgets; onResume attaches again.
        LedManager.INSTANCE.setListener(null); // detach from led controller

        // A review popup still waiting in the queue is dropped so it cannot appear over another
        // screen.
        cancelReviewPopup();

        saveState();
    }

    @Override
    public void onResume() {
        AdLog.log(Log.DEBUG, "Orientation", "onResume()");

        super.onResume();

        // Attaches again what onPause detached and hands over the current ad container, which a
        // rebuild may have moved.
        LedManager controller = LedManager.INSTANCE;

        controller.setListener(ledCallback); // attach to led controller
        controller.attachPreview(adContainer);

        setViewState(3); // update led status

        // Runs the promotion decision again, since a campaign may have started or ended while the
        // fragment was paused.
        promoListener.onChanged();
    }

    @Override
    public void onStop() {
        super.onStop();

        AdLog.log(Log.DEBUG, "Orientation", "onStop()");

        // Assumes the fragment is still attached in onStop, since getActivity is used without a
        // null check.
        boolean isChangingConfiguration = getActivity().isChangingConfigurations();
        boolean turnOffIfMinimized = Settings.isTurnOffWhenMinimized();
        boolean turnOffIfLocked = Settings.isTurnOffWhenLocked();

        boolean appInForeground = ((LedApp) GarmevioApp.getAppContext()).isInForeground();

        boolean isMarkedAsFinishing = getActivity().isFinishing();

        boolean shouldTurnLightOff = false;
        // The lock rule turns the light off whenever the screen is no longer on.
        if (turnOffIfLocked) {
            if (!isScreenActive())
                shouldTurnLightOff = true;
        }

        // Minimized rule: applies only while the screen is still on, so a plain screen lock is
        // left to the rule above. The light stays on during a configuration change, or when another
        // activity of the app is in the foreground and this one is not finishing.
        if (turnOffIfMinimized) {
            if (isScreenActive()) {
                // A configuration change keeps the light on
                boolean shouldKeepLightOn = isChangingConfiguration;

                // For example, with the minimized rule on, the screen on, no configuration change
                // and the app not in the foreground, nothing keeps the light on and it is turned
                // off.
                if (appInForeground && !isMarkedAsFinishing)
                    shouldKeepLightOn = true;

                if (!shouldKeepLightOn)
                    shouldTurnLightOff = true;
            }
         }

        if (shouldTurnLightOff) {
            AdLog.log(Log.DEBUG, "HomeMainFragment", "Turning Led off in onStop()...");

            LedManager.INSTANCE.turnOff();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AdLog.log(Log.DEBUG, "Orientation", "onCreateView()");

        super.onCreateView(inflater, container, savedInstanceState);

        setHasOptionsMenu(true);

        // setupViews clears this frame and inflates the layout into it again, so the frame is the
        // root that getView later returns to onConfigurationChanged.
        FrameLayout base = new FrameLayout(getActivity());
        inflater.inflate(R.layout.fragment_screen_light, base);
        setupViews(inflater, base);

        // Ask the user whether the LED light works
        boolean ledTestDesired = GarmevioApp.getAppContext().getAppStore().getStore() != AppStore.STORE_SAMSUNG_APPS;

        // The question is asked only when the LED can be used, that is when no legacy flash is
        // needed or the camera permission is already granted, and then only if the app still wants
        // an answer.
        if (ledTestDesired && (!CameraFlashQuirks.isLegacyFlashRequired() || requireContext().checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)) {
            ledTestDesired = ((LedApp) GarmevioApp.getAppContext()).shouldAskLedWorks();

            if (ledTestDesired) {
                // The question is marked as shown before the dialog opens, so it is not asked
                // again even if the dialog is dismissed without an answer.
                Settings.markLedTestShown();

                Context context = requireContext();
                View dialogBody = inflater.inflate(R.layout.dialog_ledworks, null);
                final Dialog ldg = new GarmevioAlertDialog.Builder(context)
                        .setView(dialogBody)
                        .setMessage(R.string.was_lightning_helpful)
                        .addButton(R.string.was_lightning_helpful_positive_response, this.ledWorksClick)
                        .addButton(R.string.was_lightning_helpful_negative_response, this.ledFailClick)
                        .create();

                dialogBody.findViewById(R.id.doNotCareButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Track 'I don't care'
                        Bundle bundle = new Bundle();
                        bundle.putString("method", CameraFlashQuirks.getSavedWorkaround().toString());
                        bundle.putString("model", buildModelInfo());
                        bundle.putString("success", "I_DONT_CARE");
                        AnalyticsManager.logEvent(requireContext(), "IsLedLightning", bundle);
                        ldg.cancel();
                    }
                });

                ldg.show();
            }
        }

        return base;
    }

    /**
     * Clears the host reference and detaches the long-lived ad container from the old layout so
     * the next setupViews can add it again.
     */
    @Override
    public void onDetach() {
        AdLog.log(Log.DEBUG, "Orientation", "onDetach()");
        super.onDetach();
        listener = null;

        ViewGroup parent = (ViewGroup) adContainer.getParent();
        if (parent != null)
            parent.removeView(adContainer);
    }

    /**
     * Always returns null; it is used only to ask a HomeActivity host to refresh its ads.
     */
    @Override
    public AdsConfig getAdsConfig() {
        FragmentActivity activity = getActivity();
        if (activity instanceof HomeActivity) {
            ((HomeActivity) activity).refreshAds();
        }
        return null;
    }

    /**
     * Uses the same preview-and-interval rule as the LED switch-on path.
     */
    @Override
    public boolean isReadyToShow() {
        return canShowAds();
    }
}
