package com.brirerel.galmevo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.galmevo.downloader.QDownloadManager;
import com.galmevo.downloader.core.QDownloadService;
import com.galmevo.downloader.db.QDBController;
import com.galmevo.downloader.notify.QDataChanger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

/** Shared by the tests: the program's singletons outlive a test in this JVM, so each test starts them afresh. */
public final class TestSupport {
    private TestSupport() {
    }

    public static void resetSingletons() {
        for (Class<?> c : new Class<?>[]{QDBController.class, QDownloadManager.class, QDataChanger.class}) {
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
    }

    /** As Android does on bindService: the service is created and hands its binder to the connection. */
    public static QDownloadService bindableDownloadService() {
        QDownloadService service = Robolectric.buildService(QDownloadService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), QDownloadService.class),
                service.onBind(new Intent()));
        return service;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until done holds (work on other threads posts back to it), at most 20 s. */
    public static void waitFor(String what, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(what, done.call());
    }
}
