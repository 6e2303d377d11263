/*
 * Shows download cards for the offline package that belongs to the book id held in SettingStore,
 * and keeps each card in step with download and delete broadcasts. onCreate registers the local
 * receiver first, then asks DictQueryWorker for the book's press (request 25). That result chains
 * a second query for the press's offline items (request 26), which are filtered to the current
 * book and laid out two cards per row. The receiver later finds an item in downloadItems by
 * resource name, changes its status or progress in place, and pushes that state to the card stored
 * in cardViews under the item's book id.
 */
package com.melravan.norrazo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melravan.norrazo.R;
import com.melravan.norrazo.database.DictQueryWorker;
import com.melravan.norrazo.database.WorkerBase;
import com.melravan.norrazo.book.BookDao.Book;
import com.melravan.norrazo.book.PressDao.Press;
import com.melravan.norrazo.diagnostics.AnalyticsHelper;
import com.norrazo.provider.SettingStore;
import com.melravan.norrazo.utils.Logger;
import com.melravan.norrazo.view.BookDownloadCardView;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class OfflinePackageActivity extends BaseActivity implements View.OnClickListener, WorkerBase.ResultListener {
	
    private Button backButton;
    private TextView pressNameText;
    private LinearLayout contentLayout;
    
    /**
     * Press returned for request 25; its id drives the request 26 query and its names fill the
     * title.
     */
    private Press offlinePackage;
    /**
     * Starts as an empty list, so broadcasts that arrive before request 26 returns find no item;
     * afterwards it is the same list object that showItems filters.
     */
    private List<DownloadItem> downloadItems;
    /**
     * Cards keyed by book id, the same key updateCard looks up; a later put with an id already
     * present replaces the earlier entry.
     */
    private SparseArray<BookDownloadCardView> cardViews;
    private DownloadStatusReceiver statusReceiver;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_package);
        
        backButton = (Button) findViewById(R.id.button_title);
        pressNameText = (TextView) findViewById(R.id.tv_press_name);
        contentLayout = (LinearLayout) findViewById(R.id.download_content_id);

        cardViews = new SparseArray<>();
        downloadItems = new LinkedList<>();
        
        backButton.setOnClickListener(this);
        
        // Registered here and released in onDestroy, so the receiver lives as long as the
        // activity; broadcasts that come before the items load match nothing and change no card.
        registerDownloadReceiver();
        
        requestPackage();
	}
	
	/**
	 * Asks for the press of the stored book; the answer comes back later through onResult with
	 * code 25.
	 */
	private void requestPackage() {
		int bookId = SettingStore.getBookId(this);
    	// A zero id is only logged; the query is still sent with it.
    	if (bookId == 0) {
    		Logger.trace();
    	}
    	// 25: press of the current book
        DictQueryWorker.getInstance().queryDetailByItem(25, bookId, this);
	}
	
	@Override
	protected void onResume() {
	    super.setStatusBarDark(false);
		super.onResume();
		AnalyticsHelper.trackEvent(this, "offline_package_resume");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// Stops status broadcasts before the activity is torn down; the helper's null check covers
		// a receiver that was never created.
		unregisterDownloadReceiver();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if(v.equals(backButton)){
			finish();
		}
	}

	@Override
	public void onResult(int resultCode, Object resultObj) {
	    
	    // Results arrive in two steps: 25 delivers the press and chains request 26, whose result
	    // is the item list.
	    switch (resultCode) {
        case 25:
            offlinePackage = (Press) resultObj;
            // A null press ends the chain here, so no items are requested and the title stays
            // unset.
            if (offlinePackage != null) {
                // 26: offline packages of the press
                DictQueryWorker.getInstance().queryOffline(26, 
                        offlinePackage.id, OfflinePackageActivity.this);
                // Short name and name are joined with no separator.
                pressNameText.setText(offlinePackage.shortName+offlinePackage.name);
            }
            
            break;
        case 26:
            // showItems then removes entries from this same list object, so the receiver only ever
            // searches items of the current book.
            downloadItems = (List<DownloadItem>) resultObj;
            showItems(downloadItems);
            break;
            
        default:
            break;
        }
	    

	}
	
	/**
	 * Lays out items in rows of two equal-width cards. Example: three items give a first row with
	 * two cards and a second row with one real card plus an invisible filler; zero items leave one
	 * empty row in the content layout; a null list adds nothing.
	 */
	private void showItems(List<DownloadItem> items) {
		if (items != null) {
			
			int bookId = SettingStore.getBookId(getApplicationContext());
			Iterator<DownloadItem> iterator = items.iterator();
			while (iterator.hasNext()) {
				DownloadItem item = iterator.next();
				// Removes, in place, every item whose book is not the current one.
				if (item.resource.id != bookId) {
					iterator.remove();
				}
			}

	        int showCount = items.size();
	        
	        LinearLayout rowLayout = createRowLayout();
	        contentLayout.addView(rowLayout);
	        // Each card gets half the margin on every side, so neighbouring cards end up one full
	        // margin apart; with a 16 px margin that is 8 px per side and 16 px between cards.
	        int gapSize = getResources().getDimensionPixelSize(R.dimen.margin) / 2;
	        for (int i = 0; i < showCount;) {
	        	// A row is full at two children, so a new row is started before the third, fifth
	        	// and later cards.
	        	if (rowLayout.getChildCount() == 2) {
	        		rowLayout = createRowLayout();
	        		contentLayout.addView(rowLayout);
	        	}
	        	
	        	BookDownloadCardView cardView = new BookDownloadCardView(this);
	        	// Zero width with weight 1 splits the row width evenly between the cards in it.
	        	LinearLayout.LayoutParams weightParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
	        	weightParam.setMargins(gapSize, gapSize, gapSize, gapSize);
	        	cardView.setLayoutParams(weightParam);
	            cardView.bind(items.get(i).resource, items.get(i).resName);
	            // Registered so updateCard can reach this card from a broadcast.
	            cardViews.put(items.get(i).resource.id, cardView);
	            rowLayout.addView(cardView);
	            
	    		i++;
	    	}
	    	
	        // pad an odd last row with an invisible card so both columns keep the same width
	        if (1 == rowLayout.getChildCount()) {
	        	BookDownloadCardView cardView = new BookDownloadCardView(this);
	        	LinearLayout.LayoutParams weightParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
	        	cardView.setVisibility(View.INVISIBLE);
	        	weightParam.setMargins(gapSize, gapSize, gapSize, gapSize);
	        	cardView.setLayoutParams(weightParam);
	        	rowLayout.addView(cardView);
	        }
	    	
		}
	}
	
	private LinearLayout createRowLayout() {
		LinearLayout layout = new LinearLayout(this);
    	layout.setOrientation(LinearLayout.HORIZONTAL);
    	LinearLayout.LayoutParams wrapParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    	layout.setLayoutParams(wrapParam);
    	
    	return layout;
	}
	
	/**
	 * Linear search by resource name; returns the first match, or null when no item has that name,
	 * which includes the time before the list has loaded.
	 */
	private DownloadItem findItemByResName(String resName) {
		for (DownloadItem item : downloadItems) {
    		if (item.resName.equals(resName)) {
    			return item;
    		}
    	}
    	
    	return null;
	}
	
	/**
	 * Pushes an item's current status and progress to its card; a null item or an id with no card
	 * is ignored, so broadcasts for unknown names end here without effect.
	 */
	private void updateCard(DownloadItem item) {
		if (item != null) {
			BookDownloadCardView cardView = cardViews.get(item.resource.id);    		
    		if (cardView != null) {
    			cardView.postState(item.status, item.progress);
    		}
		}
	}
	
	// card states: 1 not downloaded, 2 downloading, 3 paused, 4 downloaded, 5 deleting, 7 waiting
	private class DownloadStatusReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Stays null in every branch where no item carries the broadcast name, which makes the
			// final updateCard call a no-op.
			DownloadItem updatedItem = null;
			String action = intent.getAction();
			if (action.equals("com.melravan.norrazo.action.broadcast_download_waiting")) {
				String resName = intent.getStringExtra("param_download_resname");
				updatedItem = findItemByResName(resName);
				if (updatedItem != null) {
					updatedItem.status = 7;
				} 
			} else if (action.equals("com.melravan.norrazo.action.broadcast_download_start")) {
				String resName = intent.getStringExtra("param_download_resname");
				updatedItem = findItemByResName(resName);
				if (updatedItem != null) {
					// A new download restarts progress at zero before the first step arrives.
					updatedItem.progress = 0;
					updatedItem.status = 2;
				} 
			} else if (action.equals("com.melravan.norrazo.action.broadcast_download_step")) {
	    		String resName = intent.getStringExtra("param_download_resname");
	    		updatedItem = findItemByResName(resName);
				if (updatedItem != null) {
					// Progress comes from the step extra, or 0 when it is absent; status is set to
					// 2 as well, so a step also moves a waiting or paused card to downloading.
					updatedItem.progress = intent.getIntExtra("param_download_step", 0);
					updatedItem.status = 2;
				} 
			} else if (action.equals("com.melravan.norrazo.action.broadcast_download_pauseing")) {
				String resName = intent.getStringExtra("param_download_resname");
				updatedItem = findItemByResName(resName);
				if (updatedItem != null) {
					updatedItem.status = 3;
				} 
			} else if (action.equals("com.melravan.norrazo.action.broadcast_download_paused")){
				String resName = intent.getStringExtra("param_download_resname");
				updatedItem = findItemByResName(resName);
				if (updatedItem != null) {
					updatedItem.status = 3;
				} 
			} else if (action.equals("com.melravan.norrazo.action.broadcast_download_finished")) {
				String resName = intent.getStringExtra("param_download_resname");
				// A missing result extra counts as failure here, unlike the delete result below.
				boolean result = intent.getBooleanExtra("param_download_result", false);
				if (result) {
					updatedItem = findItemByResName(resName);
					if (updatedItem != null) {
						updatedItem.status = 4;
					} 
				} else {
					updatedItem = findItemByResName(resName);
					if (updatedItem != null) {
						// A failed download drops progress to zero and shows the paused state.
						updatedItem.progress = 0;
						updatedItem.status = 3;
					} 
				}
			} else if (action.equals("com.melravan.norrazo.action.broadcast_delete_start")) {
				// Delete broadcasts carry the name under a different extra key than download
				// broadcasts.
				String resName = intent.getStringExtra("param_delete_param");
				updatedItem = findItemByResName(resName);
				if (updatedItem != null) {
					updatedItem.status = 5;
				} 
			} else if (action.equals("com.melravan.norrazo.action.broadcast_delete_finished")) {
				String resName = intent.getStringExtra("param_delete_param");
				// A missing delete result counts as success; a failed delete puts the card back to
				// the downloaded state.
				boolean result = intent.getBooleanExtra("param_delete_result", true);
				if (result) {
					updatedItem = findItemByResName(resName);
					if (updatedItem != null) {
						updatedItem.status = 1;
					} 
				} else {
					updatedItem = findItemByResName(resName);
					if (updatedItem != null) {
						updatedItem.status = 4;
					} 
				}
			}
			
			// Called once, for whichever branch ran.
			updateCard(updatedItem);
		}
		
	}
	
	private void registerDownloadReceiver() {
		// Lists the same eight actions the receiver handles; an action added to one place must be
		// added to the other.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.melravan.norrazo.action.broadcast_download_waiting");
		filter.addAction("com.melravan.norrazo.action.broadcast_download_start");
		filter.addAction("com.melravan.norrazo.action.broadcast_download_step");
		filter.addAction("com.melravan.norrazo.action.broadcast_download_pauseing");
		filter.addAction("com.melravan.norrazo.action.broadcast_download_paused");
		filter.addAction("com.melravan.norrazo.action.broadcast_download_finished");
		filter.addAction("com.melravan.norrazo.action.broadcast_delete_start");
		filter.addAction("com.melravan.norrazo.action.broadcast_delete_finished");
		
		statusReceiver = new DownloadStatusReceiver();
		// Registered through LocalBroadcastManager, so only broadcasts sent within this app's
		// process reach it.
		LocalBroadcastManager.getInstance(this).registerReceiver(statusReceiver, filter);
	}
	
	private void unregisterDownloadReceiver() {
		if (statusReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(statusReceiver);
		}
	}
	
    /**
     * One downloadable book with its current card state; the receiver changes status and progress
     * in place.
     */
    public static class DownloadItem {
    	public int status;
    	public int progress;
    	public String resName;
    	public Book resource;
    	public int sortOrder;
    	
    	/**
    	 * The name used to match broadcasts is copied from the book's resource field.
    	 */
    	public DownloadItem(Book item) {
    		resName = item.resource;
    		resource = item;
    	}
    }
    
}
