/*
 * Subclasses open the next screen with startFeedbackActivity, so its result returns here under one
 * request code.
 */
package ch.garmevio.common.feedback;

import android.content.Intent;

import app.base.BaseActivity2;

/**
 * Base of the feedback screens. A screen opened from here that ends with RESULT_OK closes its
 * opener too, so a finished report leaves the whole feedback chain.
 */
public abstract class FeedbackActivity extends BaseActivity2 {

	private static final int REQUEST_FEEDBACK = 1;

	protected void startFeedbackActivity(Intent intent) {
		startActivityForResult(intent, REQUEST_FEEDBACK);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Finishing with RESULT_OK hands the same result to this screen's own opener, so the
		// closing cascades up every level; a cancel or Back leaves this screen open.
		if (requestCode == REQUEST_FEEDBACK && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
