/*
 * Shows the table of contents for the currently selected book and lets the user open a page,
 * download or update the book package, open the word table or switch to another book. On every
 * start it reads the book id from SettingStore and sends several asynchronous queries through
 * DictQueryWorker, each tagged with a request code. onResult dispatches on that code, and the
 * book-info result (23) triggers a press query (24) whose result fills the header. The download
 * and update buttons are shown from the package's download state and hidden again when a local
 * broadcast reports a successful finish for this book's resource. catalogInfo and bookDetail are
 * shared by the query callbacks, the click handlers and the receiver, so the download and update
 * actions need both results to have arrived.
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
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melravan.norrazo.R;
import com.melravan.norrazo.database.DictQueryWorker;
import com.melravan.norrazo.database.WorkerBase;
import com.melravan.norrazo.book.BookDownloadItem;
import com.melravan.norrazo.book.BookPackageUtils;
import com.melravan.norrazo.book.CatalogQuery.CatalogItem;
import com.melravan.norrazo.book.BookDao.Book;
import com.melravan.norrazo.book.PressDao.Press;
import com.melravan.norrazo.diagnostics.AnalyticsHelper;
import com.melravan.norrazo.download.DownloadHelper;
import com.melravan.norrazo.image.ImageCacheManager;
import com.melravan.norrazo.image.RequestQueueProvider;
import com.norrazo.provider.SettingStore;
import com.melravan.norrazo.utils.FileUtils3;
import com.melravan.norrazo.utils.Logger;
import com.melravan.norrazo.utils.NetworkUtils;
import com.melravan.norrazo.utils.ProviderInfo;
import com.melravan.norrazo.utils.UiUtil;
import com.melravan.norrazo.utils.net.DianduChaciSupportRequest;
import com.melravan.norrazo.view.ConfirmDialog;

import java.util.List;

/**
 * 书籍目录列表
 */
public class BookCatalogActivity extends BaseActivity implements OnClickListener, WorkerBase.ResultListener {
    
    /**
     * 是否支持查词
     * */
    boolean supportsChaci;
    
    //目录列表
    private ListView catalogList;
    
    //返回按钮
    private Button backButton;
    
    //换书按钮
    private TextView changeView;
    //生字表
    private TextView wordTableView;
    //下载
    private TextView downloadView;
    
    //跟新
    private TextView updateView;
    
    //出版社名字
    private TextView pressNameView;
    
    //书的名字
    private TextView bookNameView;
    
    // 服务商
    private TextView providerView;
    
    // 书封面
    private ImageView bookImageView;
    
    /**
     * initViews makes this header visible only when the launching intent sets EXTRA_SUPPORT_CHACI
     * to true; nothing in this class hides it again.
     */
    private View headerView;
    
    //目录条目
    private List<CatalogItem> catalogItems;
    //书籍信息
    private Book catalogInfo; 
    
    /**
     * Press record delivered by request 24 and null until then; the download and update clicks
     * check it, and checkAndDownload reads its name for the prompt.
     */
    private Press bookDetail;
    
    private RelativeLayout rootLayout;
    
    /**
     * 是否显示头部和换书按钮
     * */
    public static final String EXTRA_SUPPORT_CHACI = "is";
    
    /**
     * Request asking the server whether the book supports word lookup, kept so onDestroy can
     * cancel it; because loadCatalog runs on every onStart, this may be reassigned, and only the
     * latest request is referenced.
     */
    private DianduChaciSupportRequest supportRequest;
    /**
     * 监听下载完成广播
     * */
    private DownloadFinishReceiver finishReceiver;

    // 供对话框监听器打开点读页
    static void openTouchRead(BookCatalogActivity activity, CatalogItem pageInfo) {
        // Static and package-visible so code outside this class can reach the private
        // startTouchRead with an explicit activity instance.
        activity.startTouchRead(pageInfo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_catalog);
        // Views must be bound before onStart runs loadCatalog, because the query callbacks write
        // straight into these fields.
        initViews();
        // Registered here and removed in onDestroy, so download-finished broadcasts are received
        // for the whole lifetime of the activity, including while it is stopped.
        registerFinishReceiver();
    }
    
    @Override
    protected void onResume() {
        super.setStatusBarDark(false);
        super.onResume();
        AnalyticsHelper.trackEvent(this, "unit_catalog_resume");
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the last support request issued by loadCatalog, if there was one; earlier
        // requests are no longer referenced.
        if (supportRequest != null) {
            supportRequest.cancel();
        }
        unregisterFinishReceiver();
    }
    
    /**
     * Binds all views and the activity-level click listener; the header and the change-book button
     * become visible only when the intent extra is true, and the extra defaults to false.
     */
    private void initViews() {
        backButton       = (Button) findViewById(R.id.book_catalog_button_back);
        catalogList      = (ListView) findViewById(R.id.book_catalog_content);
        wordTableView            = (TextView) findViewById(R.id.book_catalog_word_table);
        downloadView     = (TextView) findViewById(R.id.book_catalog_download);
        updateView       = (TextView) findViewById(R.id.book_catalog_update);
        pressNameView    = (TextView) findViewById(R.id.book_catalog_press_name);
        bookNameView     = (TextView) findViewById(R.id.book_catalog_name);
        bookImageView    = (ImageView) findViewById(R.id.book_catalog_image);
        headerView = findViewById(R.id.book_catalog_header);
        providerView = (TextView) findViewById(R.id.tv_provider);
        // Shows the first provider name; ProviderInfo.providers must be non-empty, otherwise
        // get(0) throws IndexOutOfBoundsException.
        providerView.setText(ProviderInfo.providers.get(0));
        changeView       = (TextView) findViewById(R.id.book_catalog_change);
        rootLayout       = (RelativeLayout) findViewById(R.id.book_catalog_root);

        backButton.setOnClickListener(this);
        changeView.setOnClickListener(this);
        wordTableView.setOnClickListener(this);
        downloadView.setOnClickListener(this);
        updateView.setOnClickListener(this);
        
        if (getIntent().getBooleanExtra(EXTRA_SUPPORT_CHACI, false)) {
            headerView.setVisibility(View.VISIBLE);
            changeView.setVisibility(View.VISIBLE);
        }
        
        rootLayout.setBackgroundResource(R.color.main_color_boy);
    }

    /**
     * loadCatalog runs before super.onStart and on every start, so returning from
     * ChooseBookActivity reloads the catalog for whatever book id is stored by then.
     */
    @Override
    protected void onStart() {
        loadCatalog();
        super.onStart();
    }

    /**
     * Sends up to four requests for the stored book id: codes 22, 23 and 39 come back through
     * onResult, and the support check goes to SupportResponseListener.
     */
    private void loadCatalog() {
        final int bookId = SettingStore.getBookId(this);
        // When the stored SettingStore.getInt4 value equals the current book id, word lookup is
        // taken as supported without asking the server; otherwise a request is queued and
        // supportsChaci is left unchanged here.
        if (SettingStore.getInt4(getApplicationContext()) != bookId) {
            
            //请求点读查词支持情况
            supportRequest = new DianduChaciSupportRequest(bookId, new SupportResponseListener(this, bookId), null);
            RequestQueueProvider.getQueue(getApplicationContext()).add(supportRequest);
        } else {
            supportsChaci = true;
        }
        
        //请求目录列表
        DictQueryWorker.getInstance().queryEntries(22, bookId, this);
        
        //请求书的信息
        DictQueryWorker.getInstance().queryItem(23, bookId, this);
        
        //请求查词按钮是否显示
        DictQueryWorker.getInstance().queryListWithExtra(39, bookId, this);
    }

    /**
     * Each result is cast to the type its code was requested for, so a code must only be reused
     * with the matching query. Codes 22, 23 and 39 skip or hide on a null result, while 24 logs
     * it.
     */
    @Override
    public void onResult(int what, Object result) {
        switch (what) {
            case 22:
                //请求目录列表
                List<CatalogItem> items = (List<CatalogItem>) result;
                if (items != null) {
                    // A new adapter is built for each result, and its constructor stores the list
                    // in the activity's catalogItems field, which getCount and getView read.
                    CatalogAdapter adapter = new CatalogAdapter(items);
                    catalogList.setAdapter(adapter);
                }
                
                break;
            case 23:
                //请求书的信息
                catalogInfo = (Book) result;
                if (catalogInfo != null) {
                    // The press query is chained here because it needs catalogInfo.pressId; case
                    // 24 then reads catalogInfo.name and cover and relies on this field still
                    // being set.
                    requestBookDetail();
                    showDownloadButtons();
                }
                break;
                
            case 24:
                //出版社信息
                bookDetail = (Press) result;
                if (bookDetail != null) {
                    pressNameView.setText(bookDetail.shortName);
                    bookNameView.setText(catalogInfo.name);
                    ImageCacheManager.getInstance(getApplicationContext())
                    .displayImage(catalogInfo.cover, bookImageView, -1);
                } else {
                    Logger.logUnexpected();
                }
                break;
                
            case 39:
                //请求查词按钮是否显示
                List list = (List) result;
                // The word table entry is shown only when query 39 returns at least one element; a
                // null or empty list hides it.
                if (list != null && list.size() > 0) {
                    wordTableView.setVisibility(View.VISIBLE);
                } else {
                    wordTableView.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }
    
    //根据下载状态显示和隐藏按钮
    private void showDownloadButtons() {
        if (DownloadHelper.isQueued(catalogInfo.resource) ||
                DownloadHelper.isStopped(catalogInfo.resource) ||
                DownloadHelper.isDeleting(catalogInfo.resource)) {
            return;
        } else if (DownloadHelper.isFileExists(1, catalogInfo.resource)) {
            if (DownloadHelper.isComplete(1, catalogInfo.resource)) {
                updateView.setVisibility(View.VISIBLE);
            } else {
                if (DownloadHelper.hasUpdate(this, 1, catalogInfo.resource)) {
                    updateView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (DownloadHelper.isFileComplete(BookCatalogActivity.this, catalogInfo.resource)) {
                downloadView.setVisibility(View.VISIBLE);
            } else {
                downloadView.setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * Queries the press by the book's press id with code 24, so onResult can fill in the press
     * name, book name and cover.
     */
    private void requestBookDetail() {
        DictQueryWorker.getInstance().queryDetail(24, catalogInfo.pressId, this);
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing TouchReadActivity in the task to the front and
     * closes the activities above it. The page and the current supportsChaci value travel as
     * extras.
     */
    private void startTouchRead(CatalogItem pageInfo) {
        Intent intentReading = new Intent(BookCatalogActivity.this, TouchReadActivity.class);
        intentReading.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intentReading.putExtra("detail_info", pageInfo);
        intentReading.putExtra("is_support_chaci", supportsChaci);
        BookCatalogActivity.this.startActivity(intentReading);
    }

    /**
     * The package is located through BookPackageUtils.getBookResource rather than catalogInfo, so
     * this works before request 23 returns. If the book database exists locally, the page opens at
     * once. Otherwise, a non-mobile connection opens it too, and a mobile connection opens it only
     * when getMobileVoice allows it, else a confirm dialog is shown. With no network a toast
     * appears and nothing opens.
     */
    final void openCatalogItem(final CatalogItem pageInfo) {
        
        // 检查书籍包是否存在
        if (BookDownloadItem.getInstance(BookPackageUtils.getBookResource(this)).isDbExists()) { // 已下载
            startTouchRead(pageInfo);
        } else { // 书未下载
            
            if (NetworkUtils.isNetworkAvailable(this)) {
                // 已联网
                if (NetworkUtils.isMobileNetwork(this)) {
                    // 移动网络
                    if (SettingStore.getMobileVoice(this)) {
                        // 允许移动网络设备业务
                        startTouchRead(pageInfo);
                    } else {
                        ConfirmDialog dialog = new ConfirmDialog(this);
                        dialog.setMessage(R.string.dialog_net_play_setting);
                        dialog.setNegativeText(R.string.cancel);
                        dialog.setPositiveText(R.string.ok);
                        dialog.setPositiveListener(new CatalogDownloadClickListener(this, pageInfo, dialog));
                        dialog.setNegativeListener(new CatalogDismissClickListener(this, dialog));
                        dialog.show();
                    }

                } else {
                  // 非移动网络
                    startTouchRead(pageInfo);                    
                }
            } else {
                // 网络未联网
                UiUtil.showShortToastRes(getApplicationContext(),
                        R.string.main_not_goto_page_dialog_text);
            }
        }
    }
    
    /**
     * Renders the shared catalogItems list. Level 1 rows are non-clickable section headings with
     * an optional short name, level 2 rows are clickable pages with an arrow and an optional page
     * number, and any other level is only logged.
     */
    private class CatalogAdapter extends BaseAdapter implements OnClickListener {
        public CatalogAdapter(List<CatalogItem> items) {
            catalogItems = items;
        }
        
        @Override
        public int getCount() {
            return catalogItems.size();
        }

        @Override
        public Object getItem(int position) {
            return getCatalogItem(position);
        }
        public CatalogItem getCatalogItem(int position) {
            return catalogItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the id, and BaseAdapter reports ids as unstable by default.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CatalogViewHolder holder = null;
            View view = convertView;
            
            CatalogItem item = catalogItems.get(position);

            // A holder is created only for a freshly inflated row; a recycled row brings back the
            // holder stored in its tag.
            if (convertView == null) {
                view = View.inflate(getApplicationContext(), R.layout.view_item_book_catalog, null);
                holder = new CatalogViewHolder();
                holder.nameView       = (TextView) view.findViewById(R.id.view_item_book_catalog_name);
                holder.simpleNameView = (TextView) view.findViewById(R.id.view_item_book_catalog_simple_name);
                holder.pageView       = (TextView) view.findViewById(R.id.view_item_book_catalog_page_name);
                holder.arrowView      = view.findViewById(R.id.view_item_book_catalog_arrow_id);
                // The short-name colour is chosen by login state only when the row is inflated, so
                // a recycled row keeps the colour it was created with.
                if(UiUtil.isLoggedIn(getApplicationContext())) {
                    holder.simpleNameView.setTextColor(getResources().getColor(R.color.main_bottom_bg_color_boy));
                } else {
                    holder.simpleNameView.setTextColor(getResources().getColor(R.color.main_bottom_bg_color_gril));
                }
                view.setTag(holder);
            } else {
                holder = (CatalogViewHolder) convertView.getTag();
            }

            // A recycled view without a holder tag is logged and returned without binding.
            if (holder == null) {
                Logger.logUnexpected();
            } else {
                // The item is stored on the holder so onClick can recover it from the row's tag.
                holder.catalogItem = item;
                holder.nameView.setText(item.name);
                // For a heading, the click listener is removed and the background made
                // transparent, because a recycled row may still carry the listener and selector
                // from a level 2 binding.
                if (item.level == 1) {
                    holder.pageView.setVisibility(View.GONE);
                    holder.arrowView.setVisibility(View.GONE);
                    if (TextUtils.isEmpty(item.shortName)) {
                        holder.simpleNameView.setVisibility(View.GONE);
                    } else {
                        holder.simpleNameView.setVisibility(View.VISIBLE);
                        holder.simpleNameView.setText(item.shortName);
                    }
                    view.setOnClickListener(null);
                    view.setBackgroundResource(android.R.color.transparent);
                } else if (item.level == 2) {
                    holder.simpleNameView.setVisibility(View.GONE);
                    holder.arrowView.setVisibility(View.VISIBLE);
                    // A missing page number hides the page label and logs the item instead of
                    // formatting an empty value.
                    if (TextUtils.isEmpty(item.pageNo)) {
                        holder.pageView.setVisibility(View.GONE);
                        Logger.logDebug(BookCatalogActivity.this,
                                R.string.debug_text_catalog_pageno_error,
                                item.toString());
                    } else {
                        holder.pageView.setVisibility(View.VISIBLE);
                        String pageText = String.format(getResources().getString(R.string.page_text), item.pageNo);
                        holder.pageView.setText(pageText);
                    }
                    // The adapter itself handles the click and finds the item through the holder
                    // tag set when the row was inflated.
                    view.setOnClickListener(this);
                    view.setBackgroundResource(R.drawable.selector_button_default);
                } else {
                    Logger.logDebug(BookCatalogActivity.this,
                            R.string.debug_text_catalog_level_error,
                            item.toString());
                }
            }

            return view;
        }

        /**
         * Opening a page requires FileUtils3.isPressLevelEnough; without it, a toast is shown and
         * an analytics event tagged level_catalog_item is sent.
         */
        @Override
        public void onClick(View view) {
            CatalogViewHolder holder = (CatalogViewHolder) view.getTag();
            if (holder.catalogItem != null) {
                if (FileUtils3.isPressLevelEnough(BookCatalogActivity.this)) {
                    openCatalogItem(holder.catalogItem);
                } else {
                    showToast(R.string.press_level_toast_page_activity);
                    AnalyticsHelper.trackEventWithParam(BookCatalogActivity.this, "PRESS_LEVEL", "level_key", "level_catalog_item");
                }
            } else {
                Logger.logUnexpected();
            }
        }
        /**
         * Per-row view cache kept in the row's tag; catalogItem is rebound on every getView, while
         * the views are looked up once per inflation.
         */
        class CatalogViewHolder {
            public CatalogItem catalogItem;
            public TextView nameView;
            public TextView simpleNameView;
            public TextView pageView;
            public View arrowView;
        }
        
    }

    /**
     * Matches the clicked view by identity against the activity's own buttons. Download and update
     * act only when both bookDetail and catalogInfo have arrived, yet the click is tracked in
     * analytics either way once the press-level check passes.
     */
    @Override
    public void onClick(View view) {
        if (view.equals(backButton)) {
            finish();
        } else if (view.equals(downloadView)) {
        	 // Download, update and the word table are all gated by isPressLevelEnough.
        	 if (FileUtils3.isPressLevelEnough(this)) {
        	        if (bookDetail != null & catalogInfo != null) {
                        downloadBook(catalogInfo.resource, "BookCatalogActivity65");
                    }
                 AnalyticsHelper.trackEvent(BookCatalogActivity.this, "catalog_download_click");
        	 }else {
              	showToast(R.string.press_level_toast_download);
              	AnalyticsHelper.trackEventWithParam(BookCatalogActivity.this, "PRESS_LEVEL", "level_key", "level_catalog_download");
        	}
        } else if (view.equals(updateView)) {
        	 if (FileUtils3.isPressLevelEnough(BookCatalogActivity.this)) {
                if (bookDetail != null & catalogInfo != null) {
                    updateBook(catalogInfo.resource, "BookCatalogActivity66");
                }
                AnalyticsHelper.trackEvent(BookCatalogActivity.this, "catalog_update_click");
        	 }else {
               	showToast(R.string.press_level_toast_download);
               	AnalyticsHelper.trackEventWithParam(BookCatalogActivity.this, "PRESS_LEVEL", "level_key", "level_catalog_download");
        	 }
        } else if (view.equals(wordTableView)) {
        	 if (FileUtils3.isPressLevelEnough(BookCatalogActivity.this)) {
        		 Intent intentBd = new Intent(BookCatalogActivity.this, BookWordActivity.class);
        		 BookCatalogActivity.this.startActivity(intentBd);
        		  AnalyticsHelper.trackEvent(BookCatalogActivity.this, "catalog_word_table_click");
        	 }else {
               	showToast(R.string.press_level_toast_word_table);
               	AnalyticsHelper.trackEventWithParam(BookCatalogActivity.this, "PRESS_LEVEL", "level_key", "level_catalog_word_table");
        	}
        } else if (view.equals(changeView)) {
            // 换书
            Intent chooseIntent = new Intent(this, ChooseBookActivity.class);
            startActivity(chooseIntent);
            AnalyticsHelper.trackEvent(BookCatalogActivity.this, "catalog_change_book_click");
        } 
    }
   
    /**
     * Mobile data is checked before general availability. On mobile data the user confirms a
     * dialog showing the package size in MB, on another network the download starts through
     * checkAndDownload, and offline a toast is shown. The size uses integer division, so 5,500,000
     * bytes becomes 5,500,000/1024 = 5371 and then 5371/1024 = 5, shown as "5".
     */
    public void downloadBook(final String resourceName, final String tag) {
        // 如果处于移动网络
        if (NetworkUtils.isMobileNetwork(BookCatalogActivity.this)) {
            
            String count = Long.toString(BookPackageUtils.getCacheLimit(resourceName) / 1024 / 1024);
            String msg = String.format(getResources().getString(R.string.all_book_mobiledata_book_package_download), count);
            showConfirmDialog(resourceName, msg, R.string.book_catalog_downloading_toast_text, tag + "_12");
        } else if (NetworkUtils.isNetworkAvailable(BookCatalogActivity.this)) {
            checkAndDownload(resourceName, R.string.book_catalog_downloading_toast_text, tag + "_13");

        } else {
            Toast.makeText(BookCatalogActivity.this,
                    R.string.all_book_network_to_download, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Same decision as downloadBook but with the update strings and the tag suffixes _14 and _15;
     * the non-mobile path calls checkAndDownload directly.
     */
    public void updateBook(final String resourceName, final String tag) {
        if (NetworkUtils.isMobileNetwork(BookCatalogActivity.this)) {
            String count = Long.toString(BookPackageUtils.getCacheLimit(resourceName) / 1024 / 1024);
            String msg = String.format(getResources().getString(R.string.all_book_mobiledata_book_package_update), count);
            showConfirmDialog(resourceName, msg, R.string.book_catalog_updating_toast_text, tag + "_14");
        } else if (NetworkUtils.isNetworkAvailable(BookCatalogActivity.this)) {
                checkAndDownload(resourceName, R.string.book_catalog_updating_toast_text, tag + "_15");
        } else {
            Toast.makeText(BookCatalogActivity.this,
                    R.string.all_book_network_to_download, Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Yes passes the resource, toast id and tag to CatalogChapterDownloadListener, and no is wired
     * to CatalogDismissClickListener.
     */
    private void showConfirmDialog(final String resourceName, final String msg, final int toast, final String tag) {
        ConfirmDialog dialog = new ConfirmDialog(BookCatalogActivity.this);
        dialog.setMessage(msg);
        dialog.setNegativeText(R.string.no);
        dialog.setPositiveText(R.string.yes);
        
        dialog.setNegativeListener(new CatalogDismissClickListener(BookCatalogActivity.this, dialog));
        
        dialog.setPositiveListener(new CatalogChapterDownloadListener(BookCatalogActivity.this, resourceName, toast, tag, dialog));
        
        dialog.show();
    }
    
    /**
     * If the download is stopped, only the given toast appears. Otherwise the download starts when
     * FileUtils3.canDownload allows it, followed by a prompt naming the press and the book. The
     * prompt dereferences bookDetail and catalogInfo, so callers must have both set, as the click
     * handlers check.
     */
    final void checkAndDownload(String resourceName, int toast, String tag) {
        if (DownloadHelper.isStopped(resourceName)) {
            showToast(toast);
        } else {
            if (FileUtils3.canDownload(this, resourceName)) {
            	 DownloadHelper.startDownload(BookCatalogActivity.this, 1, resourceName, false, tag + "_17");
               showToast(String.format(getResources().getString(R.string.book_catalog_download_prompt_words), bookDetail.name + catalogInfo.name));
            }
        }
    }
    
    /**
     * Reacts only to finish broadcasts for this book's resource, and ignores every broadcast while
     * catalogInfo is still null. A successful result hides both buttons, and a failed one leaves
     * them as they were.
     */
    private class DownloadFinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.melravan.norrazo.action.broadcast_download_finished")) {
                String resourceName = intent.getStringExtra("param_download_resname");
                if (catalogInfo == null || !catalogInfo.resource.equals(resourceName)) {
                    return;
                }
               // 下载完成时移除按钮
				boolean bz = intent.getBooleanExtra("param_download_result", false);
				if (bz) {
					downloadView.setVisibility(View.GONE);
					updateView.setVisibility(View.GONE);
				}
            }
        }
    }

    /**
     * Registered with LocalBroadcastManager, so only broadcasts sent in-process through it reach
     * the receiver.
     */
    private void registerFinishReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.melravan.norrazo.action.broadcast_download_finished");
        finishReceiver = new DownloadFinishReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, filter);
    }
    private void unregisterFinishReceiver() {
        // finishReceiver is null only if onCreate never reached registration.
        if (finishReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
        }
    }

}
