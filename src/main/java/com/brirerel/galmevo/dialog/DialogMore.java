/*
 * Shows a full-width menu docked to the bottom of the screen with close, bookmarks, my videos,
 * refresh and exit entries. onCreate positions the window, inflates the menu and attaches a
 * handler to each entry. The bookmark and video entries open their activities through the stored
 * context, while refresh and exit call into the hosting activity.
 */
package com.brirerel.galmevo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.brirerel.galmevo.APPApplication;
import com.brirerel.galmevo.R;
import com.brirerel.galmevo.activity.QBookmarkHistoryActivity;
import com.brirerel.galmevo.activity.HomeLaunchActivity;
import com.brirerel.galmevo.activity.VideoManageActivity;

/**
 * Bottom menu spanning the screen width. The refresh and exit entries cast the context to
 * HomeLaunchActivity, so the dialog must be built with that activity as its context.
 */
public class DialogMore extends Dialog {
    private Context context;
    private View view;

    public DialogMore(Context context) {
        super(context, R.style.BottomDialogStyle);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window gravity keeps the sheet on the bottom edge and centered horizontally.
        getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        view = LayoutInflater.from(context).inflate(R.layout.dialog_more, null);
        view.setMinimumWidth(APPApplication.getInstance().getScreenWidth());//设置dialog的宽度为当前手机屏幕的宽度


        view.findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.linear_bookmark).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each entry dismisses the menu before acting, so the menu is not still open when
                // the user comes back to this screen.
                dismiss();
                context.startActivity(new Intent(context, QBookmarkHistoryActivity.class));
            }
        });
        view.findViewById(R.id.linear_myvideo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                context.startActivity(new Intent(context, VideoManageActivity.class));
            }
        });
        view.findViewById(R.id.lieanr_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                ((HomeLaunchActivity) context).refresh();
            }
        });
        view.findViewById(R.id.linear_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                ((HomeLaunchActivity) context).exit();
            }
        });

        setContentView(view);
    }


    /**
     * Calls show(), which runs onCreate on the first display.
     */
    public void myShow(){
        show();
    }
}
