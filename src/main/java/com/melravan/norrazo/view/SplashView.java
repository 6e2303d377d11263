/*
 * A splash screen that stays up for at least 1.8 seconds and until the host reports its update
 * step done, then opens the main screen and finishes the host activity. A handler message and the
 * updateComplete and delayElapsed flags make the launch wait for whichever of the two comes last.
 * On creation the view also picks a footer image for the install channel and asks the server for
 * an ad. If an ad arrives before the activity finishes, the timed dismiss message is dropped, and
 * the ad is placed over the splash for a fixed time with skip and open actions.
 */
package com.melravan.norrazo.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.toolbox.NetworkImageView;
import com.melravan.norrazo.R;
import com.melravan.norrazo.activity.MainActivity;
import com.melravan.norrazo.image.ImageCacheManager;
import com.melravan.norrazo.image.RequestQueueProvider;
import com.melravan.norrazo.net.bean.DynamicSplashRet;
import com.melravan.norrazo.net.request.DynamicPVRequest;
import com.melravan.norrazo.net.request.DynamicSplashRequest;
import com.melravan.norrazo.utils.FileUtils3;
import com.melravan.norrazo.utils.Logger;

/**
 * 
 * 下载更新进去主界面
 * 
 */
public class SplashView extends LinearLayout {
	private static final String LOG_TAG = "sample_app";
	/**
	 * Must be an Activity, because launchMain and the ad response cast it to finish it or to check
	 * whether it is finishing.
	 */
	final Context context;
	SplashHandler splashHandler;
	/**
	 * Set by setUpdateComplete. The handler launches the main screen only when this and
	 * delayElapsed are both true.
	 */
	boolean updateComplete;
	private boolean delayElapsed;

	private LinearLayout updatingLayout;
	private TextView failedPromptView;
	private TextView failedReasonView;
	private ImageView bottomSpecView;
	/**
	 * When set, launchMain starts this intent with a from_splash extra instead of MainActivity.
	 */
	Intent launchIntent;
	private static final int DYNAMIC_DISPLAY_MS = 3000;

	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that builds the view,
	 * so messages and posted tasks run on that thread.
	 */
	class SplashHandler extends Handler {
		private SplashHandler() {
		}

		@Override
		public void handleMessage(Message paramMessage) {
			super.handleMessage(paramMessage);
			switch (paramMessage.what) {
			case MSG_DISMISS_SPLASH:
				// For example, if the update finishes at 1.0 s, only updateComplete is set, and
				// the message at 1.8 s sets this flag and launches. If it finishes at 3.0 s, the
				// message has already set this flag without launching, so setUpdateComplete sends
				// it again and this branch launches.
				delayElapsed = true;

				if (updateComplete) {
					launchMain();
				}
				break;
			default:
				Logger.logUnknownWhat(paramMessage.what);
				break;
			}
		}
	}

	private static final int MSG_DISMISS_SPLASH = 1;
	private static final int SPLASH_DELAY_MS = 1800;

	public SplashView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public SplashView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	public void setFailedPrompt(int prompt) {
		failedPromptView.setText(prompt);
	}

	public void setFailedReason(int reason) {
		failedReasonView.setText(reason);
	}

	public void setIsUpdating(boolean isUpdating) {
		// INVISIBLE keeps the row's space, so hiding it does not shift the rest of the splash.
		if (isUpdating)
			updatingLayout.setVisibility(View.VISIBLE);
		else
			updatingLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * Only false marks the update complete, and true does nothing. If the delay has already
	 * passed, a fresh dismiss message is sent so the launch runs on the handler, and
	 * removeMessages keeps two from queueing.
	 */
	public void setUpdateComplete(boolean text) {
		if (!text) {
			updateComplete = true;
			if (delayElapsed) {
				splashHandler.removeMessages(MSG_DISMISS_SPLASH);
				splashHandler.sendEmptyMessage(MSG_DISMISS_SPLASH);
			}
		}
	}

	/**
	 * Applies the setting to the splash_line child instead of to this view.
	 */
	@Override
	public void setFitsSystemWindows(boolean fitsSystemWindows) {
		/** 设置适应系统窗口 */
		findViewById(R.id.splash_line).setFitsSystemWindows(fitsSystemWindows);
	}

	private void initViews() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.splash, this, true);

		updatingLayout = (LinearLayout) findViewById(R.id.linear_updating);
		failedPromptView = (TextView) findViewById(R.id.text_update_failed_prompt);
		failedReasonView = (TextView) findViewById(R.id.text_update_failed_reason);
		bottomSpecView = (ImageView) findViewById(R.id.image_update_bottom_spec);

		/** 初始化动画 */
		setupAnimations();
		/** 初始化底部说明图片 */
		applyBottomSpec();
		// The handler must exist before the delayed message is sent and before the ad request,
		// whose reply may call showDynamicSplash, which uses it.
		splashHandler = new SplashHandler();
		/** 启动一个延迟发送数消息 */
		splashHandler.sendEmptyMessageDelayed(MSG_DISMISS_SPLASH,
				SPLASH_DELAY_MS);
		requestDynamicSplash();
	}

	final void launchMain() {
		Intent intent;
		// Uses the caller's intent when one is given, adding the from_splash extra. Otherwise it
		// opens MainActivity. Either way the host activity is finished, and the pending timed hide
		// and dismiss message are dropped so that they launch nothing a second time.
		splashHandler.removeCallbacksAndMessages(null);
		if (launchIntent != null) {
			intent = launchIntent;
			intent.putExtra("from_splash", true);
		} else {
			intent = new Intent(context, MainActivity.class);
		}
		// With CLEAR_TOP, if the target activity is already in the task, the activities above it
		// are closed.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
		((Activity) context).finish();
	}

	final void onDynamicInfoReady(DynamicSplashRet.DynamicInfo info) {
		// Records a display of the tapped ad with the server; its reply is not needed.
		RequestQueueProvider.getQueue(context).add(new DynamicPVRequest(context.getPackageName(),
				FileUtils3.getChannel(context), info.getId(), null, null));
	}

	private void requestDynamicSplash() {
		// With no error listener, a failed request changes nothing, and the timed dismissal still
		// stands.
		RequestQueueProvider.getQueue(context).add(new DynamicSplashRequest(context.getPackageName(),
				FileUtils3.getChannel(context), new Response.Listener<DynamicSplashRet>() {
					@Override
					public void onResponse(DynamicSplashRet response) {
						// An ad that comes after the main screen was opened is dropped.
						if (response.getData() != null && !((Activity) context).isFinishing()) {
							showDynamicSplash(response.getData());
						}
					}
				}, null));
	}

	private void setupAnimations() {
	}

	private void applyBottomSpec() {
		String st = FileUtils3.getChannel(context);
		// A null channel, or one not listed below, leaves the footer image from the layout.
		if (st == null)
			return;
		if (st.equals("360SF")) {
			bottomSpecView
					.setImageResource(R.drawable.splash_bottom_spec_360_sf);
		} else if (st.equals("360HD")) {
			bottomSpecView
					.setImageResource(R.drawable.splash_bottom_spec_360_hd);
		} else if (st.equals("qqSF")) {
			bottomSpecView
					.setImageResource(R.drawable.splash_bottom_spec_qq_sf);
		} else if (st.equals("wandoujiaHD")) {
			bottomSpecView
					.setImageResource(R.drawable.splash_bottom_spec_wandoujia_hd);
		} else if (st.equals("91SF") || st.equals("hiapkSF")) {
			bottomSpecView
					.setImageResource(R.drawable.splash_bottom_spec_91_hiapk_sf);
		} else if (st.equals("baiduSF")) {
			bottomSpecView
					.setImageResource(R.drawable.splash_bottom_spec_baidu_sf);
		} else if (st.equals("lenovoSF")) {
			bottomSpecView
					.setImageResource(R.drawable.splash_bottom_spec_lenovo_sf);
		} else if (st.equals("lenovoHD")) {
			bottomSpecView
					.setImageResource(R.drawable.splash_bottom_spec_lenovo_hd);
		} else if (st.equals("nearmeHD")) {
			bottomSpecView
					.setImageResource(R.drawable.splash_bottom_spec_nearme_hd);
		} else if (st.equals("meizuSF")) {
			bottomSpecView
					.setImageResource(R.drawable.splash_bottom_spec_meizu_sf);
		} else if (st.equals("taobaoSF")) {
			bottomSpecView
					.setImageResource(R.drawable.splash_bottom_spec_taobao_sf);
		} else if (st.equals("taobaoHD")) {
			bottomSpecView
					.setImageResource(R.drawable.splash_bottom_spec_taobao_hd);
		} else if (st.equals("huaweiSF")) {
			bottomSpecView
					.setImageResource(R.drawable.splash_bottom_spec_huawei_sf);
		} else if (st.equals("Hzhi")) {
			bottomSpecView.setImageResource(R.drawable.splash_bottom_spec_hzhi);
		} else if (st.equals("sougouSF")) {
			bottomSpecView
					.setImageResource(R.drawable.splash_bottom_spec_sougou_sf);
		} else if (st.equals("xiaomiSF")) {
			bottomSpecView
					.setImageResource(R.drawable.splash_bottom_spec_xiaomi_sf);
		} else if (st.equals("samsungSF")) {
			bottomSpecView
					.setImageResource(R.drawable.splash_bottom_spec_samsung_sf);
		}
	}

	private void showDynamicSplash(DynamicSplashRet.DynamicInfo info) {
		// 移除延迟消息
		splashHandler.removeMessages(MSG_DISMISS_SPLASH);
		// 加载动态闪屏布局
		View layout = LayoutInflater.from(context).inflate(
				R.layout.dynamic_splash_layout, null);
		// 找到组件
		NetworkImageView coverView = (NetworkImageView) layout
				.findViewById(R.id.dynamic_cover);
		TextView ignoreView = (TextView) layout.findViewById(R.id.dynamic_ignore);
		ImageView brandView = (ImageView) layout.findViewById(R.id.dynamic_brand);
		/** 获取图片跳转到的地址 */
		final String url = info.getUrl();
		String channel = FileUtils3.getChannel(context);
		
		// The brand image is applied only when the channel has a brand resource id above zero and
		// the ad type is not 3.
		if (FileUtils3.getChannelBrandRes(channel) > 0 &&info.getType()!= 3) {
			brandView.setBackgroundResource(FileUtils3
					.getChannelBrandRes(channel));
		}
		// Without an image, both the cover and the skip view are hidden.
		if(info.getImage() != null && !info.getImage().isEmpty()){
			ImageCacheManager.getInstance(context).displayNetworkImage(info.getImage(),coverView, 0);
		}else{
			ignoreView.setVisibility(View.GONE);
			coverView.setVisibility(View.GONE);
		}
		// 添加到容器
		((FrameLayout) findViewById(R.id.splash_dynamic_container)).addView(layout);
		// 隐藏
		SplashHideTask hideTask = new SplashHideTask(this, layout);
		// Posted on splashHandler, so the removeCallbacksAndMessages call in launchMain cancels it
		// as well.
		splashHandler.postDelayed(hideTask, DYNAMIC_DISPLAY_MS);
		// 设置跳过点击事件
		ignoreView.setOnClickListener(new SplashSkipClickListener(this, layout));
		// 设置跳转页面点击事件
		if (url != null && !url.isEmpty()) {
			layout.setOnClickListener(new SplashAdClickListener(this, info, url,
					hideTask));
		}
	}

}
