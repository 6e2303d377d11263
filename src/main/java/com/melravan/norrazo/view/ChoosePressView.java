/*
 * Shows a list of publishers between a fixed prompt header and a footer with a "not found" button,
 * and reports either the tapped publisher or the button tap to a single listener. init adds the
 * header and footer and then sets the adapter, which draws rows from the presses list that
 * setPressInfo replaces. Each row carries its Press as a tag, which the adapter's click handler
 * reads back, while the outer click handler serves only the footer button.
 */
package com.melravan.norrazo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melravan.norrazo.R;
import com.melravan.norrazo.book.PressDao;
import com.melravan.norrazo.utils.UiUtil;

import java.util.ArrayList;
import java.util.List;

public class ChoosePressView extends LinearLayout implements View.OnClickListener {
	private List<PressDao.Press> presses;
	private LayoutInflater inflater;
	private Context context;
	private ListView listView;
	private PressAdapter adapter;
	private View placeholder ;
	private ImageView emptyImage;
	private TextView emptyText;

	private OnPressClickListener listener;

	public interface OnPressClickListener {
		public void onPressSelected(PressDao.Press item);
		public void onEmptyClick();
	}

	public ChoosePressView(Context context) {
		super(context);
		init(context);
	}

	public ChoosePressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void init(Context context) {
		this.context = context;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_choose_press, this);
		listView = (ListView) findViewById(R.id.choose_press_lv);
		// Header and footer are added before setAdapter because ListView on some platform releases
		// rejects headers added after an adapter is set.
		addHeaderPrompt();
		addEmptyFooter();
		// Starts empty, so getCount returns 0 until setPressInfo supplies data.
		presses = new ArrayList<PressDao.Press>();
		adapter = new PressAdapter();
		listView.setAdapter(adapter);
	}

	private void addHeaderPrompt() {
		TextView promptTv = new TextView(context);
		// The header has no text; its background drawable is the whole prompt.
		promptTv.setBackgroundResource(R.drawable.choose_press_prompt_image);
		listView.addHeaderView(promptTv);
	}

	/**
	 * Builds a footer with a prompt and a "not found" button that reports onEmptyClick.
	 */
	private void addEmptyFooter() {
		LinearLayout promptFooter = new LinearLayout(context);
		promptFooter.setGravity(Gravity.CENTER_HORIZONTAL);
		// AbsListView.LayoutParams is used because the footer is a direct child of the ListView.
		promptFooter.setLayoutParams(new AbsListView.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		promptFooter.setOrientation(LinearLayout.VERTICAL);
		promptFooter.setBackgroundColor(0xfff5f5f5);

		TextView noResultTv = new TextView(context);
		noResultTv.setText(R.string.choose_press_no_prompt_text);
		noResultTv.setPadding(0, UiUtil.dpToPx(context, 22), 0,
				UiUtil.dpToPx(context, 20));
		noResultTv.setTextColor(0xffC8C8C8);
		// dpToPx already returns pixels, so the text size is set with COMPLEX_UNIT_PX to avoid
		// scaling it a second time.
		noResultTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				UiUtil.dpToPx(context, 15));
		noResultTv.setGravity(Gravity.CENTER_HORIZONTAL);

		emptyText = new TextView(context);
		emptyText.setText(R.string.no_find_press);
		emptyText.setTextColor(context.getResources().getColor(R.color.main_color_boy));
		emptyText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				UiUtil.dpToPx(context, 15));
		emptyText.setGravity(Gravity.CENTER);
		emptyText.setBackgroundResource(R.drawable.shape_report_button_bg);
		// The button is 120 by 33 dp, with 30 dp of margin above and below.
		LinearLayout.LayoutParams layoutParmas = new LinearLayout.LayoutParams(
				UiUtil.dpToPx(context, 120), UiUtil.dpToPx(context, 33));
		layoutParmas.setMargins(0, UiUtil.dpToPx(context, 30), 0,
				UiUtil.dpToPx(context, 30));
		emptyText.setLayoutParams(layoutParmas);

		// The outer class's onClick handles this button, while list rows use the adapter's own
		// listener.
		emptyText.setOnClickListener(this);
		promptFooter.addView(noResultTv);
		promptFooter.addView(emptyText);
		listView.addFooterView(promptFooter);
	}

	public void setPressInfo(List<PressDao.Press> presses) {
		// A null list is ignored but an empty one is accepted, which leaves only the header and
		// footer showing.
		if (presses != null) {
			this.presses = presses;
			adapter.notifyDataSetChanged();
			// ListView positions count the header, so this scrolls to the prompt rather than to
			// the first publisher.
			listView.setSelection(0);
		}
	}

	private class PressAdapter extends BaseAdapter implements OnClickListener {

		@Override
		public int getCount() {
			return presses.size();
		}

		@Override
		public Object getItem(int position) {
			return presses.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Here position indexes only the adapter's own data, with header and footer not
			// counted.
			PressDao.Press item = presses.get(position);
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.view_item_choose_book_list, null);
				convertView.setOnClickListener(this);
			}

			TextView viewLine = (TextView) convertView
					.findViewById(R.id.choose_book_item_line);
			viewLine.setText(item.shortName);
			// The tag is rewritten on every bind so a recycled row reports its current publisher.
			convertView.setTag(item);

			return convertView;
		}

		@Override
		public void onClick(View v) {
			PressDao.Press item = (PressDao.Press) v.getTag();
			// A tap is dropped when no listener is set.
			if (listener != null) {
				listener.onPressSelected(item);
			}
		}
	}

	public void setOnPressClickListener(OnPressClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// Only emptyText triggers onEmptyClick.
		if (v.equals(emptyText)) {
			if (listener != null) {
				listener.onEmptyClick();
			}
		}
	}
}
