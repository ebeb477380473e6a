/*
 * Hosts the home screen and the full-screen light, swapping two fragments in one page container.
 * The home fragment calls applyColor, which hands the color to the light fragment, pushes it onto
 * the back stack, plays the "on" sound and arms a delayed finish. The light fragment calls
 * onPowerOffRequested, which clears the back stack, shows the home fragment again, plays the "off"
 * sound and cancels that finish. onCreate must create the handler and sound pool before these
 * callbacks can run, and onDestroy releases the pool. Menu items and shortcuts open the about box
 * tabs or the settings screen.
 */
package app.screenlight;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;

import ch.garmevio.common.aboutbox.AboutBox;
import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.common.statistics.StatisticsReportManager;
import ch.garmevio.common.tools.ExternalStorageWarning;
import ch.garmevio.ledflashlight.core.Settings;

import java.lang.ref.WeakReference;

import ads.AdsConfig;
import app.base.BaseActivity;
import device.DeviceFeatures;
import helpers.LightSettingsHelper;
import startup.AppInitializer;
import util.FeatureFlags;

/**
 * Abstract: a concrete subclass must supply getAppComponent; the rest of the screen logic lives
 * here.
 */
public abstract class HomeActivity extends BaseActivity implements
        ScreenLightFragment.OnShowScreenLightFragmentListener,
        ScreenLightFragment2.OnPowerOffListener
{


    /**
     * Looked up by tag or created in initFragments, then reused each time the light is switched
     * off.
     */
    private ScreenLightFragment homeFragment;

    /**
     * Created here but only placed in the container when applyColor runs, under the tag
     * "HomeScreenLightFragment".
     */
    private ScreenLightFragment2 screenLightFragment;

    /**
     * Ids returned by soundPool.load in onCreate; onDestroy sets them to -1 once unloaded.
     */
    private int onSoundId;
    private int offSoundId;
    private SoundPool soundPool;

    public abstract AdsConfig getAppComponent();

    /**
     * Created in onCreate; a message with what == 0 finishes the activity when it is delivered.
     */
    private Handler handler;

    /**
     * Drops any pending finish message, so the screen stays open until a new one is scheduled.
     */
    private void cancelAutoFinish() {
        handler.removeMessages(0);
    }

    /**
     * The activity is held only through a WeakReference, so a pending delayed message does not
     * keep a destroyed activity reachable; if it was collected, the message does nothing.
     */
    private static class HomeHandler extends Handler {

        private WeakReference activityRef;

        public HomeHandler(HomeActivity homeActivity) {
            super();
            activityRef = new WeakReference(homeActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0: // Finish activity
                    Activity act = (Activity) activityRef.get();
                    if (act != null) {
                        act.finish();
                    }
                    break;
            }
        }
    }

    /**
     * Reads the first-run flag from the preferences file named after the package; it is false
     * until saveDefaultSettings has run once.
     */
    private boolean isDefaultSettingsDefined() {
        SharedPreferences sp = getSharedPreferences(
                GarmevioApp.getAppContext().getPackageName(), Context.MODE_PRIVATE);
        return sp.getBoolean("Default_Settings_Defined",
                false);
    }

    /**
     * First-run setup: disables light-on-startup when the app store forbids autorun, then sets the
     * flag so onCreate skips this on later launches.
     */
    private void saveDefaultSettings() {
        if (GarmevioApp.getAppContext().getAppStore().forbidLedAutorunByDefault()) {
            Settings.setLightOnStartup(false);
        }

        SharedPreferences sp = GarmevioApp.getAppContext().getSharedPreferences(
            GarmevioApp.getAppContext().getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("Default_Settings_Defined", true);
        editor.apply();
    }

    /**
     * After recreation the fragment manager restores fragments, so looking them up by tag first
     * avoids adding a second home fragment on top of the restored one.
     */
    private void initFragments(Bundle savedInstanceState) {
        FragmentManager manager = getSupportFragmentManager();

        homeFragment = (ScreenLightFragment) manager
                .findFragmentByTag("HomeMainFragment");

        if (homeFragment == null) {
            homeFragment = new ScreenLightFragment();

            manager.beginTransaction()
                    .add(R.id.page_container, homeFragment, "HomeMainFragment")
                    .commit();
        }

        screenLightFragment = (ScreenLightFragment2) manager.findFragmentByTag("HomeScreenLightFragment");

        if (screenLightFragment == null) {
            screenLightFragment = new ScreenLightFragment2();
        }
    }

    @Override
    public void onShortcutOneClicked() {
        openSettings();
    }

    @Override
    public void onShortcutTwoClicked() {
        openAboutTab0();
    }

    /**
     * The delay is read in minutes and 0 turns it off; for example 5 gives 5 * 60000 = 300000 ms.
     * Any earlier message is cancelled first, so only one finish is pending and picking a color
     * again restarts the countdown.
     */
    private void scheduleAutoFinish() {
        int minuteDelay = Settings.getLightAutoTurnOffMinutes();
        if (minuteDelay != 0) {

            cancelAutoFinish();

            Message msg = Message.obtain();
            msg.what = 0;
            // The long literal makes the product long, so large minute values cannot overflow int
            // arithmetic.
            long msgDelay = minuteDelay * 60000L;
            handler.sendMessageDelayed(msg, msgDelay);
        }
    }

    /**
     * The color is set before the transaction so the fragment has it when its view is built; the
     * "ScreenLightOn" back stack entry is what onPowerOffRequested pops.
     */
    @Override
    public void applyColor(int color) {

        screenLightFragment.setColor(color);

        getSupportFragmentManager().beginTransaction().addToBackStack("ScreenLightOn")
                .replace(R.id.page_container, screenLightFragment, "HomeScreenLightFragment").commit();

        onLedOn();

        scheduleAutoFinish();
    }

    /**
     * Popping with POP_BACK_STACK_INCLUSIVE removes every entry, and the explicit replace then
     * ensures the home fragment is the one shown. The timer is cancelled first so the activity is
     * not finished while the home screen is in use.
     */
    @Override
    public void onPowerOffRequested() {

        cancelAutoFinish();

        FragmentManager manager = getSupportFragmentManager();
        manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        manager.beginTransaction().replace(R.id.page_container, homeFragment).commit();

        onLedOff();

        homeFragment.scheduleReviewPopup();
    }

    /**
     * The "Tab" extra selects which AboutBox tab opens: 2 here, 0 and 1 in the two methods below.
     */
    public void openAboutTab2() {
        Intent intent = new Intent(GarmevioApp.getAppContext(), AboutBox.class);
        intent.putExtra("Tab", 2);
        startActivity(intent);
    }

    public void openAboutTab0() {
        Intent intent = new Intent(GarmevioApp.getAppContext(), AboutBox.class);
        intent.putExtra("Tab", 0);
        startActivity(intent);
    }

    public void openAboutTab1() {
        Intent intent = new Intent(GarmevioApp.getAppContext(), AboutBox.class);
        intent.putExtra("Tab", 1);
        startActivity(intent);
    }

    /**
     * Starts the Settings activity; the same class also serves the static settings getters used
     * throughout.
     */
    public void openSettings() {
        Intent intent = new Intent(GarmevioApp.getAppContext(), Settings.class);
        startActivity(intent);
    }

    /**
     * The storage warning and AppInitializer run before super.onCreate, so their setup is in place
     * before fragments are restored. The handler is created before initFragments and before any
     * call that could schedule a finish.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        ExternalStorageWarning.checkAndWarn(this);
        AppInitializer.init(this);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_container);

        handler = new HomeHandler(this);

        initFragments(savedInstanceState);

        // Diagnostic info is shown when the feature flag is on or the device is recognised as a
        // debug device.
        if (FeatureFlags.isEnabled() || DeviceFeatures.isDebugDevice()) {
            DeviceFeatures.showDebugInfo(this);
        }

        if (!isDefaultSettingsDefined()) {
            saveDefaultSettings();
        }

        // Hardware volume keys then adjust the music stream, which is the stream the on and off
        // sounds play on.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LightSettingsHelper.apply(this);

        // With one stream allowed, starting a new sound stops the one still playing, so rapid
        // on/off presses do not overlap.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        onSoundId = soundPool.load(this, R.raw.button_on, 1);
        offSoundId = soundPool.load(this, R.raw.button_off, 1);

        // Sends a statistics report only if one is due.
        StatisticsReportManager.INSTANCE.sendReportIfDue();
    }

    /**
     * Sounds are unloaded before the pool is released, and the pool is nulled afterwards, so this
     * object is not reused after onDestroy.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        soundPool.unload(onSoundId);
        soundPool.unload(offSoundId);

        onSoundId = -1;
        offSoundId = -1;

        soundPool.release();
        soundPool = null;
    }

    /**
     * setIntent makes getIntent return the latest intent. The screen is reset to the home fragment
     * only when the light is set to turn on at startup or the intent carries StartedByWidget =
     * true; otherwise the current screen is left as it is.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        boolean startedByWidget = intent.getBooleanExtra("StartedByWidget", false);
        if (!Settings.isLightOnStartup() && !startedByWidget) {
            return;
        }

        FragmentManager manager = getSupportFragmentManager();
        manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        manager.beginTransaction().replace(R.id.page_container, homeFragment).commit();
        homeFragment.handleNewIntent(intent);
    }

    /**
     * Each known item opens its target and consumes the event; any other id returns false so it is
     * not consumed here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.menu_miLogo:
                openAboutTab0();
                return true;

            case R.id.menu_miWebsite:
                openAboutTab1();
                return true;

            case R.id.menu_miPicture:
                openAboutTab2();
                return true;

            case R.id.menu_miSettings:
                openSettings();
                return true;

            default:
                return false;
        }
    }

    /**
     * The menu is cleared and re-inflated each time it is prepared, so the hidden state always
     * matches the current app store setting. The logo and website items are hidden when market
     * links are not allowed.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Refresh menu items
        menu.clear();
        getMenuInflater().inflate(R.menu.options_menu, menu);

        if (GarmevioApp.getAppContext().getAppStore().noMarketLinks()) {
            menu.findItem(R.id.menu_miLogo).setVisible(false);
            menu.findItem(R.id.menu_miWebsite).setVisible(false);
        }

        return true;
    }

    /**
     * Called by the home fragment when its state changes in a build with ads. This screen holds no
     * banner of its own, and the interstitial is run by the fragment, so there is nothing to
     * refresh here.
     */
    public void refreshAds() {
    }

    /**
     * Only delegates to the superclass; no request code is handled here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The sound plays only when sound is enabled in settings and the ringer is in normal mode, so
     * silent and vibrate modes stay quiet.
     */
    @Override
    public void onLedOn() {
        if (Settings.isSoundEnabled()) {
            // Play the On sound only if the ringer mode is Normal
            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (am != null && am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                soundPool.play(onSoundId, 1, 1, 1, 0, 1);
            }
        }
    }

    /**
     * Same conditions as onLedOn, but plays the off sound.
     */
    @Override
    public void onLedOff() {
        if (Settings.isSoundEnabled()) {
            // Play the Off sound only if the ringer mode is Normal
            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (am != null && am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                soundPool.play(offSoundId, 1, 1, 1, 0, 1);
            }
        }
    }
}
