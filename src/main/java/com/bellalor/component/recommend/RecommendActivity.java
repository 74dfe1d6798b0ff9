/*
 * Shows a list of recommended apps. onCreate starts an HTTP request and hides the progress bar
 * once the request ends, whether it fails or succeeds. On success the JSON reply is parsed into a
 * ResponseBean, its apps are appended to the list the adapter shares, and a refresh is posted. The
 * back view finishes the activity, and go opens it from a given Context.
 */
package com.bellalor.component.recommend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐界面
 */
public class RecommendActivity extends Activity {
    public static final String TAG = "RecommendActivity";
    private View vBackIv;
    private RecyclerView vAppRv;
    /**
     * The same instance is handed to AppListAdapter, so appending here changes what the rows show
     * after notifyDataSetChanged.
     */
    private List<AppBean> mData = new ArrayList<>();
    private ProgressBar vLoadingView;
    private AppListAdapter vAdapter;

    public static void go(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, RecommendActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend);
        vLoadingView = findViewById(R.id.loading_view);
        vBackIv = findViewById(R.id.back_iv);
        HttpConnectionUtil httpUtil = new HttpConnectionUtil(new HttpConnectionUtil.AsyncHttpEvents() {
            @Override
            public void onHttpError(String errorMessage) {

                // View.post queues the visibility change on the UI thread, whichever thread
                // delivers the error.
                vLoadingView.post(new Runnable() {
                    @Override
                    public void run() {
                        vLoadingView.setVisibility(View.GONE);

                    }
                });
            }

            @Override
            public void onHttpComplete(String response) {
                // A reply that arrives after finish is dropped, including the loading-view update.
                if (isFinishing()) {
                    return;
                }
                vLoadingView.post(new Runnable() {
                    @Override
                    public void run() {
                        vLoadingView.setVisibility(View.GONE);

                    }
                });
                Gson gson = new GsonBuilder().create();
                // Gson returns null for a null or empty response string, and that case ends the
                // handler below without touching the list.
                ResponseBean responseBean = gson.fromJson(response, ResponseBean.class);
                if (responseBean == null) {
                    return;
                }
                // Appends rather than replaces, so the apps from each reply are added after any
                // already in the list.
                mData.addAll(responseBean.getApps());
                // notifyDataSetChanged has to run on the UI thread, so it is posted through the
                // list view.
                vAppRv.post(new Runnable() {
                    @Override
                    public void run() {
                        vAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
        httpUtil.send();
        vAppRv = findViewById(R.id.app_rv);
        vAppRv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The adapter receives mData itself, the list the reply handler fills.
        vAdapter = new AppListAdapter(this, mData);
        vAppRv.setAdapter(vAdapter);
        vBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }
}
