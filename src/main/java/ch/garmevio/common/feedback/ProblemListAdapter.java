/*
 * Adapts a list of Entry objects to single-line list rows with a leading icon.
 */
package ch.garmevio.common.feedback;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * One row per entry: its icon and its question.
 */
public class ProblemListAdapter extends ArrayAdapter<Entry> {

	public ProblemListAdapter(Context context, List<Entry> entries) {
		super(context, android.R.layout.simple_list_item_1, entries);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The platform layout simple_list_item_1 is a lone TextView, so the cast holds.
		// super.getView also reuses convertView, and the text it sets from toString is then
		// replaced by the question.
		TextView row = (TextView) super.getView(position, convertView, parent);
		Entry entry = getItem(position);
		row.setText(entry.question);
		row.setCompoundDrawablesWithIntrinsicBounds(entry.getIconResId(), 0, 0, 0);
		return row;
	}
}
