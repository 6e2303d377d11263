/*
 * Page view for a picture book: it inflates the picture layout, fills its image asynchronously and
 * shows an optional sentence. loadPicture records the PageItem and requests data through
 * PictureBookManager, and PictureLoadCallback later sets the bitmap on pictureImage. Sentence
 * visibility depends on both the text and the translation setting read from SettingStore. clear
 * resets the sentence and forgets the page, after which getPageId returns 0.
 */
package com.melravan.norrazo.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melravan.norrazo.R;
import com.melravan.norrazo.database.PictureBookManager;
import com.melravan.norrazo.book.BookPackageUtils;
import com.melravan.norrazo.picturebook.db.PageTable;
import com.norrazo.provider.SettingStore;

public class PicturePageView extends LinearLayout implements View.OnClickListener {

    private Activity activity;
    private FrameLayout rootLayout;
    /**
     * This field is package-private so that PictureLoadCallback can set the loaded bitmap on it.
     */
    ImageView pictureImage;
    private TextView sentenceText;
    private PageTable.PageItem pageImageInfo;
    private OnShowCompleteListener showCompleteListener;

    public void setOnShowCompleteListener(OnShowCompleteListener l) {
        showCompleteListener = l;
    }

    public PicturePageView(Activity activity) {
        super(activity);
        init(activity);
    }

    private void init(Activity activity) {
        this.activity = activity;
        LayoutInflater inflate =
                (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflate.inflate(R.layout.view_picture, this, true);
        rootLayout = (FrameLayout) findViewById(R.id.picture_root);
        pictureImage = (ImageView) findViewById(R.id.pictrue_image);
        sentenceText = (TextView) findViewById(R.id.picture_sentence_tv);
        // When the translation setting is off, the sentence starts invisible; setSentenceText
        // checks the setting again on every call.
        if (!SettingStore.getPictureFanyi(this.activity)) {
            sentenceText.setVisibility(View.INVISIBLE);
        }
        initExtra();
    }


    private void initExtra() {

    }

    public void loadPicture(String bookDirName, PageTable.PageItem pageImageInfo) {
        // Book directories that are not picture resources are ignored, and pageImageInfo keeps its
        // previous value, so getPageId still reports the old page.
        if (BookPackageUtils.isPictureResource(bookDirName)) {
            this.pageImageInfo = pageImageInfo;
            // The bitmap arrives later through PictureLoadCallback, so pictureImage has not
            // changed when this method returns.
            PictureBookManager.getInstance().requestSentence(1, bookDirName, pageImageInfo.id,
                    4L, new PictureLoadCallback(this));
        }
    }

    public void setIsShowSectence(boolean isShow) {
        if (isShow) {
            // Showing is allowed only when text is already set. Unlike setSentenceText, this
            // method does not check the translation setting.
            if (!TextUtils.isEmpty(sentenceText.getText().toString())) {
                sentenceText.setVisibility(View.VISIBLE);
            } else {
                sentenceText.setVisibility(View.INVISIBLE);
            }
        } else {
            sentenceText.setVisibility(View.INVISIBLE);
        }
    }

    public void setSentenceText(String text) {
        // null is treated as empty so that the emptiness check and setText behave the same for
        // both.
        if (text == null) {
            text = "";
        }
        // 句子的显示隐藏 设置/setting里面控制
        if (SettingStore.getPictureFanyi(activity)) {
            if (TextUtils.isEmpty(text)) {
                sentenceText.setVisibility(View.INVISIBLE);
            } else {
                sentenceText.setVisibility(View.VISIBLE);
            }
        } else {
            sentenceText.setVisibility(View.INVISIBLE);
        }
        // The text is stored even when hidden, so a later setIsShowSectence(true) can reveal it.
        sentenceText.setText(text);
    }

    public int getPageId() {
        // 0 means no page is recorded, either before any picture-resource loadPicture call or
        // after clear.
        if (this.pageImageInfo != null) {
            return pageImageInfo.id;
        } else {
            return 0;
        }
    }

    /**
     * Only the sentence and the page record are reset here; the bitmap in pictureImage stays.
     */
    public void clear() {
        sentenceText.setText("");
        sentenceText.setVisibility(View.INVISIBLE);
        pageImageInfo = null;
    }


    @Override
    public void onClick(View v) {

    }

    public interface OnShowCompleteListener {
        public void onShowComplete();
    }

}
