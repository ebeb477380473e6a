/*
 * Builds the about screen: it inflates the layout, starts a frame animation on the logo, wires two
 * buttons that open web pages, and fills the text views. The team line joins the names from the
 * app context. The credits and licenses text is built from raw resources placed between one shared
 * HTML head and foot. Market links may then be stripped, and the result is rendered with
 * Html.fromHtml. findViews must run before the listener and text setup, because both read the view
 * fields it assigns.
 */
package ch.garmevio.common.aboutbox;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import ch.garmevio.common.R;
import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.common.managers.FlurryManager;
import ch.garmevio.common.tools.Tools;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class AboutFragment extends Fragment
{
	private ImageView mLogoAnimationImageView;
	private TextView mTeam;
	private Button mTwiterButton;
	private Button mGarmevioWeb;
	private TextView mCreditsText;
	private TextView mCreditsTop;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.about_fragment, container, false);

		// Runs first because setOnClickListeners and loadDataToTextViews dereference the fields it
		// sets; reordering would throw NullPointerException.
		findViews(v);
		setOnClickListeners();

		// Background
		mLogoAnimationImageView.setBackgroundResource(R.drawable.about_box_logo_animation);
		// The cast requires the background resource to be a frame animation drawable; any other
		// drawable type throws ClassCastException here.
		AnimationDrawable animation = (AnimationDrawable) mLogoAnimationImageView.getBackground();
		animation.start();

		loadDataToTextViews();

		return v;
	}

	private void findViews(View v)
	{
		mLogoAnimationImageView = (ImageView) v.findViewById(R.id.mLogoAnimationImageView);
		mTeam = (TextView) v.findViewById(R.id.mTeam);
		mTwiterButton = (Button) v.findViewById(R.id.mTwitterButton);
		mGarmevioWeb = (Button) v.findViewById(R.id.mGarmevioWeb);
		mCreditsText = (TextView) v.findViewById(R.id.mCreditsText);
		mCreditsTop = (TextView) v.findViewById(R.id.mCreditsTop);
	}

	private void setOnClickListeners()
	{
		mTwiterButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Uri uri = Uri.parse("http://twitter.com/#!/example_dev");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				// The event is logged only after startActivity returns, so a launch that throws is
				// not counted.
				startActivity(intent);
				FlurryManager.event("AboutClickTwitter");
			}
		});

		mGarmevioWeb.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Uri uri = Uri.parse("http://www.appmaker.example");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				FlurryManager.event("AboutClickWeb");
			}
		});
	}

	private void loadDataToTextViews()
	{
		// Team
		String[] team_array = GarmevioApp.getAppContext().getTeam();
		StringBuilder team_str = new StringBuilder();
		// A separator goes before every name but the first, so {"A","B"} gives "A, B"; an empty
		// array leaves only the label and ": ".
		for (int i = 0; i < team_array.length; i++)
		{
			if (i > 0)
				team_str.append(", ");
			team_str.append(team_array[i]);
		}
		mTeam.setText(getString(R.string.codeand) + ": " + team_str.toString());

		// Credits and Licenses
		String htmlHead = "<html><head><meta http-equiv='Content-Type' content='text/html; charset=utf-8'/></head><body>";
		String htmlFoot = "</body></html>";
		List<String> files = new ArrayList<String>();
		// When the store hides credits, the list stays empty and html is just the head plus the
		// foot, which renders as empty text.
		if (!GarmevioApp.getAppContext().getAppStore().hideAboutCreditsAndLicenses())
		{
			files.add("about_credits");
			files.add("about_credits_common");
			files.add("about_licenses");
			files.add("about_licenses_common");
		}
		StringBuilder html = new StringBuilder(htmlHead);
		for (String file : files)
		{
			InputStream is = Tools.getFileFromResource(file, "raw");
			try
			{
				html.append(Tools.convertStreamToString(is));
			} catch (Exception e)
			{
				// Any failure reading a listed raw resource aborts view creation with an exception
				// that names the file.
				throw new RuntimeException("missing_file: " + file, e);
			}
		}
		html.append(htmlFoot);

		// Remove the google play links for some apps
		if (GarmevioApp.getAppContext().getAppStore().removeGooglePlayLinksFromCredits())
		{
			// This runs on the fully assembled HTML, so links from all four resources are covered.
			html = removeGooglePlayLinks(html);
		}

		// Create top part of Credits and Licenses
		String htmlTop = htmlHead + "<h1>" + GarmevioApp.getAppContext().getAppName() + "</h1><p>" + getString(R.string.about_box_version).replace("#", Tools.getAppVersion()) + " ("
				+ GarmevioApp.getAppContext().getAppStore().getStoreName() + ")</p>" + htmlFoot;

		// Html.fromHtml ends block elements such as h1 and p with newlines; trimming them keeps
		// the views from showing blank space below the text. The version placeholder "#" is
		// replaced, so "Version #" with "1.2" reads "Version 1.2".
		mCreditsTop.setText(noTrailingWhiteLines(Html.fromHtml(htmlTop, null, new MyTagHandler())));
		mCreditsText.setText(noTrailingWhiteLines(Html.fromHtml(html.toString(), null, new MyTagHandler())));

		// Without a LinkMovementMethod, the anchor spans produced by fromHtml show as links but do
		// not respond to taps.
		mCreditsTop.setMovementMethod(LinkMovementMethod.getInstance());
		mCreditsText.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/*
	 * Removes white lines at the end of CharSequence. Needed for HTML HEAD and FOOT removing.
	 */
	private static CharSequence noTrailingWhiteLines(CharSequence text)
	{
		// Only '\n' is stripped, not spaces or '\r': "abc\n\n" becomes "abc", and text made only
		// of newlines becomes empty.
		while (text.length() > 0 && text.charAt(text.length() - 1) == '\n')
			text = text.subSequence(0, text.length() - 1);
		return text;
	}

	/*
	 * Removes links to Google Play from the Credits section
	 */
	private static StringBuilder removeGooglePlayLinks(StringBuilder html)
	{
		int from = 0;
		while (html.indexOf("market://", from) >= 0)
		{
			int pos = html.indexOf("market://", from);
			// Advancing past the match ensures that a match which is skipped is not found again,
			// which would otherwise loop forever.
			from = pos + 1;
			int tag1_start = -1;
			int tag1_end = -1;
			// Scans back from the match to the nearest '<', taken as the start of the link's
			// opening tag; a '>' met first means the match lies outside any tag.
			for (int i = pos; i >= 0; i--)
			{
				if (html.charAt(i) == '>')
					break;
				if (html.charAt(i) == '<')
				{
					tag1_start = i;
					break;
				}
			}

			for (int i = pos; i < html.length(); i++)
			{
				if (html.charAt(i) == '>')
				{
					tag1_end = i;
					break;
				}
			}

			// The match is not inside a tag; from has already moved past it.
			if (tag1_start < 0 || tag1_end < 0)
				continue;

			int tag2_start = -1;
			int tag2_end = -1;
			for (int i = tag1_end; i < html.length(); i++)
			{
				if (html.charAt(i) == '<')
				{
					tag2_start = i;
					break;
				}
			}
			// If no '<' follows, tag2_start stays -1, the loop condition fails at once, tag2_end
			// stays -1, and nothing is deleted.
			for (int i = tag2_start; i >= 0 && i < html.length(); i++)
			{
				if (html.charAt(i) == '>')
				{
					tag2_end = i;
					break;
				}
			}

			// Closing tag first, so the opening tag's positions stay valid
			if (tag1_start >= 0 && tag1_end >= 0 && tag2_start >= 0 && tag2_end >= 0)
			{
				html.delete(tag2_start, tag2_end + 1).delete(tag1_start, tag1_end + 1);
				// Deletion shifts the later text left, so the search resumes where the opening tag
				// began.
				from = tag1_start;
			}
		}
		return html;
	}
}
