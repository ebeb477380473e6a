/*
 * Fills the shared problem list with a copy of the app's known issues.
 */
package ch.garmevio.common.feedback;

import android.content.Intent;

import ch.garmevio.common.R;
import ch.garmevio.ledflashlight.core.AboutProblem;

import java.util.ArrayList;
import java.util.List;

/**
 * The known issues; another problem goes on to the FAQ when there is one, else to the report.
 */
public class ProblemKnownListActivity extends ProblemListActivity {

	@Override
	protected void anotherProblem() {
		// An empty FAQ list is skipped so the user never lands on a blank list. Either target is
		// started for result, so a finished report closes this screen too.
		boolean isFaqList = getApp().getFaqEntries().size() > 0;
		startFeedbackActivity(new Intent(this, isFaqList ? ProblemFaqListActivity.class : AboutProblem.class));
	}

	@Override
	protected List<Entry> getEnries() {
		return new ArrayList<Entry>(getApp().getKnownIssueEntries());
	}

	@Override
	protected String getListTitle() {
		return getString(R.string.problem_known_issues_title);
	}
}
