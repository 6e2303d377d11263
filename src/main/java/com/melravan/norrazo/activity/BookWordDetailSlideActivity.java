/*
 * Shows the words of one book unit as swipeable detail pages and lets the user move into the
 * neighbouring unit from either end. onCreate reads the unit id, starting word and end flag from
 * the intent and starts two asynchronous queries. Their results come back through onResult in
 * either order: the unit list sets the title and this unit's index, and the word list fills the
 * adapter and jumps to the starting page. At the first or last page, a dialog relaunches this
 * activity with new extras. Page selections go out as local broadcasts, and download broadcasts
 * are passed on to each attached page.
 */
package com.melravan.norrazo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.melravan.norrazo.R;
import com.melravan.norrazo.database.ChineseWordManager;
import com.melravan.norrazo.database.DictQueryWorker;
import com.melravan.norrazo.database.WorkerBase;
import com.melravan.norrazo.book.CatalogQuery;
import com.melravan.norrazo.book.WordBookQuery;
import com.melravan.norrazo.dict.zh.WordBasics;
import com.melravan.norrazo.diagnostics.AnalyticsHelper;
import com.norrazo.provider.SettingStore;
import com.melravan.norrazo.utils.GlobalConfig;
import com.melravan.norrazo.view.ConfirmDialog;
import com.melravan.norrazo.view.WordDetailView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BookWordDetailSlideActivity extends BaseFragmentActivity implements View.OnClickListener, WorkerBase.ResultListener {

    /**
     * Intent extras read in onCreate. A unit id of 0, which includes a missing extra, closes the
     * activity at once.
     */
    public static final String EXTRA_UNIT_ID = "unit_id";
    public static final String EXTRA_WORD = "word";
    /**
     * When true, the pager opens on the unit's last word instead of searching for EXTRA_WORD. The
     * previous-unit dialog sets it, so moving backwards lands at the end of that unit.
     */
    public static final String EXTRA_IS_END = "is_end";

    private Button backButton;
    private TextView titleView;
    private ViewPager viewPager;

    int unitId;
    String word;
    /**
     * Position of this unit within bookUnits. It stays -1 until the unit-list result arrives and
     * contains this unit's id.
     */
    private int currentIndex = -1;
    private WordDetailPagerAdapter adapter;
    /**
     * Starts as an empty list, so the adapter reports zero pages before the word query answers.
     * onResult replaces the reference rather than filling this list.
     */
    List<WordBookQuery.WordRecord> wordList;

    private List<CatalogQuery.CatalogItem> bookUnits;
    /**
     * Cleared when a drag begins, and set when the pager settles or after an idle state is
     * handled. As a result, the end-of-list prompt fires only when an idle state follows a drag
     * directly.
     */
    private boolean isPageNavigating;

    private DownloadStateReceiver downloadReceiver;

    /**
     * onPageSelected broadcasts the newly shown word with the current unit id. The range check
     * skips any position outside the list, such as one reported while wordList is still empty.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int arg0) {
            handlePageScrollState(arg0);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            if (wordList != null && wordList.size() > 0 && arg0 >= 0 && arg0 < wordList.size()) {
                String currentWord = wordList.get(arg0).word;
                sendDetailBroadcast(unitId, currentWord);
            }
        }
    };

    private boolean isEnd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        word = getIntent().getStringExtra(EXTRA_WORD);
        unitId = getIntent().getIntExtra(EXTRA_UNIT_ID, 0);
        isEnd = getIntent().getBooleanExtra(EXTRA_IS_END, false);

        // A missing unit extra reads as 0. Returning before setContentView leaves every view and
        // the download receiver unset, which is why unregisterDownloadReceiver checks for null.
        if (unitId == 0) {
            finish();
            return;
        }
        setContentView(R.layout.activity_book_word_detail_slide);

        backButton = (Button) findViewById(R.id.book_word_detail_slide_button_back);
        titleView = (TextView) findViewById(R.id.book_word_detail_slide_title);
        viewPager = (ViewPager) findViewById(R.id.book_word_detail_viewpager);

        findViewById(R.id.book_word_detail_root).setBackgroundResource(R.color.main_color_boy);

        backButton.setOnClickListener(this);

        // The adapter and pager are set up before loadWordData because onResult calls
        // notifyDataSetChanged and setCurrentItem on them.
        wordList = new ArrayList<WordBookQuery.WordRecord>();
        adapter = new WordDetailPagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(pageChangeListener);

        loadWordData();
        registerDownloadReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsHelper.trackEvent(this, "word_detail_resume");
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, so download broadcasts stop reaching the page views
        // of a closing activity.
        unregisterDownloadReceiver();
        super.onDestroy();
    }

    private void loadWordData() {
        // The book id comes from stored settings, so the unit list reflects the currently chosen
        // book rather than anything in the intent.
        int bookId = SettingStore.getBookId(this);
        // 38: units of the book, 37: words of the unit
        DictQueryWorker.getInstance().queryListAlt(38, bookId, this);
        DictQueryWorker.getInstance().queryRange(37, unitId, 120L, this);
    }

    @Override
    public void onResult(int resultId, Object result) {
        switch (resultId) {
            case 38:
                // Scans the units for the one whose id equals unitId. On a match it formats the
                // title from that unit's short name and records its index; with no match, the
                // title and currentIndex stay unchanged.
                bookUnits = (List<CatalogQuery.CatalogItem>) result;
                if (bookUnits != null && bookUnits.size() > 0) {
                    int size = bookUnits.size();
                    for (int i = 0; i < size; i++) {
                        if (bookUnits.get(i).id == unitId) {
                            String title = String.format(
                                    getResources().getString(R.string.word_detail_format),
                                    bookUnits.get(i).shortName);
                            titleView.setText(title);
                            currentIndex = i;
                            break;
                        }
                    }
                }
                break;
            case 37:
                List<WordBookQuery.WordRecord> list = (List<WordBookQuery.WordRecord>) result;
                // A null result leaves the previous list and page in place.
                if (list != null) {
                    this.wordList = list;
                    // notifyDataSetChanged must run before setCurrentItem so the pager knows the
                    // new page count, and false jumps straight to the page without a scroll
                    // animation. Example: words [a, b, c] with word b and isEnd false give
                    // position 1; with isEnd true they give 2, and word becomes c.
                    int index = findPosition(list, word, isEnd);
                    adapter.notifyDataSetChanged();
                    viewPager.setCurrentItem(index, false);
                }

                break;

            default:
                break;
        }
    }

    /**
     * Returns 0 when the word is empty or not found. With isEnd it returns size - 1 for a
     * non-empty list, and 0 for an empty one. The null check covers only the non-end branch.
     */
    private int findPosition(List<WordBookQuery.WordRecord> list, String word, boolean isEnd) {
        int position = 0;
        if (isEnd && !list.isEmpty()) {
            position = list.size() - 1;
            // Records the last word as the current word, since the caller's word is not used on
            // this branch.
            this.word = list.get(position).word;
        } else {
            if (list != null && !TextUtils.isEmpty(word)) {
                int size = list.size();
                for (int j = 0; j < size; j++) {
                    // The match is exact and case-sensitive, and the first one wins if a word
                    // appears more than once.
                    if (list.get(j).word.equals(word)) {
                        position = j;
                        break;
                    }
                }
            }
        }
        return position;
    }

    /**
     * Example: on the last of ten words, with this unit at index 2 of five, an idle state straight
     * after a drag offers the unit at index 3. On the first page it offers index 1 with the end
     * flag set. With a single word both checks match, so both prompts appear.
     */
    public void handlePageScrollState(final int state) {
        switch (state) {
            case ViewPager.SCROLL_STATE_IDLE:
                // at either end of the list, offer to move to the neighbouring unit
                if (bookUnits != null) {
                    int idx = viewPager.getCurrentItem();

                    if (idx == (viewPager.getAdapter().getCount() - 1) && !isPageNavigating) {
                        if (currentIndex < (bookUnits.size() - 1)) {
                            showChangeUnitDialog(bookUnits.get(currentIndex + 1).id,
                                    R.string.dialog_change_next_unit_text, false);
                        } else if (currentIndex == (bookUnits.size() - 1)) {
                            showToast(R.string.word_detail_end_toast_text);
                        }
                    }

                    if ((idx == 0) && !isPageNavigating) {
                        if (currentIndex > 0) {
                            showChangeUnitDialog(bookUnits.get(currentIndex - 1).id,
                                    R.string.dialog_change_last_unit_text, true);
                        } else if (currentIndex == 0) {
                            showToast(R.string.word_detail_first_toast_text);
                        }
                    }
                    // Setting the flag after handling means repeated idle reports without a new
                    // drag produce no further prompts.
                    isPageNavigating = true;
                }
                break;
            case ViewPager.SCROLL_STATE_DRAGGING:
                isPageNavigating = false;
                break;
            case ViewPager.SCROLL_STATE_SETTLING:
                isPageNavigating = true;
                break;
            default:
                break;
        }
    }

    /**
     * The isEnd argument is forwarded to the relaunch, so moving to the previous unit opens at its
     * last word.
     */
    private void showChangeUnitDialog(final int unitId, final int resId, final boolean isEnd) {
        ConfirmDialog changeDialog = new ConfirmDialog(this);
        changeDialog.setMessage(resId);
        changeDialog.setNegativeText(R.string.no);
        changeDialog.setPositiveText(R.string.yes);
        changeDialog.setNegativeListener(new OnDismissClickListener(changeDialog));
        changeDialog.setPositiveListener(new OnNextUnitClickListener(changeDialog, unitId, isEnd));
        changeDialog.show();
    }

    @Override
    public void onClick(View v) {
        if (v.equals(backButton)) {
            finish();
        }
    }

    /**
     * Only closes the dialog, leaving the user on the current unit.
     */
    private class OnDismissClickListener implements View.OnClickListener {
        ConfirmDialog dialog;

        public OnDismissClickListener(final ConfirmDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    }

    private class OnNextUnitClickListener implements View.OnClickListener {
        ConfirmDialog dialog;
        int unitId;
        boolean isEnd;

        public OnNextUnitClickListener(final ConfirmDialog dialog, final int unitId, boolean isEnd) {
            this.dialog = dialog;
            this.unitId = unitId;
            this.isEnd = isEnd;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();

            // Reuses this activity's own intent, so the original word extra is kept, and in the
            // next unit findPosition falls back to the first page unless that word also appears
            // there. Finishing this instance means the relaunch replaces it instead of stacking on
            // top of it.
            Intent intent = getIntent();
            intent.putExtra(EXTRA_UNIT_ID, unitId);
            intent.putExtra(EXTRA_IS_END, isEnd);

            finish();
            startActivity(intent);
        }
    }

    /**
     * Pages are WordDetailView instances kept in a pool. destroyItem returns a page to
     * recycledViews, and instantiateItem reuses the first pooled view before creating a new one.
     */
    class WordDetailPagerAdapter extends PagerAdapter {

        private final LinkedList<WordDetailView> recycledViews = new LinkedList<WordDetailView>();
        /**
         * Looked up by page position before any query, and a miss triggers a fresh word request.
         */
        private final SparseArray<WordBasics.BasicsWordInfo> bookInfoCache = new SparseArray<WordBasics.BasicsWordInfo>();

        public WordDetailPagerAdapter() {
        }

        @Override
        public int getCount() {
            return wordList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final WordDetailView wdv;

            if (recycledViews.size() == 0) {
                wdv = new WordDetailView(BookWordDetailSlideActivity.this);
            } else {
                wdv = recycledViews.removeFirst();
            }

            // On a miss, the word details are requested asynchronously and copied into this view
            // when the result arrives. A null result leaves the view's contents as they were.
            WordBasics.BasicsWordInfo word = bookInfoCache.get(position);
            if (word == null) {
                String str = wordList.get(position).word;
                ChineseWordManager.getInstance().requestChineseWord(1, str, 90L,
                        new WorkerBase.ResultListener() {
                            @Override
                            public void onResult(int resultId, Object result) {
                                if (result != null) {
                                    wdv.setViewsVaule((WordBasics.BasicsWordInfo) result);
                                }
                            }
                        });
            } else {
                wdv.setViewsVaule(word);
            }
            // -1 for width and height is MATCH_PARENT, so each page fills the pager.
            container.addView(wdv, -1, -1);
            return wdv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object arg2) {
            WordDetailView wdv = (WordDetailView) arg2;
            recycledViews.add(wdv);
            container.removeView(wdv);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // The page key returned by instantiateItem is the view itself, so an identity
            // comparison is enough.
            return (arg0 == arg1);
        }
    }

    /**
     * Sent through the application-wide context in GlobalConfig, with the unit id and word as
     * extras. It is called on each page selection.
     */
    final void sendDetailBroadcast(int unitId, String word) {
        Intent intent = new Intent("com.melravan.norrazo.action.broadcast_word_detail");
        intent.putExtra("param_word_detail_unit_id", unitId);
        intent.putExtra("param_word_detail_word", word);
        LocalBroadcastManager.getInstance(GlobalConfig.context).sendBroadcast(intent);
    }

    /**
     * Registered in onCreate and removed in onDestroy, so download progress reaches pages only
     * while this activity exists.
     */
    private void registerDownloadReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.melravan.norrazo.action.broadcast_download_waiting");
        intentFilter.addAction("com.melravan.norrazo.action.broadcast_download_start");
        intentFilter.addAction("com.melravan.norrazo.action.broadcast_download_step");
        intentFilter.addAction("com.melravan.norrazo.action.broadcast_download_pauseing");
        intentFilter.addAction("com.melravan.norrazo.action.broadcast_download_paused");
        intentFilter.addAction("com.melravan.norrazo.action.broadcast_download_finished");

        downloadReceiver = new DownloadStateReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, intentFilter);
    }

    private void unregisterDownloadReceiver() {
        if (downloadReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
        }
    }

    private class DownloadStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String resName = intent.getStringExtra("param_download_resname");
            final String action = intent.getAction();
            final int step = intent.getIntExtra("param_download_step", 0);

            // Only the pager's currently attached children are visited, normally the shown page
            // and its neighbours, so views sitting in the adapter's pool receive nothing. A
            // missing step extra reads as 0.
            final int count = viewPager.getChildCount();
            for (int i = 0; i < count; i++) {
                final View child = viewPager.getChildAt(i);
                if (child instanceof WordDetailView) {
                    ((WordDetailView) child).handleDownloadBroadcast(resName, action, step);
                }
            }
        }
    }
}
