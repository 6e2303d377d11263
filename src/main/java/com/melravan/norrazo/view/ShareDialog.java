/*
 * Share dialog that lets the user pick a social platform for a listener, or open a code dialog
 * instead. The constructor builds a titleless styled Dialog, wires every option view to this
 * class, and scales the root layout to the screen. Each option click closes the dialog after the
 * choice is passed on.
 */
package com.melravan.norrazo.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melravan.norrazo.R;
import com.melravan.norrazo.utils.UiUtil;
import com.melravan.norrazo.utils.ShareHelper;

/**
 * 邀请好友弹出框
 */
public class ShareDialog implements View.OnClickListener {
	private final Dialog dialog;
	private final Context context;
	private ShareSelectListener shareListener;
	private final View rootView;
	private final TextView closeView;
	private final TextView weixinCircleView;
	private final TextView weixinView;
	private final TextView weiboView;
	private final TextView qzoneView;
	private final TextView codeView;
	private final TextView qqView;

	/**
	 * constructor
	 * 
	 * @param context
	 *            context
	 */
	public ShareDialog(Context context) {
		this.context = context;
		dialog = new Dialog(this.context, R.style.dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_share);

		rootView = dialog.findViewById(R.id.dialog_share_root);
		closeView = (TextView) dialog
				.findViewById(R.id.invite_friends_dialog_close);
		weixinCircleView = (TextView) dialog
				.findViewById(R.id.relative_weixin_circle);
		weixinView = (TextView) dialog.findViewById(R.id.relative_weixin);
		weiboView = (TextView) dialog.findViewById(R.id.relative_sina_weibo);
		qzoneView = (TextView) dialog.findViewById(R.id.relative_qzone);
		codeView = (TextView) dialog.findViewById(R.id.relative_code);
		qqView = (TextView) dialog.findViewById(R.id.relative_qq);

		closeView.setOnClickListener(this);
		weixinCircleView.setOnClickListener(this);
		weixinView.setOnClickListener(this);
		weiboView.setOnClickListener(this);
		qzoneView.setOnClickListener(this);
		codeView.setOnClickListener(this);
		qqView.setOnClickListener(this);

		// The root's parent must be a FrameLayout, otherwise this cast throws.
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rootView
				.getLayoutParams();
		// The context must be an Activity for these casts; width is 680/720 of the screen,
		// multiplied before dividing to keep integer precision, e.g. 1080 px gives 1020 px.
		layoutParams
				.width = UiUtil.getScreenWidth((Activity) this.context) * 680 / 720;
		// Height is 850/1280 of the screen height, e.g. 1920 px gives 1275 px.
		layoutParams.height = UiUtil.getScreenHeight((Activity) this.context) * 850 / 1280;

		rootView.setLayoutParams(layoutParams);
	}

	/**
	 * Shows the share dialog
	 */
	public void show() {
		// Exceptions from show are swallowed, so the dialog may silently not appear.
		try {
			dialog.show();
		} catch (Exception ignored) {
		}
	}

	/**
	 * Dismisses the dialog
	 */
	public void dismiss() {
		dialog.dismiss();
	}

	/**
	 * Sets listener for share option
	 * 
	 * @param listener
	 *            share selection listener
	 */
	public void setShareListener(ShareSelectListener listener) {
		shareListener = listener;
	}

	@Override
	public void onClick(View v) {
		// The close view only dismisses, with no listener call.
		if (v.equals(closeView)) {
			dismiss();
		} else {
			// WEIXIN_CIRCLE is the starting value, so a clicked view that matches no branch is
			// reported as WEIXIN_CIRCLE.
			ShareHelper.SharePlatform platform = ShareHelper.SharePlatform.WEIXIN_CIRCLE;
			if (v.equals(weixinCircleView)) {
				platform = ShareHelper.SharePlatform.WEIXIN_CIRCLE;
			} else if (v.equals(weixinView)) {
				platform = ShareHelper.SharePlatform.WEIXIN;
			} else if (v.equals(weiboView)) {
				platform = ShareHelper.SharePlatform.SINA;
			} else if (v.equals(qzoneView)) {
				platform = ShareHelper.SharePlatform.QZONE;
			} else if (v.equals(qqView)) {
				platform = ShareHelper.SharePlatform.QQ;
			} else if (v.equals(codeView)) {
				// The code option bypasses the listener: it opens ShareCodeDialog with the same
				// context, closes this dialog and returns early.
				ShareCodeDialog dialog = new ShareCodeDialog(context);
				dialog.show();
				dismiss();
				return;
			}
			// Without a listener the choice is dropped, but the dialog still closes.
			if (shareListener != null) {
				shareListener.onShareSelected(platform);
			}
			dismiss();
		}
	}

	/**
	 * Share Selection Listener
	 */
	public static interface ShareSelectListener {
		/**
		 * Called when share option is selected
		 * 
		 * @param platform
		 *            share platform
		 */
		void onShareSelected(ShareHelper.SharePlatform platform);
	}
}
