/*
 * Rotates through weighted ad rations supplied by a RationManager, building one adapter per ration
 * through AdapterFactory and tracking each by its toString key in adapterMap behind a weak
 * reference. Four keys follow an ad through its life: reqAdapterKey is the latest request,
 * succeedAdapterKey the latest load, impAdapterKey the latest shown ad and endAdapterKey the
 * latest finished one; comparing them drives every show, close and end decision. Adapters report
 * back through the listener methods here, which mostly end in scheduleNextRation, whose Timer
 * restarts loadNextRation. Count reports go out on new threads through SendCountTask. startRotate
 * must run first, because isStop starts true and blocks loading.
 */
package ch.garmevio.ledflashlight.free.itl;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import ch.garmevio.ledflashlight.free.adp.AdapterFactory;
import ch.garmevio.ledflashlight.free.adp.FreeAdapter;
import ch.garmevio.ledflashlight.free.controller.RationManager;
import ch.garmevio.ledflashlight.free.controller.listener.FreeCoreListener;
import ch.garmevio.ledflashlight.free.model.obj.Ration;
import ch.garmevio.ledflashlight.free.util.FreeRequestDomain;
import ch.garmevio.ledflashlight.free.util.L;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Timer;

public class FreeInterstitialCore
  implements FreeCoreListener, FreeInterstitialShowListener, FreeInterstitialCloseedListener
{
  /**
   * At most one pending rotation; scheduleNextRation cancels the old timer before it creates a new
   * one.
   */
  private Timer timer;
  private RationManager rationManager;
  /**
   * True when the host asked to show before anything loaded; requestAdSuccess then shows at once.
   */
  private boolean waiting = false;
  /**
   * Starts true so that startRotate begins rotation; scheduleNextRation can set it back to true
   * under manual refresh, which stops rotation.
   */
  protected boolean isStop = true;
  /**
   * A state equal to this value makes getNextRation reset (shouldReset true); state 0 continues
   * without reset and is used for failover after a failure.
   */
  private int defaultType = 1;
  private FreeInterstitialStateListener stateListener;
  /**
   * Package-private because the static helpers below write it from outside an instance.
   */
  String reqAdapterKey;
  private String succeedAdapterKey;
  private String impAdapterKey;
  private String endAdapterKey;
  private int requestCount = 0;
  /**
   * Limits click reporting to one per adapter; buildAndRequestAdapter clears it for each new
   * adapter.
   */
  boolean clickCounted = false;
  /**
   * Set when an ad went stale or was ended; showInterstitial consumes it to request a fresh ad
   * instead of showing the old one.
   */
  private boolean needsRefresh = false;
  /**
   * Maps adapter key to WeakReference of FreeAdapter, so the map never keeps an adapter alive;
   * lookups must handle a cleared reference.
   */
  LinkedHashMap adapterMap;
  /**
   * Collects nid_type pairs of rations tried since the last request report;
   * sendRequestSuccessCount replaces it after each report.
   */
  FreeInterstitialCount interstitialCount;
  FreeInterstitial interstitial;

  /**
   * Needs the interstitial's config center and a live activity reference at construction time.
   */
  public FreeInterstitialCore(FreeInterstitial interstitial)
  {
    this.interstitial = interstitial;
    rationManager = new RationManager(interstitial.getFreeConfigCenter());
    adapterMap = new LinkedHashMap();
    interstitialCount = new FreeInterstitialCount((Context)interstitial.getActivityReference().get());
  }

  /**
   * A second call while rotating only logs; an exception from the first load is logged, not
   * thrown.
   */
  public void startRotate()
  {
    L.d_developer("AdsMOGO SDK", "core startRotate");
    if (!isStop) {
      L.e("AdsMOGO SDK", "interstitialcore startRotate isStop is false");
      return;
    }
    isStop = false;
    try
    {
      loadNextRation(defaultType);
    } catch (Exception e) {
      L.e("AdsMOGO SDK", "full Core core err:" + e);
    }
  }

  /**
   * With a ration, the current adapter is dropped and the request is posted to the interstitial's
   * handler. Without one, a failed-request report (urlType 2) goes out and a retry is scheduled;
   * when configCenter is null no retry is scheduled and rotation waits for another trigger.
   */
  private void loadNextRation(int state)
  {
    if (isStop) {
      L.e("AdsMOGO SDK", "full core is isStop");
      return;
    }if (rationManager == null)
    {
      L.e("AdsMOGO SDK", "full core rationManager is null");
      return;
    }

    if (!rationManager.hasWeightedRations())
    {
      L.e("AdsMOGO SDK", "Sum of ration weights is 0 - no ads to be shown");

      return;
    }

    // Example: state 1 resets the ration sequence, state 0 takes the next ration in the current
    // pass.
    boolean shouldReset = state == defaultType ? true : false;
    Ration ration = null;
    try {
      ration = rationManager.getNextRation(shouldReset);
    } catch (Exception e) {
      L.e("AdsMOGO SDK", "full core getNextRation err:" + e);
    }
    L.i("AdsMOGO SDK", "private void core ration -->" + ration);
    if (ration != null)
    {
      removeCurrentAdapter();
      interstitial.handler.post(new RequestRationTask(this, ration));
    }
    else
    {
      sendRequestSuccessCount(false);
      removeCurrentAdapter();

      int rotateInterval = 10;
      if ((interstitial != null) && 
        (interstitial.configCenter != null)) {
        // The config interval (insc, in seconds) is used only for adType 128; e.g. insc 15 gives
        // 15000 ms below, any other type gives 10000 ms.
        rotateInterval = interstitial.getFreeConfigCenter().getAdType() == 128 ? interstitial.getFreeConfigCenter().adsMogoConfigDataList.getCurConfigData().getExtra().insc : 10;

        scheduleNextRation(rotateInterval * 1000, defaultType);
      }
    }
  }

  /**
   * A nonzero state stops rotation instead of scheduling when there is no config, or when manual
   * refresh is on and insc is at least 30000. State 0 always schedules. If reading the config
   * throws, the task is scheduled anyway.
   */
  final void scheduleNextRation(int delayMillis, int state)
  {
    if (timer != null) {
      timer.cancel();
    }
    try {
      if ((state != 0) && (
        (interstitial.configCenter == null) || ((interstitial.configCenter.isManualRefresh()) && 
        (interstitial.configCenter.adsMogoConfigDataList.getCurConfigData().getExtra().insc >= 30000)))) {
        isStop = true;
      }
      else
      {
        timer = new Timer();
        timer.schedule(new NextRationTask(this, state), delayMillis);
      }
    }
    catch (Exception e) {
      L.e("AdsMOGO SDK", "getNextRationWithDelayAndState Exception:" + e.getMessage());
      timer = new Timer();
      timer.schedule(new NextRationTask(this, state), delayMillis);
    }
  }

  /**
   * Static entry that forwards to the private loader, with the core passed explicitly.
   */
  static void requestNextRation(FreeInterstitialCore core, int state)
  {
    core.loadNextRation(state);
  }

  /**
   * Builds an adapter from a clone of the ration, records what must be counted, registers the
   * adapter under its key with all listener hooks and starts it with handle(). A null adapter
   * triggers an immediate state-0 retry, which moves on to the next ration without reset.
   */
  static void buildAndRequestAdapter(FreeInterstitialCore core, Ration ration)
  {
    FreeAdapter adapter = AdapterFactory.buildAdapter(core.interstitial, ration.clone(), false);
    L.d_developer("AdsMOGO SDK", "bulidAndRequestAdapter:  " + ration.name + "  " + ration.type);
    if (adapter != null) {
      Ration countRation = ration.clone();
      // countRation is the copy used for reporting; only its type or thirdDomain is adjusted, and
      // the adapter keeps its own clone.
      if (!adapter.isS2s() && countRation.isS2s) {
        // server-to-server types are offset by 1000 from their base type
        int type = countRation.type;
        // Example: type 1003 marked isS2s but built as a non-s2s adapter is counted as type 3;
        // 1500 and above stay unchanged.
        countRation.type = type >= 1000 && type < 1500 ? type - 1000 : type;
      } else if (adapter.isS2s()) {
        // An s2s adapter gets the current third domain, and the count copy mirrors it so reports
        // name the same domain.
        adapter.getRation().thirdDomain = FreeRequestDomain.getThirdDomain();
        countRation.thirdDomain = adapter.getRation().thirdDomain;
      }
      if (core.interstitialCount == null) {
        core.interstitialCount = new FreeInterstitialCount((Context)core.interstitial.activityReference.get());
      }
      core.interstitialCount.setThirdDomain(countRation.thirdDomain);
      // Ordinary rations add their nid_type pair to the shared request count here. The listed
      // types, 2000 and s2s adapters skip that and are handed the count object itself.
      if (9 != ration.type && 27 != ration.type && 45 != ration.type && 48 != ration.type && 54 != ration.type
        && ration.type != 2000 && !adapter.isS2s()) {
        if (!adapter.isS2s() && ration.isS2s) {
          int type = ration.type;
          if (type >= 1000 && type < 1500) {
            type -= 1000;
          }
          // Example: nid "a1" with isS2s type 1007 records the key "a1_7".
          core.interstitialCount.getNidAndType().put(ration.nid + "_" + type, ration.nid + "_" + type);
        } else {
          core.interstitialCount.getNidAndType().put(ration.nid + "_" + ration.type, ration.nid + "_" + ration.type);
        }
      } else {
        adapter.setRIBInterstitialCount(core.interstitialCount);
      }
      L.d_developer("AdsMOGO SDK",
        String.format("request ad info: \nkey: %s\nnid: %s\ntype: %s\nname:%s", ration.key, ration.nid,
        Integer.valueOf(ration.type), ration.name));
      // The key is the adapter's toString; two adapters with equal strings would share one map
      // entry.
      core.reqAdapterKey = adapter.toString();
      WeakReference adapterWeak = new WeakReference<>(adapter);
      core.adapterMap.put(core.reqAdapterKey, adapterWeak);
      adapter.setFreeCoreListener(core);
      adapter.setFreeInterstitialShowListener(core);
      adapter.setFreeCorePlayEndListener(core);
      adapter.setFreeInterstitialCloseedListener(core);
      adapter.setFreeInterstitialCore(core);
      // Cleared before handle() so a click on the new ad is reported even if the previous one was.
      core.clickCounted = false;
      adapter.handle();
    } else {
      L.d_developer("AdsMOGO SDK", "Request Adapter is null");
      core.scheduleNextRation(0, 0);
    }
  }

  /**
   * Fills a count object and sends it on a new thread. impType is the report kind chosen by
   * callers: 3 when a show is asked, 4 for an impression, 5 for a click. A null count is replaced
   * by a fresh one, so reporting still happens.
   */
  private void sendInterstitialCount(Ration ration, int impType, FreeInterstitialCount count) {
    if (count == null) {
      L.i("AdsMOGO SDK", "sendICCCount count is null");
      count = new FreeInterstitialCount((Context)interstitial.getActivityReference().get());
    }
    count.setShowRation(ration);
    count.setAid(interstitial.getFreeConfigCenter().getAppid());
    count.setCn(interstitial.getFreeConfigCenter().adsMogoConfigDataList.getCurConfigData().getCn());
    // adType is 6 for config type 128, 11 for type 8 and 0 otherwise.
    int adType = 0;
    if (interstitial.configCenter.getAdType() == 128)
      adType = 6;
    else if (interstitial.configCenter.getAdType() == 8) {
      adType = 11;
    }

    count.setAdtype(adType);
    count.setUrlType(impType);

    Context context = null;

    if (interstitial != null) {
      context = (Context)interstitial.getActivityReference().get();
    }
    new Thread(new SendCountTask(this, count, context)).start();
  }

  /**
   * Reports the tried rations only when some nid_type pairs were collected, with urlType 1 on
   * success and 2 on failure.
   */
  private void sendRequestSuccessCount(boolean isRequestSucceed) {
    L.d("AdsMOGO SDK", "sendrequestAdSuccessCount isSuccess：" + isRequestSucceed);
    if ((interstitialCount != null) && (interstitialCount.getNidAndType().size() > 0))
    {
      // Unlike sendInterstitialCount, the fallback placement type here is 1, not 0.
      int placeType = interstitial.configCenter.getAdType() == 128 ? 6 : interstitial.configCenter.getAdType() == 8 ? 11 : 1;

      if (isRequestSucceed)
        interstitialCount.setUrlType(1);
      else {
        interstitialCount.setUrlType(2);
      }
      interstitialCount.setAid(interstitial.configCenter.getAppid());
      interstitialCount.setCn(interstitial.configCenter.adsMogoConfigDataList.getCurConfigData().getCn());
      interstitialCount.setAdtype(placeType);
      Context context = null;

      if (interstitial != null) {
        context = (Context)interstitial.activityReference.get();
      }
      // A clone is sent so that replacing the field just below cannot change what the background
      // thread reports.
      new Thread(new SendCountTask(this, interstitialCount.clone(), context)).start();
    }
    interstitialCount = null;
    // A fresh count always replaces the old one, even when nothing was sent.
    interstitialCount = new FreeInterstitialCount((Context)interstitial.activityReference.get());
  }

  /**
   * Removes only the entry under reqAdapterKey and posts its release on the handler; the key
   * itself is kept, so later lookups of it return null.
   */
  private void removeCurrentAdapter() {
    if (interstitial != null) {
      WeakReference reqAdapaterWeakRef = (WeakReference)adapterMap.remove(reqAdapterKey);
      Handler mHandler = interstitial.getHandler();
      if (mHandler != null) {
        mHandler.post(new ReleaseAdapterTask(this, reqAdapaterWeakRef));
      }
    }
  }

  /**
   * Shows the loaded adapter only if it reports isRequestSucceed; the show itself is posted to the
   * interstitial's handler.
   */
  private void showSucceedAd()
  {
    L.e("AdsMOGO SDK", "IC showInterstitialAD");
    if (adapterMap != null) {
      L.d("AdsMOGO SDK", "showInterstitialAD adapterMap not is null");
      WeakReference succeedWeak = (WeakReference)adapterMap.get(succeedAdapterKey);

      if (succeedWeak != null) {
        L.d("AdsMOGO SDK", "showInterstitialAD curReqWeak not is null");
        FreeAdapter succeedAdapter = (FreeAdapter)succeedWeak.get();

        if (succeedAdapter != null) {
          L.d("AdsMOGO SDK", "curReqAdapter.isRequestSucceed:" + succeedAdapter.isRequestSucceed());
          if (succeedAdapter.isRequestSucceed()) {
            // Adapters without load support add their nid_type pair at show time, because
            // requestAdSuccess returns before counting them.
            if (!succeedAdapter.isSupportLoad()) {
              interstitialCount.getNidAndType().put(succeedAdapter.getRation().nid + "" + "_" + succeedAdapter.getRation().type, succeedAdapter.getRation().nid + "" + "_" + succeedAdapter.getRation().type);
            }

            interstitial.handler.post(new ShowAdapterTask(this, succeedAdapter));
          }
        }
      }
    }
  }

  @Override
  public void ErrorPlayEnd() {}

  /**
   * The flag argument is ignored. A timer already scheduled is not cancelled; loadNextRation
   * returns early once isStop is true.
   */
  public final void stopRotate(boolean flag) {
    isStop = true;
  }

  public final boolean isWaiting() {
    return this.waiting;
  }

  /**
   * The state listener is told on every call, even when the value does not change.
   */
  public final void setWaiting(boolean waiting) {
    this.waiting = waiting;
    if (this.stateListener != null)
      this.stateListener.onInterstitialStateChange(this.waiting);
  }

  public final void setStateListener(FreeInterstitialStateListener freeInterstitialStateListener)
  {
    this.stateListener = freeInterstitialStateListener;
  }

  /**
   * Acts on the loaded adapter (succeedAdapterKey), not the one most recently requested.
   */
  public final void cancelAdapter()
  {
    if ((!TextUtils.isEmpty(succeedAdapterKey)) && (adapterMap != null)) {
      WeakReference adapterWeak = (WeakReference)adapterMap.get(succeedAdapterKey);
      if (adapterWeak != null) {
        FreeAdapter succeedAdapter = (FreeAdapter)adapterWeak.get();
        if (succeedAdapter != null)
          succeedAdapter.sendAdapterCancel();
      }
    }
  }

  /**
   * If the host listener returns true, the core only marks needsRefresh and does not reschedule.
   * Otherwise it marks needsRefresh under manual refresh with insc at least 30000, or ends the
   * current ad, then reschedules at once with the reset state; under that manual-refresh condition
   * scheduleNextRation stops rotation instead.
   */
  public final void onInterstitialStaleDated(String adName)
  {
    L.e("AdsMOGO SDK", "onInterstitialStaleDated AdName:" + adName);
    if (interstitial.getInterstitialListener() != null ? interstitial.getInterstitialListener().onInterstitialStaleDated(adName) : false) {
      needsRefresh = true;
    } else if (interstitial != null) {
      if ((interstitial.configCenter != null) && (interstitial.configCenter.isManualRefresh())
        && (interstitial.configCenter.adsMogoConfigDataList.getCurConfigData().getExtra().insc >= 30000)) {
        needsRefresh = true;
      } else {
        endAdapterKey = reqAdapterKey;
      }
      scheduleNextRation(0, defaultType);
    }
  }

  /**
   * Shown and not yet ended: the adapter is told the activity changed. Loaded but unshown and
   * without load support: only its timer is cancelled. Any other requested adapter gets an end
   * signal if it loaded, or a failure signal if it did not.
   */
  public final void endCurrentAd()
  {
    needsRefresh = true;
    WeakReference adapterWeak;
    if (!TextUtils.isEmpty(reqAdapterKey)) {
      if ((reqAdapterKey.equals(succeedAdapterKey)) && (reqAdapterKey.equals(impAdapterKey))) {
        if ((!reqAdapterKey.equals(endAdapterKey)) && (adapterMap != null)) {
          adapterWeak = (WeakReference)adapterMap.get(reqAdapterKey);
          if (adapterWeak != null) {
            FreeAdapter adapter = (FreeAdapter)adapterWeak.get();
            if (adapter != null)
              adapter.changeCurrentActivity();
          }
        }
      }
      else
      {
        if ((reqAdapterKey.equals(succeedAdapterKey)) && 
          (adapterMap != null)) {
          adapterWeak = (WeakReference)adapterMap.get(reqAdapterKey);
          if (adapterWeak != null) {
            FreeAdapter adapter = (FreeAdapter)adapterWeak.get();
            if ((adapter != null) && (!adapter.isSupportLoad())) {
              adapter.cancelTimer();
              return;
            }
          }
        }

        adapterWeak = (WeakReference)adapterMap.get(reqAdapterKey);
        if (adapterWeak != null) {
          FreeAdapter adapter = (FreeAdapter)adapterWeak.get();
          if (adapter != null) {
            if (reqAdapterKey.equals(succeedAdapterKey))
              adapter.coreSendInterstitialEnd();
            else
              adapter.coreSendInterstitialFailure();
          }
        }
      }
    }
  }

  /**
   * Acts only on an ad that was shown and not yet ended; resumeImpAdapter uses the same check.
   */
  public final void pauseImpAdapter()
  {
    if ((adapterMap != null) && (!TextUtils.isEmpty(impAdapterKey)) && (!impAdapterKey.equals(endAdapterKey))) {
      WeakReference impAdapterWeak = (WeakReference)adapterMap.get(impAdapterKey);
      if (impAdapterWeak != null) {
        FreeAdapter impAdapter = (FreeAdapter)impAdapterWeak.get();
        if (impAdapter != null)
          impAdapter.PauseVideo();
      }
    }
  }

  public final void resumeImpAdapter() {
    if ((adapterMap != null) && (!TextUtils.isEmpty(impAdapterKey)) && (!impAdapterKey.equals(endAdapterKey))) {
      WeakReference impAdapterWeak = (WeakReference)adapterMap.get(impAdapterKey);
      if (impAdapterWeak != null) {
        FreeAdapter impAdapter = (FreeAdapter)impAdapterWeak.get();
        if (impAdapter != null)
          impAdapter.ResumeVideo();
      }
    }
  }

  /**
   * Closes the most recently requested adapter, whether or not it is the one shown.
   */
  public final void closeInterstitialAd()
  {
    if (adapterMap != null) {
      WeakReference reqAdapaterWeakRef = (WeakReference)adapterMap.get(reqAdapterKey);
      if (reqAdapaterWeakRef != null) {
        FreeAdapter reqAdapter = (FreeAdapter)reqAdapaterWeakRef.get();
        if (reqAdapter != null)
          reqAdapter.closeInterstitialAD();
      }
    }
  }

  /**
   * Clears waiting, promotes the loaded key to the shown key, tells the host the ad name (or a
   * fixed fallback name when it is empty) and sends an impression report (urlType 4) through the
   * adapter's own count object.
   */
  public final void sendInterstitialShowSucceed(Ration r)
  {
    setWaiting(false);
    L.d("AdsMOGO SDK", "core sendInterstitialShowSucceed ration:" + r);
    impAdapterKey = succeedAdapterKey;
    if (interstitial.getInterstitialListener() != null) {
      String adName = "";
      if (!TextUtils.isEmpty(r.name))
        adName = r.name;
      else {
        adName = "补余";
      }
      interstitial.getInterstitialListener().onShowInterstitialScreen(adName);
    }
    FreeInterstitialCount adapterCount=null;
    if ((adapterMap != null) && (!TextUtils.isEmpty(succeedAdapterKey))) {
      WeakReference succeedWeak = (WeakReference)adapterMap.get(succeedAdapterKey);
      if (succeedWeak != null) {
        FreeAdapter succeedAdapter = (FreeAdapter)succeedWeak.get();
        if (succeedAdapter != null) {
          // Adapters without load support send their request-success report now, since
          // requestAdSuccess skipped it for them.
          if (!succeedAdapter.isSupportLoad())
          {
            L.e("AdsMOGO SDK", interstitial.configCenter.getIsJsCount() + "   +++插屏+++   " + r.type);

            if ((!interstitial.configCenter.getIsJsCount()) && ((9 != r.type) || (27 != r.type) || (45 != r.type) || (48 != r.type) || (54 != r.type) || (r.type < 1000)))
            {
              sendRequestSuccessCount(true);
            }

          }

          adapterCount = succeedAdapter.getRIBInterstitialCount();
        }
      }
    }

    L.e("AdsMOGO SDK", interstitial.configCenter.getIsJsCount() + "   +++插屏+++   " + r.type);

    if ((!interstitial.configCenter.getIsJsCount()) && ((9 != r.type) || (27 != r.type) || (45 != r.type) || (48 != r.type) || (54 != r.type) || (r.type < 1000)))
    {
      sendInterstitialCount(r, 4, adapterCount);
    }
  }

  /**
   * Every click reaches onInterstitialRealClickAd, but onInterstitialClickAd and the click report
   * (urlType 5) happen once per adapter through clickCounted. A null ration gives an empty ad
   * name.
   */
  public void countClick(Ration r) {
    L.d("AdsMOGO SDK", "core countClick ration:" + r);
    if ((!TextUtils.isEmpty(impAdapterKey)) && (adapterMap != null) && (!adapterMap.isEmpty())) {
      WeakReference impAdapterWeak = (WeakReference)adapterMap.get(impAdapterKey);
      if (impAdapterWeak != null) {
        if (this.interstitial != null) {
          FreeAdapter impAdapter = (FreeAdapter)impAdapterWeak.get();
          if (impAdapter != null) {
            FreeInterstitialCount adapterCount = impAdapter.getRIBInterstitialCount();
            if (interstitial.getInterstitialListener() != null) {
              String adName = "";
              if (r != null) {
                if (r.name.equals(""))
                  adName = "补余";
                else
                  adName = r.name;
              }
              interstitial.getInterstitialListener().onInterstitialRealClickAd(adName);
              if (!clickCounted) {
                clickCounted = true;
                interstitial.getInterstitialListener().onInterstitialClickAd(adName);
                if (!interstitial.configCenter.getIsJsCount())
                  sendInterstitialCount(r, 5, adapterCount);
              }
            }
            else if (!clickCounted) {
              clickCounted = true;
              if (!interstitial.configCenter.getIsJsCount()) {
                sendInterstitialCount(r, 5, adapterCount);
              }
            }
            try {
              // For type 107 the flag is cleared again, so every click on such an ad is reported.
              if ((r != null) && (r.type == 107)) {
                clickCounted = false;
                L.d("AdsMOGO SDK", "click type is gdt");
              }
            }
            catch (Exception e)
            {
            }
          }
        }
      }
    }
  }

  /**
   * Ignored while already waiting. With no request yet it only records the wait, so
   * requestAdSuccess shows the ad later. If the requested ad is on screen it returns; if it was
   * shown and ended, only the report runs. A loaded, unshown ad that needs refresh is marked ended
   * and a new request is scheduled instead of a show. Otherwise the show request (urlType 3) is
   * reported and the loaded ad is shown.
   */
  public final void showInterstitial(boolean isWait)
  {
    Ration r = null;
    L.d("AdsMOGO SDK", "showInterstitialAD isWait：" + isWait);
    FreeInterstitialCount adapterCount=null;
    boolean notShow = false;
    if (waiting)
      L.d("AdsMOGO SDK", "showInterstitialAD coreIsWait is true");
    else if (TextUtils.isEmpty(reqAdapterKey)) {
      setWaiting(isWait);
      L.d("AdsMOGO SDK", "showInterstitialAD curReqAdapterKey is null");
    }
    else {
      if (reqAdapterKey.equals(impAdapterKey)) {
        if (impAdapterKey.equals(endAdapterKey)) {
          notShow = true;
        }
        else {
          L.d("AdsMOGO SDK", "showInterstitialAD curImpAdapterKey = curReqAdapterKey != curEndAdapterKey");
          return;
        }
      }
      else if (!reqAdapterKey.equals(endAdapterKey)) {
        if ((reqAdapterKey.equals(succeedAdapterKey)) && (needsRefresh)) {
          needsRefresh = false;
          endAdapterKey = reqAdapterKey;
          if (interstitial != null) {
            // insc is in seconds; e.g. 20 gives a 20000 ms delay before the next request.
            int rotateInterval = 1000 * interstitial.getFreeConfigCenter().adsMogoConfigDataList.getCurConfigData().getExtra().insc;
            scheduleNextRation(rotateInterval, defaultType);
          }
          notShow = true;
        }
      }
      try
      {
        // An empty or missing ration list ends the call before anything is reported or shown.
        if ((interstitial.getFreeConfigCenter().adsMogoConfigDataList.getCurConfigData().getRationList() == null) || (interstitial.getFreeConfigCenter().adsMogoConfigDataList.getCurConfigData().getRationList().size() <= 0)) {
          L.d("AdsMOGO SDK", "showInterstitialAD RationList <= 0");
          return;
        }
      }
      catch (Exception e)
      {
        L.d("AdsMOGO SDK", "showInterstitialAD err：" + e);
        return;
      }
      if ((!TextUtils.isEmpty(succeedAdapterKey)) && (adapterMap != null)) {
        WeakReference succeedWeak = (WeakReference)adapterMap.get(succeedAdapterKey);
        if (succeedWeak != null) {
          FreeAdapter succeedAdapter = (FreeAdapter)succeedWeak.get();
          if (succeedAdapter != null) {
            succeedAdapter.sendAdapterIswait(isWait);
            r = succeedAdapter.getRation();
            adapterCount = succeedAdapter.getRIBInterstitialCount();
          }
        }
      }
      // r and adapterCount stay null when no loaded adapter is reachable; sendInterstitialCount
      // then builds a fresh count.
      sendInterstitialCount(r, 3, adapterCount);

      setWaiting(isWait);
      L.d("AdsMOGO SDK", "showInterstitialAD notShow:" + notShow);
      if (!notShow)
        showSucceedAd();
    }
  }

  /**
   * Returns the host listener's decision, or false when there is no listener.
   */
  public final boolean handleCloseButtonClick()
  {
    if (interstitial.getInterstitialListener() != null) {
      return interstitial.getInterstitialListener().onInterstitialClickCloseButton();
    }

    return false;
  }

  /**
   * Marks the requested ad ended, tells the host it closed automatically (true) and schedules a
   * reset rotation after 3000 ms.
   */
  @Override
  public void onInterstitialAutomaticClosingCloseed()
  {
    endAdapterKey = reqAdapterKey;
    L.d("AdsMOGO SDK", "onInterstitialAutomaticClosingCloseed");
    if (interstitial.getInterstitialListener() != null) {
      interstitial.getInterstitialListener().onInterstitialCloseAd(true);
    }
    if (interstitial != null) {
      scheduleNextRation(3000, defaultType);
    }
  }

  /**
   * Normally reschedules after 3000 ms with the reset state. If the loaded ad was never shown or
   * ended and its adapter lacks load support, state 0 is used so the next ration follows without
   * reset.
   */
  @Override
  public void onInterstitialCloseed()
  {
    L.d("AdsMOGO SDK", "onInterstitialCloseed");
    int state = defaultType;
    if ((adapterMap != null) && (!TextUtils.isEmpty(reqAdapterKey)) && (succeedAdapterKey.equals(reqAdapterKey))
      && (!succeedAdapterKey.equals(impAdapterKey)) && (!succeedAdapterKey.equals(endAdapterKey))) {
      WeakReference succeedWeak = (WeakReference)adapterMap.get(succeedAdapterKey);
      if (succeedWeak != null) {
        FreeAdapter succeedAdapter = (FreeAdapter)succeedWeak.get();
        if ((succeedAdapter != null) && (!succeedAdapter.isSupportLoad())) {
          state = 0;
        }
      }
    }
    endAdapterKey = reqAdapterKey;
    if (interstitial.getInterstitialListener() != null) {
      interstitial.getInterstitialListener().onInterstitialCloseAd(false);
    }
    if (interstitial != null) {
      scheduleNextRation(3000, state);
    }
  }

  /**
   * Schedules after insc seconds with the reset state, e.g. insc 30 gives 30000 ms. A loaded ad
   * that was never shown or ended, whose adapter lacks load support, triggers an immediate state-0
   * request instead.
   */
  @Override
  public void onInterstitialEnd()
  {
    int state = 0;
    int rotateInterval = interstitial.getFreeConfigCenter().adsMogoConfigDataList.getCurConfigData().getExtra().insc * 1000;
    WeakReference succeedWeak;
    FreeAdapter succeedAdapter;
    if ((adapterMap != null) && (!TextUtils.isEmpty(reqAdapterKey)) && (succeedAdapterKey.equals(reqAdapterKey))
      && (!succeedAdapterKey.equals(impAdapterKey)) && (!succeedAdapterKey.equals(endAdapterKey))
      && ((succeedWeak = (WeakReference)adapterMap.get(succeedAdapterKey)) != null)
      && ((succeedAdapter = (FreeAdapter)succeedWeak.get()) != null)
      && (!succeedAdapter.isSupportLoad())) {
      rotateInterval = 0;
    } else {
      state = defaultType;
    }
    endAdapterKey = reqAdapterKey;
    if (interstitial != null) {
      scheduleNextRation(rotateInterval, state);
    }
  }

  public View onInterstitialGetView()
  {
    return interstitial.getInterstitialListener() != null ? interstitial.getInterstitialListener().onInterstitialGetView() : null;
  }

  @Override
  public void onInterstitialShowed() {}

  /**
   * Sends an impression report (urlType 4) for the shown adapter after clearing any impList in its
   * count. If that throws, for example on a null count, the report is sent again with the count as
   * returned.
   */
  @Override
  public void playEnd()
  {
    if (!TextUtils.isEmpty(impAdapterKey)) {
      WeakReference impAdapterWeak = (WeakReference)adapterMap.get(impAdapterKey);
      if (impAdapterWeak != null) {
        FreeAdapter impAdapter = (FreeAdapter)impAdapterWeak.get();
        if (impAdapter != null) {
          try {
            Ration r = impAdapter.getRation().clone();
            FreeInterstitialCount adapterCount = impAdapter.getRIBInterstitialCount();
            if ((adapterCount.getImpList() != null) && (adapterCount.getImpList().size() > 0)) {
              adapterCount.setImpList(null);
            }
            sendInterstitialCount(r, 4, adapterCount);
          } catch (Exception e) {
            FreeInterstitialCount adapterCount = impAdapter.getRIBInterstitialCount();
            sendInterstitialCount(impAdapter.getRation().clone(), 4, adapterCount);
          }
        }
      }
    }
  }

  /**
   * Marks the request ended, drops its adapter and fails over at once with state 0, without reset.
   */
  @Override
  public void requestAdFail(ViewGroup group)
  {
    endAdapterKey = reqAdapterKey;
    removeCurrentAdapter();
    scheduleNextRation(0, 0);
  }

  /**
   * Records the loaded key and shows at once if the host is already waiting. Adapters without load
   * support stop here, because their request report is sent at show time.
   */
  @Override
  public void requestAdSuccess(ViewGroup group, int netWorkType)
  {
    L.d("AdsMOGO SDK", "core requestAdSuccess netWorkType:" + netWorkType);
    succeedAdapterKey = reqAdapterKey;
    L.d("AdsMOGO SDK", "requestAdSuccess netWorkType:" + netWorkType + ",isWait:" + waiting);
    if (waiting) {
      showSucceedAd();
    }
    if (!TextUtils.isEmpty(succeedAdapterKey)) {
      WeakReference succeedWeak = (WeakReference)adapterMap.get(succeedAdapterKey);
      if (succeedWeak != null) {
        FreeAdapter succeedAdapter = (FreeAdapter)succeedWeak.get();
        if ((succeedAdapter != null) && (!succeedAdapter.isSupportLoad())) {
          return;
        }
      }
    }
    if (!TextUtils.isEmpty(succeedAdapterKey)) {
      WeakReference succeedWeak = (WeakReference)adapterMap.get(succeedAdapterKey);
      if (succeedWeak != null) {
        Ration r = ((FreeAdapter)succeedWeak.get()).getRation();
        L.e("AdsMOGO SDK", interstitial.configCenter.getIsJsCount() + "   +++插屏+++   " + r.type);
        // With JS counting on, the listed types and types above 1000 discard the collected count;
        // buildAndRequestAdapter creates a new one when it finds null. All other cases send a
        // success report.
        if ((interstitial.configCenter.getIsJsCount()) && ((9 == r.type) || (27 == r.type) || (45 == r.type) || (48 == r.type) || (54 == r.type) || (r.type > 1000))) {
          interstitialCount = null;
        } else {
          sendRequestSuccessCount(true);
        }
      }
    }
  }

  /**
   * Width and height are ignored; the call is handled like the two-argument form.
   */
  @Override
  public void requestAdSuccess(ViewGroup group, int netWorkType, int width, int height)
  {
    requestAdSuccess(group, netWorkType);
  }
}
