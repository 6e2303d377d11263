/*
 * Shows a title-less dialog in the "dialog" style, with its root view sized as a fraction of the
 * screen and a close text view that dismisses it. All setup happens in the constructor, so show
 * and dismiss only delegate to the Dialog.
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

public class ShareCodeDialog implements View.OnClickListener {
    private final Context context;
    private final Dialog dialog;
    private final View rootView;
    private final TextView closeView;

    /**
     * The context is cast to Activity to read the screen size, so a non-Activity context throws
     * ClassCastException.
     */
    public ShareCodeDialog(Context context) {
        this.context = context;
        dialog = new Dialog(this.context, R.style.dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_share_code);
        rootView = dialog.findViewById(R.id.dialog_share_root);
        closeView = (TextView) dialog.findViewById(R.id.invite_friends_dialog_close);
        closeView.setOnClickListener(this);
        // size the dialog relative to the screen
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) rootView.getLayoutParams();
        // The root's layout params must be FrameLayout.LayoutParams. Width scales by 680/720 and
        // height by 850/1280; for example, a 1080 by 1920 screen gives 1020 by 1275 pixels.
        // Multiplying before dividing keeps integer precision.
        lp.width = (UiUtil.getScreenWidth((Activity) this.context) * 680) / 720;
        lp.height = (UiUtil.getScreenHeight((Activity) this.context) * 850) / 1280;
        rootView.setLayoutParams(lp);
    }

    public void show() {
        try {
            dialog.show();
        } catch (Exception e) {
            // failures to show are ignored
        }
    }

    public void dismiss() {
        dialog.dismiss();
    }

    @Override
    public void onClick(View view) {
        if (view.equals(closeView)) {
            dismiss();
        }
    }
}
