/*
 * Hosts one page fragment at a time under a row of three tab buttons. The button index doubles as
 * the page number, so the TAB_BUTTONS order must match the choice made in showTab.
 */
package ch.garmevio.common.aboutbox;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.about.AboutFragment;
import app.about.FeedbackFragment;
import app.about.MoreAppsFragment;
import app.base.BaseActivity;
import ch.garmevio.common.R;

/**
 * The about box: a strip of three tabs over one page. The int extra "Tab" picks the first page:
 * 0 feedback, 1 more apps, 2 about; any other value shows the feedback page.
 */
public class AboutBox extends BaseActivity {

	private static final int[] TAB_BUTTONS = {R.id.tab_feedback, R.id.tab_more_apps, R.id.tab_about};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_box);

		for (int i = 0; i < TAB_BUTTONS.length; i++) {
			// Copying the index into a final local gives each listener its own value, since the
			// changing loop variable cannot be captured.
			final int tab = i;
			findViewById(TAB_BUTTONS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTab(tab);
				}
			});
		}

		showTab(getIntent().getIntExtra("Tab", 0));
	}

	private void showTab(int tab) {
		// An out-of-range number such as 7 or -1 becomes 0, which keeps the selected button in
		// step with the feedback page that the final branch shows.
		if (tab < 0 || tab >= TAB_BUTTONS.length) {
			tab = 0;
		}
		for (int i = 0; i < TAB_BUTTONS.length; i++) {
			findViewById(TAB_BUTTONS[i]).setSelected(i == tab);
		}
		Fragment page = tab == 1 ? new MoreAppsFragment() : tab == 2 ? new AboutFragment() : new FeedbackFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.about_box_page, page).commit();
	}
}
