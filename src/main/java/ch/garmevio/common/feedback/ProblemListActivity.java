/*
 * Base screen listing feedback entries, where subclasses supply the entries, an optional title and
 * the action for the another-problem button. onCreate inflates the layout, binds views and
 * listeners, then fills the list through ProblemListAdapter. Tapping an item serializes its Entry
 * with toBundle into an Intent for ProblemEntryActivity, which is started through
 * startFeedbackActivity.
 */
package ch.garmevio.common.feedback;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import ch.garmevio.common.R;
import ch.garmevio.common.app.GarmevioApp;

import java.util.List;

public abstract class ProblemListActivity extends FeedbackActivity {

	private Button mAnotherProblem;
	private TextView mTitle;
	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.problem_list_activity);

		// Must run before the listeners and title are set, since both use these view fields.
		findViews();
		setOnClickListeenrs();

		String title = getListTitle();
		// A null title hides the view entirely so it takes no space.
		if (title != null) {
			mTitle.setVisibility(View.VISIBLE);
			mTitle.setText(title);
		} else {
			mTitle.setVisibility(View.GONE);
		}

		initListView();
	}

	private void findViews() {
		mAnotherProblem = (Button) findViewById(R.id.mAnotherProblem);
		mTitle = (TextView) findViewById(R.id.mTitle);
		mListView = (ListView) findViewById(R.id.mListView);
	}

	private void setOnClickListeenrs() {
		mAnotherProblem.setOnClickListener(new OnAnotherProblemClickListener());
	}

	protected GarmevioApp getApp() {
		return (GarmevioApp) getApplication();
	}

	private void initListView() {
		mListView.setAdapter(new ProblemListAdapter(this, getEnries()));
		mListView.setClickable(true);
		mListView.setOnItemClickListener(new OnProblemClickListener());
	}

	protected abstract void anotherProblem();

	protected abstract List<Entry> getEnries();

	protected abstract String getListTitle();

	/*
	 * Events
	 */

	private class OnAnotherProblemClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			anotherProblem();
		}
	}

	private class OnProblemClickListener implements
			android.widget.AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The cast relies on the adapter returning an Entry for each position.
			Entry entry = (Entry) mListView.getAdapter().getItem(position);
			Intent intent = new Intent(ProblemListActivity.this,
					ProblemEntryActivity.class);
			intent.putExtras(entry.toBundle());
			startFeedbackActivity(intent);
		}

	}

}
