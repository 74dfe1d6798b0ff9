/*
 * Lists stored bookmarks from QVideoSiteDao in a three-column grid. A tap opens the bookmark in
 * HomeLaunchActivity, a long press offers delete or edit, and the add button creates a bookmark
 * through QBookmarksDialog. After every change, fetchData reloads all rows from the DAO and gives
 * the new list to the adapter. A "BOOKMARKS_UPDATE" broadcast triggers the same reload; its
 * receiver is registered in initialize and unregistered in onDestroy. Add and edit both refuse a
 * url that another bookmark already stores.
 */
package com.brirerel.galmevo.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.welbera.library.adapter.base.BaseQuickAdapter;
import com.welbera.library.adapter.base.BaseViewHolder;
import com.welbera.library.adapter.base.listener.OnItemClickListener;
import com.welbera.library.adapter.base.listener.OnItemLongClickListener;
import com.brirerel.galmevo.APPApplication;
import com.brirerel.galmevo.R;
import com.brirerel.galmevo.activity.HomeLaunchActivity;
import com.brirerel.galmevo.activity.QBookmarkHistoryActivity;
import com.brirerel.galmevo.base.BaseFragment;
import com.brirerel.galmevo.dialog.QBookmarksDialog;
import com.brirerel.galmevo.utils.QAdapterUtils;
import com.brirerel.galmevo.utils.QSystemUtils;
import com.pelviro.ToastUtil;
import com.brirerel.galmevo.view.QDividerItemDecoration;
import com.galmevo.downloader.db.dao.QVideoSiteDao;
import com.galmevo.downloader.entities.VideoSiteEntry;

import java.util.ArrayList;
import java.util.List;

public class FragmentBookmarks extends BaseFragment implements View.OnClickListener {

    private QVideoSiteDao videoSiteDao;
    private RecyclerView recyclerView;
    /**
     * Each reload replaces this list with the DAO's result. The long-press handlers index into
     * this field, so it must stay the same list the adapter is showing.
     */
    private List<VideoSiteEntry> videoSiteEntries = new ArrayList<>();
    private Adapter adapter;
    /**
     * One dialog instance is reused for every add. Each edit builds its own dialog so it can be
     * prefilled.
     */
    private QBookmarksDialog bookmarksDialog;

    @Override
    protected void initialize() {
        initLayout(R.layout.activity_video_site);
        videoSiteDao = new QVideoSiteDao(context);
        bookmarksDialog = new QBookmarksDialog(context);
        iniReceiver();
    }

    private void iniReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BOOKMARKS_UPDATE");
        // The receiver is registered on the hosting activity rather than the fragment, which is
        // why onDestroy unregisters it from the same activity.
        activity.registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void initView() {

        findView(R.id.img_add).setOnClickListener(this);

        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        recyclerView.addItemDecoration(new QDividerItemDecoration(getResources().getDrawable(R.drawable.shape_recycler_linear_devider)));
        adapter = new Adapter(R.layout.adapter_main_item, videoSiteEntries);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(activity, HomeLaunchActivity.class);
                // The url is read from the adapter's current data at the tapped position.
                intent.putExtra("URL", FragmentBookmarks.this.adapter.getData().get(position).url);
                startActivity(intent);
            }
        });
        recyclerView.addOnItemTouchListener(new OnItemLongClickListener() {
            @Override
            public void onSimpleItemLongClick(BaseQuickAdapter adapter, View view, final int position) {
                new MaterialDialog.Builder(activity)
                        .title(R.string.more_operation)
                        .items(new String[]{getResources().getString(R.string.delete), getResources().getString(R.string.edit)})
                        .itemsCallbackSingleChoice(2, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                // Index 0 is Delete and any other index is Edit, matching the
                                // order of the items array above.
                                if (which == 0) {
                                    new MaterialDialog.Builder(activity)
                                            .title(R.string.prompt)
                                            .content(getResources().getString(R.string.are_you_sure_you_want_to_delete_this_bookmarks))
                                            .positiveText(R.string.confirm)
                                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                    // The position was captured at long-press time, and
                                                    // the entry is looked up only when the user
                                                    // confirms. The reload that follows refreshes both
                                                    // this list and the adapter.
                                                    videoSiteDao.delete(videoSiteEntries.get(position));
                                                    fetchData();
                                                }
                                            })
                                            .negativeText(R.string.cancel)
                                            .show();
                                } else {
                                    // The edit dialog is prefilled with the entry's current name
                                    // and url.
                                    QBookmarksDialog bookmarksDialogs = new QBookmarksDialog(context, videoSiteEntries.get(position).name, videoSiteEntries.get(position).url);

                                    bookmarksDialogs.Myshow(new QBookmarksDialog.OnResultListner() {


                                        @Override
                                        public void OnResult(Dialog currentDialog, String name, String url) {
                                            // As when adding, an edit is refused when its url is
                                            // already stored for another bookmark. The entry may
                                            // keep its own url.
                                            if (!url.equals(videoSiteEntries.get(position).url) && new QVideoSiteDao(context).isSiteUrlExist(url)) {
                                                ToastUtil.showLongToast(context, getResources().getString(R.string.url_exist));
                                                return;
                                            }
                                            // The stored row is fetched again by id and its name
                                            // and url are overwritten. It is then passed back to
                                            // add, so the saved row keeps the same id.
                                            VideoSiteEntry videoSiteEntry = videoSiteDao.queryById(videoSiteEntries.get(position).id);
                                            videoSiteEntry.name = name;
                                            videoSiteEntry.url = url;
                                            videoSiteDao.add(videoSiteEntry);
                                            currentDialog.dismiss();
                                            fetchData();
                                        }
                                    });

                                }
                                return false;
                            }
                        })
                        .show();
            }
        });
    }

    private void initHeader() {
        // The header is inflated without a parent and attached by the adapter. It is added only
        // here in initData, never by later fetchData reloads.
        View view = LayoutInflater.from(context).inflate(R.layout.header_bookmark, null);
        adapter.addHeaderView(view);
    }

    @Override
    protected void initData() {
        super.initData();
        videoSiteEntries = videoSiteDao.queryAll();
        adapter.setNewData(videoSiteEntries);
        if (videoSiteEntries != null && videoSiteEntries.size() > 0) {
            initHeader();
        } else {
            ((QBookmarkHistoryActivity) activity).setCurrentitem(1);
        }
    }

    public void fetchData() {
        videoSiteEntries = videoSiteDao.queryAll();
        adapter.setNewData(videoSiteEntries);
    }

    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter from iniReceiver admits only this action, so it is the switch's one case.
            switch (action) {
                case "BOOKMARKS_UPDATE":
                    fetchData();
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This mirrors registerReceiver in iniReceiver. Skipping it would leave the activity
        // holding a receiver that points at a destroyed fragment.
        activity.unregisterReceiver(receiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_add:
                bookmarksDialog.Myshow(new QBookmarksDialog.OnResultListner() {
                    @Override
                    public void OnResult(Dialog currentDialog, String name, String url) {
                        // Unlike an edit, an add is refused for any url that is already stored,
                        // whatever the name.
                        if (new QVideoSiteDao(context).isSiteUrlExist(url)) {
                            ToastUtil.showLongToast(context, getResources().getString(R.string.url_exist));
                            return;
                        }
                        VideoSiteEntry videoSiteEntry = new VideoSiteEntry(name, url);
                        videoSiteDao.add(videoSiteEntry);
                        currentDialog.dismiss();
                        fetchData();
                    }
                });

                break;
        }
    }

    class Adapter extends BaseQuickAdapter<VideoSiteEntry, BaseViewHolder> {

        public Adapter(int layoutResId, List<VideoSiteEntry> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(final BaseViewHolder helper, final VideoSiteEntry item) {
            helper.setText(R.id.text, item.name);
            TextView text = (TextView) QAdapterUtils.getAdapterView(helper.getConvertView(), R.id.text);
            text.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            // Each cell is a square one third of the screen width after 6dp is removed, using
            // integer division. Example: a 1080px screen at density 3 gives 6dp = 18px, so each
            // cell is (1080 − 18) / 3 = 354px.
            int width = (APPApplication.getInstance().getScreenWidth() - QSystemUtils.dp2px(context, 6)) / 3;
            text.setLayoutParams(new LinearLayout.LayoutParams(width, width));
        }
    }
}
