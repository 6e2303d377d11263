/*
 * Shows a fixed list of grades 1 to 6 and reports the tapped grade number to a listener. Both
 * constructors run buildGradeList before init, so grades is filled before the adapter is attached.
 * Each row stores its grade as an Integer tag in getView, and the adapter's click handler reads
 * that tag back.
 */
package com.melravan.norrazo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melravan.norrazo.R;

import java.util.LinkedList;
import java.util.List;

public class ChooseGradeView extends LinearLayout implements View.OnClickListener {
	private Context context;
	private ListView listView;
	private GradeAdapter adapter;

	private List<GradeItem> grades;

	private OnGradeClickListener listener;

	public interface OnGradeClickListener {
		public void onGradeSelected(int grade);
	}

	public ChooseGradeView(Context context) {
		super(context);
		// Must stay ahead of init, because the adapter created there reads grades for its count
		// and rows.
		buildGradeList();
		init(context);
	}

	public ChooseGradeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		buildGradeList();
		init(context);
	}

	public void init(Context context) {
		this.context = context;
		LayoutInflater mInflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.view_choose_grade, this);

		listView = (ListView) findViewById(R.id.choose_grade_lv);
		adapter = new GradeAdapter();
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {

	}

	private void buildGradeList() {
		grades = new LinkedList<GradeItem>();
		// Each entry pairs a label string resource with the number the listener receives; for
		// example, the third entry reports 3.
		grades.add(new GradeItem(R.string.grade_1, 1));
		grades.add(new GradeItem(R.string.grade_2, 2));
		grades.add(new GradeItem(R.string.grade_3, 3));
		grades.add(new GradeItem(R.string.grade_4, 4));
		grades.add(new GradeItem(R.string.grade_5, 5));
		grades.add(new GradeItem(R.string.grade_6, 6));
	}

	private class GradeAdapter extends BaseAdapter implements OnClickListener {

		@Override
		public int getCount() {
			return grades.size();
		}

		@Override
		public Object getItem(int position) {
			return grades.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Only new rows get the click listener; recycled rows already have it.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.view_item_choose_book_list, null);
				convertView.setOnClickListener(this);
			}

			TextView viewLine = (TextView) convertView
					.findViewById(R.id.choose_book_item_line);
			GradeItem item = grades.get(position);
			viewLine.setText(item.labelRes);
			// The tag is rewritten on every bind, so a recycled row reports the grade at its
			// current position.
			convertView.setTag(item.grade);

			return convertView;
		}

		@Override
		public void onClick(View v) {
			// Unboxes the Integer tag set in getView; a tap with no listener set is ignored.
			int grade = (Integer) v.getTag();
			if (listener != null) {
				listener.onGradeSelected(grade);
			}
		}

	}

	public void setOnGradeClickListener(OnGradeClickListener listener) {
		this.listener = listener;
	}

	private class GradeItem {
		public int labelRes;
		public int grade;

		public GradeItem(int label, int grade) {
			this.labelRes = label;
			this.grade = grade;
		}
	}
}
