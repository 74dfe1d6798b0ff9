/*
 * Lists completed downloaded videos and lets the user play, rename, delete, save to the camera
 * album or share each one. Loading runs on a worker thread that posts a COMPLETE message to the
 * handler. The handler then shows the empty view, or builds the list adapter once and afterwards
 * only swaps in new data. Rename, delete and a download-complete broadcast all reload through
 * initData, which the isloading flag limits to one load at a time. The row's more button reaches
 * the handler's action sheet through OnMoreClickLitener, which receives the row position and reads
 * the entry from the shared downloadEntries field.
 */
package com.brirerel.galmevo.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.welbera.library.adapter.base.BaseQuickAdapter;
import com.welbera.library.adapter.base.BaseViewHolder;
import com.brirerel.galmevo.APPApplication;
import com.brirerel.galmevo.AppConstant;
import com.brirerel.galmevo.R;
import com.brirerel.galmevo.activity.QVideoPlayActivity;
import com.brirerel.galmevo.base.BaseFragment;
import com.brirerel.galmevo.dialog.QActionSheetDialog;
import com.brirerel.galmevo.dialog.QEasyProgressView;
import com.brirerel.galmevo.utils.LogUtils;
import com.brirerel.galmevo.utils.QAdapterUtils;
import com.brirerel.galmevo.utils.QBitmapUtils;
import com.brirerel.galmevo.utils.QFileUtil;
import com.pelviro.ToastUtil;
import com.brirerel.galmevo.view.QDividerItemDecoration;
import com.galmevo.downloader.QDownloadConfig;
import com.galmevo.downloader.QDownloadManager;
import com.galmevo.downloader.entities.DownloadEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FragmentVideoDownloadedVideo extends BaseFragment {
    private RelativeLayout emptyLayout;
    private RecyclerView mRecyclerView;
    private Adapter adapter;
    /**
     * Replaced as a whole on each COMPLETE rather than filled in place, so it always holds the
     * result of the latest finished load.
     */
    private List<DownloadEntry> downloadEntries = new ArrayList<>();
    private QDownloadManager mQDownloadManager;
    private QEasyProgressView progressView;
    private boolean isloading;
    private MaterialDialog savingDialog;
    /**
     * Reloads the list when the download-complete action arrives. If a load is already running,
     * initData drops that request.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.privatebrowser.videodownloader.xiaoxueqiu.DOWNLOAD_COMPLETE".equals(intent.getAction())) {
                initData();
            }
        }
    };
    // COMPLETE: data loaded, FAILURE: save failed, DELETED/IMPORTED: reload, SAVE_ALUM: saved to
    // album
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case AppConstant.WHAT.COMPLETE:
                    // The list comes from the load thread. The adapter either wraps it on the
                    // first build or is given it through setNewData.
                    downloadEntries = (List<DownloadEntry>) msg.obj;
                    progressView.hide();
                    isloading = false;
                    // On an empty result the recycler stays hidden, because initData hid it before
                    // loading, and only the empty layout is shown.
                    if (downloadEntries.size() == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        // The adapter and its more-click listener are created only once, on the
                        // first non-empty load. The listener reads the downloadEntries field at
                        // click time, so it sees the latest list and not the one it was built
                        // with.
                        if (adapter == null) {
                            adapter = new Adapter(R.layout.layout_video_item);
                            adapter.setMoreClickLitener(new OnMoreClickLitener() {
                                @Override
                                public void onClick(View view, final int position) {
                                    // The sheet keeps the entry of the row it was opened on, so a
                                    // reload while it is open cannot shift its items to another.
                                    final DownloadEntry entry = downloadEntries.get(position);
                                    // Each sheet item hands the captured entry to the rename,
                                    // delete, save or share step. Cancelling or touching outside
                                    // closes the sheet without action.
                                    new QActionSheetDialog(activity).builder().setTitle(getResources().getString(R.string.more_operation)).setCancelable(true)
                                            .setCanceledOnTouchOutside(true)
                                            .addSheetItem(getResources().getString(R.string.rename), QActionSheetDialog.SheetItemColor.GRAY,
                                                    new QActionSheetDialog.OnSheetItemClickListener() {
                                                        @Override
                                                        public void onClick(int which) {
                                                            showRenameDialog(entry);
                                                        }
                                                    })

                                            .addSheetItem(getString(R.string.delete), QActionSheetDialog.SheetItemColor.Red,
                                                    new QActionSheetDialog.OnSheetItemClickListener() {
                                                        @Override
                                                        public void onClick(int which) {
                                                            showDeleteDialog(entry);
                                                        }
                                                    })
                                            .addSheetItem(getString(R.string.save_to_alum), QActionSheetDialog.SheetItemColor.GRAY,
                                                    new QActionSheetDialog.OnSheetItemClickListener() {
                                                        @Override
                                                        public void onClick(int which) {
                                                            // Kept in a field so that the handler can dismiss it
                                                            // on SAVE_ALUM or FAILURE. It cannot be cancelled,
                                                            // so only one of those messages closes it.
                                                            savingDialog = new MaterialDialog.Builder(context)
                                                                    .title("Saving")
                                                                    .content(R.string.please_wait)
                                                                    .progress(true, 0)
                                                                    .cancelable(false)
                                                                    .canceledOnTouchOutside(false)
                                                                    .progressIndeterminateStyle(false)
                                                                    .show();
                                                            // The copy runs on a worker thread. SAVE_ALUM, or FAILURE
                                                            // when the copy fails, then closes the saving dialog
                                                            // and shows the toast on the main thread.
                                                            new Thread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    // The target folder is DCIM/Camera on shared
                                                                    // external storage, and it is created with any
                                                                    // missing parent folders when absent.
                                                                    String albumPath = Environment
                                                                            .getExternalStoragePublicDirectory(
                                                                                    Environment.DIRECTORY_DCIM)
                                                                            .getAbsolutePath() + File.separator + "Camera";
                                                                    File dcim = new File(albumPath);
                                                                    if (!dcim.exists()) {
                                                                        dcim.mkdirs();
                                                                    }
                                                                    // The saved copy is named after the current
                                                                    // millisecond count plus ".mp4", whatever the
                                                                    // downloaded file was called, so it never clashes
                                                                    // with the source name.
                                                                    String filename = System.currentTimeMillis() + "";
                                                                    String filePath = albumPath + File.separator + filename.trim()
                                                                            + ".mp4";
                                                                    // The source is the download file resolved from the
                                                                    // entry name, the same lookup used by the adapter,
                                                                    // share and rename steps.
                                                                    if (!QFileUtil.copyFile(
                                                                            QDownloadConfig.getConfig()
                                                                                    .getDownloadFile(entry.name)
                                                                                    .getAbsolutePath(), filePath)) {
                                                                        handler.sendEmptyMessage(AppConstant.WHAT.FAILURE);
                                                                        return;
                                                                    }
                                                                    // Called only after a successful copy, with the new
                                                                    // album path.
                                                                    QBitmapUtils.updateResources(context, filePath);
                                                                    handler.sendEmptyMessage(AppConstant.WHAT.SAVE_ALUM);

                                                                }
                                                            }).start();

                                                        }
                                                    })

                                            .addSheetItem(getString(R.string.share), QActionSheetDialog.SheetItemColor.GRAY,
                                                    new QActionSheetDialog.OnSheetItemClickListener() {
                                                        @Override
                                                        public void onClick(int which) {
                                                            // Resolved from the entry name, the same way the row
                                                            // resolves the file it plays.
                                                            File file = QDownloadConfig.getConfig()
                                                                    .getDownloadFile(entry.name);
                                                            // The file goes out as a content address that the
                                                            // receiving app may read. A failure while building or
                                                            // starting the share intent, such as no app accepting
                                                            // video/mp4, is told with a toast.
                                                            try {
                                                                // The authority is the package name plus
                                                                // ".fileprovider", and it must match a provider
                                                                // declared for the app. If it does not match,
                                                                // getUriForFile throws and the catch below shows the
                                                                // failure toast.
                                                                Uri u = FileProvider.getUriForFile(context,
                                                                        context.getPackageName() + ".fileprovider", file);
                                                                Intent i = new Intent(Intent.ACTION_SEND);
                                                                i.putExtra(Intent.EXTRA_STREAM, u);
                                                                // Without this flag the receiving app could not open
                                                                // the content URI.
                                                                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                                i.putExtra(Intent.EXTRA_REFERRER_NAME,
                                                                        getResources().getString(
                                                                                R.string.app_name));
                                                                i.setType("video/mp4");
                                                                i.putExtra(Intent.EXTRA_TEXT, getString(R.string.share));
                                                                startActivity(i);
                                                            } catch (Exception e) {
                                                                ToastUtil.showToast(context, "share failed");
                                                            }
                                                        }
                                                    })
                                            .show();
                                }

                            });

                            mRecyclerView.setAdapter(adapter);
                        } else {
                            // Replaces the data of the existing adapter. The more-click listener
                            // set at creation stays in place.
                            adapter.setNewData(downloadEntries);
                        }
                        // Shown only after the adapter holds data, because initData hid the list
                        // while loading.
                        mRecyclerView.setVisibility(View.VISIBLE);
                    }
                    break;
                // Both messages simply start a reload. As with any call to initData, the reload is
                // dropped while a load is still in flight.
                case AppConstant.WHAT.DELETED:
                case AppConstant.WHAT.IMPORTED:
                    initData();
                    break;

                // Sent by the save thread only after the copy succeeded.
                case AppConstant.WHAT.SAVE_ALUM:
                    ToastUtil.showToast(context, getResources().getString(R.string.saved_to_alum));
                    savingDialog.dismiss();
                    break;
                // Sent by the save thread when the copy fails. The dialog is closed first so that
                // the user is not left behind the uncancellable wait screen.
                case AppConstant.WHAT.FAILURE:
                    savingDialog.dismiss();
                    ToastUtil.showToast(context, "save failed");
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void initialize() {
        // A fresh empty list is set here, before any load has run.
        initLayout(R.layout.fragment_video_downloaded);
        downloadEntries = new ArrayList<>();
        Window window = activity.getWindow();
        // Clears translucent status and lets the window draw the system bar backgrounds, which
        // changes how the activity's status bar is drawn while this fragment is set up.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        mQDownloadManager = QDownloadManager.getInstance(activity);
        // The receiver is registered on the host activity, and onDestroy unregisters it from that
        // same activity, so the two calls must stay paired.
        initReceiver();
    }

    private void initReceiver() {
        IntentFilter filter = new IntentFilter("com.privatebrowser.videodownloader.xiaoxueqiu.DOWNLOAD_COMPLETE");
        filter.addAction("com.privatebrowser.videodownloader.xiaoxueqiu.DOWNLOAD_COMPLETE");

        activity.registerReceiver(receiver, filter);
    }

    @Override
    protected void initView() {
        // initData changes the visibility of emptyLayout, mRecyclerView and progressView, so these
        // lookups must be done before any load starts.
        emptyLayout = (RelativeLayout) findView(R.id.empty_layout);
        mRecyclerView = (RecyclerView) findView(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        // Each row is separated by the given divider drawable in a vertical, non-reversed linear
        // list.
        mRecyclerView.addItemDecoration(new QDividerItemDecoration(
                getResources().getDrawable(R.drawable.shape_recycler_linear_devider)));
        progressView = (QEasyProgressView) findView(R.id.progressView);
    }

    @Override
    protected void initData() {
        super.initData();

        // Only one load runs at a time. Calls made while a load is in flight are dropped, and the
        // flag is cleared only when COMPLETE arrives.
        if (isloading) {
            return;
        }
        isloading = true;
        // Both the list and the empty layout are hidden, so only the progress view shows until
        // COMPLETE decides which one to reveal.
        emptyLayout.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        progressView.start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This runs off the main thread and builds a new list rather than filling the old
                // one. COMPLETE then hands it to the views on the main thread.
                List<DownloadEntry> entries = QDownloadManager.getInstance(context).queryAllCompletedEntriesByVideo();
                // The row order is the manager's order reversed.
                Collections.reverse(entries);
                LogUtils.i("文件个数===" + entries.size());

                // Each queried entry is replaced by the manager's current record for the same id.
                // Removing and inserting at the same index keeps the size and order, so index i
                // stays valid. When no record is found, the queried entry is kept.
                for (int i = 0; i < entries.size(); i++) {
                    DownloadEntry entry = mQDownloadManager.queryDownloadEntry(entries.get(i).id);

                    if (entry != null) {
                        entries.remove(i);
                        entries.add(i, entry);
                    }


                }


                // The result is posted no sooner than about 500 ms after the query work, so the
                // progress view stays up at least that long. An interrupt only prints its trace,
                // and the list is then posted at once.
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                //告诉主线程更新完毕
                handler.obtainMessage(AppConstant.WHAT.COMPLETE, entries).sendToTarget();
            }
        }).start();


    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The progress animation is stopped before the receiver is removed. After this, broadcasts
        // no longer trigger reloads.
        progressView.hide();
        activity.unregisterReceiver(receiver);
    }

    /**
     * Shows an input prefilled with the entry name. On confirm it moves the file to the video
     * folder as "<input>.mp4" and stores the new name and path. Example: the entry "clip.mp4" is
     * prefilled as "clip". The entry "clip.webm" is prefilled whole, because only the three listed
     * four-character extensions are stripped.
     */
    private void showRenameDialog(final DownloadEntry entry) {
        final  File file = QDownloadConfig.getConfig().getDownloadFile(entry.name);

        String filename = entry.name;

        if (entry.name.endsWith(".mp3") || entry.name.endsWith(".mp4") || entry.name.endsWith(".m4a")) {
            filename = entry.name.substring(0, entry.name.length() - 4);
        }
        new MaterialDialog.Builder(activity)
                .backgroundColor(context.getResources().getColor(R.color.white))
                .title(R.string.rename)
                .titleColor(context.getResources().getColor(R.color.darkGray))
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS)
                .contentColor(context.getResources().getColor(R.color.darkGray))
                .positiveText(R.string.confirm)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        String name = dialog.getInputEditText().getText().toString();
                        // Names holding ':' or '/' are rejected before any file work, and the
                        // dialog reports it.
                        if (name.contains(":") || name.contains("/")) {
                            ToastUtil.showLongToast(context, "Can not contains : or / ");
                            return;
                        }


                        // An empty input, or one equal to the current file name without its
                        // extension, does nothing. Example: the file "clip.mp4" with the input
                        // "clip" makes no change.
                        if (!TextUtils.isEmpty(name)
                                && !name.equals(QFileUtil.getFileNameNoEx(file.getName()))) {
                            // The new file always ends in ".mp4" and sits in the application's
                            // video path, whatever the old extension or folder was.
                            String path = APPApplication.getInstance().getVIDEO_PATH() + File.separator  +name + ".mp4";
                            File destFile = new File(path);
                            // An existing file is never overwritten, and a failed rename changes
                            // nothing either. The user is told, and the entry stays as it was.
                            if (destFile.exists()) {
                                ToastUtil.showLongToast(context, context.getString(R.string.file_already_exist));
                            } else if (!file.renameTo(destFile)) {
                                ToastUtil.showLongToast(context, "rename failed");
                            } else {
                                // Name and path are updated only after renameTo has succeeded.
                                // newOrUpdate then stores them, and the reload shows the new name.
                                entry.name = destFile.getName();
                                LogUtils.i("newFile.getName()===" + destFile.getName());

                                entry.path = path;
                                LogUtils.i("path===" + entry.path);
                                QDownloadManager.getInstance(context).newOrUpdate(entry);
                                initData();

                            }
                        }
                    }

                })

                .negativeText(R.string.cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                }).alwaysCallInputCallback().input(getResources().getString(R.string.input),
                filename, false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                        if (TextUtils.isEmpty(input)) {
                            dialog.getActionButton(DialogAction.POSITIVE).setEnabled(false);
                        } else {
                            dialog.getActionButton(DialogAction.POSITIVE).setEnabled(true);
                        }
                    }
                }).show();
    }


    /**
     * Asks for confirmation and then removes the entry through the download manager. The reload
     * that follows refreshes the list, or shows the empty layout if that was the last video.
     */
    private void showDeleteDialog(final DownloadEntry entry) {
        new MaterialDialog.Builder(activity).title(R.string.prompt).content(R.string.are_you_sure_you_want_to_delete_this_video)
                .positiveText(R.string.confirm).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                QDownloadManager.getInstance(context).deleteDownloadEntry(true, entry);
                initData();

            }
        }).negativeText(R.string.cancel).show();
    }

    /**
     * Binds each row to its entry: a tap plays the video, a long press asks to delete it, and the
     * more icon forwards the row position to the listener set by the handler.
     */
    class Adapter extends BaseQuickAdapter<DownloadEntry, BaseViewHolder> {
        private OnMoreClickLitener onMoreClickLitener;


        public Adapter(int layoutResId) {
            // The base adapter starts with whatever list the field holds at construction, which is
            // the first non-empty load. Later loads arrive through setNewData.
            super(layoutResId, downloadEntries);
        }

        public void setMoreClickLitener(OnMoreClickLitener onMoreClickLitener) {
            this.onMoreClickLitener = onMoreClickLitener;
        }

        @Override
        protected void convert(final BaseViewHolder helper, final DownloadEntry entry) {
            RelativeLayout root = (RelativeLayout) QAdapterUtils.getAdapterView(helper.getConvertView(), R.id.root);
            ImageView img = (ImageView) QAdapterUtils.getAdapterView(helper.getConvertView(), R.id.img);
            ImageView imgMore = (ImageView) QAdapterUtils.getAdapterView(helper.getConvertView(), R.id.img_video_more);

            TextView videoName = (TextView) QAdapterUtils.getAdapterView(helper.getConvertView(), R.id.video_name);
            TextView videoSize = (TextView) QAdapterUtils.getAdapterView(helper.getConvertView(), R.id.video_size);


            // The file path used for playback and for the thumbnail is resolved from the entry
            // name, so a rename only takes effect in rows once the entry is updated and reloaded.
            final File file = QDownloadConfig.getConfig().getDownloadFile(entry.name);
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only completed entries start playback. The player receives the file's
                    // absolute path under the "URL" extra.
                    if (entry.status == DownloadEntry.DownloadStatus.completed) {
                        Intent dialogVideo = new Intent(activity, QVideoPlayActivity.class);
                        dialogVideo.putExtra("URL", file.getAbsolutePath());
                        startActivity(dialogVideo);
                    }
                }
            });

            root.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showDeleteDialog(entry);

                    // The long press is consumed, so lifting the finger does not also play the
                    // video.
                    return true;
                }
            });
            // Glide loads the video file path as a bitmap, which supplies the row's thumbnail
            // image.
            Glide.with(context).load(file.getPath()).asBitmap().into(img);
            // The byte count from totalLength is shown in the short, locale-formatted size form.
            videoSize.setText(Formatter.formatShortFileSize(context, entry.totalLength));
            videoName.setText(entry.name);
            imgMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtils.i("posiion===" + helper.getLayoutPosition());
                    // The layout position is read at click time rather than captured at bind time,
                    // so it matches the row's current place. The handler uses it to index
                    // downloadEntries.
                    onMoreClickLitener.onClick(v, helper.getLayoutPosition());
                }
            });


        }
    }

    /**
     * Carries the tapped view and the row position from the adapter's more icon to the handler,
     * which opens the action sheet for that row's entry.
     */
    public interface OnMoreClickLitener {
        void onClick(View view, int positon);
    }
}
