/*
 * Shows a title-less alert with a message text and up to two buttons, negative and positive. Their
 * texts, visibility and click listeners are configured through setters before show(). Each text
 * setter has an overload taking a resource id, which is resolved at once through the context. The
 * class registers itself as the click and cancel listener of the wrapped Dialog and forwards each
 * event to the matching listener set earlier.
 */
package com.melravan.norrazo.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melravan.norrazo.R;

public class MessageDialog implements DialogInterface.OnCancelListener, View.OnClickListener {

    private final Context context;
    private final Dialog dialog;

    private String title;
    private String cancelText;
    private String okText;

    private TextView titleText;
    private ImageView splitLine;
    private Button cancelButton;
    private Button okButton;

    /**
     * Both buttons are shown unless switched off before show().
     */
    private boolean showCancel = true;
    private boolean showOk = true;

    private View.OnClickListener cancelClickListener;
    private View.OnClickListener okClickListener;
    private DialogInterface.OnCancelListener cancelListener;

    /**
     * The context field is assigned last, but the constructor itself does not read it, so the
     * order has no effect.
     */
    public MessageDialog(Context context) {
        this.dialog = new Dialog(context);
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.setContentView(R.layout.dialog_alert);
        this.context = context;
    }

    public void setMessage(int resId) {
        this.title = this.context.getResources().getString(resId);
    }

    public void setMessage(String title) {
        this.title = title;
    }

    public void setNegativeText(int resId) {
        this.cancelText = this.context.getResources().getString(resId);
    }

    public void setNegativeText(String cancelText) {
        this.cancelText = cancelText;
    }

    public void setPositiveText(int resId) {
        this.okText = this.context.getResources().getString(resId);
    }

    public void setPositiveText(String okText) {
        this.okText = okText;
    }

    public void setShowCancel(boolean showCancel) {
        this.showCancel = showCancel;
    }

    public void setShowOk(boolean showOk) {
        this.showOk = showOk;
    }

    /**
     * Goes straight to the wrapped Dialog, unlike the texts, which are stored until show(); it
     * takes effect whether called before or after show().
     */
    public void setCancelable(boolean cancelable) {
        this.dialog.setCancelable(cancelable);
    }

    public void setNegativeListener(View.OnClickListener listener) {
        this.cancelClickListener = listener;
    }

    public void setPositiveListener(View.OnClickListener listener) {
        this.okClickListener = listener;
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        this.cancelListener = listener;
    }

    public boolean isShowing() {
        return this.dialog.isShowing();
    }

    public void show() {
        titleText = (TextView) this.dialog.findViewById(R.id.text_content);
        splitLine = (ImageView) this.dialog.findViewById(R.id.image_split_line);
        cancelButton = (Button) this.dialog.findViewById(R.id.button_cancel);
        okButton = (Button) this.dialog.findViewById(R.id.button_ok);

        titleText.setText(title);

        // The split line is visible only when both buttons are shown; hiding either one hides it.
        // For example, showCancel=true and showOk=false ends with the line GONE.
        splitLine.setVisibility(View.VISIBLE);

        if (showCancel) {
            // A cancel text that was never set stays null, and the button shows empty text.
            cancelButton.setText(cancelText);
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            splitLine.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
        }

        if (showOk) {
            okButton.setText(okText);
            okButton.setVisibility(View.VISIBLE);
        } else {
            splitLine.setVisibility(View.GONE);
            okButton.setVisibility(View.GONE);
        }

        // Listeners are attached to both buttons even when one is hidden; a GONE view receives no
        // clicks.
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        this.dialog.setOnCancelListener(this);

        // Exceptions from show() are swallowed, leaving isShowing() false with no error reported.
        try {
            this.dialog.show();
        } catch (Exception ignored) {

        }
    }

    public void dismiss() {
        this.dialog.dismiss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (this.cancelListener != null) {
            this.cancelListener.onCancel(dialog);
        }
    }

    @Override
    public void onClick(View v) {
        // Passes the clicked button to the matching listener; the dialog is not dismissed here, so
        // a listener that wants it closed has to call dismiss().
        if (v.equals(cancelButton)) {
            if (cancelClickListener != null) {
                cancelClickListener.onClick(v);
            }
        } else if (v.equals(okButton)) {
            if (okClickListener != null) {
                okClickListener.onClick(v);
            }
        }
    }
}
