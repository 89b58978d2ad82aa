/*
 * Modal loading dialog that shows a percentage bar and a restart control. Its owner drives the
 * percentage through setContent and supplies a DoRestart that the restart control calls. The views
 * are looked up in onCreate, which the first show() triggers, so setContent works only after the
 * dialog has been shown once.
 */
package com.gm.xmj.nearme.gamecenter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class CustomProgressDialog extends Dialog {

    private LinearLayout mLoadingLL;
    private ImageView mImageView;
    private AnimationDrawable mAnimation;
    private TextView mLoadingTv;
    private ProgressBar numberProgressBar;
    private int count = 0;
    private String mLoadingTip;
    private String oldLoadingTip;
    private int mResid;
    private TextView mTvRst;
    private DoRestart mDoRestart;

    private Context mContext;

    public CustomProgressDialog(Context context, DoRestart doRestart) {
        super(context, R.style.sdk_dialog);
        mContext = context;
        mDoRestart = doRestart;
        // Touches outside do not dismiss it and onBackPressed ignores Back, so it closes only when
        // code dismisses or cancels it.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    public void setContent(int progress) {
        numberProgressBar.setProgress(progress);
        // Example: progress 42 sets the bar to 42 and the label to "42%".
        mLoadingTv.setText(progress + "%");
    }

    private void initView() {
        setContentView(R.layout.progress_dialog);
        mLoadingTv = findViewById(R.id.loadingTv);
        mLoadingLL = findViewById(R.id.progress_dialog_ll);
        numberProgressBar = findViewById(R.id.progress_bar);
        mTvRst = findViewById(R.id.progress_dialog_restart);
        mTvRst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The restart is left wholly to the owner's callback; the dialog resets neither
                // its bar nor its label here.
                mDoRestart.doRes();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // 加载中屏蔽返回键
    }
}
