/*
 * Shows a title-less loading dialog with an optional title and a message, both held as strings
 * until show() copies them into the layout. The cancel listener of the wrapped Dialog is installed
 * once in the constructor. Cancellation is reported through the no-argument
 * OnLoadingCancelListener. The cancelable flag defaults to false and is applied at each show().
 */
package com.melravan.norrazo.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.melravan.norrazo.R;

public class LoadingDialog implements DialogInterface.OnCancelListener {

    private final Context context;
    private final Dialog dialog;

    private String titleText;
    private String messageText;

    /**
     * Defaults to false, so back-press and outside-touch cancellation are off unless
     * setCancelable(true) is called before show().
     */
    private boolean cancelable;

    private TextView titleView;
    private TextView messageView;

    OnLoadingCancelListener cancelListener;

    public LoadingDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_loading);
        dialog.setOnCancelListener(this);
    }

    /**
     * The resource is resolved immediately through the constructor's context; a later setTitle
     * call replaces it.
     */
    public void setTitleResId(int id) {
        this.titleText = context.getResources().getString(id);
    }

    public void setTitle(String titleText) {
        this.titleText = titleText;
    }

    public void setMessageResId(int id) {
        this.messageText = context.getResources().getString(id);
    }

    public void setMessage(String message) {
        this.messageText = message;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void show() {
        titleView = (TextView) dialog.findViewById(R.id.text_content);
        messageView = (TextView) dialog.findViewById(R.id.text_loading);

        titleView.setText(titleText);
        messageView.setText(messageText);
        // Applied at show() time, so calling setCancelable after show() has no effect until the
        // next show().
        dialog.setCancelable(cancelable);

        // A null or empty title leaves the title view with empty text, which hides it entirely so
        // no blank line takes space.
        if (TextUtils.isEmpty(titleView.getText().toString())) {
            titleView.setVisibility(View.GONE);
        }

        // Exceptions from show() are swallowed, leaving the dialog hidden with no error reported.
        try {
            dialog.show();
        } catch (Exception e) {
        }
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void setOnCancelListener(OnLoadingCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (cancelListener != null) {
            cancelListener.onLoadingCancel();
        }
    }

    public boolean isShowing() {
        // The dialog field is final and set in the constructor, so the null branch is never
        // reached.
        return dialog != null ? dialog.isShowing() : false;
    }

    public interface OnLoadingCancelListener {
        void onLoadingCancel();
    }

}
