/*
 * Shows a five-column grid of speed-dial tiles, a search bar and a native ad. The tile list is
 * fetched as JSON from a remote endpoint, then tiles saved in the local speed-dial database are
 * appended, followed by a final "Add" tile. initialize registers a receiver so that a
 * "REFRESH_DATA" broadcast re-runs initData, which refetches the list and reloads the ad;
 * onDestroy unregisters that receiver. Tapping a tile, or a result from the search screen, hands a
 * URL to the host activity through OnSearchListener. Long-pressing a locally saved tile offers to
 * delete it.
 */
package com.brirerel.galmevo.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.garralia.http.okhttp.QBrowsersHttpUtils;
import com.garralia.http.okhttp.callback.StringCallbackQ;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.gson.Gson;
import com.bellalor.component.recommend.RecommendActivity;
import com.welbera.library.adapter.base.BaseQuickAdapter;
import com.welbera.library.adapter.base.BaseViewHolder;
import com.welbera.library.adapter.base.entity.MultiItemEntity;
import com.welbera.library.adapter.base.util.MultiTypeDelegate;
import com.brirerel.galmevo.AppConstant;
import com.brirerel.galmevo.R;
import com.brirerel.galmevo.activity.QAddSpeedDialActivity;
import com.brirerel.galmevo.activity.QSearchResultActivity;
import com.brirerel.galmevo.base.BaseFragment;
import com.brirerel.galmevo.bean.QDataSpeedialBean;
import com.brirerel.galmevo.glideround.QGlideRoundTransform;
import com.brirerel.galmevo.utils.LogUtils;
import com.welbera.library.adapter.base.util.ReCommandUtil;
import com.pelviro.ToastUtil;
import com.galmevo.downloader.db.dao.QSpeedDialDao;
import com.galmevo.downloader.entities.SpeedDialEntry;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class FragmentMain extends BaseFragment {

    /**
     * Host activity, cast in onAttach; tile taps and search results both end in its onSearch.
     */
    OnSearchListener mCallback;
    /**
     * Replaced with a new list on every successful fetch: the server entries first, then the
     * database entries.
     */
    private List<QDataSpeedialBean.SpeeddialsBean> speeddialsBeanList;
    private Adapter adapter;
    private RecyclerView recyclerView;
    /**
     * Number of entries from the server, so adapter positions at or above it are locally saved
     * tiles. With 8 server and 3 saved entries, positions 0–7 cannot be deleted and positions 8–10
     * can.
     */
    private int deleteEdge;
    /**
     * Rebuilt by makeMultiItems on every load; the last element is always the ADD tile.
     */
    private ArrayList<MultipleItem> multipleItems;

    public interface OnSearchListener {
        void onSearch(String value);
    }

    /**
     * Any host that does not implement OnSearchListener fails here, with a ClassCastException
     * naming the activity, instead of failing later on the first tap.
     */
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        try {
            mCallback = (OnSearchListener) activity;
        } catch (final ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    protected void initialize() {
        initLayout(R.layout.fragment_main);
        speeddialsBeanList = new ArrayList<>();
        initReceiver();
    }

    /**
     * The receiver stays registered on the context until onDestroy unregisters it, so each
     * registration must be paired with that call.
     */
    private void initReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("REFRESH_DATA");
        context.registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void initView() {
        recyclerView = (RecyclerView) findView(R.id.recyclerView_speeddial);

        // Five tiles per row, so 12 items (11 tiles plus Add) take three rows of 5, 5 and 2.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 5);
        recyclerView.setLayoutManager(gridLayoutManager);

        findView(R.id.linear_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity,QSearchResultActivity.class);
                // The result comes back to onActivityResult under this request code.
                startActivityForResult(intent, AppConstant.REQUEST_CODE.SEARCH_URL);
            }
        });

        findView(R.id.img_recommand).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecommendActivity.go(context);
            }
        });

        // The adapter has to exist before the fetch in initSpeeddials returns, because
        // makeMultiItems pushes the new list into it with setNewData.
        adapter = new Adapter(R.layout.adapter_speeddial, multipleItems);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        // Also called again after a tile is deleted and on each "REFRESH_DATA" broadcast, so both
        // the tile list and the ad are reloaded each time.
        super.initData();
        initSpeeddials();
        initAds();
    }

    /**
     * The layout is chosen per item type: COMMEN items use the tile layout and the ADD item uses
     * the footer layout. Click handlers are attached to each view as it is bound.
     */
    class Adapter extends BaseQuickAdapter<MultipleItem,BaseViewHolder>{
        public Adapter(int layoutResId, @Nullable List<MultipleItem> data) {
            super(layoutResId, data);
            setMultiTypeDelegate(new MultiTypeDelegate<MultipleItem>() {
                @Override
                protected int getItemType(MultipleItem entity) {
                    return entity.getItemType();
                }
            });
            // These registrations decide which layout each view type inflates, and convert
            // switches on the same type values.
            getMultiTypeDelegate()
                    .registerItemType(MultipleItem.COMMEN, R.layout.adapter_speeddial)
                    .registerItemType(MultipleItem.ADD, R.layout.footer_speeddial);
        }

        @Override
        protected void convert(final BaseViewHolder helper, final MultipleItem item) {
            LogUtils.e("item.bean.getImglink()===" + item.bean.getImglink());
            switch (helper.getItemViewType()) {
                case MultipleItem.COMMEN:
                    TextView tvAD = helper.getView(R.id.tvAD);
                    // The "AD" badge appears only when the entry's ads field is "1".
                    tvAD.setVisibility(item.bean.getAds().equals("1") ? View.VISIBLE : View.GONE);
                    ImageView speedImage = helper.getView(R.id.img_speed_dial);
                    helper.setText(R.id.text_speed_name, item.bean.getTitle());
                    // If loading fails, the launcher icon is shown. The image is center-cropped to
                    // fill the view, then given rounded corners by QGlideRoundTransform with 10
                    // passed as its value.
                    Glide.with(context).load(item.bean.getImglink())
                            .error(R.mipmap.ic_launcher)
                            .transform(new CenterCrop(context), new QGlideRoundTransform(context, 10))
                            .into(speedImage);
                    helper.getView(R.id.commen_lieanr).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Entries flagged as ads open through ReCommandUtil with their package
                            // name; all other tiles pass their URL to the host activity.
                            if (!TextUtils.isEmpty(item.bean.getAds()) && item.bean.getAds().equals("1")) {
                                ReCommandUtil.command(context, item.bean.getPackageName());
                            } else {
                                mCallback.onSearch(item.bean.getUrl());
                            }
                        }
                    });
                    helper.getView(R.id.commen_lieanr).setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // Only tiles at or past deleteEdge, the locally saved ones, get the
                            // delete dialog. Server tiles swallow the long press and do nothing.
                            if (helper.getAdapterPosition() >= deleteEdge) {
                                new MaterialDialog.Builder(activity)
                                        .title(R.string.prompt)
                                        .content(getResources().getString(R.string.delete_tips))
                                        .positiveText(R.string.confirm)
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                // The DAO is given an entry that carries only this
                                                // tile's URL, with an empty title and path. initData
                                                // then refetches the server list and re-queries the
                                                // database, so the grid matches what remains.
                                                QSpeedDialDao.delete(context, new SpeedDialEntry("", item.bean.getUrl(), ""));
                                                initData();
                                            }
                                        })
                                        .negativeText(R.string.cancel)
                                        .show();
                            }
                            // The long press is consumed, so lifting the finger does not also
                            // open the tile.
                            return true;
                        }
                    });
                    break;
                case MultipleItem.ADD:
                    helper.getView(R.id.add_linear).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the screen for adding a tile. New tiles show up once initData
                            // runs again, for example through a "REFRESH_DATA" broadcast.
                            startActivity(new Intent(activity, QAddSpeedDialActivity.class));
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Handles only "REFRESH_DATA"; any other action passes through the switch and is ignored.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "REFRESH_DATA":
                    initData();
                    break;
            }
        }
    };

    /**
     * Wraps one speed-dial entry with the view type that the adapter's delegate reads to pick its
     * layout.
     */
    class MultipleItem implements MultiItemEntity {
        public static final int COMMEN = 1;
        public static final int ADD = 2;

        private int itemType;
        private QDataSpeedialBean.SpeeddialsBean bean;

        public MultipleItem(int itemType, QDataSpeedialBean.SpeeddialsBean bean) {
            this.bean = bean;
            this.itemType = itemType;
        }

        @Override
        public int getItemType() {
            return itemType;
        }
    }

    /**
     * Converts each entry into a COMMEN item, appends one synthetic ADD item whose image is the
     * bundled add icon, and replaces the adapter's data. An empty input list still produces a grid
     * holding just the Add tile.
     */
    private void makeMultiItems(List<QDataSpeedialBean.SpeeddialsBean> speeddialsBeanList) {
        multipleItems = new ArrayList<>();
        for (QDataSpeedialBean.SpeeddialsBean speeddialsBean : speeddialsBeanList) {
            MultipleItem multipleItem = new MultipleItem(MultipleItem.COMMEN, speeddialsBean);
            multipleItems.add(multipleItem);
        }
        QDataSpeedialBean.SpeeddialsBean speeddialsBean = new QDataSpeedialBean.SpeeddialsBean();
        speeddialsBean.setTitle("Add");
        speeddialsBean.setUrl("Add");
        speeddialsBean.setImglink("file:///android_asset/speeddial/add.png");
        MultipleItem multipleItem = new MultipleItem(MultipleItem.ADD, speeddialsBean);
        multipleItems.add(multipleItem);
        adapter.setNewData(multipleItems);
    }

    /**
     * 初始化广告
     */
    private void initAds() {
        // The native ad container is shown and the app_recommand view is hidden, so only one of
        // the two occupies that slot.
        nativeAdLayout = (NativeAdLayout) findView(R.id.native_ad_container);
        findView(R.id.app_recommand).setVisibility(View.GONE);
        nativeAdLayout.setVisibility(View.VISIBLE);
        loadNativeAd();
    }

    /**
     * 初始化网站
     */
    private void initSpeeddials() {
        // Runs asynchronously; on failure the grid is left as it was and a network-error toast is
        // shown.
        QBrowsersHttpUtils.get()
                .url("https://speeddials.example/supportWebSites.json")
                .build()
                .execute(new StringCallbackQ() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.e("Exception===" + e.getMessage());
                        ToastUtil.showLongToast(context, getResources().getString(R.string.network_error));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.e("websites===" + response);
                        // A fresh list is used, so repeated loads do not stack duplicate tiles
                        // onto the previous results.
                        speeddialsBeanList = new ArrayList<>();
                        QDataSpeedialBean qDataSpeedialBean = new Gson().fromJson(response, QDataSpeedialBean.class);
                        speeddialsBeanList.addAll(qDataSpeedialBean.getSpeeddials());
                        // The count is taken before the saved entries are appended, so it counts
                        // server entries only.
                        deleteEdge = qDataSpeedialBean.getSpeeddials().size();//服务端返回的默认网站个数

                        // Saved entries come after the server entries, which keeps every deletable
                        // tile at a position at or above deleteEdge.
                        List<SpeedDialEntry> speedDialEntries = QSpeedDialDao.queryAll(context);
                        for (SpeedDialEntry entry : speedDialEntries) {
                            QDataSpeedialBean.SpeeddialsBean speeddialsBean = new QDataSpeedialBean.SpeeddialsBean();
                            speeddialsBean.setTitle(entry.title);
                            LogUtils.e("entry.path===" + entry.path);
                            if (TextUtils.isEmpty(entry.path)) {
                                speeddialsBean.setImglink("");
                            } else {
                                speeddialsBean.setImglink("file:///android_asset" + entry.path);
                            }
                            speeddialsBean.setUrl(entry.url);
                            speeddialsBeanList.add(speeddialsBean);
                        }
                        makeMultiItems(speeddialsBeanList);
                    }
                });
    }

    /**
     * Replaced on every loadNativeAd call; onAdLoaded compares against it to ignore callbacks from
     * older loads.
     */
    private NativeAd nativeAd;
    private NativeAdLayout nativeAdLayout;
    private final String TAG = "FaceAds";

    /**
     * @Name: loadNativeAd
     * @Description: 加载原生广告
     */
    private void loadNativeAd() {
        // Each call creates a new ad object and overwrites the field, so an ad still loading from
        // an earlier call becomes stale.
        nativeAd = new NativeAd(context, "YOUR_PLACEMENT_ID");
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                Log.e(TAG, "Native ad finished downloading all assets.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e(TAG, "Native ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d(TAG, "Native ad is loaded and ready to be displayed!");
                // Only the ad most recently requested is shown. A late callback from a replaced ad
                // returns here instead of overwriting the current one.
                if (nativeAd == null || nativeAd != ad) {
                    return;
                }
                inflateAd(nativeAd);
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d(TAG, "Native ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d(TAG, "Native ad impression logged!");
            }
        });
        nativeAd.loadAd();
    }

    /**
     * @Name: inflateAd
     * @Description: 视图，注册
     */
    private void inflateAd(NativeAd nativeAd) {
        // Releases any previous view registration before this ad is bound to the new views, and
        // drops the view of an earlier load, so a reload replaces the ad instead of adding one.
        nativeAd.unregisterView();
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.native_ad_layout, nativeAdLayout, false);
        nativeAdLayout.removeAllViews();
        nativeAdLayout.addView(adView);
        // This container is looked up in the fragment's own layout, not in adView. Clearing it
        // first keeps a reload down to a single options view.
        LinearLayout adChoicesContainer = (LinearLayout) findView(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(context, nativeAd, nativeAdLayout);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);
        AdIconView nativeAdIcon = (AdIconView) adView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = (TextView) adView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = (TextView) adView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        // INVISIBLE still keeps the button's space, so the layout does not shift when the ad has
        // no call to action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());
        // Only the title and the call-to-action button respond to clicks; the body and social text
        // do not.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        // Binds the ad to the container, its media view and its icon view so the ad SDK can track
        // clicks and impressions.
        nativeAd.registerViewForInteraction(nativeAdLayout, nativeAdMedia, nativeAdIcon, clickableViews);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SEARCH_URL is the request code used when the search screen is opened from the search
        // bar. Its result carries the chosen address under "URL".
        if (resultCode != Activity.RESULT_OK || requestCode != AppConstant.REQUEST_CODE.SEARCH_URL) {
            return;
        }
        final String value = data.getStringExtra("URL");
        // The address chosen on the search screen goes to the host activity the same way a tapped
        // tile's URL does.
        mCallback.onSearch(value);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in initReceiver; without it, later broadcasts would reach a
        // destroyed fragment.
        context.unregisterReceiver(receiver);
    }
}
