package com.welbera.library.adapter.base;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirerel.galmevo.R;
import com.brirerel.galmevo.dialog.QActionSheetDialog;
import com.brirerel.galmevo.glideround.QGlideRoundTransform;
import com.brirerel.galmevo.utils.*;
import com.brirerel.galmevo.view.QDividerItemDecoration;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.welbera.library.adapter.base.listener.OnItemClickListener;
import com.welbera.library.adapter.base.listener.OnItemLongClickListener;
import com.welbera.library.adapter.base.util.MultiTypeDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScratchLibCheckTest {
    final List<String> log = new ArrayList<>();

    class A extends BaseQuickAdapter<String, BaseViewHolder> {
        A(List<String> d) {
            super(R.layout.adapter_main_item, d);
            setMultiTypeDelegate(new MultiTypeDelegate<String>() {
                @Override
                protected int getItemType(String s) { return s.startsWith("x") ? 2 : 1; }
            });
            getMultiTypeDelegate().registerItemType(1, R.layout.adapter_main_item).registerItemType(2, R.layout.adapter_history);
        }
        @Override
        protected void convert(BaseViewHolder helper, String item) {
            if (helper.getItemViewType() == 1) helper.setText(R.id.text, item);
            else helper.setText(R.id.text_history, item);
        }
    }

    void touch(View rv, View child, boolean longPress) {
        int[] loc = new int[2];
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        if (longPress) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        long t2 = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t2, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void all() throws Exception {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        final RecyclerView rv = new RecyclerView(act);
        rv.setLayoutManager(new GridLayoutManager(act, 3));
        rv.addItemDecoration(new QDividerItemDecoration(act.getResources().getDrawable(R.drawable.shape_recycler_linear_devider)));
        final A a = new A(null);
        rv.setAdapter(a);
        act.setContentView(rv, new FrameLayout.LayoutParams(1080, 1920));
        a.setNewData(new ArrayList<>(Arrays.asList("a", "b", "xc", "d")));
        a.addHeaderView(new TextView(act));
        a.addHeaderView(new TextView(act));
        rv.addOnItemTouchListener(new OnItemClickListener() {
            public void onSimpleItemClick(BaseQuickAdapter ad, View v, int p) { log.add("click " + p + " " + a.getData().get(p)); }
        });
        rv.addOnItemTouchListener(new OnItemLongClickListener() {
            public void onSimpleItemLongClick(BaseQuickAdapter ad, View v, int p) { log.add("long " + p + " " + a.getData().get(p)); }
        });
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, a.getItemCount());
        assertEquals(5, rv.getChildCount());
        View header = rv.getChildAt(0);
        System.out.println("header " + header + " w=" + header.getWidth() + " children=" + ((LinearLayout) header).getChildCount());
        for (int i = 0; i < rv.getChildCount(); i++) {
            View c = rv.getChildAt(i);
            Rect r = new Rect();
            rv.getDecoratedBoundsWithMargins(c, r);
            System.out.println(i + " " + c.getClass().getSimpleName() + " " + c.getLeft() + "," + c.getTop() + "-" + c.getRight() + "," + c.getBottom() + " decor=" + r + " type=" + rv.getChildViewHolder(c).getItemViewType());
        }
        touch(rv, rv.getChildAt(0), false);
        touch(rv, rv.getChildAt(1), false);
        touch(rv, rv.getChildAt(3), false);
        touch(rv, rv.getChildAt(2), true);
        System.out.println(log);
        assertEquals(Arrays.asList("click 0 a", "click 2 xc", "long 1 b"), log);

        final List<String> sheet = new ArrayList<>();
        new QActionSheetDialog(act).builder().setTitle("More").setCancelable(true).setCanceledOnTouchOutside(true)
                .addSheetItem("one", QActionSheetDialog.SheetItemColor.GRAY, new QActionSheetDialog.OnSheetItemClickListener() {
                    public void onClick(int which) { sheet.add("one " + which); }
                })
                .addSheetItem("two", QActionSheetDialog.SheetItemColor.Red, new QActionSheetDialog.OnSheetItemClickListener() {
                    public void onClick(int which) { sheet.add("two " + which); }
                }).show();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        LinearLayout content = d.findViewById(R.id.lLayout_content);
        assertEquals(2, content.getChildCount());
        content.getChildAt(1).performClick();
        assertEquals(Arrays.asList("two 1"), sheet);
        assertFalse(d.isShowing());
        System.out.println("title=" + ((TextView) d.findViewById(R.id.txt_title)).getText() + " red=" + Integer.toHexString(((TextView) content.getChildAt(1)).getCurrentTextColor()));

        assertEquals("clip", QFileUtil.getFileNameNoEx("clip.mp4"));
        File src = new File(act.getCacheDir(), "s.bin");
        try (FileOutputStream o = new FileOutputStream(src)) { o.write(new byte[20000]); }
        assertTrue(QFileUtil.copyFile(src.getPath(), act.getCacheDir() + "/d.bin"));
        assertEquals(20000, new File(act.getCacheDir(), "d.bin").length());
        assertFalse(QFileUtil.copyFile(act.getCacheDir() + "/none", act.getCacheDir() + "/e.bin"));
        QSharedConfig.getInstance(act).writeData("SHARE_COUNT", 30);
        QSharedConfig.getInstance(act).writeData("ISCOMMITER", true);
        assertEquals(30, QSharedConfig.getInstance(act.getApplicationContext()).readInt("SHARE_COUNT", 0));
        assertTrue(QSharedConfig.getInstance(act).readBoolean("ISCOMMITER", false));
        System.out.println("dp2px6=" + QSystemUtils.dp2px(act, 6) + " dp2sp13=" + QSystemUtils.dp2sp(act, 13) + " w=" + QDeviceInfoUtils.getScreenWidth(act) + " h=" + QDeviceInfoUtils.getScreenHeight(act) + " storage=" + QDirectoryUtils.getDefaultStoragePath(act));
        View row = rv.getChildAt(1);
        assertSame(row.findViewById(R.id.text), QAdapterUtils.getAdapterView(row, R.id.text));
        assertSame(QAdapterUtils.getAdapterView(row, R.id.text), QAdapterUtils.getAdapterView(row, R.id.text));
        QShareUtils.shareText(act, "hello");
        System.out.println("share=" + shadowOf(act).getNextStartedActivity());
        QBitmapUtils.updateResources(act, "/sdcard/x.mp4");
        System.out.println("scanned=" + org.robolectric.shadows.ShadowMediaScannerConnection.getSavedPaths());

        Bitmap in = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        in.eraseColor(Color.RED);
        java.lang.reflect.Method m = QGlideRoundTransform.class.getDeclaredMethod("transform", com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool.class, Bitmap.class, int.class, int.class);
        m.setAccessible(true);
        Bitmap out = (Bitmap) m.invoke(new QGlideRoundTransform(act, 10), new BitmapPoolAdapter(), in, 100, 100);
        System.out.println("corner=" + Integer.toHexString(out.getPixel(0, 0)) + " mid=" + Integer.toHexString(out.getPixel(50, 50)));
    }
}
