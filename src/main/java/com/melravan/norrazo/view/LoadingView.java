/*
 * Inflates a loading layout into itself. When built from XML, it applies the styled top and bottom
 * padding to the inner container and replaces the prompt text when one is given.
 */
package com.melravan.norrazo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melravan.norrazo.R;

public class LoadingView extends RelativeLayout {
	private Context context;
	
	private RelativeLayout loadingContainer;
	private TextView requestingText;
	
	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// initViews must run first, because the attribute code below writes to loadingContainer
		// and requestingText, which initViews assigns.
		initViews();
		
		// Values are read by index in R.styleable.LoadingView order: 0 top padding, 1 bottom
		// padding, 2 text. Reordering the styleable changes what each lookup returns.
		TypedArray atts = context.obtainStyledAttributes(attrs, R.styleable.LoadingView, 0, 0);
		
		int paddingTop = atts.getDimensionPixelSize(0, 0);
		int paddingBottom = atts.getDimensionPixelSize(1, 0);
		String text = atts.getString(2);
		loadingContainer.setPadding(0, paddingTop, 0, paddingBottom);
		// A missing or empty text leaves whatever prompt the inflated layout defines.
		if (!TextUtils.isEmpty(text)) {
			requestingText.setText(text);
		}

		// recycle returns the TypedArray to the shared pool, so it must not be read after this
		// line.
		atts.recycle();
	}

	public LoadingView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}
	
	private void initViews() {
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.loading_view, this);
		loadingContainer = (RelativeLayout) findViewById(R.id.loading_view);
		requestingText = (TextView) findViewById(R.id.requesting_text);
	}
	
}
