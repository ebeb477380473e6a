/*
 * Shows a problem-report screen in two WebViews and, when the user taps the understand button,
 * turns device and app diagnostics into an email that opens in an app chooser. onCreate inflates
 * the layout, binds the views and builds both HTML pages. onUnderstandClick gathers the common
 * tech lines, then asks the subclass through addAppSpecificTechInfo for more, and closes the
 * screen after starting the chooser. The Russian-locale check is read twice: once for an extra
 * language row, and once to pick the support recipient.
 */
package ch.garmevio.common.aboutbox;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import app.base.BaseActivity2;
import ch.garmevio.common.R;
import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.common.managers.FlurryManager;
import ch.garmevio.common.managers.ShortLinkManager;
import ch.garmevio.common.tools.Tools;

import device.DeviceChecks;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * Concrete subclasses only need to supply addAppSpecificTechInfo; layout, page content and the
 * email are all built here.
 */
public abstract class AboutBoxProblem extends BaseActivity2 {

    // WebView
    private WebView mWebView1;
    private WebView mWebView2;

    // Called when the activity is first created.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_box_problem);

        // Views must be bound before loadContent, which writes into both fields and would throw a
        // NullPointerException if they were still null.
        findViews();

        loadContent();
    }

    // Init views
    private void findViews() {
        mWebView1 = (WebView) findViewById(R.id.mWebView1);
        mWebView2 = (WebView) findViewById(R.id.mWebView2);
    }

    // Check if current locale is Russian
    private boolean isLanguageRussian() {
        boolean isRussian = false;
        try {
            Locale current = Locale.getDefault();
            String lang = current.getLanguage();
            // getLanguage yields the lowercase language code, so a locale such as ru_RU matches,
            // while any other language or any exception gives false.
            isRussian = lang.equals("ru");
        } catch (Exception ex) {
            isRussian = false;
        }
        return isRussian;
    }

    // Load webview content
    private void loadContent() {

        String htmlHead_Transp = "<html><head>"
                + "\t<meta http-equiv='Content-Type' content='text/html; charset=utf-8'/>"
                + "<style type='text/css'> "
                + "h1 {padding-top:1em;font-size:1.8em;} "
                + "body {background-color:transparent;padding:1em;margin:0; font-family:Helvetica;font-size:1.1em; color:white; } "
                + "a {color:#FFEE66;}" + "</style></head><body>";

        String htmlHead_NoTransp = "<html><head> <meta http-equiv='Content-Type' content='text/html; charset=utf-8'/><style type='text/css'> "
                + "h1 {padding-top:1em;font-size:1.8em;} "
                + "body {background-color:black;padding:1em;margin:0; font-family:Helvetica;font-size:1.1em; color:white; } "
                + "a {color:#FFEE66;}"
                + "</style></head><body>";

        String htmlFoot = "</body></html>";

        // Select html depending on the WebView transparency bug
        String htmlHead;
        // When this check is true, the page paints its own black background instead of a
        // transparent one; the WebViews themselves are still set transparent below.
        if (Tools.hasBug_WebViewTransparency_On_HardwareAcceleration()) {
            htmlHead = htmlHead_NoTransp;
        } else {
            htmlHead = htmlHead_Transp;
        }

        // Create content
        StringBuilder content1 = new StringBuilder();
        StringBuilder content2 = new StringBuilder();

        // The first page holds only the intro paragraph; the second holds the language list and
        // the closing paragraphs.
        content1.append(htmlHead);
        content1.append("<p>");
        content1.append(getString(R.string.problem_intro_a_team));
        content1.append("</p>");
        content1.append(htmlFoot);

        content2.append(htmlHead);
        content2.append("<p>");
        content2.append("<ul>");
        content2.append("<li>Français</li>");
        content2.append("<li>English</li>");
        content2.append("<li>Español</li>");
        content2.append("<li>Português</li>");
        content2.append("<li>Italiano</li>");
        content2.append("<li>(ein bisschen) Deutsch</li>");
        // The Russian row is added, in bold, only when the device language is Russian, matching
        // the recipient choice in onUnderstandClick.
        if (isLanguageRussian()) {
            content2.append("<li><b>Русский</b></li>");
        }
        content2.append("</ul>");
        content2.append("<p>");
        content2.append(getString(R.string.problem_intro_b));
        content2.append("</p>");
        content2.append("<p>");
        content2.append(getString(R.string.thanks_understanding));
        content2.append("</p>");
        content2.append(htmlFoot);

        // Switch on transparent background
        mWebView1.setBackgroundColor(0x00000000);
        // Zero alpha on both views lets the layout behind them show through wherever the HTML
        // background is transparent.
        mWebView2.setBackgroundColor(0x00000000);

        // Load html data
        mWebView1.loadDataWithBaseURL(null, content1.toString(), "text/html", "utf-8", "");
        // With a null base URL and an empty history URL, the pages load as inline data; both use
        // the same head and footer strings.
        mWebView2.loadDataWithBaseURL(null, content2.toString(), "text/html", "utf-8", "");
    }

    public void onUnderstandClick(View view) {

        // Get email address: if russian language -> russian email
        String support_email;
        // Russian-language devices get the Russian support address; every other language gets the
        // default one.
        if (!isLanguageRussian()) {
            support_email = "support@company.example";
        } else {
            support_email = "support.ru@company.example";
        }

        StringBuilder text = new StringBuilder();

        // Text with empty lines
        text.append(getString(R.string.problem_mail_body) + ":\n\n\n\n");

        // Add tech info
        text.append("AppID: " + getPackageName() + "\n");
        text.append("AppLink: " + ShortLinkManager.getThisAppLink(this) + "\n");
        text.append("AppVersion: " + Tools.getAppVersion() + "\n");
        text.append("Store: " + GarmevioApp.getAppContext().getAppStore().getStoreName() + "\n");
        text.append("Locale: " + Locale.getDefault().toString() + "\n");
        text.append("Device: " + android.os.Build.MANUFACTURER + " - "
                + android.os.Build.MODEL + "\n");
        text.append("API Level: " + android.os.Build.VERSION.SDK_INT + "\n");
        text.append("Android: " + android.os.Build.VERSION.RELEASE + "\n");
        text.append("Rooted: " + (DeviceChecks.isRooted() ? "YES" : "NO") + "\n");
        text.append("Board: " + android.os.Build.BOARD + "\n");
        text.append("Build.Device: " + android.os.Build.DEVICE + "\n");
        // Build.HARDWARE exists only from API level 8, so older devices report the literal text
        // API<8 instead.
        text.append("Hardware: "
                + (android.os.Build.VERSION.SDK_INT >= 8 ? android.os.Build.HARDWARE : "API<8")
                + "\n");
        text.append("Product: " + android.os.Build.PRODUCT + "\n");
        text.append("Brand: " + android.os.Build.BRAND + "\n");
        // This is the build date of the system image, not the current time.
        text.append("Time: " + getPhoneBuildTimeStr() + "\n");

        // Query applications for extra tech info
        List<String> app_specific = new ArrayList<String>();
        // Subclass lines come after the common ones, one per line; an empty list adds nothing.
        addAppSpecificTechInfo(app_specific);
        for (int i = 0; i < app_specific.size(); i++) {
            text.append(app_specific.get(i) + "\n");
        }

        // Make subject
        String lang = Locale.getDefault().getLanguage().toUpperCase();
        // Strips the prefix and edition suffixes, so "ch.garmevio.ledflashlight.free" becomes
        // "ledflashlight" and free and pro reports share one subject tag.
        String app = this
                .getPackageName()
                .replace("ch.garmevio.", "")
                .replace(".free", "")
                .replace(".pro", "");
        // For a French device and the package in the example above, this yields
        // [Android,FR,ledflashlight].
        String titlePrefix = "[Android," + lang + "," + app + "]";

        // Add code to open email app
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/xml");
        i.putExtra(Intent.EXTRA_EMAIL, new String[] {
                support_email
        });
        i.putExtra(Intent.EXTRA_SUBJECT, titlePrefix + " " + getString(R.string.problem_mail_title));
        i.putExtra(Intent.EXTRA_TEXT, text.toString());
        // finish runs right after the chooser starts, so returning from the email app does not
        // bring this screen back; the analytics event is still logged after finish.
        startActivity(Intent.createChooser(i, null));

        // Finish
        this.finish();

        // Flurry
        FlurryManager.event("ProblemUnderstand");
    }

    // Derived classes implement this method to add their own specific technical
    // lines about the device, settings, etc.
    protected abstract void addAppSpecificTechInfo(List<String> info);

    // Returns the build time of phone
    private String getPhoneBuildTimeStr() {
        GregorianCalendar date = new GregorianCalendar();
        // Build.TIME is milliseconds since the epoch, read here in the device's default time zone.
        date.setTimeInMillis(Build.TIME);
        String date_year = "" + date.get(GregorianCalendar.YEAR);
        // MONTH is zero-based, so one is added; for example, index 2 becomes 3 and is padded below
        // to 03.
        String date_month = "" + (1 + date.get(GregorianCalendar.MONTH));
        String date_day = "" + date.get(GregorianCalendar.DAY_OF_MONTH);
        if (date_month.length() < 2) {
            date_month = "0" + date_month;
        }
        if (date_day.length() < 2) {
            date_day = "0" + date_day;
        }

        // The result is year-month-day with a two-digit month and day; for example, day 5 becomes
        // 05.
        return date_year + "-" + date_month + "-" + date_day;
    }

}
