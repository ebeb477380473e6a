/*
 * An Entry shown with the FAQ icon; it adds no fields, so its Bundle holds only the base question,
 * answer and class name.
 */
package ch.garmevio.common.feedback;

import android.os.Bundle;

import ch.garmevio.common.R;

public class FaqEntry extends Entry {
	public FaqEntry(String question, String answer) {
		super(question, answer);
	}

	public FaqEntry(Bundle b) {
		super(b);
	}

	@Override
	protected void writeBundle(Bundle b) {
		super.writeBundle(b);
	}

	@Override
	protected void readBundle(Bundle b) {
		super.readBundle(b);
	}

	@Override
	public int getIconResId() {
		return R.drawable.feedback_faqinfo;
	}
}
