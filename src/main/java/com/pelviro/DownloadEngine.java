/*
 * Keeps one process-wide list of video URL regular expressions. init fetches a JSON document from
 * the pattern address in DownloadConfig, parses it with Gson into DataVideoDownloadPattern, and
 * rebuilds the list from its datas. Until a successful reply arrives, getPatterns returns an empty
 * list. A failed request only logs and leaves the previous list in place.
 */
package com.pelviro;

import com.garralia.http.okhttp.QBrowsersHttpUtils;
import com.garralia.http.okhttp.callback.StringCallbackQ;
import com.brirerel.galmevo.utils.LogUtils;
import com.bean.DataVideoDownloadPattern;
import com.google.gson.Gson;

import java.util.ArrayList;

import okhttp3.Call;

/**
 * 下载引擎类
 */
public class DownloadEngine {
    private static final DownloadEngine INSTANCE = new DownloadEngine();
    /**
     * Each successful fetch replaces this field with a new list. A reference taken from
     * getPatterns earlier keeps the old contents.
     */
    private ArrayList<String> patterns=new ArrayList<>();
    private DownloadEngine() {

    }

    public static DownloadEngine getInstance() {
        return INSTANCE;
    }


    /**
     * Asynchronous: it returns before the request completes. Calling it again fetches the patterns
     * again and swaps in a fresh list.
     */
    public void init() {
        QBrowsersHttpUtils
                .get()
                .url(DownloadConfig.ANISVIDEOSURLS_PATTERN)
                .build()
                .execute(new StringCallbackQ() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.e("Exception===" + e.getMessage());

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.e("pattern===" + response);
                            DataVideoDownloadPattern dataVideoDownloadPattern=new Gson().fromJson(response,DataVideoDownloadPattern.class);
                               patterns=new ArrayList<String>() ;
                               for(String url:dataVideoDownloadPattern.getDatas()){
                                   patterns.add(url);
                               }
                        LogUtils.e("patterns===" + patterns.size());
                    }

                });
    }

    /**
     * Returns the field itself, so callers see whichever list the last successful fetch installed.
     */
    public ArrayList<String> getPatterns(){
        return patterns;
    }
}
