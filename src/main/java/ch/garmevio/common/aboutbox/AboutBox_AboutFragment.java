/*
 * Builds the About tab: it inflates the layout, starts the logo frame animation, hides the Twitter
 * button when the settings ask for it, and fills three text views. The team line and an app-name
 * and version header are built in code. The credits and an optional privacy statement are read
 * from raw resources, wrapped in a minimal HTML document, and parsed with Html.fromHtml and
 * HtmlTagHandler. Market links can be stripped from the credits HTML before it is parsed, and
 * trailing newlines are trimmed from each parsed result. Every later step reads the view fields
 * that bindViews sets.
 */
package ch.garmevio.common.aboutbox;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.s;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import ch.garmevio.common.AppResources;
import ch.garmevio.common.analytics.Analytics;
import ch.garmevio.common.app.AppConfig;
import ch.garmevio.common.tools.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class AboutBox_AboutFragment extends Fragment {

	private TextView teamText;
	private TextView privacyText;

	private ImageView logoView;
	private Button twitterButton;
	private Button webButton;
	private TextView creditsText;
	private TextView creditsTopText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = inflater.inflate(AppResources.layout.aboutbox_about_fragment, container, false);

		// bindViews fills the fields that applyTextSizes, setupClickListeners and populateTexts
		// dereference, so it must come before them.
		bindViews(result);
		applyTextSizes();
		setupClickListeners();

		logoView.setBackgroundResource(AppResources.drawable.about_box_logo_animation);
		// The cast holds only while the logo drawable resource is a frame animation; any other
		// drawable type makes onCreateView fail with a ClassCastException.
		AnimationDrawable frameAnimation = (AnimationDrawable) logoView.getBackground();
		frameAnimation.start();

		// Only the visibility changes here; the listener set earlier stays attached to the hidden
		// button.
		if (AppConfig.getInstance().getSettings().isTwitterHidden()) {
			twitterButton.setVisibility(View.GONE);
		}

		populateTexts();

		return result;
	}

	private void bindViews(View parentView) {
		logoView = (ImageView) parentView.findViewById(AppResources.id.mLogoAnimationImageView);
		teamText = (TextView) parentView.findViewById(AppResources.id.mTeam);
		twitterButton = (Button) parentView.findViewById(AppResources.id.mTwitterButton);
		webButton = (Button) parentView.findViewById(AppResources.id.mGarmevioWeb);
		privacyText = (TextView) parentView.findViewById(AppResources.id.mPrivacyStatement);
		creditsText = (TextView) parentView.findViewById(AppResources.id.mCreditsText);
		creditsTopText = (TextView) parentView.findViewById(AppResources.id.mCreditsTop);
	}

	private void setupClickListeners() {
		twitterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Uri uri = Uri.parse("http://twitter.com/#!/example_app");
				Intent openIntent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(openIntent);
				// The event is logged after startActivity returns, so if no activity can handle
				// the intent, startActivity throws and nothing is logged.
				Analytics.trackEvent("AboutTabButtonClick", "Twitter");
			}
		});

		webButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Uri uri = Uri.parse("http://www.company.example");
				Intent openIntent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(openIntent);
				Analytics.trackEvent("AboutTabButtonClick", "Web");
			}
		});

	}

	private void applyTextSizes() {
		s.a(twitterButton, 16.0F);
		s.a(webButton, 16.0F);
	}

	private void populateTexts() {
		String[] team = AppConfig.getInstance().getTeamMembers();
		StringBuilder teamCsv = new StringBuilder();
		// The loop puts ", " only between entries, so {"Ann","Ben"} gives "Ann, Ben"; an empty
		// array leaves just the label followed by ": ".
		for (int index = 0; index < team.length; index++) {
			if (index > 0) {
				teamCsv.append(", ");
			}
			teamCsv.append(team[index]);
		}
		teamText.setText(getString(AppResources.string.codeand) + ": " + teamCsv.toString());

		// Credits
		List<String> creditsFiles = new ArrayList<String>();
		// The order of this list is the order in which the files appear in the credits text. When
		// credits are hidden, the list stays empty and the credits view gets only the empty HTML
		// wrapper.
		if (!AppConfig.getInstance().getSettings().isCreditsHidden()) {
			creditsFiles.add("about_credits");
			creditsFiles.add("about_credits_common");
			creditsFiles.add("about_licenses");
			creditsFiles.add("about_licenses_common");
		}

		// Privacy Statement
		if (AppConfig.getInstance().getSettings().showsPrivacyStatement()) {
			// A failed read is rethrown unchecked, so the fragment cannot be created while this
			// setting is on and the raw file is absent.
			try {
				String privacyHtmlRaw = Tools.readStream(Tools.openResource("about_privacy_statement_flashlight", "raw"));
				Spanned privacyHtml = Html.fromHtml("<html><head><meta http-equiv='Content-Type' content='text/html; charset=utf-8'/></head><body>"
								+ privacyHtmlRaw + "</body></html>",
						null,
						new HtmlTagHandler());
				CharSequence privacyText = trimTrailingNewlines(privacyHtml);
				// The local variable shadows the field of the same name, so the field is reached
				// through this.
				this.privacyText.setText(privacyText);
				// LinkMovementMethod makes the link spans from the HTML respond to taps.
				this.privacyText.setMovementMethod(LinkMovementMethod.getInstance());
				this.privacyText.setVisibility(View.VISIBLE);
			}
			catch (IOException e) {
				throw new RuntimeException("Missing_file: " + "about_privacy_statement_flashlight", e);
			}
		}

		StringBuilder creditsHtml = new StringBuilder();
		creditsHtml.append("<html><head><meta http-equiv='Content-Type' content='text/html; charset=utf-8'/></head><body>");
		for (String creditsFile : creditsFiles) {
			// The open call sits outside the try, so only failures while reading are rewrapped
			// with the file name.
			InputStream creditsFileStream = Tools.openResource(creditsFile, "raw");
			try {
				String text = Tools.readStream(creditsFileStream);
				creditsHtml.append(text);
			}
			catch (Exception e) {
				throw new RuntimeException("Missing_file: " + creditsFile, e);
			}
		}
		creditsHtml.append("</body></html>");

		// Link removal works on the raw HTML string, so it has to run before the text is parsed
		// below.
		if (AppConfig.getInstance().getSettings().isMarketLinksRemoved()) {
			creditsHtml = removeMarketLinks(creditsHtml);
		}

		String infoHtml = "<html><head><meta http-equiv='Content-Type' content='text/html; charset=utf-8'/></head><body>"
				+ "<h1>"
				+ AppConfig.getInstance().getAppName()
				+ "</h1>"
				+ "<p>"
				+ getString(AppResources.string.about_box_version).replace("#", Tools.getVersionName())
				+ "</p>"
				+ "</body></html>";

		creditsTopText.setText(trimTrailingNewlines(Html.fromHtml(infoHtml, null, new HtmlTagHandler())));
		creditsText.setText(trimTrailingNewlines(Html.fromHtml(creditsHtml.toString(), null, new HtmlTagHandler())));

		creditsTopText.setMovementMethod(LinkMovementMethod.getInstance());
		creditsText.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Removes '\n' characters from the end only, one per pass, so "Text\n\n" becomes "Text". Inner
	 * newlines are kept, and an empty or newline-only sequence ends up empty.
	 */
	private static CharSequence trimTrailingNewlines(CharSequence charSequence) {
		while (charSequence.length() > 0 && charSequence.charAt(charSequence.length() - 1) == '\n') {
			charSequence = charSequence.subSequence(0, charSequence.length() - 1);
		}
		return charSequence;
	}

	private static StringBuilder removeMarketLinks(StringBuilder creditsHtml) {
		// Remove all market links
		int from = 0;
		while (creditsHtml.indexOf("market://", from) >= 0) {
			int index = creditsHtml.indexOf("market://", from);
			// Moving past the match means a match skipped below is not found again, so the loop
			// ends.
			from = index + 1;

			// Find opening a-Tag
			int startA = -1;
			// Walks back from the match to the nearest '<', taken as the start of the opening tag; a
			// '>' met first means the match lies outside any tag.
			for (int i = index; i >= 0; i--) {
				if (creditsHtml.charAt(i) == '>')
					break;
				if (creditsHtml.charAt(i) == '<') {
					startA = i;
					break;
				}
			}

			// Find closing of a-Tag
			int startCloseA = -1;
			for (int i = index; i < creditsHtml.length(); i++) {
				if (creditsHtml.charAt(i) == '>') {
					startCloseA = i;
					break;
				}
			}

			// A match that lies outside any tag is left in the text.
			if (startA < 0 || startCloseA < 0)
				continue;

			// Find end of link text
			int endLinkText = -1;
			for (int i = startCloseA; i < creditsHtml.length(); i++) {
				if (creditsHtml.charAt(i) == '<') {
					endLinkText = i;
					break;
				}
			}

			// Find end of a-Tag
			int endA = -1;
			// If no '<' follows, endLinkText is -1 and the i >= 0 test keeps this loop from
			// running, so endA stays -1 and nothing is deleted.
			for (int i = endLinkText; i >= 0 && i < creditsHtml.length(); i++) {
				if (creditsHtml.charAt(i) == '>') {
					endA = i;
					break;
				}
			}

			if (startA >= 0 && startCloseA >= 0 && endLinkText >= 0 && endA >= 0) {
				// The later tag goes first so the indices of the earlier one stay valid
				creditsHtml.delete(endLinkText, endA + 1);
				creditsHtml.delete(startA, startCloseA + 1);
				// The search resumes where the removed opening tag began, because the text after
				// it shifted left by the deleted characters.
				from = startA;
			}
		}
		return creditsHtml;
	}

}
