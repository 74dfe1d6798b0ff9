/*
 * Plays a local video file whose path arrives in the URL extra, using a JZVideoPlayerStandard view
 * that starts as soon as the view is built. Back presses go to the player first, and all videos
 * are released when the activity pauses.
 */
package com.brirerel.galmevo.activity;

import android.content.pm.ActivityInfo;
import android.view.View;

import cn.jzvd.JZVideoPlayerStandard;

import com.brirerel.galmevo.R;
import com.brirerel.galmevo.base.BaseActivity;

public class VideoPlayActivity extends BaseActivity {

    private String url;

    @Override
    protected void initialize() {
        setContentView(R.layout.activity_video_local_play);
        // Set from the URL extra, which VideoManageActivity fills with an absolute file path.
        url = getIntent().getStringExtra("URL");
    }

    @Override
    protected void initView() {
        JZVideoPlayerStandard jzVideoPlayerStandard = (JZVideoPlayerStandard) findViewById(R.id.videoplayer);
        jzVideoPlayerStandard.setUp(url, 0, "");
        jzVideoPlayerStandard.startVideo();
        jzVideoPlayerStandard.backButton.setVisibility(View.VISIBLE);
        jzVideoPlayerStandard.backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // These orientation fields are static, so they apply to every player in the process.
        JZVideoPlayerStandard.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        JZVideoPlayerStandard.NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    @Override
    public void onBackPressed() {
        // The activity closes only when backPress returns false, meaning the player did not
        // consume the press.
        if (JZVideoPlayerStandard.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing on pause stops playback once the activity leaves the foreground.
        JZVideoPlayerStandard.releaseAllVideos();
    }
}
