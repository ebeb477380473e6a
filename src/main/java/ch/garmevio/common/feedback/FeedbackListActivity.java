package ch.garmevio.common.feedback;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.AppHolder;
import feedbackres.IdRes;
import feedbackres.LayoutRes;
import problems.ProblemAdapter;
import problems.ProblemItem;

import java.util.List;

/**
 * Platzhalter für einen Screen welcher eine Liste darstellt und einen Knopf
 * hat. Die Liste ist von den Unterklassen definierbar. Der Knopf ausführt auch
 * die Unterklasse aus.
 */
public abstract class FeedbackListActivity extends BaseFeedbackActivity {

	private TextView messageView;
	private Button actionButton;
	private ListView listView;

	@Override
	protected void onCreate(Bundle p_savedInstanceState) {
		super.onCreate(p_savedInstanceState);

		// The layout must be set before bindViews, or every findViewById returns null.
		setContentView(LayoutRes.feedback_list);

		bindViews();

		setupButton();

		// A null message hides the text view entirely; any non-null string, even an empty one,
		// shows it.
		String message = getEmptyMessage();
		if (message != null) {
			messageView.setVisibility(View.VISIBLE);
			messageView.setText(message);
		} else {
			messageView.setVisibility(View.GONE);
		}

		// getItems is called here once per onCreate, so the list reflects the subclass data at
		// creation time only.
		setupList();
	}

	/**
	 * Binded alle View die es für den Screen braucht.
	 */
	private void bindViews() {
		actionButton = (Button) findViewById(IdRes.action_button);
		messageView = (TextView) findViewById(IdRes.message_text);
		listView = (ListView) findViewById(IdRes.list);
	}

	/**
	 * Passt den Knopf an und gibt der Unterklasse die Chance sich bei einem
	 * Klick zu melden.
	 */
	private void setupButton() {
		actionButton.setOnClickListener(new ActionClickListener());
	}

	/**
	 * Stellt die Liste dar. Die Artikel bekommt der Adapter von der
	 * konkretenKlasse, die Klicks werden durch einen erbetteten Listener
	 * beobachtet.
	 */
	private void setupList() {
		ProblemAdapter listAdapter = new ProblemAdapter(this, getItems());
		listView.setAdapter(listAdapter);
		listView.setClickable(true);
		listView.setOnItemClickListener(new ItemClickListener());
	}

	/**
	 * Gives the inner click listener access to the list view.
	 */
	static ListView getListView(FeedbackListActivity feedbackListActivity) {
		return feedbackListActivity.listView;
	}

	/**
	 * User hat Artikel geklickt -> Entry Screen auf.
	 */
	private class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		@SuppressWarnings("rawtypes")
		public void onItemClick(AdapterView p_parent, View p_view, int p_position, long p_id) {
			// The item comes from the adapter at the clicked position, so getItems must return
			// ProblemItem elements or this cast fails.
			ProblemItem item = (ProblemItem) getListView(FeedbackListActivity.this).getAdapter().getItem(p_position);
			Intent intent = new Intent(FeedbackListActivity.this, ProblemEntryActivity.class);
			// The entry screen receives the item only through the extras bundle built by toBundle.
			intent.putExtras(item.toBundle());
			startActivityForResult2(intent);
		}
	}

	/**
	 * Meldet Klicks auf den Knopf der Klasse.
	 */
	private class ActionClickListener implements View.OnClickListener {
		@Override
		public void onClick(View p_view) {
			onActionClicked();
		}
	}

	/**
	 * Throws ClassCastException unless the application object is an AppHolder.
	 */
	protected AppHolder getFeedbackApp() {
		return (AppHolder) getApplication();
	}

	/**
	 * Wird aufgerufen wenn der Benutzer den Knopf klickt.
	 */
	protected abstract void onActionClicked();

	/**
	 * Elemente die auf der liste angezeigt werden. Werden im Screen geholt.
	 */
	protected abstract List getItems();

	/**
	 * Nachricht (Null für keine) die angezeigt wird.
	 */
	protected abstract String getEmptyMessage();
}
