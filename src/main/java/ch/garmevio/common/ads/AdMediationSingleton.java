/*
 * Keeps one AdMob banner for the whole process and moves it between containers of different
 * activities, with a FallbackAdView beneath it until a banner arrives. attach and showIn place the
 * views and start a 30-second timer; its task hops to the UI thread of the banner's activity and
 * reloads when the last load attempt, stored in preferences, is over 75 seconds old, only while
 * shown and not paused. pause, resume and detach switch visibility and stop or start the timer.
 * The banner's context is a MutableContextWrapper so its base can follow the current container's
 * activity.
 */
package ch.garmevio.common.ads;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.MutableContextWrapper;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import ch.garmevio.common.managers.SignatureManager;
import ch.garmevio.common.tools.Tools;
import logging.AdLog;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Timer;
import java.util.TimerTask;

/**
  * Composite view class to embed Google Ads
  *
  */
public enum AdMediationSingleton {

  INSTANCE;

  /**
   * Built once by initAdView and never replaced; pause and detach use it without a check, so
   * attach or showIn must run first.
   */
  private AdView adView;
  /**
   * Replaced on each showFallback and used without a null check by pause, resume, showIn and
   * onAdLoaded, so showFallback (through attach) must run first.
   */
  private FallbackAdView fallbackView;
  /**
   * Non-null only while the refresh timer runs.
   */
  private Timer updateTimer;
  /**
   * Set by the first loaded banner and never cleared.
   */
  private boolean adLoaded;
  private boolean paused;
  /**
   * Starts true so the timer task reloads nothing before showIn.
   */
  private boolean hidden = true;

  /**
   * The app keeps no ad settings (every AdsConfig is null), so the fallback is never switched off.
   */
  private static boolean isFallbackAdDisabled() {
    return false;
  }

  /**
   * Only the first call builds the view; later calls, even with another activity, keep the
   * existing one.
   */
  private void initAdView( Activity activity) {

    if( adView == null ) {

      adView = new AdView( new MutableContextWrapper( activity ) );
      // Preferences in the listener use the application context rather than the activity.
      final Context appContext = activity.getApplicationContext();

      adView.setAdUnitId( getAdUnitId( activity ) );
      adView.setAdSize( Tools.isTablet() ? AdSize.FULL_BANNER : AdSize.BANNER );

      adView.setAdListener( new AdListener() {
        @Override
        public void onAdFailedToLoad(int i) {

          long now = System.currentTimeMillis();
          SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences( appContext );
          SharedPreferences.Editor editor = preferences.edit();
          // Failure and success store the same timestamp, so refreshAdIfStale measures time since
          // the last attempt of either kind.
          editor.putLong( "lastAdReceivedAttemptTime", now );
          editor.apply();

        }

        @Override
        public void onAdLoaded() {

          long now = System.currentTimeMillis();
          SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences( appContext );
          SharedPreferences.Editor editor = preferences.edit();
          editor.putLong( "lastAdReceivedAttemptTime", now );
          editor.apply();

          adLoaded = true;
          // The fallback is hidden only once a real banner has loaded.
          if( ! isFallbackAdDisabled() )
            fallbackView.setVisibility( View.INVISIBLE);

        }
      });

      adView.loadAd(buildAdRequest());
    }
  }

  /**
   * Both keys must be present even though only one is read, picked by Tools.isTablet.
   */
  private String getAdUnitId(Context context) {

    String adUnitId = "";

    try {
      Bundle b = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
      if (b != null && b.containsKey("ADMOB_MEDIATION_ID") && b.containsKey("ADMOB_MEDIATION_ID_TABLET")) {
        adUnitId = b.getString(Tools.isTablet() ? "ADMOB_MEDIATION_ID_TABLET" : "ADMOB_MEDIATION_ID");
      } else {
        // An Error escapes the NameNotFoundException catch below.
        throw new Error("Manifest misses ADMOB_MEDIATION_ID or ADMOB_MEDIATION_ID_TABLET meta-data tag");
      }
    } catch (PackageManager.NameNotFoundException e) {
    }

    return adUnitId;
  }

  private void stopUpdateTimer() {
    if( updateTimer != null ) {
      updateTimer.cancel();
      updateTimer = null;
    }
  }

  private void requestAd( Activity activity ) {
    AdRequest adRequest = buildAdRequest();
    // After the first call initAdView does nothing, so this reloads the existing view.
    initAdView( activity );
    adView.loadAd(adRequest);
  }

  private void refreshAdIfStale( final Activity activity ) {

    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences( activity );
    long previous = preferences.getLong("lastAdReceivedAttemptTime", 0);

    long now = System.currentTimeMillis();

    // Example: previous 0 (never attempted) always reloads; an attempt 60000 ms ago is under 75000
    // and is skipped, and with 30-second ticks the reload comes on the first tick past 75 seconds.
    if (now - previous > 75 * 1000) {
      requestAd( activity );
    }
  }

  /**
   * Walks the ContextWrapper chain from the banner's MutableContextWrapper, so after a base swap
   * it finds the current activity; null if the chain ends without one.
   */
  private static Activity findActivity( View view ) {

    Context context = view.getContext();

    while (context instanceof ContextWrapper) {
      if (context instanceof Activity) {
        return (Activity)context;
      }
      context = ((ContextWrapper)context).getBaseContext();
    }

    return null;
  }

  private void startUpdateTimer( ) {

    if( updateTimer == null ) {
      updateTimer = new Timer();
      // First run immediately, then every 30 seconds on the timer's own thread, not the UI thread.
      updateTimer.scheduleAtFixedRate(new CheckAdUpdatingTask(), 0, 30 * 1000);
    }
  }

  private class CheckAdUpdatingTask extends TimerTask {
    @Override
    public void run() {
      AdLog.log("AdMediationSingleton: CheckAdUpdatingTimerTask: run()");
      if( adView == null )
        return;

      AdLog.log("AdMediationSingleton: CheckAdUpdatingTimerTask: mAdView != null");
      final Activity activity = findActivity(adView);

      if( activity != null ) {

        AdLog.log("AdMediationSingleton: CheckAdUpdatingTimerTask: a != null");

        // hidden and paused are read only after the hop to the UI thread, where attach, detach and
        // pause change them.
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            AdLog.log("AdMediationSingleton: CheckAdUpdatingTimerTask: runOnUiThread()");
            if (!hidden && !paused ) {
              AdLog.log("AdMediationSingleton: CheckAdUpdatingTimerTask: checkAdUpdating()");
              refreshAdIfStale( activity );
            }
          }
        });
      }
    }
  }

  /**
   * In debug builds three test devices are registered on the request.
   */
  public static AdRequest buildAdRequest() {

    AdRequest.Builder builder = new AdRequest.Builder();

    if( SignatureManager.isDebug() ) {
      // Test devices
      builder.addTestDevice( "7F0CE3FE9924D3D6370495FE7024DE9E" );
      builder.addTestDevice( "FAA8303FDED30A63BEA2CF418576F1CF" );
      builder.addTestDevice("BB996C0CE34B7FB2B05D36683A35CDB6");
    }

    return builder.build();
  }

  /**
   * Checks direct children only, by identity.
   */
  private boolean containsChild( ViewGroup parent, View child ) {

    for (int i = parent.getChildCount() - 1; i >= 0; i--) {
      if (parent.getChildAt(i) == child)
        return true;
    }

    return false;
  }

  /**
   * The container's context must be an Activity because of the cast. Clearing the banner's old
   * parent removes all its children, including an earlier fallback, and the new fallback is added
   * before the banner.
   */
  public void attach( ViewGroup ad_container ) {

    initAdView( (Activity) ad_container.getContext() );

    ViewParent parent = adView.getParent();
    if( parent != null && parent instanceof ViewGroup )
      ((ViewGroup)parent).removeAllViews();

    ad_container.setVisibility( View.VISIBLE );
    showFallback( ad_container );
    showIn( ad_container );
  }

  /**
   * Hides the banner and shows the fallback without pausing the AdView itself; detach does that.
   */
  public void pause() {
    paused = true;
    stopUpdateTimer();
    if( ! isFallbackAdDisabled() ) fallbackView.setVisibility( View.VISIBLE);
    adView.setVisibility( View.INVISIBLE );
  }

  public void resume() {
    paused = false;
    // The fallback is hidden again only if a banner has loaded; otherwise it stays visible.
    if( adLoaded && ! isFallbackAdDisabled() ) fallbackView.setVisibility( View.INVISIBLE );
    adView.setVisibility( View.VISIBLE );
    startUpdateTimer();
  }

  public void showFallback( ViewGroup ad_container )
  {
    if( ! isFallbackAdDisabled() ) {
      // A new fallback each call, so the field always refers to the one in the latest container.
      fallbackView = new FallbackAdView( ad_container.getContext() );
      addViewSafely( ad_container, fallbackView );
    }
  }

  public void detach( ViewGroup ad_container ) {

    // Set first so a UI-thread task already queued skips the refresh; the fallback stays in the
    // container.
    hidden = true;

    stopUpdateTimer();

    adView.pause();

    ad_container.setVisibility( View.INVISIBLE );
    ad_container.removeView( adView );
  }

  /**
   * Trace: adLoaded true and paused false gives a visible banner and hidden fallback; adLoaded
   * false or paused true leaves the fallback visible.
   */
  public void showIn( ViewGroup ad_container ) {

    hidden = false;

    ad_container.setVisibility(View.VISIBLE);
    initAdView( (Activity) ad_container.getContext() );
    // The shared view follows the activity of the container it is shown in.
    ((MutableContextWrapper) adView.getContext()).setBaseContext( ad_container.getContext() );

    // Skips re-adding when the banner is already a direct child here.
    if( ! containsChild( ad_container, adView ) )
      addViewSafely( ad_container, adView );

    adView.setVisibility( paused ? View.INVISIBLE : View.VISIBLE );
    if( ! isFallbackAdDisabled() )
    fallbackView.setVisibility( adLoaded && !paused ? View.INVISIBLE : View.VISIBLE );

    // Resumes the ad view after detach paused it.
    adView.resume();

    startUpdateTimer();
  }

  /**
   * An Android view can have only one parent, so it is detached first; adding a view that still
   * has a parent throws.
   */
  public static void addViewSafely( ViewGroup parent, View child ) {
    removeFromParent( child );
    parent.addView(child);
  }

  public static void removeFromParent( View child ) {
    ViewParent parent = child.getParent();
    if( parent != null && parent instanceof ViewGroup )
      ((ViewGroup)parent).removeView( child );
  }
}
