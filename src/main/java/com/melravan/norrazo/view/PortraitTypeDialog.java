/*
 * Wraps a title-less Dialog that offers three choices (take a photo, pick from the album, or
 * cancel) and forwards the choice to an OnTypeSelectListener. The constructor inflates the layout.
 * show() then looks up the three option views, routes their clicks to this object's onClick, and
 * displays the dialog.
 */
package com.melravan.norrazo.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;

import com.melravan.norrazo.R;

@SuppressWarnings("deprecation")
public class PortraitTypeDialog implements DialogInterface.OnCancelListener, View.OnClickListener {

    /**
     * One callback per button. A back-press cancel goes to this class's own onCancel, not to
     * onCancel2.
     */
    public static interface OnTypeSelectListener {
        public void onPhotograph();
        public void onAlbum();
        public void onCancel2();
    }

    private final Dialog dialog;
    private final Context context;

    private View photographView;
    private View albumView;
    private View cancelView;

    private OnTypeSelectListener listener;


    /**
     * Must be set before any option is tapped, because onClick calls the listener directly.
     */
    public void setListener(OnTypeSelectListener listener) {
        this.listener = listener;
    }


    public PortraitTypeDialog(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.selete_update_portarit_type_popup);
        this.context = context;
    }

    /**
     * The views are looked up and bound on every call, so repeated calls rebind the same handlers.
     * An exception thrown by dialog.show is swallowed and leaves the dialog unshown.
     */
    public void show() {
        photographView = dialog.findViewById(R.id.photograph);
        albumView = dialog.findViewById(R.id.from_album);
        cancelView = dialog.findViewById(R.id.cancel);

        photographView.setOnClickListener(this);
        albumView.setOnClickListener(this);
        cancelView.setOnClickListener(this);

        dialog.setOnCancelListener(this);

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
    public void onCancel(DialogInterface dialogInterface) {

    }


    @Override
    public void onClick(View view) {
        // Photo and album notify the listener before dismissing; cancel dismisses first and then
        // calls onCancel2.
        if (view.equals(photographView)) {
            listener.onPhotograph();
            dismiss();
        } else if (view.equals(albumView)) {
            listener.onAlbum();
            dismiss();
        } else if (view.equals(cancelView)) {
            dismiss();
            listener.onCancel2();
        }
    }


}
