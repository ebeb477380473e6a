package app.about;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ch.garmevio.common.R;
import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.common.managers.AnalyticsManager;
import ch.garmevio.common.tools.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class AboutFragment extends Fragment {
    private ImageView finnyImage;
    private TextView versionName;
    private Button twitter;
    private Button web;
    private TextView privacyPolicy;
    private TextView licences;
    private TextView copyrightYear;


    private void applyButtonTextSize()
    {
        // setTextSize(float) reads the value as scaled pixels, so both buttons get 16 sp.
        float size =  16;
        twitter.setTextSize(size);
        web.setTextSize(16);
    }




    private void retrieveButtons(View v)
    {
        // Each cast assumes the layout id names a widget of that type; a mismatch throws
        // ClassCastException here, and a missing id leaves the field null for a later step to fail
        // on.
        finnyImage = (ImageView) v.findViewById(R.id.about_image);
        versionName = (TextView) v.findViewById(R.id.version_name);
        twitter = (Button) v.findViewById(R.id.twitter_button);
        web = (Button) v.findViewById(R.id.web_button);
        privacyPolicy = (TextView) v.findViewById(R.id.privacy_policy);
        licences = (TextView) v.findViewById(R.id.licences);
        copyrightYear = (TextView) v.findViewById(R.id.copyright);
    }



    private void createView()
    {
        /// Set version
        String[] versions = {Tools.getAppVersion()};
        // Joins the entries with ", ". With one element the text is just the app version, so
        // {"2.1"} gives "Version: 2.1" when the label string reads "Version".
        StringBuilder versionText = new StringBuilder();
        for (int i = 0; i < versions.length; i++) {
            if (i > 0) {
                versionText.append(", ");
            }
            versionText.append(versions[i]);
        }
        versionName.setText(getString(R.string.version_label) + ": " + versionText.toString());


        /// Set Privacy Policy text and Licences
        List<String> licensesList = new ArrayList<String>();
        String raw;
        InputStream inputStream;

        // The four raw resource names are read later in this order, so credits come before
        // licences. When the store hides them, the list stays empty and the licences view gets
        // only the empty HTML shell.
        if (!GarmevioApp.getAppContext().getAppStore().hideAboutCreditsAndLicenses())
        {
            licensesList.add("about_credits");
            licensesList.add("about_credits_common");
            licensesList.add("about_licenses");
            licensesList.add("about_licenses_common");
        }

        if (GarmevioApp.getAppContext().getAppStore().showPrivacyStatement()) {
            String privacyPolicyFileName = "about_privacy_statement";
            // The flashlight app reads about_privacy_statement_flashlight instead of
            // about_privacy_statement.
            if (GarmevioApp.getAppContext().getThisApp() == GarmevioApp.APP_FLASHLIGHT)
            {
                privacyPolicyFileName += "_flashlight";
            }


            InputStream privacyPolicyFile = Tools.openResource(privacyPolicyFileName, "raw");
            String privacyPolicyText = null;
            try {
                privacyPolicyText = Tools.readStream(privacyPolicyFile);
                // The file content is wrapped in a full HTML document and rendered as styled text;
                // the movement method set next is what makes its links respond to taps.
                privacyPolicy.setText(trimTrailingWhitespace(Html.fromHtml("<html><head><meta http-equiv='Content-Type' content='text/html; charset=utf-8'/></head><body>"
                    + privacyPolicyText + "</body></html>", null, new HtmlListTagHandler())));
                privacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
                privacyPolicy.setVisibility(View.VISIBLE);
            } catch (IOException e) {
                // A read failure is rethrown unchecked, so a missing statement resource stops view
                // creation instead of leaving an empty section.
                throw new RuntimeException("Missing_file: " + privacyPolicyFileName, e);
            }
        }


        StringBuilder allText;
        allText = new StringBuilder("<html><head>");
        allText.append("<meta http-equiv='Content-Type' content='text/html; charset=utf-8'/>");
        allText.append("</head><body>");

        // Each resource body is appended as it is inside one shared body element; a read failure
        // throws and stops the tab from being built.
        for (String s: licensesList)
        {
            inputStream = Tools.openResource(s, "raw");
            try {
                raw = Tools.readStream(inputStream);
            } catch (Exception e) {
                throw new RuntimeException("Missing_file: " + s, e);
            }
            allText.append(raw);
        }

        allText.append("</body></html>");


        // Stripping runs on the whole joined document, so links in every credits and licences file
        // are covered.
        if (GarmevioApp.getAppContext().getAppStore().removeGooglePlayLinksFromCredits()) {
            allText = replaceMarketLinks(allText);
        }


        raw = "<html><head>";
        raw += "<meta http-equiv='Content-Type' content='text/html; charset=utf-8'/>";
        raw += "</head><body>";
        raw += "<h1>" + GarmevioApp.getAppContext().getAppName() + "</h1>";

        String textCopyrightRaw = getString(R.string.copyright_text);
        // Every '#' in the localized string becomes the value of Tools.getYear().
        raw += "<p>" + textCopyrightRaw.replace("#", Tools.getYear()) + "</p>";
        raw += "</body></html>";

        CharSequence text = trimTrailingWhitespace(Html.fromHtml(raw, null, new HtmlListTagHandler()));
        copyrightYear.setText(text);

        text = trimTrailingWhitespace(Html.fromHtml(allText.toString(), null, new HtmlListTagHandler()));
        licences.setText(text);
        copyrightYear.setMovementMethod(LinkMovementMethod.getInstance());
        licences.setMovementMethod(LinkMovementMethod.getInstance());
    }


    /**
     * Removes only trailing '\n' characters, not spaces. For "abc\n\n" (length 5), i steps to 4
     * and 3, stops at 2 on 'c', and subSequence(0, 3) gives "abc". Empty or all-newline input ends
     * with i = -1 and yields an empty sequence.
     */
    private static CharSequence trimTrailingWhitespace(CharSequence source)
    {
        int i = source.length();

        while (--i >= 0 && source.charAt(i) == '\n') {
        }

        return source.subSequence(0, i + 1);
    }




    private static StringBuilder replaceMarketLinks(StringBuilder allText) {
        int searchFromIdx = 0;
        while (allText.indexOf("market://", searchFromIdx) >= 0)
        {
            int marketStartIdx = allText.indexOf("market://", searchFromIdx);
            // Moving one past the match keeps the loop advancing when this match is skipped below.
            searchFromIdx = marketStartIdx + 1;
            int leftLinkStartIdx = -1;
            // Scans back from the match to the nearest '<', which is taken as the start of the
            // opening tag; a '>' met first means the match lies outside any tag.
            for (int i = marketStartIdx; i >= 0; i--)
            {
                if (allText.charAt(i) == '>')
                    break;
                if (allText.charAt(i) == '<')
                {
                    leftLinkStartIdx = i;
                    break;
                }
            }

            int leftLinkEndIdx = -1;
            // Finds the '>' that ends the tag containing the match.
            for (int i = marketStartIdx; i < allText.length(); i++)
            {
                if (allText.charAt(i) == '>')
                {
                    leftLinkEndIdx = i;
                    break;
                }
            }

            // A match outside any tag is left as it is, and the search resumes one character after
            // it.
            if (leftLinkStartIdx < 0 || leftLinkEndIdx < 0)
                continue;

            int rightLinkStartIdx = -1;
            // The first tag after the opening tag is taken as its closing tag, whatever its name.
            for (int i = leftLinkEndIdx; i < allText.length(); i++)
            {
                if (allText.charAt(i) == '<')
                {
                    rightLinkStartIdx = i;
                    break;
                }
            }

            int rightLinkEndIdx = -1;
            // When no '<' was found, the start index is -1, the i >= 0 guard skips this loop, and
            // the end index stays -1.
            for (int i = rightLinkStartIdx; i >= 0 && i < allText.length(); i++)
            {
                if (allText.charAt(i) == '>')
                {
                    rightLinkEndIdx = i;
                    break;
                }
            }

            if (leftLinkStartIdx >= 0 && leftLinkEndIdx >= 0 && rightLinkStartIdx >= 0 && rightLinkEndIdx >= 0)
            {
                // Closing tag first, so the opening tag's indices stay valid
                allText.delete(rightLinkStartIdx, rightLinkEndIdx+1);

                allText.delete(leftLinkStartIdx, leftLinkEndIdx+1);
                // The search resumes where the opening tag began, which now holds the former link
                // text, so no later match is passed over after the deletions shift the indices.
                searchFromIdx = leftLinkStartIdx;
            }
        }
        return allText;
    }





    /**
     * Each button opens a fixed web address through an ACTION_VIEW intent and then logs an
     * analytics event naming the button.
     */
    private void setupButtons()
    {

        twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse("http://twitter.com/#!/example_app");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                AnalyticsManager.sendEvent("AboutTabButtonClick", "Twitter");
            }
        });


        web.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse("http://www.app-maker.example");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                AnalyticsManager.sendEvent("AboutTabButtonClick", "Web");
            }
        });

    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.about_tab, container, false);

        retrieveButtons(view);

        applyButtonTextSize();

        setupButtons();


        // The drawable is set as the background and read back to start it; the cast needs
        // about_animation to be an animation-list resource.
        finnyImage.setBackgroundResource(R.drawable.about_animation);
        AnimationDrawable frameAnimation =
                (AnimationDrawable) finnyImage.getBackground();
        frameAnimation.start();


        if (GarmevioApp.getAppContext().getAppStore().hideTwitter())
        {
            twitter.setVisibility(View.GONE);
        }



        // Runs last because it writes into the views bound above and can throw when a raw resource
        // is missing.
        createView();

        return view;
    }


}
