/*
 * Builds a card from an inflated layout holding an image, a content area and an option button,
 * with the content and button sized from the screen size. Clicks on the button reach a
 * CardButtonListener through CardButtonClickListener. setButtonText both fills the button and
 * reveals it together with its cut line.
 */
package com.melravan.norrazo.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melravan.norrazo.R;
import com.melravan.norrazo.utils.UiUtil;

public class MainCardView extends LinearLayout {

	private Activity activity;
	private TextView button;
	private ImageView cardImage;
	private View content;

	public interface CardButtonListener {
		void onButtonClick(MainCardView card);
	}

	public interface CardActionListener {
		void onCardAction();

	}

	/**
	 * Package-private so CardButtonClickListener can read it; while null, button clicks do
	 * nothing.
	 */
	CardButtonListener clickListener;

	public MainCardView(Activity activity) {
		super(activity);
		bindViews(activity);
	}

	private void bindViews(Activity activity) {
		this.activity = activity;
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching the inflated children to this view is what lets the findViewById calls below
		// find them.
		inflater.inflate(R.layout.view_main_card, this, true);
		cardImage = (ImageView) findViewById(R.id.main_card_iv_card);
		button = (TextView) findViewById(R.id.main_card_btn_option);
		content = findViewById(R.id.main_card_content);
		button.setOnClickListener(new CardButtonClickListener(this));

		// Must run after activity is set, since the sizes below are read from it.
		layoutViews();
	}

	private void layoutViews() {
		setGravity(Gravity.CENTER_HORIZONTAL);
		// Widths scale from a 720-wide design. On a 1080-wide screen the content is 480*1080/720 =
		// 720 px and the button 360 px; multiplying before dividing keeps integer division from
		// losing precision.
		int cardW = 480 * UiUtil.getScreenWidth(activity) / 720;
		LinearLayout.LayoutParams contentLp = new LinearLayout.LayoutParams(
				cardW, LayoutParams.MATCH_PARENT);
		content.setLayoutParams(contentLp);

		int borderW = 240 * UiUtil.getScreenWidth(activity) / 720;
		int borderH = 72 * UiUtil.getScreenHeight(activity) / 1280;
		LinearLayout.LayoutParams buttonLp = new LinearLayout.LayoutParams(
				borderW, borderH);
		button.setLayoutParams(buttonLp);
	}

	public void setButtonText(int resId) {
		button.setText(resId);
		button.setVisibility(View.VISIBLE);
		findViewById(R.id.main_card_cut_line).setVisibility(View.VISIBLE);
	}

	public void setButtonBackgroundResource(int resId) {
		button.setBackgroundResource(resId);
	}

	public void setImageResource(int resId) {
		cardImage.setImageResource(resId);
	}

	public void setOnButtonClickListener(CardButtonListener clickListener) {
		this.clickListener = clickListener;
	}

	/**
	 * Leaves the visibility of the button and cut line as it was.
	 */
	public void clearContent() {
		button.setText("");
		cardImage.setImageResource(0);
	}

}
