/*
 * Shows the image and background color named for the boy display mode, then fades the image in
 * from almost invisible to fully opaque over two seconds. The back key does nothing on this page.
 * Analytics page tracking starts in onResume and ends in onPause.
 */
package com.melravan.norrazo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.melravan.norrazo.R;
import com.melravan.norrazo.diagnostics.AnalyticsHelper;

public class DisplayModeAnimationActivity extends Activity {
    
    private ImageView displayImage;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_mode);
        
        View root = findViewById(R.id.display_mode_root);
        displayImage = (ImageView)findViewById(R.id.display_mode_im);
        
        displayImage.setImageResource(R.drawable.display_mode_boy);
        root.setBackgroundResource(R.color.main_color_boy);
        
        startFadeInAnimation();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsHelper.trackEvent(this, "display_mode_animation_resume");
        AnalyticsHelper.trackPageStart(getClass().getName());
        AnalyticsHelper.onActivityResumed(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsHelper.trackPageEnd(getClass().getName());
        AnalyticsHelper.onActivityPaused(this);
    }
    
    @Override
    public void onBackPressed() {
        // 禁止后退
    }
    
    private void startFadeInAnimation() {
        // The image goes from alpha 0.01 to 1 over 2000 ms. setFillAfter keeps it at 1 once the
        // animation ends instead of snapping back.
        final float minAlpha = (float)0.01;
        Animation anim = new AlphaAnimation(minAlpha, 1);
        anim.setDuration(2000);
        anim.setFillAfter(true);
        displayImage.startAnimation(anim);
        anim.setAnimationListener(new DisplayModeFadeInListener(this));
    }
    
    /**
     * Fades the image from full opacity down to 0.3 in 500 ms and holds that alpha afterwards. It
     * is package-visible, so other classes in this package can start it.
     */
    final void startFadeOutAnimation() {
        final float minAlpha = (float)0.3;
        Animation anim = new AlphaAnimation(1, minAlpha);
        anim.setDuration(500);
        anim.setFillAfter(true);
        displayImage.startAnimation(anim);
        anim.setAnimationListener(new DisplayModeFadeOutListener(this));
    }
    
   
}
