/*
 * Fills the shared problem list with the app's FAQ entries and sends an unlisted problem straight
 * to the report screen.
 */
package ch.garmevio.common.feedback;

import android.content.Intent;

import ch.garmevio.common.R;
import ch.garmevio.ledflashlight.core.AboutProblem;

import java.util.ArrayList;
import java.util.List;

/**
 * The frequently asked questions; another problem goes on to the report.
 */
public class ProblemFaqListActivity extends ProblemListActivity {

	@Override
	protected void anotherProblem() {
		startFeedbackActivity(new Intent(this, AboutProblem.class));
	}

	@Override
	protected List<Entry> getEnries() {
		// Changes made through the returned list do not reach the app's own collection.
		return new ArrayList<Entry>(getApp().getFaqEntries());
	}

	@Override
	protected String getListTitle() {
		return getString(R.string.problem_faq_title);
	}
}
