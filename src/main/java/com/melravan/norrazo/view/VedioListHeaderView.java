/*
 * A section header with an icon, a title, an optional top margin and an optional more button,
 * whose clicks go to an OnMoreListener. Callers set the image, title, visibility flags and
 * listener after construction.
 */
package com.melravan.norrazo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melravan.norrazo.R;

public class VedioListHeaderView extends FrameLayout implements View.OnClickListener {
    private OnMoreListener moreListener;

    private final View rootView;
    private final View moreButton;
    private final ImageView leftImageView;
    private final TextView titleView;
    private final View topMarginView;

    public VedioListHeaderView(Context context) {
        this(context, null);
    }

    public VedioListHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VedioListHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Inflating with attachToRoot true adds the layout to this view and returns this view
        // itself, so rootView is this header.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_vedio_list_header, this,
                true);
        moreButton = rootView.findViewById(R.id.ll_more);
        leftImageView = (ImageView) rootView.findViewById(R.id.iv_vedio);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        topMarginView = rootView.findViewById(R.id.view_top_margin);
        moreButton.setOnClickListener(this);
    }

    public void setLeftImage(int resId) {
        leftImageView.setImageResource(resId);
    }

    public void setIsShowTopMargin(boolean show) {
        // Hidden parts use GONE, so they take no space in the header.
        if (show) {
            topMarginView.setVisibility(VISIBLE);
        } else {
            topMarginView.setVisibility(GONE);
        }
    }

    public void setIsShowMoreButton(boolean show) {
        if (show) {
            moreButton.setVisibility(VISIBLE);
        } else {
            moreButton.setVisibility(GONE);
        }
    }

    public void setOnMoreListener(OnMoreListener listener) {
        moreListener = listener;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }


    @Override
    public void onClick(View v) {
        // Only the more button registers this handler, and a click with no listener set is
        // ignored.
        if (moreListener != null) {
            moreListener.onMore();
        }
    }

    /**
     * Implemented by callers that react to the more button.
     */
    public interface OnMoreListener {

        void onMore();

    }

}
