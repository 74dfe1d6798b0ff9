/*
 * Drives the recommended-apps screen under Robolectric against the stub server. The first test
 * reaches the screen from the launcher's icon and waits for the list, which is fetched off the
 * main thread. It then checks three rows and taps rows before and after a store handler is
 * registered. The second test routes all HTTP through a proxy address that refuses connections,
 * and checks that the screen settles with an empty list. Both tests use waitForLoad, which polls
 * the loading view while idling the main looper, and HomeTest's layout helper, which must run
 * before any row view can be read.
 */
package com.bellalor.component.recommend;

import static com.brirerel.galmevo.fragment.HomeTest.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brirerel.galmevo.TestSupport;
import com.brirerel.galmevo.activity.HomeLaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

/**
 * The recommended-apps screen against the stub server (stubs/start.sh, reached through the app's
 * own address https://recommend.example/apps.json).
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendTest {

    /** Idles the main looper until the spinner is gone (the fetch runs on its own thread). */
    private static void waitForLoad(RecommendActivity activity) throws InterruptedException {
        // The loading view starts out visible. The loop ends when the fetch result, posted back to
        // the main looper, hides it, or when 20 seconds have passed.
        View loading = activity.findViewById(R.id.loading_view);
        long end = System.currentTimeMillis() + 20000;
        while (loading.getVisibility() == View.VISIBLE && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            // Robolectric's main looper only runs posted work when told to, so without this idle
            // the visibility would never change.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One last idle runs work posted after the final check, so the assertion sees the settled
        // state even if the loop stopped on the deadline.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("spinner hides", View.GONE, loading.getVisibility());
    }

    /**
     * Registers a fake activity named pkg + ".Main" that answers ACTION_VIEW for the given scheme,
     * so the shadow package manager can resolve such intents. addActivityIfNotPresent keeps a
     * second call for the same package from adding the component twice.
     */
    private static void addHandler(ShadowPackageManager pm, String pkg, String scheme) {
        ComponentName store = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(store);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        pm.addIntentFilterForActivity(store, filter);
    }

    @Test
    public void homeIconOpensListOfStubAppsAndTapOpensStorePage() throws Exception {
        // Singletons left by an earlier test in the same JVM would otherwise carry their state
        // into this one.
        TestSupport.resetSingletons();
        HomeLaunchActivity home = Robolectric.buildActivity(HomeLaunchActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The click only records the intent. The test then builds RecommendActivity from that
        // recorded intent itself.
        home.findViewById(com.brirerel.galmevo.R.id.img_recommand).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(RecommendActivity.class.getName(), opened.getComponent().getClassName());

        RecommendActivity activity = Robolectric.buildActivity(RecommendActivity.class, opened).setup().get();
        waitForLoad(activity);
        RecyclerView list = activity.findViewById(R.id.app_rv);
        // The RecyclerView has no children until it is measured and laid out, so getChildCount and
        // getChildAt depend on this call.
        layout(list);
        // The adapter count and the child count are both 3, so every stub item is bound to a
        // visible row.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(3, list.getChildCount());
        View first = list.getChildAt(0);
        assertEquals("Stub Player", ((TextView) first.findViewById(R.id.app_name_tv)).getText().toString());
        assertEquals("Plays the videos you keep",
                ((TextView) first.findViewById(R.id.message_tv)).getText().toString());
        assertEquals("Stub Radio",
                ((TextView) list.getChildAt(2).findViewById(R.id.app_name_tv)).getText().toString());

        // No store app: the tap opens the store's web page in a browser.
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        // Only an https handler exists at this point, so the tap is expected to fall back to the
        // store's web address.
        addHandler(pm, "com.example.browser", "https");
        list.getChildAt(1).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.stubnotes", web.getDataString());

        // With the store app there, the tap opens the app's page in it.
        addHandler(pm, "com.android.vending", "market");
        first.performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.example.stubplayer", market.getDataString());
        assertEquals("com.android.vending", market.getPackage());
    }

    @Test
    public void serverDownHidesSpinnerAndLeavesListEmpty() throws Exception {
        // The connection goes to a port nobody listens on, as when the server is down.
        int refused;
        // Port 0 lets the system pick a free port. Closing the socket straight away leaves that
        // port with no listener, so connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            refused = socket.getLocalPort();
        }
        final Proxy dead = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", refused));
        // The default selector applies to the whole process, so it is saved here and restored in
        // finally. Otherwise later tests would keep sending their traffic to the dead proxy.
        ProxySelector saved = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Every URI, whatever its host, goes through the refusing proxy, so the fetch
                // fails whether or not the stub server is running.
                return Collections.singletonList(dead);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        try {
            RecommendActivity activity = Robolectric.buildActivity(RecommendActivity.class).setup().get();
            // waitForLoad asserts that the spinner is hidden even though the fetch failed.
            waitForLoad(activity);
            RecyclerView list = activity.findViewById(R.id.app_rv);
            layout(list);
            assertEquals(0, list.getAdapter().getItemCount());
            assertEquals(0, list.getChildCount());
            // The list view stays shown even though it holds no items.
            assertTrue(activity.findViewById(R.id.app_rv).isShown());
        } finally {
            ProxySelector.setDefault(saved);
        }
    }
}
