/*
 * Shows stored search-history strings in a vertical list. Each row opens its string in
 * HomeLaunchActivity, saves it as a bookmark whose name and url are both the string, or deletes
 * it. A delete reloads the whole list by calling initData again. A save sends "BOOKMARKS_UPDATE"
 * so any registered bookmarks list reloads.
 */
package com.brirerel.galmevo.fragment;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.welbera.library.adapter.base.BaseQuickAdapter;
import com.welbera.library.adapter.base.BaseViewHolder;
import com.brirerel.galmevo.R;
import com.brirerel.galmevo.activity.HomeLaunchActivity;
import com.brirerel.galmevo.base.BaseFragment;
import com.brirerel.galmevo.utils.QAdapterUtils;
import com.pelviro.ToastUtil;
import com.galmevo.downloader.db.dao.QSearchHistoryDao;
import com.galmevo.downloader.db.dao.QVideoSiteDao;
import com.galmevo.downloader.entities.SearchHistoryEntry;
import com.galmevo.downloader.entities.VideoSiteEntry;

import java.util.ArrayList;
import java.util.List;

public class FragmentHistory extends BaseFragment {
    private RecyclerView recyclerView;
    private Adapter adapter;
    /**
     * initData replaces this list with the DAO's result, and the adapter is handed each new list.
     */
    private ArrayList<SearchHistoryEntry> searchHistoryEntries = new ArrayList<>();

    @Override
    protected void initialize() {
        initLayout(R.layout.fragment_history);
    }

    @Override
    protected void initView() {
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        adapter = new Adapter(R.layout.adapter_history, searchHistoryEntries);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        super.initData();
        searchHistoryEntries = new QSearchHistoryDao(context).querySearchHistoryAll();
        adapter.setNewData(searchHistoryEntries);
    }

    class Adapter extends BaseQuickAdapter<SearchHistoryEntry, BaseViewHolder> {

        public Adapter(int layoutResId, @Nullable List<SearchHistoryEntry> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, final SearchHistoryEntry item) {
            helper.setText(R.id.text_history, item.str);
            ImageView img_save = (ImageView) QAdapterUtils.getAdapterView(helper.getConvertView(), R.id.img_save);
            img_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The save is refused only when the string is already stored both as a url and
                    // as a name. A match on just one of them does not block adding another
                    // bookmark.
                    if (new QVideoSiteDao(context).isSiteUrlExist(item.str) && new QVideoSiteDao(context).isnameExist(item.str)) {
                        ToastUtil.showLongToast(context, getResources().getString(R.string.url_exist));
                        return;
                    }
                    VideoSiteEntry videoSiteEntry = new VideoSiteEntry(item.str, item.str);
                    new QVideoSiteDao(context).add(videoSiteEntry);
                    ToastUtil.showLongToast(context, getResources().getString(R.string.add_success));
                    // This broadcast is the one FragmentBookmarks listens for. It lets an open
                    // bookmarks grid pick up the new entry without being rebuilt.
                    context.sendBroadcast(new Intent("BOOKMARKS_UPDATE"));
                }
            });
            View img_delete = QAdapterUtils.getAdapterView(helper.getConvertView(), R.id.img_delete);
            img_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new QSearchHistoryDao(context).delete(item);
                    // After the row is removed from storage, the full history is queried again and
                    // handed to the adapter.
                    initData();

                }
            });
            // A tap anywhere on the row root, outside the save and delete icons, opens the history
            // string as the URL extra.
            helper.getView(R.id.root).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, HomeLaunchActivity.class);
                    intent.putExtra("URL", item.str);
                    startActivity(intent);
                }
            });
        }
    }
}
