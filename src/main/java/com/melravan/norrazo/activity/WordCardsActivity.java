/*
 * Shows the words of one unit as swipeable cards in a ViewPager, with a slide-in catalog of every
 * unit in the current book. Data arrives asynchronously: initAdapters asks DictQueryWorker for the
 * unit list (code 29) and the unit's words (code 28), and onResult stores each list and notifies
 * its adapter. If the intent gives no unit id, the first catalog unit is loaded once the list
 * arrives. Each time a card becomes the primary page, its voice plays. Picking a unit in the
 * catalog, or a word-detail broadcast naming another unit, calls switchUnit, which reruns both
 * queries.
 */
package com.melravan.norrazo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melravan.norrazo.R;
import com.melravan.norrazo.database.DictQueryWorker;
import com.melravan.norrazo.database.WorkerBase;
import com.melravan.norrazo.book.CatalogQuery.CatalogItem;
import com.melravan.norrazo.book.WordBookQuery.WordRecord;
import com.melravan.norrazo.diagnostics.AnalyticsHelper;
import com.norrazo.provider.SettingStore;
import com.melravan.norrazo.utils.Logger;
import com.melravan.norrazo.utils.ScreenKeepAwake;
import com.melravan.norrazo.utils.UiUtil;
import com.melravan.norrazo.view.WordCardView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class WordCardsActivity extends BaseActivity implements OnClickListener, WorkerBase.ResultListener {

    /**
     * Unit to show; 0 or absent means the first unit of the catalog is used.
     */
    public static final String EXTRA_UNIT_ID = "unit_id";

    /**
     * Same value as ViewPager's settling state; the literal 1 in onPageScrollState is the dragging
     * state.
     */
    private static final int SCROLL_STATE_SETTLING = 2;
    private static final int LOOP_INTERVAL_MS = 1000;

    private ScreenKeepAwake screenTimeout;

    private ViewPager cardPager;

    private Button backButton;

    private TextView cardIndexView;
    private LinearLayout catalogPanel;
    private ListView catalogList;
    private ImageView catalogClose;
    private ImageView catalogMaskImage;
    View catalogMaskLayer;
    private TextView lookDetailButton;
    private TextView unitNameView;

    private int unitId;
    /**
     * False while a drag is in progress; onPageScrollState uses it to limit when the edge toasts
     * appear.
     */
    private boolean notDragging;
    private WordDetailReceiver wordDetailReceiver;

    int primaryOffset;

    private List<WordRecord> wordCards;
    private CardPagerAdapter cardAdapter;

    private List<CatalogItem> catalogUnits;
    private CatalogAdapter catalogAdapter;

    WordCardView currentCardView;
    /**
     * Position whose card last had its voice started, or -1 after that card's view was destroyed,
     * so setPrimaryItem plays the voice again when the page returns.
     */
    private int currentCardPosition = -1;

    private boolean autoPlayEnabled = true;

    private final ViewPager.OnPageChangeListener pageChangeListener = new WordCardsPageListener(this);

    Handler handler = new WordCardsHandler(this);

    /**
     * The catalog slides in from an offset of 70% of the panel's own width and ends in place; the
     * slide-out does the reverse.
     */
    Animation slideInAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.7f, TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f);
    Animation slideOutAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0.7f, TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read first as an int; if that yields 0, a String extra under the same key is parsed, and
        // a non-numeric string throws NumberFormatException.
        unitId = getIntent().getIntExtra(EXTRA_UNIT_ID, 0);
        if (unitId == 0) {
            String unitIdParam = getIntent().getStringExtra(EXTRA_UNIT_ID);
            if (!TextUtils.isEmpty(unitIdParam)) {
                unitId = Integer.valueOf(unitIdParam);
            }
        }
        setContentView(R.layout.activity_word_cards);

        // The keep-awake timeout set here is cancelled in onDestroy.
        this.screenTimeout = new ScreenKeepAwake(getWindow());
        this.screenTimeout.keepScreenOnFor(900000L);

        initViews();
        initListeners();
        initAdapters();
        registerDetailReceiver();
    }

    private void initViews() {
        cardPager = (ViewPager)findViewById(R.id.word_cards_viewpager);
        backButton = (Button)findViewById(R.id.word_card_btn_back);
        cardIndexView = (TextView)findViewById(R.id.word_card_item_num);
        unitNameView = (TextView)findViewById(R.id.word_card_unit);
        catalogPanel = (LinearLayout)findViewById(R.id.line_catalog);
        catalogList = (ListView)findViewById(R.id.catalog_listveiw);
        catalogClose = (ImageView)findViewById(R.id.catalog_close);
        catalogMaskImage = (ImageView)findViewById(R.id.catalog_mengcheng);
        catalogMaskLayer = (View)findViewById(R.id.line_catalog_mengceng);
        lookDetailButton = (TextView)findViewById(R.id.word_card_look_detail);
        if(!UiUtil.isLoggedIn(this)) {
        }
    }

    private void initListeners() {
        cardPager.setOnPageChangeListener(pageChangeListener);
        backButton.setOnClickListener(this);
        unitNameView.setOnClickListener(this);
        catalogClose.setOnClickListener(this);
        catalogMaskImage.setOnClickListener(this);
        lookDetailButton.setOnClickListener(this);
    }

    private void initAdapters() {
        // The text8Enabled setting is read into autoPlayEnabled here.
        autoPlayEnabled = SettingStore.getSettings(getApplicationContext()).text8Enabled;
        // Empty lists are set before the queries start, so both adapters can report a count before
        // any result arrives.
        wordCards = new ArrayList<WordRecord>();
        cardAdapter = new CardPagerAdapter();
        cardPager.setAdapter(cardAdapter);
        catalogUnits = new ArrayList<CatalogItem>();
        catalogAdapter = new CatalogAdapter();
        catalogList.setAdapter(catalogAdapter);
        loadUnitList();
        // With no unit id, only the unit list is requested; onResult then picks the first unit and
        // loads its words.
        if (unitId > 0) {
            loadUnitWords(unitId);
        }
    }

    private void loadUnitWords(int unitId) {
        // Result code 28 routes the word list back to the first case in onResult.
        DictQueryWorker.getInstance().queryRange(28, unitId, 888L, this);
    }

    private void loadUnitList() {
        int bookId = SettingStore.getBookId(this);
        // Requests the units of the book saved in SettingStore, answered under result code 29.
        DictQueryWorker.getInstance().queryListAlt(29, bookId, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsHelper.trackEvent(this, "word_card_resume");
    }

    @Override
    protected void onDestroy() {
        // Pending messages are dropped and the handler is set to null, so no queued message runs
        // after destruction.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        unregisterDetailReceiver();
        screenTimeout.cancelTimeout();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if(v.equals(backButton)) {
            finish();
        } else if (v.equals(unitNameView)) {
            showCatalog();
            AnalyticsHelper.trackEvent(this, "word_card_catalog_click");
        } else if(v.equals(catalogClose) || v.equals(catalogMaskImage)) {
            hideCatalog();
        } else if (v.equals(lookDetailButton)) {
            // The bounds check covers an empty or not-yet-loaded word list; the detail screen
            // receives the current word and the unit id.
            int currentPosition = cardPager.getCurrentItem();
            if (currentPosition >= 0 && currentPosition < wordCards.size()) {
                String word = wordCards.get(currentPosition).word;
                Intent intent = new Intent(WordCardsActivity.this, BookWordDetailSlideActivity.class);
                intent.putExtra("word", word);
                intent.putExtra("unit_id", unitId);
                startActivity(intent);
                AnalyticsHelper.trackEvent(this, "word_card_look_detail");
            }
        }
    }

    private void showCatalog() {
        catalogMaskLayer.setVisibility(View.VISIBLE);
        // Runs a 200 ms slide from the 70% offset to in place; the panel is made visible as the
        // animation starts.
        slideInAnimation.setDuration(200);
        catalogPanel.startAnimation(slideInAnimation);
        catalogPanel.setVisibility(View.VISIBLE);
    }

    private void hideCatalog() {
        // The panel is set GONE at once while the slide-out animation still plays;
        // CatalogHideListener is attached afterwards to handle the animation's events.
        slideOutAnimation.setDuration(200);
        catalogPanel.startAnimation(slideOutAnimation);
        catalogPanel.setVisibility(View.GONE);
        slideOutAnimation.setAnimationListener(new CatalogHideListener(this));
    }

    @Override
    public void onResult(int queryCode, Object result) {
        switch (queryCode) {
        case 28:
            // The whole list is replaced, and both adapters read the field, so the notify below
            // rebinds the pages to the new unit; a null result leaves the pager with zero cards.
            wordCards = (List<WordRecord>) result;
            if (wordCards != null) {
                cardAdapter.notifyDataSetChanged();
                // Jumps to the first card without animation and shows its index, such as "1/20"
                // for 20 words, then marks the unit in the catalog.
                cardPager.setCurrentItem(0, false);
                updateIndex(0);
                scrollCatalogToUnit();
            }
            break;
        case 29:
            catalogUnits = (List<CatalogItem>) result;
            // The first unit is chosen only when none was requested, so a catalog reload after
            // switchUnit keeps the chosen unit.
            if (catalogUnits != null && catalogUnits.size() > 0) {
                catalogAdapter.notifyDataSetChanged();
                if (unitId == 0) {
                    unitId = catalogUnits.get(0).id;
                    loadUnitWords(unitId);
                }
            }
            break;
        default:
            Logger.logUnexpectedCode(queryCode);
            break;
        }
    }

    /**
     * Linear search by id. If the catalog has not arrived yet or lacks the unit, no row matches
     * and only a log entry is written.
     */
    private void scrollCatalogToUnit() {
        int count = catalogUnits.size();
        for (int i = 0; i < count; i++) {
            if (catalogUnits.get(i).id == unitId) {
                unitNameView.setText(catalogUnits.get(i).shortName);
                catalogList.setSelection(i);
                return;
            }
        }
        Logger.logUnexpectedState();
    }

    /**
     * Reuses WordCardView instances: destroyed pages are cleared and queued, and each new page
     * takes the oldest queued view before a new one is created.
     */
    class CardPagerAdapter extends PagerAdapter {

        final WordCardsActivity activity = WordCardsActivity.this;

        private LinkedList<WordCardView> recycledViews = null;
        WordCardView.OnPlayCompleteListener playCompleteListener = new WordCardsDialogListener(this);

        private int pendingNotifyCount = 0;

        public CardPagerAdapter() {
            recycledViews = new LinkedList<WordCardView>();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            WordCardView v = (WordCardView) object;
            // Forgetting the position when its view goes lets setPrimaryItem treat the page as new
            // and play its voice again.
            if (v == currentCardView) {
                currentCardPosition = -1;
            }
            v.clear();
            container.removeView(v);
            recycledViews.add(v);
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return wordCards == null ? 0 : wordCards.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            WordCardView view = null;
            if (recycledViews.size() == 0) {
                view = new WordCardView(WordCardsActivity.this);
            } else {
                view = recycledViews.removeFirst();
            }
            WordRecord wordRecord = wordCards.get(position);
            view.setUnitInfo(wordRecord);
            container.addView(view);
            return view;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // ViewPager calls this repeatedly for the same page; comparing against
            // currentCardPosition makes the voice play only once per change of primary page.
            primaryOffset = 0;
            if (currentCardPosition != position) {
                currentCardView = (WordCardView)object;
                if (currentCardView != null) {
                    currentCardView.setOnPlayCompleteListener(playCompleteListener);
                    currentCardView.playVoice();
                    currentCardPosition = position;
                }
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void notifyDataSetChanged() {
            // Remembers the item count so that the next that many getItemPosition calls report
            // POSITION_NONE.
            pendingNotifyCount = getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager destroy and re-create each existing page, so recycled
            // views are rebound to the new words. For example, after 20 words load, the next 20
            // calls return NONE, and then the default answer from super resumes.
            int viewMgrIndexOfItem = POSITION_NONE;
            if (pendingNotifyCount > 0) {
                viewMgrIndexOfItem = POSITION_NONE;
                pendingNotifyCount--;
            } else {
                viewMgrIndexOfItem = super.getItemPosition(object);
            }
            return viewMgrIndexOfItem;
        }

    }

    /**
     * Shows a 1-based index over the total, so position 2 of 20 reads "3/20"; nothing is shown for
     * an empty list.
     */
    final void updateIndex(int position) {
        if (cardAdapter.getCount() > 0) {
            String text = (position+1) + "/" + cardAdapter.getCount();
            cardIndexView.setText(text);
        }
    }

    /**
     * Edge toasts appear only when a drag goes straight to idle without settling, which happens
     * when the user drags past the first or last card and the page does not change. A drag that
     * changes page passes through settling, which sets notDragging true before idle. With a single
     * card, both toasts show.
     */
    public void onPageScrollState(int state) {
        if(state == ViewPager.SCROLL_STATE_IDLE) {
            if(cardPager.getCurrentItem() == (cardPager.getAdapter().getCount() - 1) && !notDragging) {
                showToast(R.string.word_card_end_toast_text);
            }
            if(cardPager.getCurrentItem() == 0 && !notDragging) {
                showToast(R.string.word_card_start_toast_text);
            }
            notDragging = true;
        } else if(state == 1) {
            notDragging = false;
        } else if(state == SCROLL_STATE_SETTLING) {
            notDragging = true;
        }
    }

    private void registerDetailReceiver() {
        IntentFilter filter = new IntentFilter();
        // Registered with the local broadcast manager only; unregisterDetailReceiver removes it in
        // onDestroy.
        filter.addAction("com.melravan.norrazo.action.broadcast_word_detail");
        wordDetailReceiver = new WordDetailReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(wordDetailReceiver, filter);
    }

    private void unregisterDetailReceiver() {
        if (wordDetailReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(wordDetailReceiver);
        }
    }

    private class CatalogAdapter extends BaseAdapter implements OnClickListener {

        private final LayoutInflater inflater;

        public CatalogAdapter() {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return catalogUnits == null ? 0 : catalogUnits.size();
        }

        @Override
        public Object getItem(int position) {
            return catalogUnits.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CatalogItem unit = catalogUnits.get(position);
            if (null == convertView) {
                // Night styling is applied only when a row is first inflated and the user is not
                // logged in; reused rows keep it.
                convertView = View.inflate(getApplicationContext(), R.layout.view_item_card_catalog, null);
                if(!UiUtil.isLoggedIn(getApplicationContext())) {
                    convertView.setBackgroundResource(R.drawable.selector_button_default_night);
                    convertView.findViewById(R.id.card_catalog_cut_line).setBackgroundResource(R.color.cut_line_color_night);
                }
                convertView.setOnClickListener(this);
            }
            ImageView selectedImage = (ImageView)convertView.findViewById(R.id.card_catalog_selected_image);
            TextView unitNameText = (TextView) convertView.findViewById(R.id.card_catalog_unit_name);
            // The row for the current unitId gets the selected icon and the highlight colour.
            if (unit.id == unitId) {
                selectedImage.setVisibility(View.VISIBLE);
                unitNameText.setTextColor(getResources().getColor(R.color.word_card_button_color));
            } else {
                selectedImage.setVisibility(View.GONE);
                unitNameText.setTextColor(getResources().getColor(R.color.main_section_item_color_0));
            }
            unitNameText.setText(unit.shortName);
            // The tag carries the unit to onClick.
            convertView.setTag(unit);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            // Switches to the tapped row's unit and closes the catalog; the catalog reload in
            // switchUnit redraws the highlight.
            CatalogItem eu = (CatalogItem)v.getTag();
            switchUnit(eu.id);
            hideCatalog();
        }

    }

    private class WordDetailReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A word from the current unit moves the pager to that word. Another unit triggers a
            // full switch, after which onResult starts the pager at the first card rather than at
            // the word.
            if (intent.getAction().equals("com.melravan.norrazo.action.broadcast_word_detail")) {
                int detailUnitId = intent.getIntExtra("param_word_detail_unit_id", 0);
                String word = intent.getStringExtra("param_word_detail_word");
                if (detailUnitId == unitId) {
                    cardPager.setCurrentItem(findWordPosition(word));
                } else {
                    switchUnit(detailUnitId);
                }
            }
        }
    }

    /**
     * Reloads both the unit's words and the catalog; because unitId is now set, onResult keeps it
     * instead of taking the first unit, unless the new id is 0.
     */
    private void switchUnit(int unitId) {
        this.unitId = unitId;
        loadUnitWords(this.unitId);
        loadUnitList();
    }

    /**
     * Returns the index of the first card with the same word, or 0 when the word is empty or not
     * found.
     */
    private int findWordPosition(String word) {
        int position = 0;
        if (!TextUtils.isEmpty(word)) {
            int count = wordCards.size();
            for (int i = 0; i < count; i++) {
                if (word.equals(wordCards.get(i).word)) {
                    position = i;
                    break;
                }
            }
        }
        return position;
    }

}
