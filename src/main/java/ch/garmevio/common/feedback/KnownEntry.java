/*
 * An Entry for a known issue, shown with its own icon; it adds an id that writeBundle and
 * readBundle carry under the key "id" alongside the base fields.
 */
package ch.garmevio.common.feedback;

import android.os.Bundle;

import ch.garmevio.common.R;

public class KnownEntry extends Entry {
	public String id;

	public KnownEntry(String question, String answer, String id) {
		super(question, answer);
		this.id = id;
	}

	public KnownEntry(Bundle b) {
		super(b);
	}

	@Override
	protected void writeBundle(Bundle b) {
		super.writeBundle(b);
		b.putString("id", id);
	}

	@Override
	protected void readBundle(Bundle b) {
		super.readBundle(b);
		id = b.getString("id");
	}

	@Override
	public int getIconResId() {
		return R.drawable.feedback_knownissue;
	}
}
