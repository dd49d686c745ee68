// Stand-in for the Umeng feedback SDK (not served by any registry): it only logs what it is asked;
// its feedback screen is not rebuilt.
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

public class FeedbackAgent {

	private static final String TAG = "FeedbackAgent";
	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	public void sync() {
		Log.i(TAG, "sync " + context.getPackageName());
	}

	public void startFeedbackActivity() {
		Log.i(TAG, "startFeedbackActivity " + context.getPackageName());
	}
}
