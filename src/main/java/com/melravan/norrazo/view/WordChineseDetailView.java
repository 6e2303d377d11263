package com.melravan.norrazo.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melravan.norrazo.R;
import com.melravan.norrazo.database.ChineseWordManager;
import com.melravan.norrazo.dict.zh.WordZhQuery.ChineseWord;
import com.melravan.norrazo.image.RequestQueueProvider;
import com.melravan.norrazo.utils.StrUtil;
import com.melravan.norrazo.utils.net.ReportWordRequest;

import java.util.List;

/**
 * 中文词语详情控件 <br/>
 * 按词性分组列出对应的英文单词及其释义；查不到时显示空提示和报告按钮
 */
public class WordChineseDetailView extends LinearLayout implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Row types: a word with its meaning, or a part-of-speech header.
	 */
	public static final int TYPE_WORD = 1;
	public static final int TYPE_GROUP = 2;

	Context context;
	List<DetailItem> wordList;
	ListView listView;
	BaseAdapter adapter;
	boolean reported;
	TextView reportView;

	private View emptyPromptView;
	private CharSequence reportText;
	private ChineseWord currentWord;
	private OnItemClickListener itemClickListener;

	public WordChineseDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rootView = inflater.inflate(R.layout.view_word_chinese_detail, this);
		listView = (ListView) rootView.findViewById(R.id.word_chinese_list_result);
		emptyPromptView = rootView.findViewById(R.id.word_chinese_detail_empty_prompt);
		reportView = (TextView) rootView.findViewById(R.id.word_chinese_detail_empty_report);
		// The layout's own label is kept so a new word can show it again after a report.
		reportText = reportView.getText();

		adapter = new DetailAdapter();
		listView.setOnItemClickListener(this);
		reportView.setOnClickListener(this);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.itemClickListener = listener;
	}

	/**
	 * Shows the senses of a word. A null word, or one without senses, shows the empty prompt
	 * with the report button instead of the list.
	 */
	public void setViewsVaule(ChineseWord word) {
		currentWord = word;
		// Clears the previous word's rows at once, while the new request is still running.
		wordList = null;
		reported = false;
		// Brings the layout's label back in case the previous word's report changed it.
		reportView.setText(reportText);
		adapter.notifyDataSetChanged();

		if (word == null || word.senses == null || word.senses.size() == 0) {
			listView.setVisibility(View.GONE);
			emptyPromptView.setVisibility(View.VISIBLE);
			// A word is needed to report; without one only the prompt shows.
			reportView.setVisibility(word == null || TextUtils.isEmpty(word.word) ? View.GONE : View.VISIBLE);
		} else {
			emptyPromptView.setVisibility(View.GONE);
			reportView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			// English words of each sense, with their id and meaning (WordBasics FLAG_WORD |
			// FLAG_EXT); WordListCallback binds them.
			ChineseWordManager.getInstance().requestWordDetails(0, word.senses, 66L,
					new WordListCallback(this, word));
		}
	}

	@Override
	public void onClick(View v) {
		// Nothing is sent once reported is set, or when no word is shown.
		if (v.equals(reportView) && !reported && currentWord != null) {
			// The word goes to the feedback endpoint; the response listener marks it reported.
			String url = StrUtil.addUrlParam(WordDetailView.FEEDBACK_URL, "word", currentWord.word);
			ReportWordRequest request = new ReportWordRequest(url,
					new ReportWordResponseListener(this), new ReportWordErrorListener(this));
			RequestQueueProvider.getQueue(context.getApplicationContext()).add(request);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DetailItem item = (DetailItem) adapter.getItem(position);
		// Only word rows open a detail; group headers do nothing.
		if (item.type == TYPE_WORD && itemClickListener != null) {
			itemClickListener.onWordClick(item.word, item.ext);
		}
	}

	/**
	 * Receives taps on an English word row: the word and its Chinese meaning.
	 */
	public interface OnItemClickListener {
		public void onWordClick(String englishWord, String chineseWord);
	}

	/**
	 * One list row: a word with its meaning, or a group header whose title is kept in word.
	 */
	public static class DetailItem {
		public final int type;
		public final String word;
		public final String ext;

		public DetailItem(int type, String title) {
			// A header has no meaning; ext is an empty string, not null.
			this(type, title, "");
		}

		public DetailItem(int type, String word, String ext) {
			this.type = type;
			this.word = word;
			this.ext = ext;
		}
	}

	private class DetailAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list counts as empty. The other adapter methods read it directly, since the
			// list asks only for positions below getCount.
			return wordList == null ? 0 : wordList.size();
		}

		@Override
		public Object getItem(int position) {
			return wordList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			// Headers are disabled, so they take no selection or press state.
			return wordList.get(position).type == TYPE_WORD;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// With a null parent, the layout parameters of the row's root are not applied.
				convertView = LayoutInflater.from(context).inflate(R.layout.view_item_word_chinese_list, null);
			}
			DetailItem item = wordList.get(position);
			View blockCut = convertView.findViewById(R.id.word_chinese_item_block_cut);
			View cutLine = convertView.findViewById(R.id.word_chinese_cut_line);
			TextView titleView = (TextView) convertView.findViewById(R.id.text_search);
			TextView meaningView = (TextView) convertView.findViewById(R.id.text_shiyi);

			titleView.setText(item.word);
			if (item.type == TYPE_GROUP) {
				// A header starts a block: the block gap above it, no divider, no meaning.
				blockCut.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
				cutLine.setVisibility(View.GONE);
				meaningView.setVisibility(View.GONE);
				titleView.setTextColor(getResources().getColor(R.color.word_chinese_cixing_text_color));
				// Rows are recycled between both types, so each branch sets every view, and
				// background 0 removes the selector a word row left behind.
				convertView.setBackgroundResource(0);
			} else {
				blockCut.setVisibility(View.GONE);
				cutLine.setVisibility(View.VISIBLE);
				meaningView.setVisibility(View.VISIBLE);
				meaningView.setText(item.ext);
				titleView.setTextColor(getResources().getColor(R.color.color_text_4c4c4c));
				convertView.setBackgroundResource(R.drawable.selector_word_chinese_item);
			}
			return convertView;
		}
	}
}
