/*
 * Sends the app's settings to analytics at most once per 30-day window, keeping the time of the
 * last send in private shared preferences. sendReportIfDue compares the current time with that
 * stored timestamp and, once the window has passed, emits one "AppSettings" event per report value
 * before saving the new time.
 */
package ch.garmevio.common.statistics;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;

import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.common.managers.AnalyticsManager;

import report.NamedValue;

public enum StatisticsReportManager {

    INSTANCE;


    private static final String STATISTICS_REPORT_MANAGER_PREFERENCES = "STATISTICS_REPORT_MANAGER_PREFERENCES";
    private static final String KEY_LAST_REPORT_TIME = "KEY_LAST_REPORT_TIME";

    public void sendReportIfDue() {
        SharedPreferences preferences = GarmevioApp.getAppContext().getSharedPreferences(STATISTICS_REPORT_MANAGER_PREFERENCES, Context.MODE_PRIVATE);
        long currentTime = System.currentTimeMillis();
        // A missing key reads as 0, so the first call on a fresh install always reports.
        long lastReportTime = preferences.getLong(KEY_LAST_REPORT_TIME, 0);

        // AlarmManager.INTERVAL_DAY * 30 is 2,592,000,000 ms, which still fits in a long; with
        // lastReportTime 0 any real clock value passes this test.
        if (currentTime > lastReportTime + AlarmManager.INTERVAL_DAY * 30) {
            reportSettings();
            // The timestamp is written only after reportSettings returns, so if sending throws,
            // nothing is recorded and the next call tries again.
            preferences.edit().putLong(KEY_LAST_REPORT_TIME, currentTime).apply();
        }
    }

    private void reportSettings() {
        // One event goes out per name/value pair, all under the same "AppSettings" category.
        for (NamedValue pair : GarmevioApp.getAppContext().getReportValues()) {
            AnalyticsManager.sendEvent("AppSettings", pair.name, pair.value, null);
        }
    }

}
