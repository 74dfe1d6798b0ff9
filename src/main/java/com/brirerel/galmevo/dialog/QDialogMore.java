/*
 * Bottom-anchored, full-width menu dialog whose rows each dismiss it first and then act. The rows
 * open the bookmark and history screen, open the video manager with an extra, or call refresh or
 * exit on the host activity. The dialog must be created with a HomeLaunchActivity context for
 * those last two rows, because they cast context to that class.
 */
package com.brirerel.galmevo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.brirerel.galmevo.APPApplication;
import com.brirerel.galmevo.R;
import com.brirerel.galmevo.activity.HomeLaunchActivity;
import com.brirerel.galmevo.activity.QBookmarkHistoryActivity;
import com.brirerel.galmevo.activity.QVideoManagerActivity;

/**
 * More对话框
 */

public class QDialogMore extends Dialog {

    private Context context;
    private View view;

    public QDialogMore(@NonNull Context context) {
        super(context, R.style.BottomDialogStyle);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Set on the window in onCreate before any content is added, which pins the dialog to the
        // bottom edge and centres it horizontally.
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        view = LayoutInflater.from(context).inflate(R.layout.dialog_more, null);
        // Minimum width equals the screen width reported by the application, so the content asks
        // for at least the full screen width.
        view.setMinimumWidth(APPApplication.getInstance().getScreenWidth());
        view.findViewById(R.id.img_close).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

        view.findViewById(R.id.linear_bookmark).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before startActivity means the menu is already gone when the user
                // comes back.
                dismiss();
                context.startActivity(new Intent(context, QBookmarkHistoryActivity.class));
            }
        });

        view.findViewById(R.id.linear_myvideo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                Intent intent = new Intent(context, QVideoManagerActivity.class);
                // The key CURREUNT_ITEM is used exactly as spelled, and the value 1 travels to
                // QVideoManagerActivity with the intent.
                intent.putExtra("CURREUNT_ITEM", 1);
                context.startActivity(intent);
            }
        });

        view.findViewById(R.id.lieanr_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                ((HomeLaunchActivity)context).refresh();
            }
        });

        view.findViewById(R.id.linear_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                ((HomeLaunchActivity)context).exit();
            }
        });
        setContentView(view);
    }

    public void myShow() {
        show();
    }

}
