/*
 * Runs the home screen of a flashlight with two light sources: the camera LED, switched through
 * the shared LedLightManager instance, and a full-screen colored screen light drawn by this
 * activity. onCreate and onConfigurationChanged rebuild the views in a fixed order: findViews,
 * then loadPreferences, setListeners and configureViews, because each step needs the views found
 * by the one before. LED requests go from the button listeners through setLedLightState to the
 * manager. Changes come back through mLedLightStateChangeListener, which recomputes the dark or
 * normal GUI mode and calls the subclass hooks. Timer threads only sleep, set cancel flags and
 * post to handlers created on the UI thread, and those handlers make the UI changes. onResume
 * creates the SoundPool and attaches the manager listeners, and onPause detaches them and releases
 * the pool.
 */
package ch.garmevio.ledflashlight.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PointF;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.garmevio.common.aboutbox.AboutBox;
import ch.garmevio.common.activities.SMTBaseActivity;
import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.common.heavy.ButtonComponent;
import ch.garmevio.common.heavy.ButtonComponent.OnButtonStateChangeListener;
import ch.garmevio.common.heavy.ColorPicker;
import ch.garmevio.common.reviewpopup.ReviewPopupButton;
import ch.garmevio.common.reviewpopup.ReviewPopupManager;
import ch.garmevio.common.tools.ExternalStorageWarning;
import ch.garmevio.common.tools.Tools;
import ch.garmevio.common.tools._DebugCommon;
import ch.garmevio.ledflashlight.core.components.BatteryIndicator;
import ch.garmevio.ledflashlight.core.components.BlackButton;
import ch.garmevio.ledflashlight.core.components.LedButton;
import ch.garmevio.ledflashlight.core.components.LockerButton;
import ch.garmevio.ledflashlight.core.components.ScreenLightButton;
import ch.garmevio.ledflashlight.core.components.SmartSeekBar;
import ch.garmevio.ledflashlight.core.detect.DeviceDetector;
import ch.garmevio.ledflashlight.core.ledlight.LedLightManager;
import ch.garmevio.ledflashlight.core.ledlight.LedLightManager.LedLightStateChangeListener;
import ch.garmevio.ledflashlight.core.ledlight.LedLightManager.OnAutoOffListener;
import ch.garmevio.ledflashlight.core.tools._Debug;

public abstract class BaseHome extends SMTBaseActivity
{
	/**
	 * GUI modes for setGUIMode. AUTO_MODE is resolved to DARK_MODE while the manager reports the
	 * LED on, and to NORMAL_MODE otherwise.
	 */
	protected static final int NORMAL_MODE = 2;
	protected static final int DARK_MODE   = 1;
	protected static final int AUTO_MODE   = 3;

	/**
	 * Boolean intent extras read by onIncomingIntent. The first schedules the LED turn-on even
	 * when the startup setting is off. The second also shows a warning box, but only when a
	 * turn-on is being scheduled.
	 */
	public static final String EXTRA_STARTED_BY_WIDGET                = "StartedByWidget";
	public static final String EXTRA_WIDGET_TURNS_LIGHT_MODEL_WARNING = "WidgetTurnsLight_ModelWarning";

	/**
	 * Milliseconds the screen-light controls stay visible before HideScreenLightControlsThread
	 * hides them.
	 */
	private static final long SCREEN_LIGHT_CONTROLS_KEEP_TIME = 5000;
	/**
	 * Values stored in mFrame by showFrame. onBackPressed uses FRAME_SCREEN_LIGHT to choose
	 * between leaving the screen light and finishing.
	 */
	private static final int  FRAME_HOME                      = 1;
	private static final int  FRAME_SCREEN_LIGHT              = 2;
	private static final int  SOUND_ONOFF                     = 1;
	/**
	 * The what code of the delayed turn-on message. onPause checks for a pending message with this
	 * code, so the LED is not switched off while a turn-on is still queued.
	 */
	private static final int  LIGHT_ON_HANDLER_MSG_WHAT       = 0;

	private int         mFrame;
	private ViewGroup   mForReviewPopup;
	private View        mFrame_ButtonsAndAdWhirl;
	private View        mFrame_ForTopBlackButtons;
	private View        mFrame_Darkness;
	private View        mFrame_ScreenLight;
	private TextView    mScreenText;
	private ColorPicker mColorPicker;
	private TextView    mLedText;
	private LedButton   mLedButton;
	private LockerButton         mLockerButton;
	private BatteryIndicator     mBatteryIndicatorLed;
	private ScreenLightButton    mScreenLightButton;
	private SmartSeekBar         mSmartSeekBar;
	private ImageView            mScreenLightClose;
	private BatteryIndicator     mBatteryIndicatorScreen;
	private BlackButton          mBlackButtonSettings;
	private BlackButton          mBlackButtonMoreApps;
	/**
	 * Window brightness saved when the screen light goes from off to on, and restored when it goes
	 * back off.
	 */
	private float                mOldScreenBrightness;
	/**
	 * The current auto turn-off timer. A sleeping thread is not stopped; it is flagged cancelled,
	 * and the flag is checked once its wait ends.
	 */
	private AutoTurnOffThread    mAtotInstance;
	private HideScreenLightControlsThread mHideScreenLightControlsThread;
	private WakeLock mWakeLockFull;
	private SoundPool mSoundPool;
	private int       mSoundOnOffID;
	/**
	 * Local mirrors of the two light states. mLedLightState is set before the manager call in
	 * setLedLightState, so it holds the last request even if that call fails.
	 */
	private boolean mScreenLightState;
	private boolean mLedLightState;
	/**
	 * Main-thread handler that performs the delayed LED turn-on scheduled by onIncomingIntent,
	 * passing option 1 to the manager. The mLightOnHander_Happened preference is set to true after
	 * every attempt, whether or not it succeeded. So only the first attempt recorded in these
	 * preferences can take the branch that clears the startup setting.
	 */
	private Handler mLightOnHander = new Handler()
	{
		public void handleMessage (Message msg)
		{
			SharedPreferences mPrefs = getSharedPreferences(getApplication().getPackageName(), 0);
			boolean success = setLedLightState(true, DeviceDetector.SpecialMode.PLEASE_DETECT, 1);
			if (!success)
			{
				// On the first failure the light on startup is disabled,
				// on later failures the screen light is used instead.
				if (!mPrefs.getBoolean("mLightOnHander_Happened", false))
				{
					Settings.setLightOnStartup(BaseHome.this, false);
				}
				else
				{
					setScreenLightState(true);
				}
			}
			
			Editor ed = mPrefs.edit();
			ed.putBoolean("mLightOnHander_Happened", true);
			ed.commit();
		}
	};

	/**
	 * The default settings are defined before onIncomingIntent reads the startup setting, so a
	 * store that forbids LED autorun already has it turned off on the first launch.
	 */
	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		// Keeps the display on while this window is visible, separately from the full wake lock
		// that is taken while a light is on.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// When the window is already full screen, the layout is allowed to extend past the screen
		// decorations.
		WindowManager.LayoutParams wmlp = getWindow().getAttributes();
        if ((wmlp.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

		if (!defaultSettingsDefined())
			defineDefaultSettings();

		findViews();
		loadPreferences();
		setListeners();
		configureViews();
		showFrame(FRAME_HOME);
		layoutTricks();
		onIncomingIntent(getIntent());
		initWakeLock();



		// The review popup is optional, and any exception while building it is swallowed so the
		// home screen still starts. Once a popup is added, onResume hides the more-apps button
		// because mForReviewPopup then has children.
		try
		{
			if (ReviewPopupManager.INSTANCE.isTimeToShow()) {
				ReviewPopupButton review_popup_button = ReviewPopupManager.INSTANCE.getButton(this);
				review_popup_button.setBackgroundBitmapResource(R.drawable.review_popup_bg_gray);
				mForReviewPopup.addView(review_popup_button);
			}
		}
		catch (Exception e)
		{}

		// When either debug flag set is active, both black buttons are tinted red as a visible
		// marker and a debug alert is shown.
		if (_Debug.hasDebugFlags() || _DebugCommon.hasDebugFlags())
		{
			mBlackButtonSettings.setBackgroundColor(Color.RED);
			mBlackButtonMoreApps.setBackgroundColor(Color.RED);

			_DebugCommon.showDebugAlert(this);
		}


		// Force to manage the music volume with the hardware buttons
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ExternalStorageWarning.checkAndWarn(this);
	}

	/**
	 * Runs the startup-light logic again when an existing instance receives a new launch intent,
	 * such as one carrying the widget extra.
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
		onIncomingIntent(intent);
	}

	/**
	 * The LED is turned on through a delayed handler message rather than directly. The delay is
	 * 100 ms, or 500 ms for the two autofocus-loop device groups.
	 */
	private void onIncomingIntent(Intent intent)
	{
		if (Settings.getLightOnStartup(this) || intent.getBooleanExtra(EXTRA_STARTED_BY_WIDGET, false))
		{
			DeviceDetector.SpecialMode dg = DeviceDetector.getDeviceGroup();

			// Devices with an autofocus loop get a longer delay before the LED is turned on
			int delay = 100;
			if (dg == DeviceDetector.SpecialMode.LOOP_AUTOFOCUS || dg == DeviceDetector.SpecialMode.LOOP_AUTOFOCUS_CANCEL)
			{
				delay = 500;
			}
			
			mLightOnHander.sendMessageDelayed(mLightOnHander.obtainMessage(LIGHT_ON_HANDLER_MSG_WHAT), delay);
		
			if (intent.getBooleanExtra(EXTRA_WIDGET_TURNS_LIGHT_MODEL_WARNING, false))
			{
				Tools.messageBox(this, getString(R.string.widget_turns_light_warning));
			}
		}
	}

	/**
	 * Attaches the manager to this layout's preview container, then syncs the LED button. If the
	 * LED is already on, the button is set without sound; otherwise the camera is opened
	 * asynchronously. playSound relies on the SoundPool created at the end of this method.
	 */
	@Override
	protected void onResume ()
	{
		super.onResume();

		LedLightManager.getInstance(this).setPreviewLayout((LinearLayout) findViewById(R.id.mFrame_CameraPreview));

		LedLightManager man = LedLightManager.getInstance(this);

		if(man.getLedLightState())
		{
			mLedButton.setLedOnSilent(true);
		}
		else
		{
			man.openCameraAsync();
		}
		
		setGUIMode(AUTO_MODE);

		setRequestedOrientationAccordingSettings();
		
		man.setLedLightStateChangeListener(mLedLightStateChangeListener);
		man.setOnAutoOffListener(mAutoOffListener);

		//noinspection ConstantConditions
		mBlackButtonMoreApps.setVisibility((mForReviewPopup.getChildCount() > 0) ? View.INVISIBLE : View.VISIBLE);

		// API 21 and later use the builder. Older releases use the deprecated constructor with one
		// stream on the music channel, which matches the volume stream chosen in onCreate.
		if (Build.VERSION.SDK_INT >= 21)
		{
			mSoundPool = new SoundPool.Builder().build();
		}
		else
		{
			//noinspection deprecation
			mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		}

		mSoundOnOffID = mSoundPool.load(this, R.raw.onoff, 1);
	}

	/**
	 * Saves the color choices, detaches both manager listeners so no callback reaches the paused
	 * activity, and sets the GUI back to normal mode. The sound pool is unloaded and released
	 * here, pairing with its creation in onResume.
	 */
	@Override
	protected void onPause ()
	{
		super.onPause();
		
		savePreferences();

		LedLightManager man = LedLightManager.getInstance(this);

		man.setLedLightStateChangeListener(null);
		man.setOnAutoOffListener(null);
		
		mLedButton.setLedOnSilent(false);
		setGUIMode(NORMAL_MODE);
		
		// The LED is released in the background only when it is off and no delayed turn-on is
		// queued. An LED that is on is left running.
		if (!man.getLedLightState() && mLightOnHander.hasMessages(LIGHT_ON_HANDLER_MSG_WHAT) == false)
			safeAsyncLedOff();

		wakeLockFull(false);

		mSoundPool.unload(mSoundOnOffID);
		mSoundPool.release();
	}

	/**
	 * Back first leaves the screen light. From the home frame it switches the LED off in the
	 * background and finishes.
	 */
	@Override
	public void onBackPressed ()
	{
		if (mFrame == FRAME_SCREEN_LIGHT)
		{
			setScreenLightState(false);
		}
		else
		{
			safeAsyncLedOff();
			finish();
		}
	}
	
	/**
	 * Called when the user leaves the activity, for example with Home. The LED is always switched
	 * off in the background, and the activity finishes only if the local LED flag was set.
	 */
	@Override
	protected void onUserLeaveHint()
	{
		super.onUserLeaveHint();
		
		safeAsyncLedOff();
		if(mLedLightState)
			finish();
	}

	/**
	 * Turns LED off in the background.
	 * If the task cannot be started, it does it on the current thread
	 */
	private void safeAsyncLedOff()
	{
		// AsyncLedOff clears the listeners in onPreExecute before the off call, so the state
		// change does not call back into setGUIMode or the subclass hooks.
		try
		{
			new AsyncLedOff().execute();
		}
		catch (Throwable e) //protection from RejectedExecutionException
		{
			// The fallback does the same steps on the calling thread. A failure while switching
			// off is ignored, so release still runs.
			try
			{
				LedLightManager.getInstance(this).setLedLightStateChangeListener(null);
				LedLightManager.getInstance(this).setOnAutoOffListener(null);
				LedLightManager.getInstance(this).setLedLightState(false, DeviceDetector.SpecialMode.PLEASE_DETECT, 8, null);
			}
			catch (Throwable t)
			{}

			LedLightManager.getInstance(this).release();
		}
	}

	/**
	 * The layout is inflated again here. Preferences are saved before setContentView and reloaded
	 * after it, which carries the color, the locker state and the selector position over to the
	 * new views. Both light states are then replayed from the local flags, the screen light
	 * without sound.
	 */
	@Override
	public void onConfigurationChanged (Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		
		savePreferences();
		
		setContentView(R.layout.home);
		findViews();
		loadPreferences();
		setListeners();
		configureViews();
		setScreenLightState(mScreenLightState, true);
		mLedButton.setLedOnSilent(mLedLightState);
		layoutTricks();
		setGUIMode(AUTO_MODE);
		
		if (_Debug.hasDebugFlags() || _DebugCommon.hasDebugFlags())
		{
			mBlackButtonSettings.setBackgroundColor(Color.RED);
			mBlackButtonMoreApps.setBackgroundColor(Color.RED);
		}
	}

	/**
	 * Small screens drop both black buttons, and the label font is scaled to the localized word. A
	 * device check in Tools can also hide the LED button's parent container.
	 */
	private void layoutTricks ()
	{
		// If screen is small
		if (Tools.isScreenSmall())
		{
			mBlackButtonSettings.setVisibility(View.GONE);
			mBlackButtonMoreApps.setVisibility(View.GONE);
		}

		scaleScreenTextFont();

		//noinspection ConstantConditions
		if (Tools.isAmazonKindleFire())
		{
			((View) mLedButton.getParent()).setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Binds every view field to the current layout. It must run after each setContentView, because
	 * the old references point at the discarded view tree.
	 */
	protected void findViews ()
	{
		mFrame_ButtonsAndAdWhirl   = findViewById(R.id.mFrame_ButtonsAndAdWhirl);
		mFrame_ForTopBlackButtons  = findViewById(R.id.mFrame_ForTopBlackButtons);
		mFrame_Darkness            = findViewById(R.id.mFrame_Darkness);
		mFrame_ScreenLight         = findViewById(R.id.mFrame_ScreenLight);
		mScreenLightButton         = (ScreenLightButton)    findViewById(R.id.mScreenLightButton);
		mScreenText                = (TextView)             findViewById(R.id.mScreenText);
		mColorPicker               = (ColorPicker)          findViewById(R.id.mColorPicker);
		mLedText                   = (TextView)             findViewById(R.id.mLedText);
		mLedButton                 = (LedButton)            findViewById(R.id.mLedButton);
		mLockerButton              = (LockerButton)         findViewById(R.id.mLockerButton);
		mBatteryIndicatorLed       = (BatteryIndicator)     findViewById(R.id.mBatteryIndicatorLed);
		mSmartSeekBar              = (SmartSeekBar)         findViewById(R.id.mSmartSeekBar);
		mScreenLightClose          = (ImageView)            findViewById(R.id.mScreenLightClose);
		mBatteryIndicatorScreen    = (BatteryIndicator)     findViewById(R.id.mBatteryIndicatorScreen);
		mBlackButtonSettings       = (BlackButton)          findViewById(R.id.mBlackButtonSettings);
		mBlackButtonMoreApps       = (BlackButton)          findViewById(R.id.mBlackButtonMoreApps);
		mForReviewPopup            = (ViewGroup)            findViewById(R.id.mForReviewPopup);
	}

	/**
	 * The views from a new inflation carry no listeners from this class, so this must run after
	 * every findViews.
	 */
	protected void setListeners ()
	{
		mScreenLightButton.setOnButtonStateChangeListener(mScreenLightButtonListener);
		mColorPicker.setOnButtonStateChangeListener(mColorPickerListener);
		mColorPicker.setLockedClickListener(mColorPickerLockedClickListener);
		mLedButton.setOnButtonStateChangeListener(mLedButtonListener);
		mLockerButton.setOnButtonStateChangeListener(mLockerButtonListener);
		mBlackButtonSettings.setOnClickListener(mBlackButtonClickListener);
		mBlackButtonMoreApps.setOnClickListener(mBlackButtonClickListener);
		mSmartSeekBar.setOnSmartSeekBarChangeListener(mSmartSeekBarChangeListener);
		mScreenLightClose.setOnTouchListener(mScreenLightCloseTouchListener);
	}

	private void configureViews()
	{
		mColorPicker.setForceLighterColor(true);
	}

	/**
	 * Shows either the two home frames or the screen-light frame and records the choice in mFrame.
	 * The darkness frame is left to setGUIMode.
	 */
	private void showFrame (int frame)
	{
		mFrame_ButtonsAndAdWhirl .setVisibility((frame == FRAME_HOME        )? View.VISIBLE : View.GONE);
		mFrame_ForTopBlackButtons.setVisibility((frame == FRAME_HOME        )? View.VISIBLE : View.GONE);
		mFrame_ScreenLight       .setVisibility((frame == FRAME_SCREEN_LIGHT)? View.VISIBLE : View.GONE);
		
		mFrame = frame;
	}

	/**
	 * Writes the screen-light color, the locker state and the picker selector position. The
	 * position is skipped when the picker returns null, which leaves the previously stored
	 * coordinates in place.
	 */
	private void savePreferences ()
	{
		SharedPreferences mPrefs = getSharedPreferences(getApplication().getPackageName(), 0);
		Editor ed = mPrefs.edit();
		ed.putInt("ScreenLightColor", mColorPicker.getColor());
		ed.putInt("ColorLockerState", mLockerButton.getState());
		PointF cps = mColorPicker.getSelectorPosition();
		if (cps != null)
		{
			ed.putFloat("ColorPickerSelectorFloatX", mColorPicker.getSelectorPosition().x);
			ed.putFloat("ColorPickerSelectorFloatY", mColorPicker.getSelectorPosition().y);
		}
		ed.commit();
	}

	/**
	 * The defaults are white for the color and 1 for the locker state. State 1 leaves the picker
	 * unlocked, because only other values lock it.
	 */
	private void loadPreferences ()
	{
		SharedPreferences mPrefs = getSharedPreferences(getApplication().getPackageName(), 0);
		
		int ScreenLightColor = mPrefs.getInt("ScreenLightColor", Color.WHITE);
		int ColorLockerState = mPrefs.getInt("ColorLockerState", 1);
		// A stored coordinate of -1 means none was saved, and the selector is placed only when
		// both coordinates are non-negative.
		float cpsx = mPrefs.getFloat("ColorPickerSelectorFloatX", -1.0f);
		float cpsy = mPrefs.getFloat("ColorPickerSelectorFloatY", -1.0f);
		
		mColorPicker.setColor(ScreenLightColor);
		mScreenLightButton.setColor(ScreenLightColor);
		mLockerButton.setState(ColorLockerState);
		mColorPicker.setLocked((ColorLockerState != 1));
		if (cpsx >= 0 && cpsy >= 0)
			mColorPicker.setSelectorPosition(new PointF(cpsx, cpsy));
	}

	@Override
	public boolean onCreateOptionsMenu (Menu menu)
	{
		// IMPORTANT: Now the menu is created using onPrepareOptionsMenu
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu (Menu menu)
	{
		// The menu is rebuilt every time it is prepared
		super.onPrepareOptionsMenu(menu);
		// inflate appends items, so the menu is cleared first to stop entries from piling up on
		// each preparation.
		menu.clear();
		getMenuInflater().inflate(R.menu.menu_home, menu);
		
		//Remove market links for appstores which forbid them
		if (GarmevioApp.getAppContext().getAppStore().noMarketLinks())
		{
			// The feedback and more-apps entries are hidden for stores that disallow market links.
			MenuItem item = menu.findItem(R.id.menu_home_feedback);
			//noinspection ConstantConditions
			item.setVisible(false);

			item = menu.findItem(R.id.menu_home_more_apps);
			//noinspection ConstantConditions
			item.setVisible(false);
		}

		return true;
	}

	/**
	 * Returns false for unknown items, so the framework can keep handling them.
	 */
	@Override
	public boolean onOptionsItemSelected (MenuItem item)
	{
		boolean result = true;

		int item_id = item.getItemId();

		if      (item_id == R.id.menu_home_feedback) showFeedBack(this);
		else if (item_id == R.id.menu_home_more_apps) showMoreApps(this);
		else if (item_id == R.id.menu_home_about) showAbout(this);
		else if (item_id == R.id.menu_home_settings) showSettings(this);
		else
			result = false;

		return result;
	}

	/**
	 * The three AboutBox launchers differ only in the Tab extra: 0 for feedback, 1 for more apps
	 * and 2 for about. They are static and accept any Context.
	 */
	public static void showFeedBack(Context context)
	{
		Intent intent = new Intent(context, AboutBox.class);
		intent.putExtra("Tab", 0);
		context.startActivity(intent);
	}

	public static void showMoreApps(Context context)
	{
		Intent intent = new Intent(context, AboutBox.class);
		intent.putExtra("Tab", 1);
		context.startActivity(intent);
	}

	public static void showAbout(Context context)
	{
		Intent intent = new Intent(context, AboutBox.class);
		intent.putExtra("Tab", 2);
		context.startActivity(intent);
	}

	public static void showSettings(Context context)
	{
		Intent intent = new Intent(context, ch.garmevio.ledflashlight.core.Settings.class);
		context.startActivity(intent);
	}

	/**
	 * Subclass hooks, run on the UI thread by mLedLightStateChangeListener after the GUI mode has
	 * been updated.
	 */
	abstract protected void onSuccessLedOn();  //to be overridden in child classes
	abstract protected void onLedOff();  //to be overridden in child classes

	/**
	 * Turns screen light ON/OFF
	 * @param state What state to set
	 */
	private void setScreenLightState(boolean state)
	{
		setScreenLightState(state, false);
	}

	/**
	 * Turns screen light ON/OFF
	 * @param state What state to set
	 * @param silent No sounds played if true
	 */
	private void setScreenLightState(boolean state, boolean silent)
	{
		// The full-screen flag and the auto-off timer are updated first, for both on and off.
		onScreenLight(state);

		if (state) {
			// Brightness is saved and set to full only on the off-to-on transition. A repeated on
			// call, such as the silent replay after rotation, keeps the saved value and the seek
			// bar position.
			if (!mScreenLightState) {
				android.view.WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
				mOldScreenBrightness = layoutParams.screenBrightness;
				layoutParams.screenBrightness = 1f; // Full brightness
				getWindow().setAttributes(layoutParams);

				// The minimum end of the seek bar stands for full brightness, because the seek bar
				// listener maps min to 1.0.
				mSmartSeekBar.setPosition(mSmartSeekBar.getMin());
			}

			mFrame_ScreenLight.setBackgroundColor(mScreenLightButton.getColor());
			showFrame(FRAME_SCREEN_LIGHT);

			// The controls start hidden, and tapping the frame through onFrameScreenLightClick
			// shows them.
			hideScreenLightControls();
		}
		else {
			if (mScreenLightState) {
				// Restore screen brightness
				android.view.WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
				layoutParams.screenBrightness = mOldScreenBrightness;
				getWindow().setAttributes(layoutParams);
			}
			showFrame(FRAME_HOME);
		}

		mScreenLightState = state;

		if (!silent)
			playSound(SOUND_ONOFF);

		// The wake lock is not reference counted. This call and the one in setLedLightState share
		// one lock, and whichever call comes last decides its state.
		wakeLockFull(state);
	}

	/**
	 * Ignored while the screen light is off, so the seek bar never changes the normal window
	 * brightness.
	 */
	private void setScreenLightBrightness (float brightness)
	{
		if (mScreenLightState) {
			android.view.WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
			layoutParams.screenBrightness = brightness;
			getWindow().setAttributes(layoutParams);
		}
	}

	/**
	 * Turns LED light ON/OFF
	 * @param state What state to set
	 */
	private boolean setLedLightState(boolean state)
	{
		return setLedLightState(state, DeviceDetector.SpecialMode.PLEASE_DETECT, 0);
	}

	/**
	 * Reapplies the orientation setting, records the request locally, then asks the manager. The
	 * button and the wake lock are updated only on success, and the manager's result is returned
	 * so callers can fall back or report an error.
	 */
	private boolean setLedLightState(boolean state, DeviceDetector.SpecialMode device_type, int options)
	{
		setRequestedOrientationAccordingSettings();
		LedLightManager man = LedLightManager.getInstance(this);
		boolean prev_state = mLedLightState;
		mLedLightState = state;
		boolean set_result = man.setLedLightState(state, device_type, options, null);
		// The sound plays only when the manager succeeds and the request differs from the previous
		// local state. For example, a repeated on request that succeeds stays silent.
		if (set_result && prev_state != state)
			playSound(SOUND_ONOFF);

		if (set_result)
		{
			mLedButton.setLedOnSilent(state);
			wakeLockFull(state);
		}

		return set_result;
	}
	
	/**
	 * Dark mode shows the darkness frame and the LED battery indicator, puts the LED button in
	 * half-visible mode and disables every other control, while the LED button stays enabled.
	 * Normal mode reverses each of these. Any other value changes nothing and is returned as
	 * given.
	 */
	protected int setGUIMode (int mode)
	{
		if (mode == AUTO_MODE)
			if (LedLightManager.getInstance(this).getLedLightState())
				mode = DARK_MODE;
			else
				mode = NORMAL_MODE;
		
		if (mode == DARK_MODE)
		{
			mFrame_Darkness.setVisibility(View.VISIBLE);
			mLedText.setVisibility(View.INVISIBLE);
			mLedButton.setHalfVisibleMode(true);
			mBatteryIndicatorLed.setVisibility(View.VISIBLE);
			mScreenLightButton.setEnabled(false);
			mColorPicker.setEnabled(false);
			mLockerButton.setEnabled(false);
			mBlackButtonSettings.setEnabled(false);
			mBlackButtonMoreApps.setEnabled(false);
		}
		
		if (mode == NORMAL_MODE)
		{
			mFrame_Darkness.setVisibility(View.GONE);
			mLedText.setVisibility(View.VISIBLE);
			mLedButton.setHalfVisibleMode(false);
			mBatteryIndicatorLed.setVisibility(View.INVISIBLE);
			mScreenLightButton.setEnabled(true);
			mColorPicker.setEnabled(true);
			mLockerButton.setEnabled(true);
			mBlackButtonSettings.setEnabled(true);
			mBlackButtonMoreApps.setEnabled(true);
		}
		
		return mode;
	}
	
	/**
	 * Toggles the screen-light controls. The seek bar's visibility stands for all three controls,
	 * because they are always shown and hidden together.
	 */
	public void onFrameScreenLightClick (View view)
	{
		if (mSmartSeekBar.getVisibility() == View.VISIBLE)
		{
			hideScreenLightControls();
		}
		else
		{
			showScreenLightControls();
		}
	}
 
	/**
	 * Registered with the manager in onResume, and also called by AutoTurnOffThread when the
	 * screen light times out. In both cases the activity finishes.
	 */
	private OnAutoOffListener mAutoOffListener = new OnAutoOffListener()
	{
		@Override
		public void onAutoOff()
		{
			finish();
		}
	};

	/**
	 * Only a failed turn-on reports an error, using the manager's last error text. A failure with
	 * no text stays silent.
	 */
	private ch.garmevio.common.heavy.ButtonComponent.OnButtonStateChangeListener mLedButtonListener = new ch.garmevio.common.heavy.ButtonComponent.OnButtonStateChangeListener()
	{
		@Override
		public void onButtonStateChanged (boolean new_state)
		{
			boolean success = setLedLightState(new_state);
			if (new_state && !success)
			{
				String errorMessage = LedLightManager.getInstance(BaseHome.this).getLastError();
				if (errorMessage != null)
				{
					Tools.messageBox(BaseHome.this, errorMessage);
				}
			}
		}
	};

	/**
	 * runOnUiThread runs the GUI update and the hooks on the UI thread, whichever thread the
	 * manager reports from. new_state is final because the Runnable captures it.
	 */
	private LedLightStateChangeListener mLedLightStateChangeListener = new LedLightStateChangeListener()
	{
		@Override
		public void onChanged (final boolean new_state)
		{
			BaseHome.this.runOnUiThread(new Runnable()
			{
				@Override
				public void run ()
				{
					setGUIMode(AUTO_MODE);
					if (new_state)
						onSuccessLedOn();
					else
						onLedOff();
				}
			});
		}
	};

	/**
	 * Any state change of this button turns the screen light on. It is turned off by the close
	 * control, by Back or by the auto-off timer.
	 */
	private ButtonComponent.OnButtonStateChangeListener mScreenLightButtonListener = new ButtonComponent.OnButtonStateChangeListener()
	{
		@Override
		public void onButtonStateChanged (boolean new_state)
		{
			setScreenLightState(true);
		}
	};

	/**
	 * Copies the picked color to the screen-light button. setScreenLightState later uses that
	 * button's color for the frame background.
	 */
	private OnButtonStateChangeListener mColorPickerListener = new OnButtonStateChangeListener()
	{
		@Override
		public void onButtonStateChanged (boolean new_state)
		{
			int color = mColorPicker.getColor();
			mScreenLightButton.setColor(color);
		}
	};
	
	/**
	 * Tapping the locked picker clicks the locker button, but only when the app store
	 * configuration allows it.
	 */
	private OnClickListener mColorPickerLockedClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			if (GarmevioApp.getAppContext().getAppStore().allowColorPickerUnlockClickingIt())
				mLockerButton.click();
		}
	};
	
	/**
	 * A true button state locks the picker, and false unlocks it.
	 */
	private ButtonComponent.OnButtonStateChangeListener mLockerButtonListener = new ButtonComponent.OnButtonStateChangeListener()
	{
		@Override
		public void onButtonStateChanged (boolean new_state)
		{
			mColorPicker.setLocked(new_state);
		}
	};

	/**
	 * Maps the position linearly and inverted onto window brightness: min gives 1.0 and max gives
	 * 0, raised to a floor of 0.01. With min 0 and max 100, position 25 gives 1 - 25/100 = 0.75,
	 * and position 100 gives 0, which becomes 0.01. Each change also restarts the hide timer by
	 * showing the controls again.
	 */
	private SmartSeekBar.OnSmartSeekBarChangeListener mSmartSeekBarChangeListener = new SmartSeekBar.OnSmartSeekBarChangeListener()
	{
		public void onChange (int pos)
		{
			int min = mSmartSeekBar.getMin();
			int max = mSmartSeekBar.getMax();
			float brightness = 1 - (float) (pos - min) / (max - min);
			if (brightness < 0.01f)
				brightness = 0.01f;
			setScreenLightBrightness(brightness);
			showScreenLightControls();
		}
	};

	/**
	 * Shrinks the label when the localized word is longer than 5.5 characters in portrait or 4.5
	 * in landscape, dividing the 20 sp base size by that ratio. A 9-character word in portrait
	 * gives a scale of 9 / 5.5 ≈ 1.64 and a size of about 12.2 sp. Shorter words keep the size set
	 * by the layout.
	 */
	private void scaleScreenTextFont()
	{
		String text = getString(R.string.home_bt_screen);
		int screen_word_length = text.length();
		float scale = screen_word_length / (Tools.isOrientationPortrait() ? 5.5f : 4.5f);
		if (scale > 1)
			mScreenText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20 / scale);
	}

	/**
	 * Works like a button that cancels when the finger slides off. Pressing dims the icon to alpha
	 * 100, moving outside restores 0xff, and moving back inside dims it again. Release closes the
	 * screen light only inside the strict view bounds. Returning true consumes the gesture, so
	 * MOVE and UP events keep arriving.
	 */
	@SuppressWarnings("UnnecessaryLocalVariable")
	private OnTouchListener mScreenLightCloseTouchListener = new OnTouchListener()
	{
		@Override
		public boolean onTouch (View v, android.view.MotionEvent event)
		{
			boolean inControl = (event.getX() > 0 && event.getX() < mScreenLightClose.getWidth()) && (event.getY() > 0 && event.getY() < mScreenLightClose.getHeight());
			int pressedAlpha = 100;
			
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				mScreenLightClose.setAlpha(pressedAlpha);
			
			if (event.getAction() == MotionEvent.ACTION_MOVE)
				mScreenLightClose.setAlpha(inControl ? pressedAlpha : 0xff);
			
			if (event.getAction() == MotionEvent.ACTION_UP)
			{
				mScreenLightClose.setAlpha(0xff);
				if (inControl)
					setScreenLightState(false);
			}
			
			return true;
		}
	};

	/**
	 * One listener serves both black buttons, so it dispatches on the view id. The more-apps
	 * button opens the same AboutBox tab as showFeedBack.
	 */
	private OnClickListener mBlackButtonClickListener = new OnClickListener()
	{
		public void onClick (View view)
		{
			int view_id = view.getId();
			
			if (view_id == R.id.mBlackButtonSettings)
				showSettings(BaseHome.this);
			else if (view_id == R.id.mBlackButtonMoreApps)
				showFeedBack(BaseHome.this);
		}
	};
	
	/**
	 * Plays only in normal ringer mode and only when sound is enabled in settings; silent and
	 * vibrate modes stay quiet. It uses mSoundPool and mSoundOnOffID from onResume.
	 */
	private void playSound (int which)
	{
		AudioManager am = (AudioManager)getSystemService(AUDIO_SERVICE);
		switch (am.getRingerMode())
		{
			case AudioManager.RINGER_MODE_SILENT:
			case AudioManager.RINGER_MODE_VIBRATE:
				break;
			case AudioManager.RINGER_MODE_NORMAL:
				
				if (Settings.getEnableSound(this) && which == SOUND_ONOFF)
				{
					// Full volume on both channels, priority 0, no loop and normal rate.
					mSoundPool.play(mSoundOnOffID, 1, 1, 0, 0, 1);
				}
				
				break;
		}
	}

	/**
	 * Created on the UI thread. It hides the controls once HideScreenLightControlsThread ends an
	 * uncancelled wait.
	 */
	private Handler mOnEnded = new Handler()
	{
		public void handleMessage (Message msg)
		{
			hideScreenLightControls();
			mHideScreenLightControlsThread = null;
		}
	};

	private void onScreenLight (boolean screen_light_on)
	{
		screenLight_FullScreen(screen_light_on);
		screenLight_AutoOff(screen_light_on);
	}

	private void screenLight_FullScreen (boolean screen_light_on)
	{
		// Large screens keep the status bar outside of the screen light
		boolean large = (Tools.isScreenLarge() || Tools.isScreenExtraLarge());
		// Screens that are not large keep FLAG_FULLSCREEN even after the screen light turns off.
		// Only large and extra-large screens clear it again.
		if (!large)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		else if (screen_light_on)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		else
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * Each turn-on with a positive minutes setting starts a fresh timer and flags the old one
	 * cancelled; a setting of 0 or less starts none. Turning off only sets the flag, because the
	 * sleeping thread is not interrupted.
	 */
	private void screenLight_AutoOff (boolean screen_light_on)
	{
		if (screen_light_on)
		{
			int minutes = Settings.getLightAutoTurnOff(this);
			if (minutes > 0)
			{
				if (mAtotInstance != null)
					mAtotInstance.mCancelled = true;

				mAtotInstance = new AutoTurnOffThread(minutes);
				mAtotInstance.start();
			}
		}
		else
		{
			if (mAtotInstance != null)
				mAtotInstance.mCancelled = true;
		}
	}

	/**
	 * Its handler is created with the thread object, on the UI thread, so the turn-off runs there.
	 * The cancel flag is checked in that handler, after the whole wait.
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
			try
			{
				// For example, 5 minutes gives 5 * 60000 = 300000 ms. An interrupt ends the wait
				// early, and the message is still sent.
				Thread.sleep(mMinutes * 60000);
			}
			catch (Exception e)
			{}

			Message msg = mOnEndHandler.obtainMessage();
			mOnEndHandler.sendMessage(msg);
		}

		private Handler mOnEndHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				if (mCancelled) return;
				setScreenLightState(false);
				mAutoOffListener.onAutoOff();
			}
		};
	}

	/**
	 * Showing the controls always restarts the five second hide timer.
	 */
	private void showScreenLightControls()
	{
		mSmartSeekBar.setVisibility(View.VISIBLE);
		mScreenLightClose.setVisibility(View.VISIBLE);
		mBatteryIndicatorScreen.setVisibility(View.VISIBLE);
		startThread();
	}

	private void hideScreenLightControls()
	{
		mSmartSeekBar.setVisibility(View.GONE);
		mScreenLightClose.setVisibility(View.GONE);
		mBatteryIndicatorScreen.setVisibility(View.GONE);
		stopThread();
	}

	/**
	 * Cancels any earlier timer before starting a new one, so only the latest timer can hide the
	 * controls.
	 */
	private void startThread()
	{
		stopThread();
		mHideScreenLightControlsThread = new HideScreenLightControlsThread();
		mHideScreenLightControlsThread.start();
	}

	/**
	 * Cancelling only sets the flag. The thread still sleeps out its time and then returns without
	 * posting.
	 */
	private void stopThread()
	{
		if (mHideScreenLightControlsThread != null)
		{
			mHideScreenLightControlsThread.mCancelled = true;
			mHideScreenLightControlsThread = null;
		}
	}

	/**
	 * Unlike AutoTurnOffThread, this thread checks its cancel flag itself before posting, so a
	 * cancelled timer sends nothing.
	 */
	private class HideScreenLightControlsThread extends Thread
	{
		public boolean mCancelled;

		public void run()
		{
			try
			{
				Thread.sleep(SCREEN_LIGHT_CONTROLS_KEEP_TIME);
			}
			catch (Exception e)
			{}

			if (mCancelled) return;

			Message msg = mOnEnded.obtainMessage();
			mOnEnded.sendMessage(msg);
		}
	}

	/**
	 * Creates a full wake lock that is not reference counted. One release drops it however many
	 * acquire calls came before.
	 */
	private void initWakeLock()
	{
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		if (pm == null) return;
		//noinspection deprecation
		mWakeLockFull = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "LedTorch.WakeLock.Full");
		mWakeLockFull.setReferenceCounted(false);
	}

	/**
	 * Does nothing when initWakeLock got no power service.
	 */
	private void wakeLockFull (boolean lock)
	{
		if (mWakeLockFull != null)
			if (lock)
				mWakeLockFull.acquire();
			else
				mWakeLockFull.release();
	}

	/**
	 * Maps the stored setting 0, 1 and 2 to sensor, portrait and landscape. Any other value leaves
	 * the requested orientation unchanged.
	 */
	private void setRequestedOrientationAccordingSettings()
	{
		switch (Settings.getScreenOrientation(this))
		{
			case 0:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				break;
			case 1:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			case 2:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break;
		}
	}

	/**
	 * A one-time marker in the shared preferences, so the defaults are applied only on the first
	 * run.
	 */
	private boolean defaultSettingsDefined()
	{
		SharedPreferences mPrefs = getSharedPreferences(getApplication().getPackageName(), 0);
		return mPrefs.getBoolean("Default_Settings_Defined", false);
	}

	/**
	 * Forces a fixed orientation on devices that have neither a diagonal over 6 inches nor a
	 * hardware keyboard, or on every device when the store value is 2. Some stores also get the
	 * startup light turned off. The marker is written last.
	 */
	private void defineDefaultSettings()
	{
		boolean isTablet = (Tools.getDisplayDiagonalInInches() > 6);
		boolean hasHardwareKeyboard = Tools.hasPhysicalKeyboard();

		boolean lockTabletsToo = (GarmevioApp.getAppContext().getAppStore().getStore() == 2);
		if ((!isTablet && !hasHardwareKeyboard) || lockTabletsToo)
			autoDefineForceOrientation();

		if (GarmevioApp.getAppContext().getAppStore().forbidLedAutorunByDefault())
		{
			Settings.setLightOnStartup(this, false);
		}

		SharedPreferences mPrefs = getSharedPreferences(getApplication().getPackageName(), 0);
		Editor ed = mPrefs.edit();
		ed.putBoolean("Default_Settings_Defined", true);
		ed.commit();
	}

	private void autoDefineForceOrientation()
	{
		// Settings orientation values: 1 = portrait, 2 = landscape
		if (Tools.isNaturalOrientationPortrait(this))
			Settings.setScreenOrientation(this, 1);
		else
			Settings.setScreenOrientation(this, 2);
	}


	/**
	 * Clears the manager listeners on the UI thread in onPreExecute. It then switches the LED off
	 * with option 8 and releases the manager on a background thread.
	 */
	private class AsyncLedOff extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPreExecute()
		{
			LedLightManager.getInstance(BaseHome.this).setLedLightStateChangeListener(null);
			LedLightManager.getInstance(BaseHome.this).setOnAutoOffListener(null);
		}

		@Override
		protected Void doInBackground(Void... id)
		{
			LedLightManager.getInstance(BaseHome.this).setLedLightState(false, DeviceDetector.SpecialMode.PLEASE_DETECT, 8, null);
			LedLightManager.getInstance(BaseHome.this).release();
			return null;
		}
	}
}
