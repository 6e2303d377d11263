/*
 * Shows a download card for each of three dictionary resources and keeps each card in step with
 * the download and delete progress reported by local broadcasts. onCreate binds the three cards
 * and stores them by resource name. It adds a matching DictEntry for each card, then registers
 * DictDownloadReceiver, which stays registered until onDestroy. Each broadcast names a resource;
 * the receiver finds that entry with findDictEntry and updates its status and progress.
 * refreshDictCard then pushes that pair to the card stored under the same name. The resource name
 * is the only key joining broadcasts, entries and cards, so all three must spell it the same way.
 */
package com.melravan.norrazo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;

import com.melravan.norrazo.R;
import com.melravan.norrazo.diagnostics.AnalyticsHelper;
import com.melravan.norrazo.view.DictDownloadCardView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class DictManagerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Mutable state for one resource, which the receiver edits in place. Status and progress start
     * at 0, outside the listed status codes, until the first broadcast for that resource arrives.
     */
    public static class DictEntry {
        public DictEntry(String res) {
            resName = res;
        }

        /**
         * Key compared with the resource name extra of each broadcast and used as the dictCards
         * key.
         */
        public String resName;
        public int reserved;
        public int status;
        public int progress;
    }
    
    /**
     * Card views keyed by resource name. refreshDictCard looks cards up here, so a name without a
     * card gets no visual update.
     */
    private HashMap<String, DictDownloadCardView> dictCards ;
    /**
     * Scanned front to back by findDictEntry; the first entry with an equal name wins.
     */
    private List<DictEntry> dictEntries;
    
    private Button backButton;
    private DictDownloadReceiver downloadReceiver;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dict_manager);
        
        backButton = (Button)findViewById(R.id.dict_manager_button_back);
        
        dictCards = new HashMap<String, DictDownloadCardView>();
        dictEntries = new LinkedList<DictEntry>();
        
        DictDownloadCardView tempCard = (DictDownloadCardView)findViewById(R.id.relative_download_sylj);
        // The same string serves as bind key, map key and entry name. Changing one without the
        // others leaves that card without updates.
        tempCard.bind(R.string.dict_ec, "dictionary");
        dictCards.put("dictionary", tempCard);
        dictEntries.add(new DictEntry("dictionary"));
        
        tempCard = (DictDownloadCardView)findViewById(R.id.relative_download_tongfanyici);
        tempCard.bind(R.string.dict_tongfanyici, "dictionary_synonym");
        dictCards.put("dictionary_synonym", tempCard);
        dictEntries.add(new DictEntry("dictionary_synonym"));

        tempCard = (DictDownloadCardView)findViewById(R.id.relative_download_shuangyuliju);
        tempCard.bind(R.string.dict_shuangyuliju, "dictionary_sentence");
        dictCards.put("dictionary_sentence", tempCard);
        dictEntries.add(new DictEntry("dictionary_sentence"));
        
        backButton.setOnClickListener(this);
        // Registered in onCreate and removed in onDestroy, so cards keep updating while the
        // activity is paused or stopped.
        registerDownloadReceiver();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsHelper.trackEvent(this, "download_dict_resume");
    }
    
    @Override
    public void onClick(View v) {
        if (v.equals(backButton)) {
            finish();
        } 
    }
    
    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so no broadcast reaches the receiver after teardown.
        // The null check covers the case where registration never ran.
        unregisterDownloadReceiver();
        super.onDestroy();
    }
    
    private void registerDownloadReceiver() {
        // LocalBroadcastManager delivers only broadcasts sent inside this process. Each action
        // string must match the sender's exactly, as written.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.melravan.norrazo.action.broadcast_download_waiting");
        filter.addAction("com.melravan.norrazo.action.broadcast_download_start");
        filter.addAction("com.melravan.norrazo.action.broadcast_download_step");
        filter.addAction("com.melravan.norrazo.action.broadcast_download_pauseing");
        filter.addAction("com.melravan.norrazo.action.broadcast_download_paused");
        filter.addAction("com.melravan.norrazo.action.broadcast_download_finished");
        filter.addAction("com.melravan.norrazo.action.broadcast_delete_start");
        filter.addAction("com.melravan.norrazo.action.broadcast_delete_finished");
        downloadReceiver = new DictDownloadReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, filter);
    }
    
    private void unregisterDownloadReceiver() {
        if (downloadReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
        }
    }
    
    // status values: 1 not downloaded, 2 downloading, 3 paused, 4 downloaded, 5 deleting, 7 waiting
    private class DictDownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // entry stays null for an action with no branch here or for an unknown resource name,
            // and refreshDictCard then does nothing.
            DictEntry entry = null;
            String resName;
            final String action = intent.getAction();

            if (action.equals("com.melravan.norrazo.action.broadcast_download_waiting")) {
                resName = intent.getStringExtra("param_download_resname");
                entry = findDictEntry(resName);
                if (entry != null) {
                    entry.status = 7;
                }
            } else if (action.equals("com.melravan.norrazo.action.broadcast_download_start")) {
                resName = intent.getStringExtra("param_download_resname");
                entry = findDictEntry(resName);
                if (entry != null) {
                    // A start resets progress, so a card that was paused or failed earlier shows 0
                    // until the first step arrives.
                    entry.progress = 0;
                    entry.status = 2;
                }
            } else if (action.equals("com.melravan.norrazo.action.broadcast_download_step")) {
                resName = intent.getStringExtra("param_download_resname");
                entry = findDictEntry(resName);
                if (entry != null) {
                    // A missing step extra reads as 0. Status is set back to 2, so a step arriving
                    // after a pause shows the card as downloading again.
                    entry.progress = intent.getIntExtra("param_download_step", 0);
                    entry.status = 2;
                }
            } else if (action.equals("com.melravan.norrazo.action.broadcast_download_pauseing")) {
                resName = intent.getStringExtra("param_download_resname");
                entry = findDictEntry(resName);
                if (entry != null) {
                    entry.status = 3;
                }
            } else if (action.equals("com.melravan.norrazo.action.broadcast_download_paused")) {
                resName = intent.getStringExtra("param_download_resname");
                entry = findDictEntry(resName);
                if (entry != null) {
                    entry.status = 3;
                }
            } else if (action.equals("com.melravan.norrazo.action.broadcast_download_finished")) {
                resName = intent.getStringExtra("param_download_resname");
                // A missing result extra counts as failure here, while the delete branch below
                // treats a missing result as success.
                final boolean result = intent.getBooleanExtra("param_download_result", false);
                if (result) {
                    entry = findDictEntry(resName);
                    if (entry != null) {
                        entry.status = 4;
                    }
                } else {
                    entry = findDictEntry(resName);
                    if (entry != null) {
                        // A failed download clears progress and reports status 3, the same state a
                        // pause produces.
                        entry.progress = 0;
                        entry.status = 3;
                    }
                }
            } else if (action.equals("com.melravan.norrazo.action.broadcast_delete_start")) {
                // Delete broadcasts carry the resource name under a different extra key than
                // download broadcasts do.
                resName = intent.getStringExtra("param_delete_param");
                entry = findDictEntry(resName);
                if (entry != null) {
                    entry.status = 5;
                }
            } else if (action.equals("com.melravan.norrazo.action.broadcast_delete_finished")) {
                resName = intent.getStringExtra("param_delete_param");
                // Defaults to true, so a broadcast without the result extra marks the resource not
                // downloaded (1). A reported failure puts status back to 4, downloaded.
                final boolean result = intent.getBooleanExtra("param_delete_result", true);
                if (result) {
                    entry = findDictEntry(resName);
                    if (entry != null) {
                        entry.status = 1;
                    }
                } else {
                    entry = findDictEntry(resName);
                    if (entry != null) {
                        entry.status = 4;
                    }
                }
            }

            // Runs once for every action received, with whatever entry the matching branch found.
            refreshDictCard(entry);
        }
    }
    
    /**
     * Sends the entry's current status and progress to the card stored under its name. A null
     * entry, or a name with no card, is ignored.
     */
    private void refreshDictCard(final DictEntry entry) {
        if (entry != null) {
            final DictDownloadCardView card = dictCards.get(entry.resName);
            if (card != null) {
                card.postState(entry.status, entry.progress);
            }
        }
    }
    
    /**
     * Returns the first entry whose name equals res, or null. A null res never matches, because
     * equals is called on the stored name.
     */
    private DictEntry findDictEntry(final String res) {
        DictEntry entry = null;
        for (final DictEntry temp : dictEntries) {
            if (temp.resName.equals(res)) {
                entry = temp;
                break;
            }
        }
        
        return entry;
    }
}
