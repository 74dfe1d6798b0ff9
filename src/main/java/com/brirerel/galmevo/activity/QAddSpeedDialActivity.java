package com.brirerel.galmevo.activity;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.brirerel.galmevo.R;
import com.brirerel.galmevo.base.BaseActivity;
import com.pelviro.ToastUtil;
import com.galmevo.downloader.db.dao.QSpeedDialDao;
import com.galmevo.downloader.entities.SpeedDialEntry;

/**
 * Opened by the Add tile of the home page: the user enters a title and an address, the site is
 * stored as a local speed dial and the home grid reloads.
 */
public class QAddSpeedDialActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Image of every site added here, under the assets folder. The home page prefixes it with
     * "file:///android_asset", so it starts with a slash; the database upgrade keeps the speed
     * dials whose path holds "img_commensite.png".
     */
    public static final String SPEED_DIAL_IMAGE = "/speeddial/img_commensite.png";

    private EditText editTitle;
    private EditText editUrl;

    @Override
    protected void initialize() {
        setContentView(R.layout.activity_add_speed_dial);
    }

    @Override
    protected void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.add_speed_dial);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        editTitle = (EditText) findViewById(R.id.edit_title);
        editUrl = (EditText) findViewById(R.id.edit_url);
        findViewById(R.id.btn_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                save();
                break;
        }
    }

    private void save() {
        String title = editTitle.getText().toString();
        String url = editUrl.getText().toString();
        if (TextUtils.isEmpty(title)) {
            ToastUtil.showToast(context, getResources().getString(R.string.title_not_null));
            return;
        }
        if (TextUtils.isEmpty(url)) {
            ToastUtil.showToast(context, getResources().getString(R.string.url_not_null));
            return;
        }
        // The url is the row's id, so a second site with the same url would replace the first.
        if (QSpeedDialDao.isSiteUrlExist(context, url)) {
            ToastUtil.showLongToast(context, getResources().getString(R.string.url_exist));
            return;
        }
        QSpeedDialDao.add(context, new SpeedDialEntry(title, url, SPEED_DIAL_IMAGE));
        // FragmentMain reloads its tiles on this action.
        sendBroadcast(new Intent("REFRESH_DATA"));
        finish();
    }
}
