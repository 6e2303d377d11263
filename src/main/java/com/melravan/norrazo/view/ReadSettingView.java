/*
 * A vertical settings panel for read-aloud playback that edits four values: the pause in
 * milliseconds, a repeat count of 1 to 4, a speed, and English or American pronunciation, plus an
 * anchor switch. Seek bars and option buttons write into fields, and each change ends in
 * updatePanelView, which restyles every button from those fields and compares them with the
 * defaults to colour the reset button. Callers seed the state with setDefaultTime and
 * setPlaySettings and read it back only through PageSettingListener.onSave. They show or hide the
 * panel with slide animations whose callbacks drive visibility, isShowing and AnimationCallback.
 */
package com.melravan.norrazo.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melravan.norrazo.R;
import com.norrazo.provider.SettingStore;
import com.melravan.norrazo.utils.UiUtil;

/**
 * Acts as its own click, animation and seek-bar listener, and each callback tells its sources
 * apart by comparing against the stored view or animation instances.
 */
public class ReadSettingView extends LinearLayout implements View.OnClickListener,
		Animation.AnimationListener, SeekBar.OnSeekBarChangeListener {

	/**
	 * Label views whose text is replaced only by setLabels.
	 */
	private TextView interval_tips_tv, interval_detail_tips_tv, read_count_tv,
			title_tv;
	private ImageView btn_anchor_switch;
	/**
	 * cut_line_anchor is a divider that is shown and hidden together with the anchor button panel.
	 */
	private View btn_save, cut_line_anchor;
	private View btn_cancel;
	/**
	 * sb_time progress is the pause in milliseconds, from 0 to 10000. sb_speed progress is speed
	 * times 1000 minus 700, from 0 to 600.
	 */
	private SeekBar sb_time, sb_speed;

	// 页面设置监听器
	private PageSettingListener pageSettingListener;
	// 动画监听
	private AnimationCallback animationListener;

	/**
	 * The animation callbacks compare against these exact instances to tell the slide-in from the
	 * slide-out.
	 */
	private Animation in, out;
	/**
	 * With repeat_count_one, these are the four repeat buttons, and updatePanelView highlights the
	 * one whose number equals repeatCount.
	 */
	private TextView repeat_count_two, repeat_count_three, repeat_count_four;
	/**
	 * Its text colour shows whether the current values already equal the defaults.
	 */
	private Button btn_reset;

	// 背景资源id
	private int selectedBgColor;
	// 文字颜色(没选中时)
	private int defaultTextColor;
	// 是否正在展示
	private boolean isShowing;
	/**
	 * Option rows the host can show or hide, and the speed row starts hidden.
	 */
	private View ll_reapt_count_panel, ll_pronounce_panel, ll_speed_panel,
			ll_anchor_button_panel;
	private TextView repeat_count_one;
	/**
	 * Format string from resources, filled by showProgress with the two-digit whole seconds.
	 */
	private String timeFormat;
	/**
	 * A selected btn_english means pronounciation is true, and a selected btn_america means it is
	 * false.
	 */
	private TextView btn_english, btn_america;
	// 默认播放时间
	private int defaultDuration = 0;
	// 当前播放时间
	private int duration = 0;
	// 默认播放次数
	private int repeatCount = 1;
	// 默认播放速度
	private float speed = 300.0f;
	// 默认播放音标
	private boolean pronounciation = true;
	// 显示文字
	private TextView progress_tv;

	/**
	 * View.inflate with this as the parent returns the parent, so this holds the view itself.
	 */
	private View view;

	/**
	 * Each change to this state is written to SettingStore and redrawn on the switch icon.
	 */
	private boolean anchorState = true;

	/**
	 * Scale between speed and the speed bar, so speed 1.0 becomes 1000 before the offset is taken
	 * off.
	 */
	private static final int MILLIS_PER_SECOND = 1000;
	/**
	 * Maximum of sb_time in milliseconds, so the pause can be set from 0 to 10 seconds.
	 */
	private static final int MAX_TIME_MS = 10000;
	private static final int SPEED_INDEX_MIN = 0;
	private static final int REPEAT_COUNT_MIN = 1;
	private static final int REPEAT_COUNT_MAX = 4;
	/**
	 * Taken off after scaling, so speed 0.7 maps to progress 0, and with a maximum of 600,
	 * progress 600 maps to 1.3.
	 */
	private static final int SPEED_OFFSET = 700;
	/**
	 * Progress 300 is speed 1.0, the value that reset restores and that isDefault checks for.
	 */
	private static final int SPEED_DEFAULT_PROGRESS = 300;
	private static final int SPEED_MAX_PROGRESS = 600;
	private static final boolean ANCHOR_DEFAULT_ON = true;
	private static final int MIN_PROGRESS = 0;
	private static final int PANEL_HIDDEN_STATE = 1;
	private static final float SPEED_DEFAULT = 300.0f;
	private static final boolean ENGLISH_DEFAULT = true;

	public ReadSettingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	public ReadSettingView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ReadSettingView(Context context) {
		this(context, null);
	}

	private void initViews(Context context) {
		this.setOrientation(LinearLayout.VERTICAL);
		view = View.inflate(context, R.layout.view_page_setting, this);
		ll_anchor_button_panel = view
				.findViewById(R.id.ll_anchor_button_panel);
		// cut_line_anchor
		cut_line_anchor = view.findViewById(R.id.iv_cut_line_anchor);
		// btn_anchor_switch
		btn_anchor_switch = (ImageView) view.findViewById(R.id.btn_anchor_switch);
		// interval_tips_tv
		interval_tips_tv = (TextView) view.findViewById(R.id.tv_interval_tips);
		// interval_detail_tips_tv
		interval_detail_tips_tv = (TextView) view
				.findViewById(R.id.tv_interval_detail_tips);
		// read_count_tv
		read_count_tv = (TextView) view.findViewById(R.id.tv_read_count);
		// title_tv
		title_tv = (TextView) view.findViewById(R.id.tv_title);
		// 播放速度拖动条
		sb_speed = (SeekBar) view.findViewById(R.id.sb_speed);
		// 播放速度编辑栏
		ll_speed_panel = view.findViewById(R.id.ll_speed_panel);
		// The speed row stays hidden until setIsShowSpeedPanel(true) is called.
		ll_speed_panel.setVisibility(View.GONE);
		// 播放音标编辑栏
		ll_pronounce_panel = view.findViewById(R.id.ll_pronounce_panel);
		// 播放次数编辑栏
		ll_reapt_count_panel = view.findViewById(R.id.ll_reapt_count_panel);
		// btn_reapt_count_1
		repeat_count_one = (TextView) view
				.findViewById(R.id.btn_repeat_count_one);
		// btn_reapt_count_2
		repeat_count_two = (TextView) view
				.findViewById(R.id.btn_repeat_count_two);
		// btn_reapt_count_3
		repeat_count_three = (TextView) view
				.findViewById(R.id.btn_repeat_count_three);
		// btn_reapt_count_4
		repeat_count_four = (TextView) view
				.findViewById(R.id.btn_repeat_count_four);
		// progress_tv
		progress_tv = (TextView) view.findViewById(R.id.tv_progress);
		// 保存按钮
		btn_save = view.findViewById(R.id.btn_save);
		// 取消按钮
		btn_cancel = view.findViewById(R.id.btn_cancel);
		// 时间拖动条
		sb_time = (SeekBar) view.findViewById(R.id.sb_time);
		// 英式发音按钮
		btn_english = (TextView) view.findViewById(R.id.btn_english);
		// 美式发音按钮
		btn_america = (TextView) view.findViewById(R.id.btn_america);

		sb_time.setMax(MAX_TIME_MS);

		// The maximum and the starting progress are set before this view becomes the seek-bar
		// listener, so they run no onProgressChanged and leave the speed field at its initial
		// value.
		sb_speed.setMax(SPEED_MAX_PROGRESS);

		// 默认恢复到默认进度
		sb_speed.setProgress(SPEED_DEFAULT_PROGRESS);

		repeat_count_one.setOnClickListener(this);
		repeat_count_two.setOnClickListener(this);
		repeat_count_three.setOnClickListener(this);
		repeat_count_four.setOnClickListener(this);

		btn_save.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		// Looked up on this view rather than on view, which is the same root.
		btn_reset = (Button) findViewById(R.id.btn_reset);
		btn_reset.setOnClickListener(this);
		btn_english.setOnClickListener(this);
		btn_america.setOnClickListener(this);
		btn_anchor_switch.setOnClickListener(this);
		// 显示文字
		timeFormat = UiUtil.getStringRes(getContext(),
				R.string.page_read_min_time);

		// From here on, every progress change, whether from a drag or from setProgress, runs
		// onProgressChanged.
		sb_time.setOnSeekBarChangeListener(this);
		sb_speed.setOnSeekBarChangeListener(this);

		// 加载动画
		in = AnimationUtils.loadAnimation(context, R.anim.vedio_bottom_panel_in);
		out = AnimationUtils.loadAnimation(context,
				R.anim.vedio_bottom_panel_out);
		// Both animations report back to this view, which switches visibility and isShowing in its
		// callbacks.
		in.setAnimationListener(this);
		out.setAnimationListener(this);

		// 选中文本
		selectedBgColor = R.drawable.shape_page_stting_selected_button_bg;

		// Giving the option panel a click listener makes taps on it stop there, and onClick
		// matches none of its branches for this view.
		view.findViewById(R.id.ll_option_panel).setOnClickListener(this);
	}

	/**
	 * 是否点击重置跟新过界面
	 * 
	 * @return
	 */
	private boolean isDefault() {
		// True only when repeat is 1, the speed bar is at 300, English is chosen and duration
		// equals defaultDuration. Speed is read from the bar, not from the speed field.
		return repeatCount == REPEAT_COUNT_MIN
				&& sb_speed.getProgress() == SPEED_DEFAULT_PROGRESS
				&& pronounciation == ENGLISH_DEFAULT
				&& duration == defaultDuration;
	}

	/**
	 * 显示进度 秒数
	 * 
	 * @param realTime
	 *            真实毫秒数
	 */
	private void showProgress(int realTime) {
		// 显示秒数
		int minute = realTime / 1000;
		// Pads to two digits, so 5500 ms gives 5 whole seconds and "05", while 12000 gives "12".
		// Any part of a second is dropped.
		String str = minute < 10 ? 0 + "" + minute : minute + "";
		String text = String.format(timeFormat, str);
		progress_tv.setText(text);
	}

	public void setOnPageSettingClickListener(PageSettingListener listener) {
		this.pageSettingListener = listener;
	}

	public void setOnAnimationListener(AnimationCallback listener) {
		this.animationListener = listener;
	}

	public void showPanel() {
		// Clearing first lets a new slide replace one still running, so quick show and hide calls
		// do not stack.
		clearAnimation();
		startAnimation(in);
	}

	public void hidePanel() {
		clearAnimation();
		startAnimation(out);
	}

	/**
	 * 
	 * @param duration
	 *            播放时间 毫秒数
	 * @param repeatCount
	 *            播放次数 1~4
	 * @param speed
	 *            播放速度 0.7~1.3
	 * @param pronounciation
	 *            播放音标
	 */
	public void setPlaySettings(int duration, int repeatCount, float speed,
			boolean pronounciation) {
		this.pronounciation = pronounciation;
		this.duration = duration;
		this.repeatCount = repeatCount;
		this.speed = speed;
		// Redraws before the bars move, because the setProgress calls below may run
		// onProgressChanged, which sets duration and speed from the bars and redraws again.
		updatePanelView();
		// The bar clamps to 0 to 10000, so a larger duration shows as a full bar.
		sb_time.setProgress(duration);
		// Converts speed back to progress, so 1.15 gives 1150 minus 700, which is 450. The int
		// cast drops any fraction.
		sb_speed.setProgress((int) (MILLIS_PER_SECOND * speed - SPEED_OFFSET));
		// Called directly because setProgress with an unchanged value fires no onProgressChanged,
		// and the label would otherwise keep its old text.
		showProgress(duration);
	}

	/**
	 * 
	 * @param duration
	 *            播放时间 毫秒数
	 * @param repeatCount
	 *            播放次数 1~4
	 * @param speed
	 *            播放速度 0.7~1.3
	 */
	public void setPlaySettingsSimple(int duration, int repeatCount, float speed) {
		// Always passes true, which selects English pronunciation.
		setPlaySettings(duration, repeatCount, speed, true);
	}

	/**
	 * 覆盖界面文案
	 * 
	 * @param title
	 *            标题
	 * @param intervalTips
	 *            间隔提示
	 * @param intervalDetailTips
	 *            间隔详细提示
	 * @param readCount
	 *            朗读次数提示
	 */
	public void setLabels(String title, String intervalTips,
			String intervalDetailTips, String readCount) {
		// 设置值
		title_tv.setText(title);
		interval_tips_tv.setText(intervalTips);
		read_count_tv.setText(readCount);
		interval_detail_tips_tv.setText(intervalDetailTips);
	}

	/**
	 * 
	 * @param isVisible
	 *            是否显示朗读次数？
	 */
	public void setIsShowReaptCount(boolean isVisible) {
		if (isVisible) {
			ll_reapt_count_panel.setVisibility(View.VISIBLE);
		} else {
			ll_reapt_count_panel.setVisibility(View.GONE);
		}
	}

	/**
	 * 
	 * @param isVisible
	 *            是否显示锚点开关
	 */
	public void setAnchorEnabled(boolean isVisible, boolean isAnchored) {
		if (isVisible) {
			ll_anchor_button_panel.setVisibility(View.VISIBLE);
			cut_line_anchor.setVisibility(View.VISIBLE);
		} else {
			ll_anchor_button_panel.setVisibility(View.GONE);
			cut_line_anchor.setVisibility(View.GONE);
		}
		// The anchor state is stored and persisted even when the switch row is hidden.
		anchorState = isAnchored;
		SettingStore.setShowAnchor(getContext(), anchorState);
		updatePanelView();
	}

	/**
	 * 
	 * @param isVisible
	 *            是否显示播放速度
	 */
	public void setIsShowSpeedPanel(boolean isVisible) {
		if (isVisible) {
			ll_speed_panel.setVisibility(View.VISIBLE);
		} else {
			ll_speed_panel.setVisibility(View.GONE);
		}
	}

	/**
	 * 
	 * @param isVisible
	 *            是否显示发音音标开关
	 */
	public void setIsShowPronunciation(boolean isVisible) {
		if (isVisible) {
			ll_pronounce_panel.setVisibility(View.VISIBLE);
		} else {
			ll_pronounce_panel.setVisibility(View.GONE);
		}

	}

	/**
	 * True from the end of the slide-in until the end of the slide-out, and still false while the
	 * slide-in is running.
	 */
	public boolean isPanelShowing() {
		return isShowing;
	}

	/**
	 * Host callbacks. onSave is the only way the edited values leave this view.
	 */
	public interface PageSettingListener {
		/**
		 * 
		 * @param duration
		 *            播放时间 毫秒数
		 * @param repeatCount
		 *            播放次数 1~4
		 * @param speed
		 *            播放速度 0.7~1.3
		 * @param pronounciation
		 *            播放音标
		 */
		public void onSave(int duration, int repeatCount, float speed,
				boolean pronounciation);

		/**
		 * 取消
		 */
		public void onCancel();

		/**
		 * 锚点开关切换
		 */
		public void onAnchorToggled(boolean show);
	}

	public interface AnimationCallback {
		/**
		 * 刚开始展示时回调
		 */
		public void onShow();

		/**
		 * 收缩结束时回调
		 */
		public void onHide();
	}

	// MARK: UI事件监听 beg

	/**
	 * 按钮点击事件
	 */
	@Override
	public void onClick(View v) {
		// With no listener set, every tap is ignored, including the repeat, pronunciation and
		// reset taps that only change local state.
		if (pageSettingListener != null) {
			// Save reports the current fields and does not hide the panel itself.
			if (v.equals(btn_save)) {
				pageSettingListener.onSave(duration, repeatCount, speed,
						pronounciation);
			} else if (v.equals(btn_cancel)) {
				pageSettingListener.onCancel();
			} else if (v.equals(btn_reset)) {
				// 恢复默认各个值
				resetDefaultValues();
			} else if (v.equals(repeat_count_one)) {
				repeatCount = 1;
				updatePanelView();
			} else if (v.equals(repeat_count_two)) {
				repeatCount = 2;
				updatePanelView();
			} else if (v.equals(repeat_count_three)) {
				repeatCount = 3;
				updatePanelView();
			} else if (v.equals(repeat_count_four)) {
				repeatCount = 4;
				updatePanelView();
			} else if (v.equals(btn_english)) {
				pronounciation = true;
				updatePanelView();
			} else if (v.equals(btn_america)) {
				pronounciation = false;
				updatePanelView();
			} else if (v.equals(btn_anchor_switch)) {
				// Flips the state, then tells the host, persists the new value and redraws the
				// icon, in that order.
				anchorState = anchorState ? false : true;
				pageSettingListener.onAnchorToggled(anchorState);
				SettingStore.setShowAnchor(getContext(), anchorState);
				updatePanelView();
			}
		}

	}

	/**
	 * 恢复本地默认值
	 */
	private void resetDefaultValues() {
		// 恢复默认播放间隔
		sb_time.setProgress(defaultDuration);
		// Each setProgress call goes through onProgressChanged when the value changes, which
		// updates duration and speed. Repeat count and pronunciation have no bar, so they are set
		// directly.
		sb_speed.setProgress(SPEED_DEFAULT_PROGRESS);
		repeatCount = REPEAT_COUNT_MIN;
		pronounciation = ENGLISH_DEFAULT;
		updatePanelView();
	}

	/**
	 * 默认播放时间ms
	 * 
	 * @param defualtMills
	 */
	public void setDefaultTime(int defualtMills) {
		// The new default is stored before the reset, so sb_time moves to it and isDefault
		// compares against it.
		this.defaultDuration = defualtMills;
		// 恢复默认各个值
		resetDefaultValues();
	}

	/**
	 * 刷新跟新ui跟新界面
	 */
	private void updatePanelView() {
		if (anchorState) {
			btn_anchor_switch
					.setImageResource(R.drawable.ic_anchor_switch_open);
		} else {
			btn_anchor_switch
					.setImageResource(R.drawable.ic_anchor_switch_close);
		}

		// Re-read from the colour resource on every redraw.
		defaultTextColor = UiUtil.getColorRes(getContext(), R.color.selector_button_page_setting_defualt);
		// 还原播放次数界面
		repeat_count_one.setTextColor(defaultTextColor);
		repeat_count_one.setBackgroundResource(R.drawable.shape_page_stting_button_bg);
		repeat_count_two.setBackgroundResource(R.drawable.shape_page_stting_button_bg);
		repeat_count_two.setTextColor(defaultTextColor);
		repeat_count_three.setBackgroundResource(R.drawable.shape_page_stting_button_bg);
		repeat_count_three.setTextColor(defaultTextColor);
		repeat_count_four.setBackgroundResource(R.drawable.shape_page_stting_button_bg);
		repeat_count_four.setTextColor(defaultTextColor);
		// 刷新值
		TextView curText = repeat_count_one;
		// A repeatCount outside 1 to 4 leaves curText on the first button, so that button is
		// highlighted.
		switch (repeatCount) {
		case 1:
			curText = repeat_count_one;
			break;
		case 2:
			curText = repeat_count_two;
			break;
		case 3:
			curText = repeat_count_three;
			break;
		case 4:
			curText = repeat_count_four;
			break;
		}
		curText.setTextColor(Color.WHITE);// 设置选中的颜色
		curText.setBackgroundResource(selectedBgColor);

		// 还原发音模式
		if (pronounciation) {
			btn_english.setTextColor(Color.WHITE);
			btn_english.setBackgroundResource(selectedBgColor);
			btn_america.setTextColor(defaultTextColor);
			btn_america.setBackgroundResource(R.drawable.shape_page_stting_button_bg);
		} else {
			btn_english.setTextColor(defaultTextColor);
			btn_english.setBackgroundResource(R.drawable.shape_page_stting_button_bg);
			btn_america.setTextColor(Color.WHITE);
			btn_america.setBackgroundResource(selectedBgColor);
		}
		// 还原重置按钮
		if (isDefault()) {
			// The reset text takes one colour when everything is at the defaults and another when
			// a reset would change something.
			btn_reset.setTextColor(UiUtil.getColorRes(getContext(),
					R.drawable.selector_button_page_setting_reset));
		} else {
			btn_reset.setTextColor(UiUtil.getColorRes(getContext(),
					R.drawable.selector_button_page_setting_reset_press));
		}
		// 如果当前时间和默认时间一样
		if (duration == defaultDuration) {
			// The seconds label uses the plain colour at the default pause and a highlight colour
			// at any other pause.
			progress_tv.setTextColor(defaultTextColor);
		} else {
			// 设置提示文字颜色
			progress_tv
					.setTextColor(UiUtil.getColorRes(getContext(),
							R.color.view_page_setting_reset_button_color));
		}
	}

	// MARK: UI事件监听 end

	// MARK: 动画事件监听 beg

	@Override
	public void onAnimationEnd(Animation animation) {
		// The end of the slide-out hides the view and tells the host. Any other animation end is
		// the slide-in, which marks the panel as showing.
		if (animation == out) {
			setVisibility(View.GONE);

			isShowing = false;
			if (animationListener != null) {
				animationListener.onHide();
			}

		} else {
			isShowing = true;
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {
		// Visibility is set when the slide-in starts, so the animation can be seen.
		if (animation == in) {
			setVisibility(View.VISIBLE);
			if (animationListener != null) {
				animationListener.onShow();
			}
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Runs for user drags and for programmatic setProgress alike.
		if (seekBar == sb_time) {
			duration = progress;
			showProgress(progress);
		} else {
			// Maps progress back to speed, so 450 gives (450 + 700) / 1000, which is 1.15, and the
			// range 0 to 600 gives 0.7 to 1.3.
			speed = (float) (progress * 1.0 + SPEED_OFFSET) * 1.0f
					/ MILLIS_PER_SECOND;
		}
		// Redraws after every change so the reset button and label colours follow the new values.
		updatePanelView();

	}

	// MARK: 动画事件监听 end

}
