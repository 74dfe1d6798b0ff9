/*
 * Call start() to mark the entry connecting and queue run() on the executor. run() sends the
 * request, picks between resuming and restarting from the response code, writes into a
 * RandomAccessFile and posts messages carrying the entry itself. pause() and cancel() only set
 * flags, which are checked before connecting, after the response and after each read. The finally
 * block turns a stop into paused or cancelled. The entry is changed on the worker thread while the
 * handler reads it.
 */
package com.galmevo.downloader.core;

import android.os.Handler;
import android.os.Message;

import com.galmevo.downloader.entities.DownloadEntry;
import com.galmevo.downloader.entities.DownloadEntry.DownloadStatus;
import com.galmevo.downloader.utilities.QTrace;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;

/**
 * Downloads one entry's url into its path on the service's thread pool and reports each step to
 * the service's handler with the QDownloadService.NOTIFY_* codes. A paused entry whose server
 * serves byte ranges goes on from the bytes it has; any other start begins at the first byte.
 */
public class QDownloadTask implements Runnable {

    /**
     * Timeouts are in milliseconds. A connect or read timeout throws an IOException, which ends
     * the run as error unless a stop flag is set.
     */
    private static final int CONNECT_TIMEOUT = 15 * 1000;
    private static final int READ_TIMEOUT = 30 * 1000;
    private static final int BUFFER_SIZE = 8 * 1024;
    /**
     * Progress is reported when the percent changes, or after this long for a length the server
     * did not give.
     */
    private static final long UPDATE_INTERVAL = 1000;

    private final DownloadEntry mEntry;
    private final Handler mHandler;
    private final ExecutorService mExecutor;
    private volatile boolean isPaused;
    private volatile boolean isCancelled;

    public QDownloadTask(DownloadEntry entry, Handler handler, ExecutorService executor) {
        this.mEntry = entry;
        this.mHandler = handler;
        this.mExecutor = executor;
    }

    public void start() {
        mEntry.status = DownloadStatus.connecting;
        notifyStatus(QDownloadService.NOTIFY_CONNECTING);
        mExecutor.execute(this);
    }

    /**
     * The task stops at its next read and reports paused.
     */
    public void pause() {
        isPaused = true;
    }

    /**
     * The task stops at its next read, deletes its file and reports cancelled.
     */
    public void cancel() {
        isCancelled = true;
    }

    private void notifyStatus(int what) {
        mHandler.sendMessage(mHandler.obtainMessage(what, mEntry));
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        InputStream input = null;
        RandomAccessFile output = null;
        // Set when a pause or cancel, not the end of the data or an error, ends the run.
        boolean stopped = false;
        try {
            // A task paused or cancelled while still queued never connects, but the finally block
            // still reports it.
            if (isPaused || isCancelled) {
                stopped = true;
                return;
            }
            // Resume offset: an entry holding 1,000,000 bytes with range support asks for
            // bytes=1000000-. Without range support the download starts at 0.
            int start = mEntry.isSupportRange ? mEntry.currentLength : 0;
            connection = (HttpURLConnection) new URL(mEntry.url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            if (start > 0) {
                connection.setRequestProperty("Range", "bytes=" + start + "-");
            }
            int code = connection.getResponseCode();
            // 206 counts only when a range was requested. A 200 means the whole body is coming, so
            // the offset returns to 0 and the length and range support are read again. Any other
            // code is an error, including 206 to a plain request.
            if (code == HttpURLConnection.HTTP_PARTIAL && start > 0) {
                // The server goes on from the bytes already in the file.
            } else if (code == HttpURLConnection.HTTP_OK) {
                start = 0;
                // getContentLength is -1 when the server gives no length, and percentOf then
                // reports 0.
                mEntry.totalLength = connection.getContentLength();
                mEntry.isSupportRange = "bytes".equalsIgnoreCase(connection.getHeaderField("Accept-Ranges"));
            } else {
                throw new IOException("HTTP " + code + " for " + mEntry.url);
            }
            if (isPaused || isCancelled) {
                stopped = true;
                return;
            }
            mEntry.currentLength = start;
            mEntry.percent = percentOf(start);
            mEntry.status = DownloadStatus.downloading;
            notifyStatus(QDownloadService.NOTIFY_DOWNLOADING);

            File file = new File(mEntry.path);
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            output = new RandomAccessFile(file, "rw");
            // setLength(start) drops the bytes past the offset, so a restart at 0 leaves no old
            // data at the end of the file.
            output.setLength(start);
            output.seek(start);
            input = connection.getInputStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            long lastUpdate = System.currentTimeMillis();
            int len;
            while ((len = input.read(buffer)) != -1) {
                // A stop takes effect only when a read returns, so it can wait up to the read
                // timeout. The chunk just read is not written, and currentLength still equals the
                // bytes in the file.
                if (isPaused || isCancelled) {
                    stopped = true;
                    break;
                }
                output.write(buffer, 0, len);
                mEntry.currentLength += len;
                int percent = percentOf(mEntry.currentLength);
                long now = System.currentTimeMillis();
                // With a total of 10,000,000 bytes, each whole-percent step, about every 100,000
                // bytes, sends a message. With an unknown length only the one-second interval
                // does.
                if (percent != mEntry.percent || now - lastUpdate >= UPDATE_INTERVAL) {
                    mEntry.percent = percent;
                    lastUpdate = now;
                    notifyStatus(QDownloadService.NOTIFY_UPDATING);
                }
            }
            if (!stopped) {
                // A body shorter than the known length is an error. With an unknown length,
                // whatever arrived is taken as the whole file.
                if (mEntry.totalLength > 0 && mEntry.currentLength != mEntry.totalLength) {
                    throw new IOException("Stream ended at " + mEntry.currentLength + " of " + mEntry.totalLength);
                }
                mEntry.totalLength = mEntry.currentLength;
                mEntry.percent = 100;
                mEntry.status = DownloadStatus.completed;
                notifyStatus(QDownloadService.NOTIFY_COMPLETED);
            }
        } catch (IOException e) {
            QTrace.e(e.getMessage());
            // A failure that comes after a pause or cancel is reported as that stop, not as error.
            stopped = isPaused || isCancelled;
            if (!stopped) {
                mEntry.status = DownloadStatus.error;
                notifyStatus(QDownloadService.NOTIFY_ERROR);
            }
        } finally {
            close(input);
            close(output);
            if (connection != null) {
                connection.disconnect();
            }
            // Cancel wins when both flags are set. Both outcomes send the same code, and the
            // entry's status tells them apart.
            if (stopped && isCancelled) {
                new File(mEntry.path).delete();
                mEntry.status = DownloadStatus.cancelled;
                notifyStatus(QDownloadService.NOTIFY_PAUSED_OR_CANCELLED);
            } else if (stopped) {
                mEntry.status = DownloadStatus.paused;
                notifyStatus(QDownloadService.NOTIFY_PAUSED_OR_CANCELLED);
            }
        }
    }

    private int percentOf(int length) {
        // Long arithmetic keeps 100 times the length from overflowing int: 30,000,000 of
        // 60,000,000 gives 50.
        return mEntry.totalLength > 0 ? (int) (100L * length / mEntry.totalLength) : 0;
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                QTrace.e(e.getMessage());
            }
        }
    }
}
