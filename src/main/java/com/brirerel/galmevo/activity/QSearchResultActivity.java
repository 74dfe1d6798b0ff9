/*
 * Collects a search term or URL: the keyboard is shown 300 ms after the view is set up, and the
 * IME search action saves the non-empty text to search history and returns it to the caller as the
 * "URL" extra with RESULT_OK. The back button hides the keyboard and finishes without setting a
 * result, so the caller gets the default cancelled result.
 */
package com.brirerel.galmevo.activity;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.brirerel.galmevo.R;
import com.brirerel.galmevo.base.BaseActivity;
import com.brirerel.galmevo.utils.QSystemUtils;
import com.pelviro.ToastUtil;
import com.galmevo.downloader.db.dao.QSearchHistoryDao;
import com.galmevo.downloader.entities.SearchHistoryEntry;

public class QSearchResultActivity extends BaseActivity {
    private EditText edittext;

    @Override
    protected void initialize() {
        setContentView(R.layout.activity_search_result);
    }

    @Override
    protected void initView() {
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QSystemUtils.hideInputmethod(edittext);
                finish();
            }
        });
        edittext = (EditText) findViewById(R.id.edittext);
        edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    searchOnclick();
                }
                // Returning false leaves the editor's default action handling in place, even after
                // a search.
                return false;
            }
        });
        findViewById(R.id.img_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only clears the field; the keyboard and the history stay as they are.
                edittext.setText("");
            }
        });

        // The keyboard is shown from a delayed post instead of directly in initView.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                QSystemUtils.showInputmethod(edittext);
            }
        }, 300);
    }

    private void searchOnclick() {
        String url = edittext.getText().toString();

        if (TextUtils.isEmpty(url)) {
            ToastUtil.showLongToast(context, getResources().getString(R.string.empty_search));
        } else {
            // The text is stored as both fields of the entry, and newOrUpdate is used so repeating
            // a search does not simply insert it again.
            SearchHistoryEntry searchHistoryEntry = new SearchHistoryEntry(url, url);

            QSearchHistoryDao searchHistoryDao = new QSearchHistoryDao(context);
            searchHistoryDao.newOrUpdate(searchHistoryEntry);

            Intent intent = new Intent();
            // "URL" is the same extra key that HomeLaunchActivity reads to start a search.
            intent.putExtra("URL", url);

            // The result is set before finish so the caller receives it with the intent.
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
