/*
 * Collects a bookmark title and URL in a dialog and hands both to a caller-supplied listener. The
 * caller constructs it, optionally with values to prefill, then calls Myshow with an
 * OnResultListner. Calling show() triggers onCreate, which inflates the form and wires the
 * buttons. Confirm checks both fields and reports the first empty one in a top toast, keeping the
 * dialog open. Otherwise it passes the text to the listener without dismissing, so closing on
 * success is up to the listener.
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

public class BookmarksDialog extends Dialog {
    private View view;
    private Context context;
    private String default_title;
    private String default_url;
    /**
     * Set only by Myshow, and confirm calls it without a check, so the dialog must be opened
     * through Myshow rather than plain show().
     */
    private OnResultListner resultListner;

    /**
     * Kept as a field, unlike the URL box, because the delayed keyboard request in Myshow reads
     * it.
     */
    private EditText title;
    public BookmarksDialog(@NonNull Context context) {
        super(context, R.style.PromptDialogStyle);
        this.context=context;
    }
    public BookmarksDialog(@NonNull Context context,String title,String url) {
        super(context, R.style.PromptDialogStyle);
        this.context=context;
        this.default_title=title;
        this.default_url=url;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        view=  LayoutInflater.from(context).inflate(R.layout.dialog_bookmarks,null);
        view.setMinimumWidth(APPApplication.getInstance().getScreenWidth()- QSystemUtils.dp2px(context,100));//设置dialog的宽度为屏幕宽度减去100dp

        title= (EditText) view.findViewById(R.id.title_edit);
        final EditText url= (EditText) view.findViewById(R.id.url_rdit);
        // Prefill happens only for non-empty values, so the one-argument constructor and empty
        // strings both leave the fields blank.
        if (!TextUtils.isEmpty(default_url))
            url.setText(default_url);
        if (!TextUtils.isEmpty(default_title))
            title.setText(default_title);

        view.findViewById(R.id.text_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QSystemUtils.hideInputmethod(title);
                QSystemUtils.hideInputmethod(url);
                dismiss();
            }
        });
        view.findViewById(R.id.text_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title_text=title.getText().toString();
                String url_text=url.getText().toString();
                String Tips;
                // Title is checked before URL, so when both are empty only the title message
                // appears.
                if(TextUtils.isEmpty(title_text)){
                    Tips=context.getResources().getString(R.string.title_not_null);
                    Toast toast=Toast.makeText(context,Tips,Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP, 0, 0);
                    toast.show();
                    return;
                }
                if(TextUtils.isEmpty(url_text)){
                    Tips=context.getResources().getString(R.string.url_not_null);
                    Toast toast=Toast.makeText(context,Tips,Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP, 0, 0);
                    toast.show();
                    return;
                }
                QSystemUtils.hideInputmethod(title);
                QSystemUtils.hideInputmethod(url);
                // The listener receives this dialog so it can decide when to dismiss it.
                resultListner.OnResult(BookmarksDialog.this,title_text,url_text);
            }
        });
        setCancelable(false);  //设置不能取消
        setCanceledOnTouchOutside(false);  //设置点击外部不消失

            /* 将视图添加到弹出对话框中 */
        setContentView(view);
    }

    public void Myshow(OnResultListner resultListner){
        this.resultListner=resultListner;
        // Handler() binds to the calling thread's looper, so Myshow belongs on the UI thread. The
        // posted task runs after show() returns, and by then onCreate has assigned title on the
        // first show. The 200 ms delay puts the keyboard request after the dialog is showing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                QSystemUtils.showInputmethod(title);
            }
        },200);

        show();
    }

    public interface OnResultListner{
        void OnResult(Dialog dialog, String title, String url);
    }

}
