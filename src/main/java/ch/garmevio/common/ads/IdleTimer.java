/*
 * Fires a one-shot inactivity callback after a fixed delay in milliseconds, using a
 * java.util.Timer. restartIdleTimer cancels any pending timer and schedules a fresh one, so each
 * restart pushes the callback back by the full delay.
 */
package ch.garmevio.common.ads;

import java.util.Timer;
import java.util.TimerTask;

public class IdleTimer {
	private Timer mTimer;
	private int mMaxIdleTime;
	private IdleListener mIdleListener;
	private boolean mIsTimerRunning;

	public IdleTimer(int maxInactivityTime, IdleListener idleListener) {
		this.mMaxIdleTime = maxInactivityTime;
		this.mIdleListener = idleListener;
	}
	
	public void startIdleTimer() {
		mTimer = new Timer();
		mTimer.schedule(new TimerTask(){
			@Override
			public void run() {
				// Runs on the Timer's own background thread, not the caller's thread.
				mIdleListener.onInactivityDetected();
			}
	    }, mMaxIdleTime);
		mIsTimerRunning = true;
	}
	
	public void restartIdleTimer() {
		stopIdleTimer();
		startIdleTimer();
	}
	
	public void stopIdleTimer(){
		if (mTimer != null){
			mTimer.cancel();
			// Nulling the reference lets stopIdleTimer be called repeatedly, because the null
			// check skips later calls.
			mTimer = null;
			mIsTimerRunning = false;
		}
	}
	
	public boolean isTimerRunning(){
		return mIsTimerRunning;
	}
	
	public static interface IdleListener {
		public void onInactivityDetected();
	}

}
