/*
 * Base activity that runs setup in a fixed order: onBefore caches this activity and the
 * application's screen size before the platform onCreate, the title bar is dropped, then
 * initialize, initView, initData and onAfter run. A back key press is swallowed when onPressBack
 * returns true.
 */
package com.brirerel.galmevo.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Window;

import com.brirerel.galmevo.APPApplication;

public abstract class BaseActivity extends AppCompatActivity {
    protected int screenWidth;
    protected int screenHeight;
    protected Context context;
    protected Activity activity;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        onBefore();
        super.onCreate(savedInstanceState);
        // Requested before initialize and initView so it comes ahead of any setContentView, after
        // which window features can no longer be requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initialize();
        initView();
        initData();
        onAfter();
    }

    protected void onBefore() {
        context = this;
        activity = this;
        screenWidth = APPApplication.getInstance().getScreenWidth();
        screenHeight = APPApplication.getInstance().getScreenHeight();
    }

    protected void onAfter() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && onPressBack()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected boolean onPressBack() {
        return false;
    }

    protected abstract void initialize();

    protected abstract void initView();

    protected void initData() {
    }

}
