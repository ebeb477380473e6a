/*
 * Builds share intents and related checks for the app's feedback screens. shouldShowFallbackShare
 * uses the AppConfig distribution and installed packages to decide whether a fallback share is
 * needed. createShareChooserIntent narrows the system text-share targets to packages matched by
 * isTwitterApp and falls back to a web tweet URL. Other helpers open the Facebook share dialog for
 * a link and target the "com.google.android.apps.plus" package directly or its store page. The
 * methods share no state; the package checks go through the AppConfig singleton's PackageManager.
 */
package ch.garmevio.common.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;

import ch.garmevio.common.AppResources;
import ch.garmevio.common.app.AppConfig;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.List;

public class ShareHelper {

    /**
     * Returns true when the distribution is restricted. Otherwise it returns true only when no
     * activity in the "com.google.android.apps.plus" package accepts a text/plain ACTION_SEND and
     * none of the store packages in isStoreInstalled is present. If that package does handle the
     * send, the result stays false without checking stores.
     */
    public static boolean shouldShowFallbackShare(Context context) {
        boolean bFallback = false;
        if (AppConfig.getInstance().getDistribution().isRestricted()) {
            bFallback = true;
        } else {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.setPackage("com.google.android.apps.plus");
            final PackageManager pakMan = context.getPackageManager();
            final List<ResolveInfo> resInfo = pakMan.queryIntentActivities(sendIntent, 0);
            if (resInfo == null || resInfo.isEmpty()) {
                bFallback = !isStoreInstalled();
            }
        }

        return bFallback;
    }

    /**
     * The substring test alone already matches any name containing "twit", such as
     * "com.twitter.android". The equality checks add only names without it, for example
     * "com.seesmic" or "jp.r246.twicca".
     */
    private static boolean isTwitterApp(String packageName) {
        final boolean isTwitterOrTweetcaster = packageName.contains("twit")
                || packageName.equals("com.twitter.android")
                || packageName.equals("com.thedeck.android.app")
                || packageName.equals("com.handmark.tweetcaster")
                || packageName.equals("com.seesmic")
                || packageName.equals("com.levelup.touiteur")
                || packageName.equals("jp.r246.twicca")
                || packageName.equals("com.handlerexploit.tweedle")
                || packageName.equals("com.teamboid.twitter");
        return isTwitterOrTweetcaster;
    }

    /**
     * The application behind the activity must be an AppConfig, because the subject comes from
     * casting getApplication(). Each matching package gets its own ACTION_SEND intent with that
     * subject and shareText, pinned to that package.
     */
    public static Intent createShareChooserIntent(Activity context, String shareText) {
        Intent targetedShareIntent = new Intent(Intent.ACTION_SEND);
        targetedShareIntent.setType("text/plain");

        List<Intent> targetedShareIntents = new ArrayList<Intent>();

        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(targetedShareIntent, 0);
        if (resInfo != null || !resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {
                final String packageName = info.activityInfo.packageName;
                final boolean isTwitterOrTweetcaster = isTwitterApp(packageName);
                if (isTwitterOrTweetcaster) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, ((AppConfig) context.getApplication()).getShareSubject());
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                    shareIntent.setPackage(packageName);
                    targetedShareIntents.add(shareIntent);
                }
            }

            if (!targetedShareIntents.isEmpty()) {
                new Intent(Intent.ACTION_SEND).setType("text/plain");
                // The first targeted intent is removed before the rest are turned into
                // EXTRA_INITIAL_INTENTS, so it is not listed twice. With three matching packages,
                // one becomes the chooser's main intent and two are added as extras.
                targetedShareIntent = Intent.createChooser(targetedShareIntents.remove(0), context.getString(AppResources.string.about_box_please_select_app));
                targetedShareIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                        targetedShareIntents.toArray( new Parcelable[] {}) );
            } else {
                // Null here makes the return below open the web tweet URL, with shareText escaped
                // by Uri.encode.
                targetedShareIntent = null;
            }
        }

        // Without a suitable app, fall back to the Twitter web intent
        return targetedShareIntent == null
                ? new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://twitter.com/intent/tweet?source=webclient&text=" + Uri.encode(shareText)))
                : targetedShareIntent;
    }

    /**
     * The dialog is shown only if the SDK reports it can display link content; otherwise the call
     * does nothing. The content carries just the parsed URL.
     */
    public static void shareFacebookLink(ShareDialog shareDialog, String url, String title, String description) {
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(url))
                    .build();
            shareDialog.show(content);
        }
    }

    public enum Shares{FACEBOOK, TWITTER, GOOGLE_PLUS, EMAIL, GENERAL}

    /**
     * getPackageInfo with flags 0 throws NameNotFoundException for a package that is not
     * installed, and that exception is the "false" signal here.
     */
    private static boolean isPackageInstalled(String packagename) {
        try {
            AppConfig.getInstance().getPackageManager().getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True as soon as any of the three package names resolves; the checks run left to right and
     * stop at the first hit.
     */
    public static boolean isStoreInstalled()
    {
        return isPackageInstalled("com.android.vending") || isPackageInstalled("com.android.market") || isPackageInstalled("de.androidpit.app");
    }

    public static boolean isGooglePlusInstalled()
    {
        return isPackageInstalled("com.google.android.apps.plus");
    }

    public static Intent createGooglePlusIntent(final Context context, final String shareText) {
        Intent remindIntent;
        if(isGooglePlusInstalled()) {
            remindIntent = new Intent(Intent.ACTION_SEND);
            remindIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(AppResources.string.share_mail_title));
            remindIntent.putExtra(Intent.EXTRA_TEXT,shareText);
            remindIntent.setType("text/plain");
            remindIntent.setPackage("com.google.android.apps.plus");
        }
        else{
            remindIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.plus"));
        }
        return remindIntent;
    }
}
