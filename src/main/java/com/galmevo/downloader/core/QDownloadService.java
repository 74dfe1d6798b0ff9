/*
 * Runs file downloads as an Android service, capping how many run at once, queuing the rest and
 * showing each in a notification. Commands arrive through onStartCommand as an entry plus a
 * numeric action, which doAction sends to add, pause, resume, cancel, pause-all or recover-all.
 * Running tasks are kept in mDownloadingTasks by entry id, and waiting entries in mWaitingQueue.
 * Each QDownloadTask gets mHandler, whose messages update the notification, retry errors, start
 * the next queued entry through checkNext and post the status to QDataChanger. onCreate must
 * finish before commands arrive: it registers the receiver, builds the executor and reloads the
 * entries saved in the database.
 */
package com.galmevo.downloader.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.brirerel.galmevo.APPConfig;
import com.brirerel.galmevo.utils.LogUtils;
import com.galmevo.downloader.QDownloadConfig;
import com.galmevo.downloader.QDownloadManager;
import com.galmevo.downloader.QNetworkUtil;
import com.galmevo.downloader.db.QDBController;
import com.galmevo.downloader.entities.DownloadEntry;
import com.galmevo.downloader.notify.QDataChanger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * Download service
 */

public class QDownloadService extends Service {


    /**
     * This value record the status of downloading entries.
     * The maximum size of 'mDownloadingTask' is defined by QDownloadConfig.
     */
    private HashMap<String, QDownloadTask> mDownloadingTasks = new HashMap<>();

    /**
     * This deque record the status of queued entries.
     */
    private LinkedBlockingDeque<DownloadEntry> mWaitingQueue = new LinkedBlockingDeque<>();

    /**
     * Tasks will execute on this thread pool.
     */
    private ExecutorService mExecutors;
    private QDBController mQDBController;
    /**
     * Holds the in-memory entries that onStartCommand looks up by id, and receives every status
     * change this service posts.
     */
    private QDataChanger mQDataChanger;
    /**
     * These are the Message.what codes that mHandler switches on, and each message's obj is a
     * DownloadEntry.
     */
    public static final int NOTIFY_DOWNLOADING = 1;
    public static final int NOTIFY_UPDATING = 2;
    public static final int NOTIFY_PAUSED_OR_CANCELLED = 3;
    public static final int NOTIFY_COMPLETED = 4;
    public static final int NOTIFY_CONNECTING = 5;
    public static final int NOTIFY_ERROR = 6;
    private NotificationManagerCompat notificationManager;
    /**
     * One builder is shared by all entries, and initNotify replaces it on every addDownload. Later
     * progress, completed and error updates edit the newest builder but post under the given
     * entry's tag and id.
     */
    private NotificationCompat.Builder builder;
    /**
     * Built during service construction, so it binds to the main looper, and its messages run on
     * the same thread as onStartCommand.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every code casts obj, including DOWNLOADING and CONNECTING, because the status post
            // after the switch needs the entry in all cases.
            DownloadEntry entry = (DownloadEntry) msg.obj;
            switch (msg.what) {
                case NOTIFY_UPDATING:
                    setNotify(entry.percent, entry);
                    break;
                case NOTIFY_CONNECTING:
                    break;
                case NOTIFY_COMPLETED:
                    // Inside the anonymous Handler, this is the handler itself, so the lock is the
                    // handler rather than the service.
                    synchronized (this) {
                        // The path broadcast goes first, then the completed notification, then a
                        // second broadcast with no extras, and finally checkNext frees the slot.
                        Intent broadcast = new Intent("REFRESH_ALUM_DATA");
                        broadcast.putExtra("DOWNLOAD_PATH", entry.path);
                        sendBroadcast(broadcast);
                        setNotifyCompleted(entry);
                        sendBroadcast(new Intent("com.privatebrowser.videodownloader.xiaoxueqiu.DOWNLOAD_COMPLETE"));
                        checkNext(entry);
                    }
                    break;
                case NOTIFY_DOWNLOADING:
                    break;
                case NOTIFY_PAUSED_OR_CANCELLED:
                    checkNext(entry);
                    break;
                case NOTIFY_ERROR: {
                    // Example: with a maximum of 3 retries, an entry with status error and retry 2
                    // is restarted once more. At retry 3 it falls to checkNext instead.
                    if (entry.retry < QDownloadConfig.getConfig().getMaxRetryCount() && entry.status == DownloadEntry.DownloadStatus.error) {
                        // The old task stays in mDownloadingTasks during the 2-second delay, so
                        // its slot is held until startDownload stores the new task under the same
                        // id.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The counter is raised before newOrUpdate so that the stored
                                // entry carries the attempt count.
                                entry.retry++;
                                QDownloadManager.getInstance(QDownloadService.this).newOrUpdate(entry);
                                startDownload(entry);
                            }
                        }, 2 * 1000);
                    } else {
                        checkNext(entry);
                    }
                    break;
                }
            }
            // Runs for every code, so an error that is about to be retried is still posted with
            // its error status first.
            mQDataChanger.postStatus(entry);
        }
    };

    public void setNotifyError(DownloadEntry entry) {
        Intent downloadIntent = new Intent(this, QDownloadConfig.getConfig().getaClass());
        downloadIntent.putExtra("ENTRY", entry);
        downloadIntent.putExtra("CURREUNT_ITEM",1);
        // The request code is the hash of the name, which gives each name its own PendingIntent.
        // FLAG_UPDATE_CURRENT replaces the extras of an earlier one with the same code.
        PendingIntent contentIntent = PendingIntent.getActivity(this, entry.name.hashCode(), downloadIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(contentIntent);
        builder.setOngoing(false);
        builder.setContentTitle(entry.name);
        // Tag name plus id name.hashCode() is the same pair that initNotify, setNotify,
        // setNotifyCompleted and cancelEntry use, so each name has one notification that gets
        // replaced in place.
        notificationManager.notify(entry.name, entry.name.hashCode(), builder.build());
    }

    private void checkNext(DownloadEntry entry) {
        // Frees this entry's slot before polling, so each finished, paused or failed task starts
        // at most one waiting entry. With none waiting and none running, foreground mode ends and
        // its id-1 notification is removed.
        mDownloadingTasks.remove(entry.id);
        DownloadEntry poll = this.mWaitingQueue.poll();
        if (poll != null) {
            startDownload(poll);
        } else if (mDownloadingTasks.isEmpty()) {
            stopForeground(true);
        }
    }

    /**
     * Turns the entry's notification into a dismissable "Downloaded" message that opens the
     * configured activity with the entry.
     */
    public void setNotifyCompleted(DownloadEntry entry) {


        Intent downloadIntent = new Intent(this, QDownloadConfig.getConfig().getaClass());
        // CURREUNT_ITEM is 1 for music and 0 for video, and it is left out when type is empty or
        // matches neither.
        if(!TextUtils.isEmpty(entry.type)){
            if(entry.type.equals(APPConfig.MUSIC)){
                downloadIntent.putExtra("CURREUNT_ITEM",1);
            }else if(entry.type.equals(APPConfig.VIDEO)){
                downloadIntent.putExtra("CURREUNT_ITEM",0);
            }
        }
        downloadIntent.putExtra("ENTRY", entry);


        PendingIntent contentIntent = PendingIntent.getActivity(this, entry.name.hashCode(), downloadIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(contentIntent);
        builder.setContentTitle(entry.name);

        // Auto-cancel and non-ongoing let the user swipe the notification away, and setProgress(0,
        // 0, false) removes the bar.
        builder.setAutoCancel(true);
        builder.setOngoing(false);

        builder.setContentText("Downloaded")
                .setProgress(0, 0, false);
        notificationManager.notify(entry.name, entry.name.hashCode(), builder.build());
    }

    public void cancelEntry(DownloadEntry entry) {
        this.notificationManager.cancel(entry.name, entry.name.hashCode());
    }

    public void cancelAll() {
        this.notificationManager.cancelAll();
    }

    /**
     * Example: a percent of 42 shows a bar at 42 of 100 and the text "42/100".
     */
    public void setNotify(int percent, DownloadEntry entry) {
        builder.setProgress(100, percent, false);
        builder.setContentTitle(entry.name);
        builder.setContentText(percent + "/100");
        Intent downloadIntent = new Intent(this, QDownloadConfig.getConfig().getaClass());
        downloadIntent.putExtra("CURREUNT_ITEM",1);
        // Request code 0 is shared by every entry, so FLAG_UPDATE_CURRENT keeps rewriting one
        // PendingIntent whose extras are the same each time.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, downloadIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        builder.setContentIntent(contentIntent);
        notificationManager.notify(entry.name, entry.name.hashCode(), builder.build());
    }

    /**
     * Binder
     **/
    public class MyBinder extends Binder {
        public QDownloadService getService() {
            return QDownloadService.this;
        }
    }

    /**
     * Callers that bind get the service instance itself and can call its public methods, such as
     * cancelDownload, directly.
     */
    private QDownloadService.MyBinder mBinder = new QDownloadService.MyBinder();

    /**
     * Builds a fresh notification at 0/100 for the entry and, on Android O and later, puts the
     * service in the foreground.
     */
    private synchronized void initNotify(final DownloadEntry entry) {
        builder = new NotificationCompat.Builder(this, entry.name);
        builder.setTicker(entry.name);
        // Set required fields, including the small icon, the
        // notification title, and text.
        builder.setContentTitle(entry.name);
        builder.setPriority(Notification.PRIORITY_DEFAULT);
        builder.setContentText("0/100");
        builder.setWhen(System.currentTimeMillis());

        builder.setSmallIcon(QDownloadConfig.getConfig().getLogo());
        Bitmap picture = BitmapFactory.decodeResource(this.getResources(), QDownloadConfig.getConfig().getLogo());
        builder.setLargeIcon(picture);
        builder.setProgress(100, 0, false);
        builder.setOngoing(true);
        // When the user dismisses the notification, the ENTRY broadcast comes back to the
        // receiver's NOTIFICATION_DELETED_ACTION case, which cancels the notification by its tag.
        // setPackage keeps the broadcast inside this app.
        PendingIntent deleteIntent = PendingIntent.getBroadcast(this, entry.name.hashCode(),
                new Intent(NOTIFICATION_DELETED_ACTION).setPackage(getPackageName()).putExtra("ENTRY", entry),
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        builder.setDeleteIntent(deleteIntent);

        Intent downloadIntent = new Intent(this, QDownloadConfig.getConfig().getaClass());
        downloadIntent.putExtra("CURREUNT_ITEM",1);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, downloadIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        builder.setContentIntent(contentIntent);
        // Build the notification object.
        Notification notification = builder.build();

        // NOTIFY CHANNEL
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String description = "description";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // The channel id and the name both equal the entry name, which matches the channel id
            // given to the builder, so each distinct name gets its own channel. The channel is
            // created before notify posts to it.
            NotificationChannel channel = new NotificationChannel(entry.name, entry.name, importance);
            channel.setDescription(description);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }

        // startForeground posts a separate notification with id 1, and checkNext removes it
        // through stopForeground(true). Below O the service never enters the foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            startForeground(1, notification);
        notificationManager.notify(entry.name, entry.name.hashCode(), notification);
    }

    private static final String NOTIFICATION_DELETED_ACTION = "NOTIFICATION_DELETED_ACTION";

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initReceiver();
        // Assigned before intializeDownload, because addDownload calls initNotify, which uses
        // notificationManager.
        notificationManager = NotificationManagerCompat.from(this);
        // A cached pool adds threads as needed, so the number of concurrent downloads is limited
        // only by the mDownloadingTasks size check in addDownload.
        mExecutors = Executors.newCachedThreadPool();
        mQDataChanger = QDataChanger.getInstance(getApplicationContext());
        mQDBController = QDBController.getInstance(getApplicationContext());
        intializeDownload();
    }

    /**
     * Handles notification dismissal and connectivity changes. On connectivity, only a Wi-Fi
     * result re-adds recoverable entries through recoverDownloadError.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {

                case NOTIFICATION_DELETED_ACTION:
                    if (intent.getSerializableExtra("ENTRY") instanceof DownloadEntry) {
                        DownloadEntry entry = (DownloadEntry) intent.getSerializableExtra("ENTRY");
                        // Removes the progress notification that has the same tag and id as the
                        // dismissed one.
                        notificationManager.cancel(entry.name, entry.name.hashCode());
                    }
                    break;
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    String netType = QNetworkUtil.getNetType(context);
                    if (!TextUtils.isEmpty(netType)) {
                        if (netType.equals(QNetworkUtil.NETWORK_TYPE_MOBILE)) {

                        } else if (netType.equals(QNetworkUtil.NETWORK_TYPE_ERROR)) {

                        } else if (netType.equals(QNetworkUtil.NETWORK_TYPE_WIFI)) {
                            recoverDownloadError();
                        }
                    }

                    break;
            }
        }


    };

    private void initReceiver() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        IntentFilter failedFilter = new IntentFilter("DOWNLOAD_FAILED");
        IntentFilter cancelFilter = new IntentFilter("DOWNLOAD_CANCEL");
        IntentFilter deleteFilter = new IntentFilter(NOTIFICATION_DELETED_ACTION);
        // RECEIVER_NOT_EXPORTED keeps other apps' broadcasts out. The one receiver object is
        // registered once per filter.
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, receiver, failedFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, receiver, deleteFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, receiver, cancelFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A single unregister removes every filter registered for this receiver object.
        unregisterReceiver(receiver);
    }

    /**
     * Re-create all of downloads when service recreate.
     */
    private void intializeDownload() {
        // If the query throws, list stays null and no entries are restored.
        List<DownloadEntry> list = null;
        try {
            list = mQDBController.getDownloadEntryDao()
                    .query(mQDBController.getDownloadEntryDao().queryBuilder().prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (list != null) {
            for (DownloadEntry entry : list) {
                // Entries left downloading or waiting from a previous run become paused and keep
                // their progress when isSupportRange is set. Otherwise they become idle and are
                // reset. Entries in other statuses are left unchanged.
                if (entry.status == DownloadEntry.DownloadStatus.downloading || entry.status == DownloadEntry.DownloadStatus.waiting) {
                    if (QDownloadConfig.getConfig().isRecoverDownloadWhenStart()) {
                        if (entry.isSupportRange) {
                            entry.status = DownloadEntry.DownloadStatus.paused;
                        } else {
                            entry.status = DownloadEntry.DownloadStatus.idle;
                            entry.reset();
                        }
                        // When recovery on start is enabled, addDownload starts or queues the
                        // entry. Otherwise the new status is only saved.
                        addDownload(entry);
                    } else {
                        if (entry.isSupportRange) {
                            entry.status = DownloadEntry.DownloadStatus.paused;
                        } else {
                            entry.status = DownloadEntry.DownloadStatus.idle;
                            entry.reset();
                        }
                        try {
                            mQDBController.getDownloadEntryDao().createOrUpdate(entry);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Every loaded entry, whatever its status, is registered in memory, so later
                // commands resolve to these same objects.
                mQDataChanger.addToOperatedEntryMap(entry.id, entry);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system can restart the service with a null intent, in which case no action runs.
        if (intent != null) {
            DownloadEntry entry = (DownloadEntry) intent.getSerializableExtra("key_download_entry");
            // Check if the entry is in memory, and use the reference of it in memory.
            if (entry != null && mQDataChanger.containsDownloadEntry(entry.id)) {
                entry = mQDataChanger.queryDownloadEntryById(entry.id);
            }
            int action = intent.getIntExtra("key_download_action", -1);
            doAction(action, entry);
        }
        // The default Service result sets the restart mode after the process is killed.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Maps action codes 1 to 6 to add, pause, resume, cancel, pause-all and recover-all. Any other
     * code, including the -1 default, does nothing, and codes 5 and 6 ignore entry.
     */
    private void doAction(int action, DownloadEntry entry) {
        switch (action) {
            case 1:
                addDownload(entry);
                break;
            case 2:
                pauseDownload(entry);
                break;
            case 3:
                resumeDownload(entry);
                break;
            case 4:
                cancelDownload(entry);
                break;
            case 5:
                pauseAll();
                break;
            case 6:
                recoverAll();
                break;

        }
    }

    private void recoverAll() {
        ArrayList<DownloadEntry> downloadEntries = mQDataChanger.queryAllRecoverableEntries();
        if (downloadEntries != null) {
            for (DownloadEntry entry : downloadEntries) {
                addDownload(entry);
            }
        }
    }

    /**
     * Called by the receiver when the network type becomes Wi-Fi, and it re-adds every recoverable
     * entry.
     */
    private void recoverDownloadError() {
        ArrayList<DownloadEntry> downloadEntries = mQDataChanger.queryAllRecoverableEntries();
        if (downloadEntries != null) {
            for (DownloadEntry entry : downloadEntries) {
                addDownload(entry);
            }
        }
    }

    private void pauseAll() {
        // Drains the queue first, so no waiting entry is started while the running tasks are being
        // paused.
        while (mWaitingQueue.iterator().hasNext()) {
            DownloadEntry entry = mWaitingQueue.poll();
            entry.status = DownloadEntry.DownloadStatus.paused;
            mQDataChanger.postStatus(entry);
        }
        Set<Map.Entry<String, QDownloadTask>> entries = mDownloadingTasks.entrySet();
        for (Map.Entry<String, QDownloadTask> taskEntry : entries) {
            taskEntry.getValue().pause();
        }

        // Clears the map directly. If a task later reports NOTIFY_PAUSED_OR_CANCELLED, checkNext
        // finds no waiting entry and no running task, so it leaves the foreground.
        mDownloadingTasks.clear();
    }

    private void addDownload(DownloadEntry entry) {
        LogUtils.i("addDownload");
        // Called before the cap check, so a queued entry also gets a 0/100 notification and brings
        // the service into the foreground.
        initNotify(entry);
        // Example: with a maximum of 2 and two tasks running, a third entry is queued with status
        // waiting. It starts when checkNext polls it.
        if (mDownloadingTasks.size() >= QDownloadConfig.getConfig().getMaxDownloadTasks()) {
            mWaitingQueue.offer(entry);
            entry.status = DownloadEntry.DownloadStatus.waiting;
            mQDataChanger.postStatus(entry);
        } else {
            startDownload(entry);
        }
    }

    /**
     * Cancel download
     */
    public void cancelDownload(DownloadEntry entry) {
        // The stored entry is deleted before the running or waiting state is dealt with.
        QDownloadManager.getInstance(this).deleteDownloadEntry(true, entry);
        this.notificationManager.cancel(entry.name, entry.name.hashCode());
        QDownloadTask remove = mDownloadingTasks.remove(entry.id);
        // A running task is cancelled directly, while a queued entry is dropped and marked
        // cancelled here.
        if (remove != null) {
            remove.cancel();
        } else {
            mWaitingQueue.remove(entry);
            entry.status = DownloadEntry.DownloadStatus.cancelled;
            mQDataChanger.postStatus(entry);
        }
    }

    private void resumeDownload(DownloadEntry entry) {
        addDownload(entry);

    }

    private void pauseDownload(DownloadEntry entry) {
        // Removing the task from the map frees its slot at once. If the task then reports
        // NOTIFY_PAUSED_OR_CANCELLED, checkNext's remove finds nothing but still starts the next
        // waiting entry.
        QDownloadTask downloadTask = mDownloadingTasks.remove(entry.id);
        if (downloadTask != null) {
            downloadTask.pause();
        } else {
            mWaitingQueue.remove(entry);
            entry.status = DownloadEntry.DownloadStatus.paused;
            mQDataChanger.postStatus(entry);
        }

    }

    /**
     * Does no cap check of its own, since addDownload, checkNext and the retry path decide when to
     * call it. put replaces any task already stored under the same id.
     */
    private void startDownload(DownloadEntry entry) {
        QDownloadTask downloadTask = new QDownloadTask(entry, mHandler, mExecutors);
        downloadTask.start();
        mDownloadingTasks.put(entry.id, downloadTask);
    }
}
