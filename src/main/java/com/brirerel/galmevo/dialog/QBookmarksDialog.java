/*
 * Dialog for entering a bookmark title and URL, which the three-argument constructor can prefill.
 * Myshow stores the result listener and shows the dialog, and onCreate builds the view. Cancel
 * hides the keyboard and dismisses. Confirm checks that both fields are non-empty and hands the
 * dialog and both strings to the listener. The dialog does not dismiss itself on confirm, so the
 * listener decides when to close it.
 */
package com.brirerel.galmevo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.brirerel.galmevo.APPApplication;
import com.brirerel.galmevo.R;
import com.brirerel.galmevo.utils.QSystemUtils;

/**
 * 书签添加对话框
 */

public class QBookmarksDialog extends Dialog {

    private Context context;
    private View view;
    private OnResultListner resultListner;
    private EditText title;
    private String default_title;
    private String default_url;

    /**
     * A null or empty title or url leaves the matching field blank, since onCreate fills a field
     * only when TextUtils.isEmpty is false.
     */
    public QBookmarksDialog(@NonNull Context context ,String title,String url) {
        super(context, R.style.PromptDialogStyle);
        this.context = context;
        this.default_title = title;
        this.default_url = url;
    }

    public QBookmarksDialog(@NonNull Context context) {
        super(context, R.style.PromptDialogStyle);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = LayoutInflater.from(context).inflate(R.layout.dialog_bookmarks, null);
        view.setMinimumWidth(APPApplication.getInstance().getScreenWidth() - QSystemUtils.dp2px(context, 100));
        title = view.findViewById(R.id.title_edit);
        final EditText url = view.findViewById(R.id.url_rdit);
        if(!TextUtils.isEmpty(default_url)){
            url.setText(default_url);
        }
        if(!TextUtils.isEmpty(default_title)){
            title.setText(default_title);
        }
        view.findViewById(R.id.text_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QSystemUtils.hideInputmethod(title);
                QSystemUtils.hideInputmethod(url);
                QBookmarksDialog.this.dismiss();
            }
        });

        view.findViewById(R.id.text_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title_s  = title.getText().toString();
                String url_s = url.getText().toString();
                // Title is checked before url, so with both empty only the title toast appears;
                // either failure returns with the dialog still open.
                if(TextUtils.isEmpty(title_s)){
                    Toast toast = Toast.makeText(context, context.getResources().getString(R.string.title_not_null),
                            Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP, 0, 0);
                    toast.show();
                    return;
                }
                if(TextUtils.isEmpty(url_s)){
                    Toast toast = Toast.makeText(context, context.getResources().getString(R.string.url_not_null),
                            Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP, 0, 0);
                    toast.show();
                    return;
                }
                QSystemUtils.hideInputmethod(title);
                QSystemUtils.hideInputmethod(url);
                // resultListner is set only by Myshow, so the dialog must be opened through Myshow
                // rather than plain show before confirm is tapped.
                resultListner.OnResult(QBookmarksDialog.this,title_s,url_s);
            }
        });
        // Neither the back key nor an outside touch closes the dialog, which leaves closing to the
        // cancel button or the listener.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(view);
    }


    public void Myshow(OnResultListner resultListner){
        this.resultListner = resultListner;
        // Handler() binds to the calling thread's Looper, so Myshow must be called on a thread
        // that has one. The runnable fires 200 ms later, after show() below has run onCreate and
        // assigned title.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                QSystemUtils.showInputmethod(title);
            }
        },200);
        show();
    }

    public interface OnResultListner{
        void OnResult(Dialog dialog,String title,String url);
    }
}
