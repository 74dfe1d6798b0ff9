/*
 * Shows an image and a tip message with a single OK button that closes it. The constructor loads
 * the default download tip text. The chainable setDrawable and setTips can replace the image and
 * text, and onCreate applies them when the dialog is first shown.
 */
package com.brirerel.galmevo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirerel.galmevo.R;
import com.brirerel.galmevo.utils.QSystemUtils;

public class DownloadTipsDialog extends Dialog {
    private View view;
    private Context context;

    private ImageView img;
    private TextView text_tips;

    private int drawable= R.drawable.downloadtips;

    private String tips;


    public DownloadTipsDialog(@NonNull Context context) {
        super(context, R.style.PromptDialogStyle);
        this.context=context;
        tips=context.getResources().getString(R.string.download_tips);
    }

    /**
     * Both setters take effect only if called before the first show, since onCreate reads drawable
     * and tips once.
     */
    public DownloadTipsDialog setDrawable(int drawable) {
        this.drawable = drawable;
        return this;
    }

    public DownloadTipsDialog setTips(String tips) {
        this.tips = tips;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view=  LayoutInflater.from(context).inflate(R.layout.dialog_downloadtips,null);
        view.setMinimumWidth(QSystemUtils.dp2px(context,240));//设置dialog的最小宽度为240dp

        view.findViewById(R.id.btn_OK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        img= (ImageView) view.findViewById(R.id.img);
        img.setImageResource(drawable);
        text_tips= (TextView) view.findViewById(R.id.text_tips);
        text_tips.setText(tips);
        // With back presses and outside taps disabled, the user closes the dialog with the OK
        // button.
        setCancelable(false);  //设置不能取消
        setCanceledOnTouchOutside(false);  //设置点击外部不消失

            /* 将视图添加到弹出对话框中 */
        setContentView(view);
    }

    /**
     * Plain show(); the setters return this so calls can chain into it.
     */
    public void Myshow(){
        show();
    }

}
