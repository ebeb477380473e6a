/*
 * Shows a dialog with live battery state, an estimate of how long the light can run, and a button
 * that opens or fetches a companion battery app. onCreate picks LED or screen mode from the
 * arguments. onCreateView inflates the layout and binds the views. Between onStart and onStop, a
 * BatteryReceiver pushes updates into onBatteryChanged, which caches the latest state and redraws.
 * On a configuration change the layout is inflated again into the existing root and refilled from
 * that cached state.
 */
package ch.garmevio.ledflashlight.core.battery_dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.common.heavy.BatteryView;
import ch.garmevio.common.tools.BatteryInformation;
import ch.garmevio.common.tools.BatteryReceiver;
import ch.garmevio.common.tools.Tools;
import ch.garmevio.ledflashlight.pro.R;

import app.promo.StoreLinks;

public class BatteryDialogFragment extends DialogFragment
        implements BatteryReceiver.OnBatteryChangeListener {

    /**
     * The int stored under "light_type" in the arguments is read as an ordinal of this enum.
     */
    public enum LightType {
        LED_LIGHT, SCREEN_LIGHT;
    }

    private BatteryView batteryView;
    private TextView estimationValue;
    private boolean usesLedLight;
    private BatteryInformation batteryState;
    private BatteryReceiver batteryMonitor;

    public static BatteryDialogFragment newInstance() {
        BatteryDialogFragment fragment = new BatteryDialogFragment();
        Bundle args = new Bundle();
        // The bundle is left empty, so onCreate falls back to LED_LIGHT.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo);
        LightType type = LightType.LED_LIGHT;
        try {
            // getInt returns 0 for a missing key, which selects LED_LIGHT. An out-of-range index
            // or null arguments throws, the catch swallows it, and the LED default stays in place.
            type = LightType.values()[getArguments().getInt("light_type")];
        } catch (Exception e) {
            // do nothing
        }
        usesLedLight = type == LightType.LED_LIGHT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_battery_dialog, container, false);
        bindViews(view);
        return view;
    }

    /**
     * Called both on first creation and on rebuild, so the field references always point at the
     * views currently on screen.
     */
    private void bindViews(View view) {
        view.findViewById(R.id.mGetAppButton).setOnClickListener(getAppListener);
        batteryView = (BatteryView) view.findViewById(R.id.mBatteryView);
        batteryView.setBubbles(true);
        TextView tv = ((TextView) view.findViewById(R.id.mEstimationText));
        tv.setText(usesLedLight ? R.string.estimation_text_led : R.string.estimation_text_screen);
        estimationValue = (TextView) view.findViewById(R.id.mEstimationValue);
        ((android.widget.Button)view.findViewById(R.id.mGetAppButton)).setText(hasBatteryApp(view.getContext()) ? R.string.open_the_battery_app : R.string.get_the_battery_app);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // getView() is used as the container so the new layout replaces the old one in place.
        rebuildLayout(LayoutInflater.from(getActivity()), (ViewGroup)getView());
    }

    private void rebuildLayout(LayoutInflater inflater, ViewGroup container ) {

        // Old children are cleared first; otherwise the new inflate would stack a second copy of
        // the layout inside the root.
        container.removeAllViewsInLayout();

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_battery_dialog, container);

        bindViews(view);

        // Refills the new views from the last known state instead of waiting for the next
        // broadcast.
        updateBatteryInfo();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();

        // A new receiver is made on each start; onStop unregisters that same instance, so each
        // registration is paired with one removal.
        batteryMonitor = new BatteryReceiver();
        batteryMonitor.registerReceiver(getActivity(), this);
    }

    @Override
    public void onStop() {
        super.onStop();

        batteryMonitor.unregisterReceiver(getActivity());
    }

    /**
     * Tries to launch the pro app first, then the free app, and only if neither resolves opens the
     * store page for the free version.
     */
    private View.OnClickListener getAppListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Context context = v.getContext();
            // Try to open the app first
            Intent intent = context.getPackageManager().getLaunchIntentForPackage("ch.garmevio.battery.pro");
            if (intent != null && intent.resolveActivity(context.getPackageManager()) != null)
                context.startActivity(intent);
            else {
                intent = context.getPackageManager().getLaunchIntentForPackage("ch.garmevio.battery.free");
                if (intent != null && intent.resolveActivity(context.getPackageManager()) != null)
                    context.startActivity(intent);
                else {
                    StoreLinks.openLink(context, StoreLinks.getStoreLink(GarmevioApp.APP_BATTERY, GarmevioApp.VERSION_FREE));
                }
            }
        }
    };

    @Override
    public void onBatteryChanged(BatteryInformation batteryState) {
        // Cached so rebuildLayout can refill the views after a configuration change.
        this.batteryState = batteryState;
        updateBatteryInfo();
    }

    private void updateBatteryInfo() {
        // Stays null until the first broadcast arrives; before that, the views keep their layout
        // defaults.
        if (batteryState != null) {
            float level = batteryState.getChargeLevel();
            batteryView.setValue(level);
            batteryView.setDevicePlugged(batteryState.getPlugged());
            batteryView.setBatteryStatus(batteryState.getStatus());
            // The same charge level feeds either the LED or the screen estimate, matching the
            // label chosen in bindViews, and Tools.formatTime turns the result into display text.
            estimationValue.setText(Tools.formatTime(usesLedLight ?
                    EstimationFormatter.estimateForLed(level) :
                    EstimationFormatter.estimateForScreen(level)));
        }
    }

    /**
     * Checks the same two packages as the click listener, so the button label matches what a click
     * will do.
     */
    private boolean hasBatteryApp(Context context) {
        // Check whether the Pro or the free app can be launched
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("ch.garmevio.battery.pro");
        Intent intent_free = context.getPackageManager().getLaunchIntentForPackage("ch.garmevio.battery.free");
        return ((intent != null && intent.resolveActivity(context.getPackageManager()) != null) ||
                (intent_free != null && intent_free.resolveActivity(context.getPackageManager()) != null));
    }

}
