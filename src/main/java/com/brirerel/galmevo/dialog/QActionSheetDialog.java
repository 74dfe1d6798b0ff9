/*
 * builder() creates the dialog, the title view and the row container that every other method uses,
 * so it must run before setTitle, setCancelable, setCanceledOnTouchOutside or show. addSheetItem
 * only records entries in a list. show turns that list into rows at display time. The rows depend
 * on whether a title is visible, so setTitle has to come before show to affect the separators.
 */
package com.brirerel.galmevo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirerel.galmevo.R;
import com.brirerel.galmevo.utils.QDeviceInfoUtils;
import com.brirerel.galmevo.utils.QSystemUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A sheet of actions at the bottom of the screen, above a Cancel button. Build it with builder(),
 * add items in the order they are listed, then show(). Tapping an item closes the sheet and calls
 * its listener with the item's index (0 for the first item added).
 */
public class QActionSheetDialog {
    private Context context;
    private Dialog dialog;
    private TextView txt_title;
    private LinearLayout lLayout_content;
    /**
     * Items are never removed, so showing again rebuilds the same rows plus any added since.
     */
    private List<SheetItem> sheetItemList = new ArrayList<>();

    public QActionSheetDialog(Context context) {
        this.context = context;
    }

    public QActionSheetDialog builder() {
        // The min width is set to the screen width so the content spans the whole bottom edge.
        View view = LayoutInflater.from(context).inflate(R.layout.view_action_sheet, null);
        view.setMinimumWidth(QDeviceInfoUtils.getScreenWidth(context));
        txt_title = (TextView) view.findViewById(R.id.txt_title);
        lLayout_content = (LinearLayout) view.findViewById(R.id.lLayout_content);
        // Cancel only dismisses, and no item listener is called.
        view.findViewById(R.id.txt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog = new Dialog(context, R.style.BottomDialogStyle);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        // Anchored bottom-left with zero offsets and a MATCH_PARENT width, so the sheet hugs the
        // bottom of the screen.
        dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        return this;
    }

    /**
     * Reveals the title view, which also gives the first row a separator line below the title.
     */
    public QActionSheetDialog setTitle(String title) {
        txt_title.setVisibility(View.VISIBLE);
        txt_title.setText(title);
        return this;
    }

    public QActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public QActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * Only stored here. The row view is created in show.
     */
    public QActionSheetDialog addSheetItem(String strItem, SheetItemColor color, OnSheetItemClickListener listener) {
        sheetItemList.add(new SheetItem(strItem, color, listener));
        return this;
    }

    public void show() {
        // Rows are built right before display, so items added after builder() are included.
        setSheetItems();
        dialog.show();
    }

    /**
     * One row per item, each below a 1px line except the first when there is no title.
     */
    private void setSheetItems() {
        // Clearing first keeps a second show from duplicating rows.
        lLayout_content.removeAllViews();
        // The container takes the line colour. Each 1px top margin lets it show through as a
        // separator between rows.
        lLayout_content.setBackgroundColor(context.getResources().getColor(R.color.actionsheet_line));
        for (int i = 0; i < sheetItemList.size(); i++) {
            // Captured per iteration, so the third item added reports index 2.
            final int index = i;
            final SheetItem sheetItem = sheetItemList.get(i);
            TextView textView = new TextView(context);
            textView.setText(sheetItem.name);
            textView.setTextSize(18);
            textView.setGravity(Gravity.CENTER);
            textView.setBackgroundResource(R.drawable.actionsheet_item_bg);
            textView.setTextColor(context.getResources().getColor(sheetItem.color.colorRes));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, QSystemUtils.dp2px(context, 45));
            // Example: with no title, row 0 has no margin and rows 1 and 2 get 1px lines. With a
            // title, row 0 also gets a line.
            if (i > 0 || txt_title.getVisibility() == View.VISIBLE) {
                params.topMargin = 1;
            }
            textView.setLayoutParams(params);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs before the dismiss and must be non-null.
                    sheetItem.itemClickListener.onClick(index);
                    dialog.dismiss();
                }
            });
            lLayout_content.addView(textView);
        }
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    private static class SheetItem {
        String name;
        OnSheetItemClickListener itemClickListener;
        SheetItemColor color;

        SheetItem(String name, SheetItemColor color, OnSheetItemClickListener itemClickListener) {
            this.name = name;
            this.color = color;
            this.itemClickListener = itemClickListener;
        }
    }

    public enum SheetItemColor {
        /**
         * Each constant holds a colour resource id that setSheetItems resolves when it colours the
         * row text.
         */
        GRAY(R.color.actionsheet_gray), Red(R.color.actionsheet_red);

        private final int colorRes;

        SheetItemColor(int colorRes) {
            this.colorRes = colorRes;
        }
    }
}
