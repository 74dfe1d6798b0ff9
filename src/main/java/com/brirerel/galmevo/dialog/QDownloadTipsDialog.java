/*
 * A prompt dialog that shows an image and a tip message, with a single OK button that closes it.
 * The constructor loads the default tip text from resources, and setDrawable and setTips can be
 * chained to replace the image and text. onCreate reads both fields once, when it builds the view,
 * so the setters must be called before the dialog is first shown.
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

public class QDownloadTipsDialog extends Dialog {
    private Context context;
    private View view;
    private ImageView img;
    private TextView text_tips;
    private String tips;
    private int drawable = R.drawable.downloadtips;

    public QDownloadTipsDialog(@NonNull Context context) {
        super(context, R.style.PromptDialogStyle);
        this.context = context;
        tips = context.getResources().getString(R.string.download_tips);
    }

    public QDownloadTipsDialog setDrawable(int drawable) {
        this.drawable = drawable;
        return this;
    }

    public QDownloadTipsDialog setTips(String tips) {
        this.tips = tips;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = LayoutInflater.from(context).inflate(R.layout.dialog_downloadtips, null);
        // The layout is inflated without a parent, so the minimum width set here keeps the content
        // at least 240dp wide.
        view.setMinimumWidth(QSystemUtils.dp2px(context, 240f));

        view.findViewById(R.id.btn_OK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        img = (ImageView) view.findViewById(R.id.img);
        img.setImageResource(drawable);

        text_tips = (TextView) view.findViewById(R.id.text_tips);
        text_tips.setText(tips);
        // The back key and taps outside are both disabled, so the OK button is the only way the
        // user can close the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(view);
    }

    public void Myshow() {
        show();
    }
}
