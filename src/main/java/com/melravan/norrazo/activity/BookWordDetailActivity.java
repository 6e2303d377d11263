/*
 * Shows the dictionary entry for one word passed in the launching intent: it requests the entry
 * from ChineseWordManager and gives the result to WordDetailView. While open, it also listens for
 * download-state local broadcasts and forwards each one's resource name, action and step to the
 * same view. A missing or empty word finishes the activity in onCreate before the layout, the
 * request or the receiver are set up.
 */
package com.melravan.norrazo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.melravan.norrazo.R;
import com.melravan.norrazo.database.ChineseWordManager;
import com.melravan.norrazo.database.WorkerBase;
import com.melravan.norrazo.dict.zh.WordBasics.BasicsWordInfo;
import com.melravan.norrazo.diagnostics.AnalyticsHelper;
import com.melravan.norrazo.view.WordDetailView;

public class BookWordDetailActivity extends BaseActivity implements OnClickListener, WorkerBase.ResultListener {
    
    private Button backButton;
    /**
     * Callers must set this key; without a non-empty value the activity closes at once.
     */
    public static final String EXTRA_WORD = "word";
    private WordDetailView wordDetailView;
    private String word;
    private WordDetailReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        word = getIntent().getStringExtra(EXTRA_WORD);
        // Finishing before registration leaves the receiver null, and unregisterReceiver2's null
        // check covers that path when onDestroy runs.
        if (TextUtils.isEmpty(word)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_book_word_detail);
        initViews();
        requestWordDetail();
        registerReceiver2();
    }
    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsHelper.trackEvent(this, "word_detail_resume");
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver2();
        super.onDestroy();
    }

    private void requestWordDetail() {
        // Request code 11 is the one onResult handles; every other code is ignored.
        ChineseWordManager.getInstance().requestChineseWord(11, word, 90L, this);
    }

    private void initViews() {
        wordDetailView = (WordDetailView) findViewById(R.id.word_detail);
        backButton = (Button) findViewById(R.id.book_word_detail_button_back);
        findViewById(R.id.book_word_detail_root).setBackgroundResource(R.color.main_color_boy);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onResult(int what, Object result) {
        switch (what) {
            case 11:
                // The result goes to setViewsVaule unchecked, so a null result is passed on as it
                // is.
                BasicsWordInfo wordInfo = (BasicsWordInfo) result;
                wordDetailView.setViewsVaule(wordInfo);
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        if (view.equals(backButton)) {
            finish();
        }
    }
    /**
     * Subscribes to six download-state actions through LocalBroadcastManager; the receiver
     * forwards all of them without filtering by action.
     */
    private void registerReceiver2() {
        // 注册接收下载状态变更的广播
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("com.melravan.norrazo.action.broadcast_download_waiting");
        filter2.addAction("com.melravan.norrazo.action.broadcast_download_start");
        filter2.addAction("com.melravan.norrazo.action.broadcast_download_step");
        filter2.addAction("com.melravan.norrazo.action.broadcast_download_pauseing");
        filter2.addAction("com.melravan.norrazo.action.broadcast_download_paused");
        filter2.addAction("com.melravan.norrazo.action.broadcast_download_finished");
        receiver = new WordDetailReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter2);
    }
    
    private void unregisterReceiver2() {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }
    }
    private class WordDetailReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String resourceName = intent.getStringExtra("param_download_resname");
            String action = intent.getAction();
            // A broadcast without a step extra is forwarded with step 0.
            int pos = intent.getIntExtra("param_download_step", 0);
            
            wordDetailView.handleDownloadBroadcast(resourceName, action, pos);
        }
        
    }

}
