/*
 * Shows a title-less dialog with a content text, a prompt text and two buttons, forwarding clicks
 * on each button and cancellation to listeners set beforehand. Texts are given as resource ids; an
 * id of 0 or below keeps the layout's own text, and 0 is the default when the setter is never
 * called. show() sizes both buttons from the screen size, casting the Context to Activity, so a
 * non-Activity context makes show() throw ClassCastException. Setter values take effect on the
 * next show() call.
 */
package com.melravan.norrazo.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melravan.norrazo.R;
import com.melravan.norrazo.utils.UiUtil;

public class DownloadAlertDialog implements DialogInterface.OnCancelListener, View.OnClickListener {

    private final Context context;
    private final Dialog dialog;

    private Button outLineButton;
    private Button onLineButton;

    private View.OnClickListener onLineClickListener;
    private View.OnClickListener outLineClickListener;
    private DialogInterface.OnCancelListener cancelListener;

    /**
     * These three ids default to 0, which show() treats as unset because it only applies values
     * greater than zero.
     */
    private int contentResId;
    private int promptResId;
    private int outLineTextResId;

    public DownloadAlertDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_alert_download_boy);
    }

    public void setOnLineClickListener(View.OnClickListener onLineClickListener) {
        this.onLineClickListener = onLineClickListener;
    }

    public void setOutLineClickListener(View.OnClickListener outLineClickListener) {
        this.outLineClickListener = outLineClickListener;
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setContentResId(int contentResId) {
        this.contentResId = contentResId;
    }

    public void setPromptResId(int promptResId) {
        this.promptResId = promptResId;
    }

    public void setOutLineTextResId(int outLineTextResId) {
        this.outLineTextResId = outLineTextResId;
    }

    /**
     * Views are looked up on every call, so the button references used by onClick come from the
     * most recent show().
     */
    public void show() {
        outLineButton = (Button) dialog.findViewById(R.id.button_out_line);
        onLineButton = (Button) dialog.findViewById(R.id.button_on_line);
        TextView contentText = (TextView) dialog.findViewById(R.id.text_content);
        TextView promptText = (TextView) dialog.findViewById(R.id.text_content_prompt);

        // Button size scaled from a 720x1280 design
        int width = UiUtil.getScreenWidth((Activity) context) * 560 / 720;
        // Width takes 560 of 720 design units and height 88 of 1280; on a 1080x1920 screen that
        // gives 1080*560/720 = 840 by 1920*88/1280 = 132 pixels. Multiplying before dividing keeps
        // integer division from truncating the ratio to zero.
        int height = UiUtil.getScreenHeight((Activity) context) * 88 / 1280;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);

        layoutParams.topMargin = UiUtil.dpToPx(context, 22);
        outLineButton.setLayoutParams(layoutParams);
        // A second params object is needed because layoutParams is already attached to the
        // out-line button, and changing its topMargin to 16dp would move that button too.
        LinearLayout.LayoutParams onLineParams = new LinearLayout.LayoutParams(width, height);
        onLineParams.topMargin = UiUtil.dpToPx(context, 16);
        onLineButton.setLayoutParams(onLineParams);

        onLineButton.setOnClickListener(this);
        outLineButton.setOnClickListener(this);

        if (outLineTextResId > 0) {
            outLineButton.setText(outLineTextResId);
        }

        if (contentResId > 0) {
            contentText.setText(contentResId);
        }

        if (promptResId > 0) {
            promptText.setText(promptResId);
        }

        dialog.setOnCancelListener(this);

        // Exceptions from show() are swallowed, so a failed show leaves the dialog hidden with no
        // error reported.
        try {
            dialog.show();
        } catch (Exception ignored) {

        }
    }

    public void dismiss() {
        dialog.dismiss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }

    @Override
    public void onClick(View v) {
        // Passes the clicked button itself to whichever listener matches, and does nothing when
        // that listener is null.
        if (v.equals(onLineButton)) {
            if (onLineClickListener != null) {
                onLineClickListener.onClick(v);
            }
        } else if (v.equals(outLineButton)) {
            if (outLineClickListener != null) {
                outLineClickListener.onClick(v);
            }
        }
    }
}
