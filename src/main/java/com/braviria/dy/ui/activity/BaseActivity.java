package com.braviria.dy.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.braviria.dy.ui.widget.LoadingDialog;

public class BaseActivity extends FragmentActivity {
	protected LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public final void showLoadingDialog(Context context) {
		loadingDialog = new LoadingDialog(context);
		loadingDialog.setCancelable(true);

		loadingDialog.showLoading();
	}

	public final void removeLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}
}
