/*
 * Reuses the choose-book layout and its view ids, replacing the prompt and both button texts with
 * feedback texts, and forwards clicks and cancellation to listeners set beforehand. The first text
 * view acts as the update button and the second as the contact button. Each click also sends an
 * analytics event with the same names that ChooseBookDialog records. Views are looked up and their
 * texts set again on each show() call.
 */
package com.melravan.norrazo.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.melravan.norrazo.R;
import com.melravan.norrazo.diagnostics.AnalyticsHelper;

public class FeedbackDialog implements DialogInterface.OnCancelListener, View.OnClickListener {

    private final Context context;
    private final Dialog dialog;

    private TextView updateButton;
    private TextView contactButton;
    private TextView feedbackPromptText;

    private FeedbackListener feedbackListener;
    private DialogInterface.OnCancelListener cancelListener;

    public FeedbackDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_alert_choosed_book);
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setFeedbackListener(FeedbackListener feedbackListener) {
        this.feedbackListener = feedbackListener;
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    /**
     * Unlike ChooseBookDialog, all three texts are set unconditionally, so the layout's default
     * texts are never visible.
     */
    public void show() {
        updateButton = (TextView) dialog.findViewById(R.id.choose_book_use_outline);
        contactButton = (TextView) dialog.findViewById(R.id.choose_book_not_use_outline);
        feedbackPromptText = (TextView) dialog.findViewById(R.id.choose_book_prompt);
        feedbackPromptText.setText(R.string.dialog_text_feedback);
        updateButton.setText(R.string.dialog_button_text_update_press);
        contactButton.setText(R.string.dialog_button_text_contact_us);

        updateButton.setOnClickListener(this);
        contactButton.setOnClickListener(this);

        dialog.setOnCancelListener(this);

        // Exceptions from show() are swallowed, leaving isShowing() false with no error reported.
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
        // Matches the clicked view against the references from the latest show() call.
        if (v.equals(updateButton)) {

            if (feedbackListener != null) {
                feedbackListener.onUpdateClick();
            }

            // Tracked after the listener and also when no listener is set.
            AnalyticsHelper.trackEvent(context, "choose_book_download_click");
        } else if (v.equals(contactButton)) {

            if (feedbackListener != null) {
                feedbackListener.onContactClick();
            }

            AnalyticsHelper.trackEvent(context, "choose_book_online_use_click");
        }
    }

    public interface FeedbackListener {
        void onUpdateClick();

        void onContactClick();
    }

}
