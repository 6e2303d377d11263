/*
 * Shows a volume icon centered on screen while the music stream is below a fifth of its maximum.
 * startMonitoring hooks a VolumeMonitor whose changes come back through VolumeChangeListener. The
 * icon is created lazily in the activity's content view on first show, and VolumeLayoutListener
 * centers it once its size has been measured.
 */
package com.melravan.norrazo.view;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melravan.norrazo.R;
import com.melravan.norrazo.utils.UiUtil;
import com.melravan.norrazo.utils.VolumeMonitor;

public class VolumeHintController {

	private Activity activity;

	VolumeMonitor.OnVolumeChangeListener listener;
	private ImageView volumeIcon;
	protected VolumeMonitor volumeMonitor;
	/**
	 * Fraction of the maximum music volume below which the volume counts as low.
	 */
	private static final float threshold = 0.2f;

	/**
	 * Read by VolumeChangeListener and handed to showVolumeIcon, so while it is false a volume
	 * change never shows the icon.
	 */
	boolean showOnChange;

	public VolumeHintController(Context context,
			VolumeMonitor.OnVolumeChangeListener listener) {
		// An Activity is required because the icon is added to its window's content view.
		if (!(context instanceof Activity)) {
			throw new IllegalArgumentException(
					"the context is not instanceof Activity");
		}
		activity = (Activity) context;
		this.listener = listener;
		volumeMonitor = new VolumeMonitor(activity);
	}

	/**
	 * This method only ever shows the icon; a normal volume leaves an icon that is already shown
	 * visible.
	 */
	public void updateVolumeIcon(boolean showOnChange) {
		if (isLowVolume()) {
			showVolumeIcon(showOnChange);
		}
	}

	final void showVolumeIcon(boolean showOnChange) {
		if (showOnChange) {
			if (volumeIcon == null) {
				volumeIcon = new ImageView(activity);
				ImageView Icon = volumeIcon;
				Icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
				Icon.setImageResource(R.drawable.ic_volumn);
				ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				ViewGroup parent = (ViewGroup) activity.getWindow().getDecorView()
						.findViewById(android.R.id.content);
				// The icon is added to the first child of the content view.
				ViewGroup id = (ViewGroup) parent.getChildAt(0);
				id.addView(Icon, layoutParams);
				ViewTreeObserver viewTreeObserver = Icon.getViewTreeObserver();
				// Measured sizes exist only after layout, so centering waits for the global layout
				// callback.
				viewTreeObserver
						.addOnGlobalLayoutListener(new VolumeLayoutListener(this,Icon,id));
			} else {
				volumeIcon.setVisibility(View.VISIBLE);
			}
		}
	}

	final void centerIcon(ImageView Icon, ViewGroup parent) {

		int w = Icon.getMeasuredWidth();
		int h = Icon.getMeasuredHeight();
		int rw = UiUtil.getScreenWidth(activity);
		int rh = UiUtil.getScreenHeight(activity);
		// Margins come from the screen size, not the parent size; a 96x96 icon on a 720x1280
		// screen gets left 312 and top 592.
		int leftMargin = (rw - w) / 2;
		int topMargin = (rh - h) / 2;
		if (parent instanceof LinearLayout) {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) Icon
					.getLayoutParams();
			layoutParams.leftMargin = leftMargin;
			layoutParams.topMargin = topMargin;
			Icon.setLayoutParams(layoutParams);
		} else if (parent instanceof RelativeLayout) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) Icon
					.getLayoutParams();
			layoutParams.leftMargin = leftMargin;
			layoutParams.topMargin = topMargin;
			Icon.setLayoutParams(layoutParams);
		} else if (parent instanceof FrameLayout) {
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) Icon
					.getLayoutParams();
			layoutParams.leftMargin = leftMargin;
			layoutParams.topMargin = topMargin;
			Icon.setLayoutParams(layoutParams);
		}
	}

	public void hideVolumeIcon() {
		if (volumeIcon != null) {
			volumeIcon.setVisibility(View.GONE);
		}
	}

	final boolean isLowVolume() {
		// The 1.0f forces float division: 2 of 15 gives 0.133, which is low, while 3 of 15 gives
		// exactly 0.2, which is not.
		return volumeMonitor.getStreamVolume(AudioManager.STREAM_MUSIC) * 1.0f
				/ volumeMonitor.getStreamMaxVolume(AudioManager.STREAM_MUSIC) < threshold;
	}

	public void setShowOnChange(boolean showOnChange) {
		this.showOnChange = showOnChange;
	}

	public void startMonitoring() {
		volumeMonitor.start(new VolumeChangeListener(this));
	}

	public void stopMonitoring() {
		volumeMonitor.stop();
	}
}
