/*
 * Keeps a persisted review-prompt state machine in the private "REVIEW_POPUP_MANAGER_PREFERENCES"
 * file, loaded once when the enum is first used. onAppLaunched counts launches that are spaced out
 * in time and calls updateState, which moves the state forward once enough launches and days have
 * passed. It also reopens state 3 once a year in early December. Every change goes through
 * setState, which saves the value, restarts the launch count and timer, and notifies listeners
 * held by weak reference. setupButtons and showReviewPopup connect the state to the UI and the
 * popup activity.
 */
package ch.garmevio.common.reviewpopup;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import ch.garmevio.common.app.GarmevioApp;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

public enum ReviewPopupManager {
    INSTANCE;

    /**
     * Each key is stored in the same preferences file that the constructor reads.
     */
    private static final String KEY_STATE = "KEY_STATE";
    private static final String KEY_LAST_SHOW = "KEY_LAST_SHOW";
    private static final String KEY_LAST_REVIEW_ATTACK_YEAR = "KEY_LAST_REVIEW_ATTACK_YEAR";
    private static final String KEY_LAST_NEVER_CLICK_TIME = "KEY_LAST_NEVER_CLICK_TIME";
    private static final String KEY_LAUNCHES = "KEY_LAUNCHES";
    /**
     * Values used: 1 is the default or reset state, 2 means the popup is due, 3 is set after "rate
     * later" or when the store has no market links, and 4 means never ask again.
     */
    private int state;

    private long lastShowTime;
    /**
     * Not persisted, so it starts at 0 in each process and the first onAppLaunched call always
     * counts as a launch.
     */
    private long lastLaunchTime;
    private int launchCount;

    /**
     * Weak references let a registered listener be collected without being removed;
     * notifyListeners drops the cleared entries.
     */
    private List<WeakReference<ReviewPopupListener>> listeners = new ArrayList<>(1);


    ReviewPopupManager(){
        SharedPreferences preferences = GarmevioApp.getAppContext().getSharedPreferences("REVIEW_POPUP_MANAGER_PREFERENCES", Context.MODE_PRIVATE);
        state = preferences.getInt(KEY_STATE, 1);
        lastShowTime = preferences.getLong(KEY_LAST_SHOW, 0);
        // A stored 0 is treated as a first run, so the 10-day wait in updateState starts from the
        // first load, not from the epoch.
        if(lastShowTime == 0) {
            setLastShowTime(System.currentTimeMillis());
        }
        launchCount = preferences.getInt(KEY_LAUNCHES, 0);
    }

    public interface ReviewPopupListener {
        void onReviewStateChanged();
    }

    /**
     * Every transition, not only the one caused by showing the popup, resets the launch count and
     * last-show time through onPopupShown before listeners run.
     */
    private void setState(int state){
        this.state = state;
        GarmevioApp.getAppContext().getSharedPreferences("REVIEW_POPUP_MANAGER_PREFERENCES", Context.MODE_PRIVATE).edit()
                .putInt(KEY_STATE, state)
                .apply();
        onPopupShown();

        notifyListeners();
    }

    private void onPopupShown() {
        setLastShowTime(System.currentTimeMillis());
        setLaunchCount(0);
    }

    private void setLastShowTime(long time) {
        lastShowTime = time;
        GarmevioApp.getAppContext().getSharedPreferences("REVIEW_POPUP_MANAGER_PREFERENCES", Context.MODE_PRIVATE).edit()
                .putLong(KEY_LAST_SHOW, lastShowTime)
                .apply();
    }

    private void setLaunchCount(int count){
        launchCount = count;
        GarmevioApp.getAppContext().getSharedPreferences("REVIEW_POPUP_MANAGER_PREFERENCES", Context.MODE_PRIVATE).edit()
                .putInt(KEY_LAUNCHES, launchCount)
                .apply();
    }

    /**
     * With no market links, the state is forced to 3 and kept there. Otherwise state 3 may go back
     * to 2 once per calendar year. That happens from December 5 to 12, and only if the last
     * rate-later click was more than 60 days ago (5,184,000,000 ms).
     */
    private void updateState(){
        if(GarmevioApp.getAppContext().getAppStore().noMarketLinks()){
            if(state != 3){
                setState(3);
            }
        }else{
            if(state == 3){
                // Once a year, between December 5th and 12th, ask again
                final Calendar now = GregorianCalendar.getInstance();
                int year = now.get(Calendar.YEAR);
                if(year != getLastReviewAttackYear()) {
                    int month = now.get(Calendar.MONTH);
                    int day = now.get(Calendar.DAY_OF_MONTH);
                    if (month == Calendar.DECEMBER && day >= 5 && day <= 12 &&
                            Math.abs(System.currentTimeMillis() - getLastNeverClickTime()) > 60 * 24 * 60 * 60 * 1000L) {
                        setState(2);
                        // Storing the year means a second launch in the same December window fails
                        // the year check and does not reopen the prompt.
                        setLastReviewAttackYear(year);
                        return;
                    }
                }
            }

            // If the clock went backwards, the timestamp is pulled back to now so the wait cannot
            // grow beyond 10 days.
            if (lastShowTime > System.currentTimeMillis()){
                setLastShowTime(System.currentTimeMillis());
            }
            // Both conditions must hold: at least 10 counted launches and more than 864,000,000 ms
            // (10 days) since lastShowTime. For example, state 1 with 10 launches and 11 days
            // becomes 2. If it is still 2 after another 10 launches and 10 days, it becomes 4.
            if (state == 1 || state == 2) {
                boolean hasEnoughLaunches = launchCount >= 10;
                boolean hasEnoughTimePassed = (System.currentTimeMillis() - lastShowTime) > 10 * 24 * 60 * 60 * 1000L;
                if (hasEnoughLaunches && hasEnoughTimePassed) {
                    if (state == 1) {
                        setState(2);
                    } else if (state == 2) {
                        setState(4);
                    }
                }
            }
        }
    }

    public void setupButtons(View rateBtn, View laterBtn) {
        // Precondition: both views share a parent with at least two children, otherwise this
        // throws. Only laterBtn gets the click listener, and it is visible only in state 2.
        if(rateBtn.getParent() != laterBtn.getParent() || ((ViewGroup) rateBtn.getParent()).getChildCount() < 2){
            throw new RuntimeException();
        }

        laterBtn.setOnClickListener(clickListener);
        if(state != 2) {
            rateBtn.setVisibility(View.VISIBLE);
            laterBtn.setVisibility(View.GONE);
        }else{
            rateBtn.setVisibility(View.GONE);
            laterBtn.setVisibility(View.VISIBLE);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Uses the view's context, so a popup opened from the button starts without the
            // NEW_TASK flag.
            showReviewPopup(v.getContext());
        }
    };

    public boolean isNeverAskAgain(){
        return state == 4;
    }

    /**
     * Whether the popup is due: state 2, from the 10-launch, 10-day wait until an answer.
     */
    public boolean shouldShowPopup(){
        return state == 2;
    }

    public void showReviewPopup(Context ctx) {
        boolean launchedFromNotification = false;
        // A null context is taken as a launch from a notification. Starting an activity from the
        // application context needs FLAG_ACTIVITY_NEW_TASK.
        if(ctx == null){
            ctx = GarmevioApp.getAppContext();
            launchedFromNotification = true;
        }
        Intent popupintent = new Intent(ctx,ReviewPopupActivity.class);
        if(launchedFromNotification){
            popupintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(popupintent);
        // Setting state 2 here also resets the launch count and timer through setState.
        setState(2);
    }

    public void onAppLaunched() {
        long currentTime = System.currentTimeMillis();
        // The absolute value keeps a clock that moved backwards from blocking the count. Calls
        // within 5 minutes of the last counted launch do not count, but updateState still runs on
        // every call.
        long delta = Math.abs(currentTime - lastLaunchTime);
        if (delta > 5 * 60 * 1000L) { // 5 minutes
            setLaunchCount(launchCount + 1);
            lastLaunchTime = currentTime;
        }
        updateState();
    }

    public void resetReviewState() {
        setState(1);
    }

    public void neverAsk() {
        setState(4);
    }

    public void onRateLaterClicked() {
        // The time saved here feeds the 60-day rule in the December check of updateState.
        setLastNeverClickTime(System.currentTimeMillis());
        setState(3);
    }

    private int getLastReviewAttackYear() {
        return GarmevioApp.getAppContext().getSharedPreferences("REVIEW_POPUP_MANAGER_PREFERENCES", Context.MODE_PRIVATE).getInt(KEY_LAST_REVIEW_ATTACK_YEAR, 0);
    }

    private void setLastReviewAttackYear(int year) {
        GarmevioApp.getAppContext().getSharedPreferences("REVIEW_POPUP_MANAGER_PREFERENCES", Context.MODE_PRIVATE).edit().putInt(KEY_LAST_REVIEW_ATTACK_YEAR, year).apply();
    }
    private long getLastNeverClickTime() {
        return GarmevioApp.getAppContext().getSharedPreferences("REVIEW_POPUP_MANAGER_PREFERENCES", Context.MODE_PRIVATE).getLong(KEY_LAST_NEVER_CLICK_TIME, 0);
    }

    private void setLastNeverClickTime(long time) {
        GarmevioApp.getAppContext().getSharedPreferences("REVIEW_POPUP_MANAGER_PREFERENCES", Context.MODE_PRIVATE).edit().putLong(KEY_LAST_NEVER_CLICK_TIME, time).apply();
    }

    public void addListener(ReviewPopupListener lnr) {
        // Duplicates are found by identity, so the same listener is registered only once.
        final Iterator<WeakReference<ReviewPopupListener>> it = findListenerIterator(lnr);
        if(it == null){
            listeners.add(new WeakReference<>(lnr));
        }
    }

    /**
     * Returns the iterator positioned just after the matching entry, or null when no live
     * reference equals lnr.
     */
    private Iterator<WeakReference<ReviewPopupListener>> findListenerIterator(ReviewPopupListener lnr) {
        final Iterator<WeakReference<ReviewPopupListener>> it = listeners.iterator();
        while (it.hasNext()){
            final WeakReference<ReviewPopupListener> wr = it.next();
            if(wr.get() == lnr){
                return it;
            }
        }

        return null;
    }

    private void notifyListeners() {
        for(int i = 0 ; i < listeners.size() ; i++){
            final ReviewPopupListener lnr = listeners.get(i).get();
            if(lnr != null){
                lnr.onReviewStateChanged();
            }
            else{
                // Cleared references are removed in place, and i-- keeps the element that shifted
                // into slot i from being skipped.
                listeners.remove(i);
                i--;
            }
        }
    }
}
