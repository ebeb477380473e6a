/*
 * Shows one Entry read from the intent extras. The vote button appears only for a KnownEntry, and
 * both ways out end the feedback chain through FeedbackActivity's result handling.
 */
package ch.garmevio.common.feedback;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ch.garmevio.common.R;
import ch.garmevio.ledflashlight.core.AboutProblem;

/**
 * One entry, question and answer. A known issue can be voted for ("I have it too"); "not
 * solved" goes on to the report.
 */
public class ProblemEntryActivity extends FeedbackActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.problem_entry_activity);

		final Entry entry = Entry.createFromBundle(getIntent().getExtras());
		((TextView) findViewById(R.id.mQuestion)).setText(entry.question);
		((TextView) findViewById(R.id.mAnswer)).setText(entry.answer);

		Button sameProblem = (Button) findViewById(R.id.mSameProblem);
		// Only a KnownEntry is voted for; for any other type the button is GONE, so it takes no
		// layout space either.
		if (entry instanceof KnownEntry) {
			sameProblem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FeedbackManager.addReport(((KnownEntry) entry).id);
					// RESULT_OK after the vote makes the list that opened this screen close too,
					// through FeedbackActivity.onActivityResult.
					setResult(RESULT_OK);
					finish();
				}
			});
		} else {
			sameProblem.setVisibility(View.GONE);
		}

		findViewById(R.id.mNotSolved).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startFeedbackActivity(new Intent(ProblemEntryActivity.this, AboutProblem.class));
			}
		});
	}
}
