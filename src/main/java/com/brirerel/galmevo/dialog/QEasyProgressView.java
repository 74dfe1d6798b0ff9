/*
 * A full-size white overlay that shows one of three states: a spinning progress image, a failure
 * panel that can be tapped to retry, or an empty-data message. The constructor builds every child
 * in code and reads an optional emptyPrompt attribute. start, error and empty do nothing unless
 * the overlay itself is visible, so show must come first. hide resets all children and hides the
 * whole overlay, so a later start needs show again.
 */
package com.brirerel.galmevo.dialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirerel.galmevo.R;
import com.brirerel.galmevo.utils.QSystemUtils;

public class QEasyProgressView extends RelativeLayout {

    private ImageView progressBar;
    private LinearLayout linearLayout;
    private TextView textView;
    /**
     * This starts as true even though the spinner stays hidden until start runs. After that, each
     * state method sets it to match the child it shows.
     */
    private boolean isProgressing = true;
    private String emptyPrompt;

    private Animation anim;

    public QEasyProgressView(Context context) {
        super(context);
        initView(context);
    }

    public QEasyProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.QEasyProgressView);
        // When the attribute is missing, initView falls back to the default prompt.
        emptyPrompt = a.getString(R.styleable.QEasyProgressView_emptyPrompt);
        a.recycle();

        initView(context);
    }

    private void initView(Context context) {

        if (TextUtils.isEmpty(emptyPrompt))
            emptyPrompt = context.getString(R.string.sorry_no_data_for_the_time_being);

        anim = AnimationUtils.loadAnimation(context, R.anim.rotate);
        anim.setInterpolator(new LinearInterpolator());

        this.setBackgroundColor(context.getResources().getColor(R.color.White));
        // Being clickable, the white overlay takes taps itself instead of passing them to views
        // beneath it.
        this.setClickable(true);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The same params object is shared by the progress image and the panel children.
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        progressBar = new ImageView(context);
        progressBar.setLayoutParams(params);
        progressBar.setImageResource(R.drawable.img_refresh);
        // All three state children start GONE, so nothing but the white background shows until a
        // state method runs.
        progressBar.setVisibility(View.GONE);

        linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setVisibility(View.GONE);

        ImageView img = new ImageView(context);
        img.setImageResource(R.drawable.img_failed);
        img.setLayoutParams(params);
        linearLayout.addView(img);

        TextView text = new TextView(context);
        text.setLayoutParams(params);
        text.setText(R.string.failed_to_load_and_click_retry);
        text.setTextColor(context.getResources().getColor(R.color.Gray6));
        text.setTextSize(QSystemUtils.dp2sp(context, 13));
        text.setPadding(0, QSystemUtils.dp2px(context, 8), 0, 0);
        linearLayout.addView(text);

        textView = new TextView(context);
        textView.setLayoutParams(params);
        textView.setText(emptyPrompt);
        textView.setTextColor(context.getResources().getColor(R.color.Gray6));
        textView.setTextSize(QSystemUtils.dp2sp(context, 14));
        textView.setVisibility(View.GONE);

        // Later children are drawn above earlier ones, so the progress image sits on top of the
        // empty text and the failure panel.
        this.addView(textView);
        this.addView(linearLayout);
        this.addView(progressBar);
    }

    /**
     * This only changes the shown text. The emptyPrompt field keeps the value chosen at
     * construction.
     */
    public void setEmptyPrompt(String prompt) {
        textView.setText(prompt);
    }

    public boolean isProgressing() {
        return isProgressing;
    }

    /**
     * 开启-加载中
     */
    public void start() {
        // When the overlay is GONE or INVISIBLE the call is ignored, including the isProgressing
        // update.
        if (this.getVisibility() != VISIBLE)
            return;
        isProgressing = true;
        textView.setVisibility(View.GONE);
        linearLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.startAnimation(anim);
    }

    /**
     * 隐藏-加载完毕
     */
    public void hide() {
        isProgressing = false;
        textView.setVisibility(View.GONE);
        linearLayout.setVisibility(View.GONE);
        progressBar.clearAnimation();
        progressBar.setVisibility(View.GONE);
        // Hiding the overlay itself means the next start, error or empty call is ignored until
        // show runs.
        setVisibility(View.GONE);
    }

    /**
     * 显示控件
     */
    public void show() {
        this.setVisibility(View.VISIBLE);
    }

    /**
     * 显示错误
     */
    public void error() {
        // This uses the same visibility guard as start, so an error reported after hide shows
        // nothing.
        if (this.getVisibility() != VISIBLE)
            return;
        isProgressing = false;
        textView.setVisibility(View.GONE);
        linearLayout.setVisibility(View.VISIBLE);
        progressBar.clearAnimation();
        progressBar.setVisibility(View.GONE);
    }


    /**
     * 显示空占位符
     */
    public void empty() {
        if (this.getVisibility() != VISIBLE)
            return;
        isProgressing = false;
        textView.setVisibility(View.VISIBLE);
        linearLayout.setVisibility(View.GONE);
        progressBar.clearAnimation();
        progressBar.setVisibility(View.GONE);
    }

    /**
     * The listener covers the whole failure panel, image and text alike. It can only be reached
     * while error has made the panel visible.
     */
    public void setReLoadingListener(OnClickListener listener) {
        linearLayout.setOnClickListener(listener);
    }
}
