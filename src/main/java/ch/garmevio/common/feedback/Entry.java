/*
 * Holds a question and answer that can round-trip through a Bundle. toBundle stores the concrete
 * class name plus the fields from writeBundle. createFromBundle reflectively calls that class's
 * Bundle constructor, which runs readBundle.
 */
package ch.garmevio.common.feedback;

import android.os.Bundle;

public abstract class Entry {
	public String question, answer;

	public Entry(String question, String answer) {
		this.question = question;
		this.answer = answer;
	}

	public Entry(Bundle b) {
		readBundle(b);
	}

	public Bundle toBundle() {
		Bundle b = new Bundle();
		b.putString("className", this.getClass().getName());
		writeBundle(b);
		return b;
	};

	protected void writeBundle(Bundle b) {
		b.putString("question", question);
		b.putString("answer", answer);
	}

	protected void readBundle(Bundle b) {
		question = b.getString("question");
		answer = b.getString("answer");
	}

	public static Entry createFromBundle(Bundle b) {
		Entry ret = null;
		try {
			ret = (Entry) Class
					.forName(b.getString("className"))
					.getConstructor(new Class[] { Bundle.class })
					.newInstance(b);
		} catch (Exception e) {
		}
		// Null if the class is missing, has no public Bundle constructor, or construction throws.
		return ret;
	}

	public abstract int getIconResId();
}
