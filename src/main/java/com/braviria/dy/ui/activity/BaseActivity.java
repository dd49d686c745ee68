/*
 * Shared base for the app's activities, giving them receiver registration and a loading dialog
 * that is shown before a request and removed when the response arrives.
 */
package com.braviria.dy.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.braviria.dy.ui.widget.LoadingDialog;

public class BaseActivity extends FragmentActivity {
	protected LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Registers the receiver so that only this app's own broadcasts reach it. The flag exists from
	 * API 33; older versions take the two-argument overload.
	 */
	protected final void registerOwnReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	public final void showLoadingDialog(Context context) {
		// Each call creates a new dialog and overwrites the field, so removeLoadingDialog
		// dismisses only the most recent one.
		loadingDialog = new LoadingDialog(context);
		loadingDialog.setCancelable(true);

		loadingDialog.showLoading();
	}

	public final void removeLoadingDialog() {
		// The field is null before the first showLoadingDialog, so calling remove first does
		// nothing.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}
}
