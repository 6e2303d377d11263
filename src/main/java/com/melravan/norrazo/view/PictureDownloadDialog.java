/*
 * Shows a styled dialog describing a downloadable picture item: its name, title, size in
 * megabytes, source and a cover bitmap. Views are inflated and looked up once in the constructor,
 * and each showPicture call only fills them in. A click on the download area hands the Dialog
 * itself to the listener. The class never dismisses the dialog itself, so closing it is up to the
 * listener or the user.
 */
package com.melravan.norrazo.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melravan.norrazo.R;
import com.melravan.norrazo.diagnostics.AnalyticsHelper;
import com.melravan.norrazo.utils.UiUtil;
import com.melravan.norrazo.utils.net.PictureListRequest;

public class PictureDownloadDialog implements View.OnClickListener {

    private final Context context;
    private final Dialog dialog;

    private final TextView sourceText;
    private final ImageView coverImage;
    private final TextView englishText;
    private final TextView chineseText;
    private final View downloadButton;
    private final TextView sizeText;

    private OnPictureDownloadListener downloadListener;

    public PictureDownloadDialog(Context context) {
        dialog = new Dialog(context, R.style.cmmon_dialog_style);
        this.context = context;

        // Inflated with no parent because the view becomes the dialog's content directly.
        View rootView = View.inflate(context, R.layout.dialog_download_picture, null);

        sourceText = (TextView) rootView.findViewById(R.id.download_pic_tv_source);
        coverImage = (ImageView) rootView.findViewById(R.id.download_pic_iv_cover);
        englishText = (TextView) rootView.findViewById(R.id.download_pic_tv_english);
        chineseText = (TextView) rootView.findViewById(R.id.download_pic_tv_chinese);
        downloadButton = rootView.findViewById(R.id.download_pic_rl_download);
        sizeText = (TextView) rootView.findViewById(R.id.download_pic_tv_size);

        dialog.setContentView(rootView);

        // The click listener is attached once here, so it works across repeated showPicture calls.
        downloadButton.setOnClickListener(this);
    }

    public void showPicture(PictureListRequest.PictureData.PictureInfo pictureInfo, Bitmap cover) {
        // The outer try swallows any exception while filling the views, for example a null
        // pictureInfo, which then skips both show() and the analytics event.
        try {
            englishText.setText(pictureInfo.name);
            chineseText.setText(pictureInfo.title);

            // Divides the byte size by 1024 twice to get megabytes; 5,242,880 bytes gives 5.
            sizeText.setText(String.format(UiUtil.getStringRes(context, R.string.vedio_size),
                    pictureInfo.size / 1024 / 1024));
            sourceText.setText(String.format(UiUtil.getStringRes(context, R.string.vedio_source), pictureInfo.source));
            coverImage.setImageBitmap(cover);

            // The inner try keeps a failing show() from skipping the analytics event below, so the
            // event is recorded even when the dialog did not appear.
            try {
                dialog.show();
            } catch (Exception ignored) {

            }

            AnalyticsHelper.trackEvent(context, "picture_list_download_resume");
        } catch (Exception e) {
        }
    }

    public void setOnDownloadListener(OnPictureDownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    @Override
    public void onClick(View v) {
        // Unlike the show event, the click event is only tracked when a listener is set.
        if (downloadListener != null) {
            downloadListener.onDownloadClick(dialog);
            AnalyticsHelper.trackEvent(context, "picture_list_dialog_download_click");
        }
    }

    public interface OnPictureDownloadListener {
        void onDownloadClick(Dialog dialog);
    }
}
