/*
 * Shows a title-less dialog, built from one fixed layout, with a prompt and two clickable text
 * views whose texts are chosen by the integer passed to showForType. The class registers itself as
 * the click and cancel listener of the wrapped Dialog. It forwards each event to the listeners set
 * earlier through its setters, so those setters have to be called before the user can act. A click
 * on either text view also records an analytics event, whether or not a listener is set. The view
 * references are looked up again on every showForType call.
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
import com.melravan.norrazo.utils.Logger;

public class ChooseBookDialog implements DialogInterface.OnCancelListener, View.OnClickListener {

    private final Context context;
    private final Dialog dialog;

    private TextView useOutlineButton;
    private TextView notUseOutlineButton;
    private TextView promptText;

    private ChooseBookListener chooseBookListener;
    private DialogInterface.OnCancelListener cancelListener;

    public ChooseBookDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_alert_choosed_book);
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setChooseBookListener(ChooseBookListener chooseBookListener) {
        this.chooseBookListener = chooseBookListener;
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    /**
     * Type 1 sets the first set of texts. Types 3 and 4 share the prompt and first-button text and
     * differ only in the second button's text. Type 2 and any other value keep the layout's
     * current texts and only log.
     */
    public void showForType(int typeDialog) {
        useOutlineButton = (TextView) dialog.findViewById(R.id.choose_book_use_outline);
        notUseOutlineButton = (TextView) dialog.findViewById(R.id.choose_book_not_use_outline);
        promptText = (TextView) dialog.findViewById(R.id.choose_book_prompt);

        if (typeDialog == 1) {
            promptText.setText(R.string.choose_book_dialog_content);
            useOutlineButton.setText(R.string.choose_book_use_out_line);
            notUseOutlineButton.setText(R.string.choose_book_not_use_out_line);
        } else if (typeDialog == 2) {
            Logger.trace();
        } else if (typeDialog == 3) {
            promptText.setText(R.string.choose_book_dialog_content_update);
            useOutlineButton.setText(R.string.choose_book_use_out_line_update);
            notUseOutlineButton.setText(R.string.choose_book_not_use_out_line_update);
        } else if (typeDialog == 4) {
            promptText.setText(R.string.choose_book_dialog_content_update);
            useOutlineButton.setText(R.string.choose_book_use_out_line_update);
            notUseOutlineButton.setText(R.string.choose_book_not_use_out_line_force_update);
        } else {
            Logger.log(typeDialog);
        }

        // Click listeners are attached here and not in the constructor, so clicks are only handled
        // after the first showForType call.
        useOutlineButton.setOnClickListener(this);
        notUseOutlineButton.setOnClickListener(this);

        dialog.setOnCancelListener(this);

        // Exceptions from show() are swallowed, so a failed show leaves isShowing() false with no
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
        // Matches the clicked view against the references stored by the latest showForType call.
        if (v.equals(useOutlineButton)) {
            if (chooseBookListener != null) {
                chooseBookListener.onUseOutlineClick();
            }

            // The event is tracked after the listener runs, and also when no listener is set.
            AnalyticsHelper.trackEvent(context, "choose_book_download_click");
        } else if (v.equals(notUseOutlineButton)) {

            if (chooseBookListener != null) {
                chooseBookListener.onNotUseOutlineClick();
            }

            AnalyticsHelper.trackEvent(context, "choose_book_online_use_click");
        }
    }

    public interface ChooseBookListener {
        void onUseOutlineClick();

        void onNotUseOutlineClick();
    }
}
