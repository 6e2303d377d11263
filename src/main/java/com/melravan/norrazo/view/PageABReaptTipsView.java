/*
 * Shows a tip bar that slides in and out with two loaded animations and reports a tap on its
 * cancel button to a Callback. The animation listener keeps visibility and the shown flag in step
 * with those animations. The view becomes visible when the slide-in starts, and shown turns true
 * when it ends. When the slide-out ends, shown turns false and the view goes GONE. show and hide
 * read shown and the running animation, so a request is skipped or narrowed when the view already
 * heads to that state.
 */
package com.melravan.norrazo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melravan.norrazo.R;

public class PageABReaptTipsView extends FrameLayout implements View.OnClickListener, Animation.AnimationListener {
    /**
     * Only the instance passed to the latest show call is notified of a cancel.
     */
    public static interface Callback {
        public void onCancel();

    }

    private Animation hideAnimation;
    private Animation showAnimation;
    private View rootView;
    private TextView tipsText;
    private View cancelButton;
    private Callback callback;
    private boolean shown;

    public PageABReaptTipsView(Context context) {
        this(context, null);
    }

    public PageABReaptTipsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageABReaptTipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Starts hidden; only the slide-in animation makes it visible.
        setVisibility(GONE);

        rootView = View.inflate(getContext(), R.layout.view_page_ab_reapt, this);
        cancelButton = rootView.findViewById(R.id.btn_cancel);
        tipsText = (TextView) rootView.findViewById(R.id.tv_ab_repeat_tips);
        showAnimation = AnimationUtils.loadAnimation(context, R.anim.vedio_bottom_panel_in);
        hideAnimation = AnimationUtils.loadAnimation(context, R.anim.vedio_bottom_panel_out);

        showAnimation.setAnimationListener(this);
        hideAnimation.setAnimationListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if (animation == showAnimation) {
            setVisibility(VISIBLE);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Only the two loaded animations have this listener, so any end that is not the slide-out
        // is the slide-in finishing.
        if (animation == hideAnimation) {
            setVisibility(GONE);
            shown = false;
        } else {
            shown = true;
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    public void setTips(String text) {
        tipsText.setText(text);
    }

    public void show(String tips, Callback callback) {
        this.callback = callback;

        // Already on screen and not sliding out: only the text changes and the slide-in is not
        // replayed. While it is sliding out, the slide-in starts over.
        if (shown && getAnimation() != hideAnimation) {
            setTips(tips);
            return;
        }

        tipsText.setText(tips);
        // Removes whatever animation is running, so the slide-in never overlaps the slide-out.
        clearAnimation();
        startAnimation(showAnimation);
    }

    public void hide() {
        // shown is still false while the show animation runs, so that running slide-in is
        // checked for as well.
        if (!shown && getAnimation() != showAnimation) {
            return;
        }

        clearAnimation();
        startAnimation(hideAnimation);
    }

    public boolean isTipsShown() {
        return shown;
    }

    @Override
    public void onClick(View v) {
        // The bar is hidden first, then the callback is told of the cancel.
        if (v.equals(cancelButton)) {
            hide();
            callback.onCancel();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

}
