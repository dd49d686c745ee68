/*
 * A themed dialog that shows a short loading message, picked again at random each time showLoading
 * is called.
 */
package com.braviria.dy.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braviria.dy.R;

import java.util.Random;

public class LoadingDialog extends Dialog {

    private TextView tvText;

    public LoadingDialog(Context context) {
        // The one-argument form applies the app's loading dialog style.
        this(context, R.style.LoadingDilogStyle);
    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs after super.onStart, so the size set here overrides the theme's. Width wraps
        // the content and height fills the parent.
        this.getWindow().setLayout(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
    }

    private void initView() {
        RelativeLayout vContent = (RelativeLayout) getLayoutInflater().inflate(R.layout.loading_dialog, null);
        setContentView(vContent);
        tvText = (TextView) vContent.findViewById(R.id.tvText);
    }

    public void showLoading() {
        // A new tip is drawn on each call, so callers must use showLoading rather than show to get
        // one.
        tvText.setText(getTip());
        super.show();
    }

    private String getTip() {
        String tip = "正在加载...";
        // r runs from 0 to 9, and only 1 to 5 replace the default. The default tip therefore comes
        // up for half the values; r of 7, for example, keeps it.
        int r = new Random().nextInt(10);
        switch (r) {
            case 1:
                tip = "正在擦拭屏幕...";
                break;
            case 2:
                tip = "正在催促网速...";
                break;
            case 3:
                tip = "正在加热屏幕...";
                break;
            case 4:
                tip = "正在整理情绪...";
                break;
            case 5:
                tip = "正在点饮料...";
                break;
            default:
                break;
        }
        return tip;
    }

}
