package com.brirerel.galmevo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bean.DataUrl;
import com.brirerel.galmevo.APPApplication;
import com.brirerel.galmevo.R;
import com.brirerel.galmevo.utils.QSystemUtils;
import com.pelviro.DataDownloadVideo;
import com.pelviro.DownloadConfig;

import java.util.List;

/**
 * 视频下载对话框
 * Lists the videos found on a page (the first one picked) and a file name made from the page
 * title. Neither button dismisses the dialog; the listener receives it and decides.
 */
public class QDownloadDialog extends Dialog {

    private Context context;
    private View view;
    private DataDownloadVideo download;
    private OnclickListner onclickListner;
    private RadioGroup radioVideos;
    private EditText editFileName;

    public QDownloadDialog(@NonNull Context context, DataDownloadVideo download) {
        super(context, R.style.PromptDialogStyle);
        this.context = context;
        this.download = download;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = LayoutInflater.from(context).inflate(R.layout.dialog_download, null);
        view.setMinimumWidth(APPApplication.getInstance().getScreenWidth() - QSystemUtils.dp2px(context, 100));
        if (!TextUtils.isEmpty(download.getVideoname())) {
            ((TextView) view.findViewById(R.id.text_download_title)).setText(download.getVideoname());
        }
        radioVideos = view.findViewById(R.id.radio_videos);
        List<DataUrl> dataUrls = download.getDataUrls();
        if (dataUrls != null) {
            for (int i = 0; i < dataUrls.size(); i++) {
                RadioButton radioButton = new RadioButton(context);
                // Ids count from 1 inside the group; the tag holds the address to download.
                radioButton.setId(i + 1);
                radioButton.setTag(dataUrls.get(i).getUrl());
                radioButton.setText(dataUrls.get(i).getUrl());
                radioButton.setSingleLine(true);
                radioButton.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                radioVideos.addView(radioButton);
            }
            if (!dataUrls.isEmpty()) {
                radioVideos.check(1);
            }
        }
        editFileName = view.findViewById(R.id.edit_filename);
        editFileName.setText(defaultFileName());

        view.findViewById(R.id.text_download_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QSystemUtils.hideInputmethod(editFileName);
                onclickListner.cancel(QDownloadDialog.this, getPickedUrl());
            }
        });
        view.findViewById(R.id.text_download_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fileName = editFileName.getText().toString().trim();
                if (TextUtils.isEmpty(fileName)) {
                    Toast toast = Toast.makeText(context, context.getResources().getString(R.string.dialog_download_name_empty),
                            Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP, 0, 0);
                    toast.show();
                    return;
                }
                QSystemUtils.hideInputmethod(editFileName);
                onclickListner.Download(QDownloadDialog.this, getPickedUrl(), fileName);
            }
        });
        // Back and outside taps are ignored; only the two buttons close the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(view);
    }

    /**
     * The page title (a separator in it would make a folder of the path) with the mp4 suffix, or
     * the current time when the page has no title yet.
     */
    private String defaultFileName() {
        String name = download.getVideoname();
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(name.trim())) {
            name = String.valueOf(System.currentTimeMillis());
        }
        return name.trim().replace('/', '_') + DownloadConfig.MP4;
    }

    private String getPickedUrl() {
        View picked = radioVideos.findViewById(radioVideos.getCheckedRadioButtonId());
        return picked == null ? null : (String) picked.getTag();
    }

    public void Myshow() {
        show();
    }

    /**
     * Must be set before a button is tapped.
     */
    public void setOnclickListner(OnclickListner onclickListner) {
        this.onclickListner = onclickListner;
    }

    public interface OnclickListner {
        void Download(Dialog dialog, String url, String fileName);

        void cancel(Dialog dialog, String url);
    }
}
