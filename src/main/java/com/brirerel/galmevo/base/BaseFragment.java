/*
 * Base fragment that caches the host activity and screen size in onCreate, then calls initialize.
 * onCreateView inflates the layout id stored by initLayout and runs initView, initData and
 * onAfter. findView searches that inflated layout, so it works only from onCreateView onward.
 */
package com.brirerel.galmevo.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brirerel.galmevo.APPApplication;

public abstract class BaseFragment extends Fragment {

    protected int screenWidth;
    protected int screenHeight;
    protected Context context;
    protected FragmentActivity activity;
    protected int layoutId;
    protected View layout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        activity = getActivity();
        context = getActivity();
        onBefore();
        super.onCreate(savedInstanceState);
        initialize();
    }

    protected void onBefore() {
        screenWidth = APPApplication.getInstance().getScreenWidth();
        screenHeight = APPApplication.getInstance().getScreenHeight();
    }

    protected void onAfter() {
    }

    /**
     * Must be called before onCreateView, for example from initialize, which runs in onCreate;
     * otherwise layoutId stays 0 and inflation fails.
     */
    protected void initLayout(int id) {
        this.layoutId = id;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the container only supplies layout parameters and the fragment
        // machinery adds the returned view itself.
        layout = inflater.inflate(layoutId, container,false);
        initView();
        initData();
        onAfter();
        return layout;
    }

    protected View findView(int id){
        return layout.findViewById(id);
    }

    protected abstract void initialize();

    protected abstract void initView();

    protected void initData() {
    }
}
