/*
 * Shows a dictionary-style popup near the top of the screen for a tapped word, with phonetics,
 * meanings, pronunciation playback and a link to a detail page. Callers set a cancel listener and
 * call show, which displays a loading state, then pass the lookup result to showWordInfo.
 * showWordInfo shows one of three panels: the tap-on-blank tips, the no-data tips, or the filled
 * word content. Each pronunciation button's tag is the word plus "evo" or "avo"; playVoice turns
 * it into a URL and plays a cached file or downloads one, asking first on mobile data.
 * AudioDownloadListener, PlayConfirmListener and WordDialogCancelListener call back into the
 * package-private members.
 */
package com.melravan.norrazo.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melravan.norrazo.R;
import com.melravan.norrazo.activity.BookWordDetailActivity;
import com.melravan.norrazo.activity.SearchActivity;
import com.melravan.norrazo.diagnostics.AnalyticsHelper;
import com.melravan.norrazo.download.AudioDownloader;
import com.melravan.norrazo.player.Player;
import com.melravan.norrazo.player.PlayerFactory;
import com.norrazo.provider.SettingStore;
import com.melravan.norrazo.utils.Logger;
import com.melravan.norrazo.utils.NetworkUtils;
import com.melravan.norrazo.utils.UiUtil;
import com.melravan.norrazo.utils.net.PageLongClickedResp;

/**
 * 类似词典弹窗效果，查看单词发音和解释
 */
public class WordQueryDialog implements View.OnClickListener {

    /**
     * This field, wordInfo and cancelListener are package-private so the helper listeners in this
     * package can reach them.
     */
    Context context;
    /**
     * Set only when showWordInfo receives a word that has a detail, and cleared on cancel; the
     * detail button reads it.
     */
    PageLongClickedResp.NetWordInfo wordInfo;
    DialogInterface.OnCancelListener cancelListener;

    private View contentView;
    private Dialog dialog;
    private View loadingView;
    private View closeButton;
    private View dataContent;
    private TextView wordText;
    private TextView americanPhonetic;
    private TextView englishPhonetic;
    private LinearLayout meaningContainer;
    private View detailButton;
    private View americanPlayButton;
    private View englishPlayButton;
    private TextView noDataTips;
    private TextView clickSpaceTips;

    private int textColor;
    private int meaningTopMargin;
    private String englishLabel;
    private String americanLabel;

    private static final int MEANING_TEXT_SIZE = 15;

    private int dialogTopOffset;
    /**
     * Created once with speed 1.0f and kept for the popup's lifetime; playLocalAudio releases it
     * before every load.
     */
    private final Player audioPlayer;

    public WordQueryDialog(Context context) {
        this.context = context;

        englishLabel = context.getResources().getString(R.string.voice_english);
        americanLabel = context.getResources().getString(R.string.voice_usa);
        textColor = UiUtil.getColorRes(context, R.color.text_gray_333333);

        meaningTopMargin = UiUtil.dpToPx(context, 13);
        audioPlayer = PlayerFactory.create(1.0f);
        
        // initDialog must run before bindListeners, which attaches listeners to the views that
        // initDialog looks up; in the reverse order those fields would still be null.
        initDialog();//初始化
        bindListeners();//初始化点击事件
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    private void bindListeners() {
        closeButton.setOnClickListener(this);
        detailButton.setOnClickListener(this);
        americanPlayButton.setOnClickListener(this);
        englishPlayButton.setOnClickListener(this);
        noDataTips.setOnClickListener(this);
        // This covers the close button, outside touches, the back key and dismiss(), because each
        // of these goes through cancel.
        dialog.setOnCancelListener(new WordDialogCancelListener(this));
    }

    private void initDialog() {
        dialog = new Dialog(context, R.style.cmmon_dialog_style);

        //强制页面样式，应该在show之前调用
        final Window window = dialog.getWindow();
        window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);//设置位于屏幕的顶部
        WindowManager.LayoutParams lp = window.getAttributes();
        dialogTopOffset = UiUtil.dpToPx(context, 72);//距离顶部72dp
        // With TOP gravity, lp.y is measured down from the top edge of the screen.
        lp.y = dialogTopOffset;
        window.setAttributes(lp);

        dialog.setCanceledOnTouchOutside(true);//点击消失
        contentView = View.inflate(context, R.layout.dialog_page_query_word, null);
        dialog.setContentView(contentView);
        loadingView = contentView.findViewById(R.id.ll_loading_view);
        closeButton = contentView.findViewById(R.id.btn_close);
        dataContent = contentView.findViewById(R.id.ll_data_content);
        wordText = (TextView) contentView.findViewById(R.id.tv_word);
        meaningContainer = (LinearLayout) contentView.findViewById(R.id.ll_shiyi_content);
        detailButton = contentView.findViewById(R.id.btn_detail);
        americanPlayButton = contentView.findViewById(R.id.iv_play_american);
        // Both play buttons start hidden and appear only when fillWordInfo finds the matching
        // phonetic.
        americanPlayButton.setVisibility(View.GONE);
        englishPlayButton = contentView.findViewById(R.id.iv_play_english);
        englishPlayButton.setVisibility(View.GONE);
        americanPhonetic = (TextView) contentView.findViewById(R.id.tv_american_fayin);
        englishPhonetic = (TextView) contentView.findViewById(R.id.tv_english_fayin);
        noDataTips = (TextView) contentView.findViewById(R.id.tv_no_data_tips);
        clickSpaceTips = (TextView) contentView.findViewById(R.id.tv_click_space_tips);

        //设置部分文字颜色
        SpannableString sp = new SpannableString(noDataTips.getText());
        ForegroundColorSpan cs = new ForegroundColorSpan(
                UiUtil.getColorRes(context, R.color.main_color_boy));
        // Characters 16 to 19 of the layout's tip text get the accent color; the text must have at
        // least 20 characters or setSpan throws.
        sp.setSpan(cs, 16, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        noDataTips.setText(sp);
    }

    public void showWordInfo(PageLongClickedResp.NetWordInfo info) {
        // Every result starts with all panels hidden, including the loading view, so only the
        // panel chosen below is visible afterwards.
        hideAllContent();
        // A null info or an empty word means the tap hit blank space rather than a word.
        if (info == null ||TextUtils.isEmpty(info.word)) {
            clickSpaceTips.setVisibility(View.VISIBLE);
            AnalyticsHelper.trackEvent(context, "page_chaci_mode_click_space");
        } else {
            // A word without a detail gets the no-data tips, and wordInfo keeps its previous value
            // in this case.
            if (TextUtils.isEmpty(info.detail)) {
                noDataTips.setVisibility(View.VISIBLE);
                AnalyticsHelper.trackEvent(context, "page_chaci_mode_failed");
            } else {
                dataContent.setVisibility(View.VISIBLE);
                wordInfo = info;
                fillWordInfo();
                AnalyticsHelper.trackEvent(context, "page_chaci_mode_success");
            }
        }
    }

    /**
     * 在view中显示被点击到的单词信息，更新数据
     */
    private void fillWordInfo() {
        // Relies on showWordInfo having set wordInfo just before this call.
        String word = wordInfo.word;
        
        //设置word
        wordText.setText(word);
        
        //设置英文音标
        if (!TextUtils.isEmpty(wordInfo.evo)) {
            // englishLabel is a resource format string whose placeholder takes the phonetic text.
            String tmp = String.format(englishLabel, wordInfo.evo);
            englishPhonetic.setText(tmp);
            // The tag is the word plus "evo", so "apple" becomes "appleevo". playVoice builds the
            // voice URL from it and uses the suffix to pick the analytics event.
            englishPlayButton.setTag(word + "evo");
            englishPlayButton.setVisibility(View.VISIBLE);
        } else {
            // The popup is reused, so without clearing the text and hiding the button, a previous
            // word's phonetic would remain.
            englishPhonetic.setText("");
            englishPlayButton.setVisibility(View.GONE);
        }
        
        //设置美语音标
        if (!TextUtils.isEmpty(wordInfo.avo)) {
            String tmp = String.format(americanLabel, wordInfo.avo);
            americanPhonetic.setText(tmp);
            americanPlayButton.setTag(word + "avo");
            americanPlayButton.setVisibility(View.VISIBLE);
        } else {
            americanPhonetic.setText("");
            americanPlayButton.setVisibility(View.GONE);
        }
        // Old meaning views are removed on every fill, so reuse does not stack up meanings from
        // earlier words.
        meaningContainer.removeAllViews();
        //设置释义
        if (wordInfo.detail != null) {
            // Each newline-separated line becomes its own row, so "n. fruit\nv. pick" gives a
            // title plus two rows. split drops trailing empty strings, so a trailing newline adds
            // no blank row.
            String[] chengyis = wordInfo.detail.split("\n");
            // One LayoutParams instance is shared by the title and every row, giving each the same
            // 13dp top margin.
            LinearLayout.LayoutParams meaningLp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            meaningLp.topMargin = meaningTopMargin;
            TextView meaningTitle = createMeaningView(UiUtil.getStringRes(
                    context, R.string.simple_shiyi), meaningLp);
            meaningContainer.addView(meaningTitle);

            int length = chengyis.length;
            if (chengyis != null && length > 0) {
                for (int i = 0; i < length; i++) {
                    //填充按换行分割出来的每个释义。
                    String meaning = chengyis[i];
                    TextView meaningView = createMeaningView(meaning, meaningLp);
                    meaningContainer.addView(meaningView);
                }
            }
        }
    }

    private TextView createMeaningView(String meaning, LinearLayout.LayoutParams meaningLp) {
        TextView meaningTitle = new TextView(context);
        meaningTitle.setText(meaning);
        meaningTitle.setTextColor(textColor);
        // The one-argument setTextSize uses sp units.
        meaningTitle.setTextSize(MEANING_TEXT_SIZE);
        meaningTitle.setLayoutParams(meaningLp);
        return meaningTitle;
    }

    private void hideAllContent() {
        dataContent.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        noDataTips.setVisibility(View.GONE);
        clickSpaceTips.setVisibility(View.GONE);
    }

    public void show() {
        // Calling show while the popup is already showing does nothing, so the current content is
        // not replaced by the loading view.
        if (!dialog.isShowing()) {
            hideAllContent();
            loadingView.setVisibility(View.VISIBLE);
            dialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the five views bound in bindListeners are handled; any other view falls through
        // with no action.
        if (v.equals(closeButton)) {
            dialog.cancel();
        } else if (v.equals(detailButton)) {
            dialog.cancel();
            Intent intent = new Intent(context, BookWordDetailActivity.class);
            // The detail activity receives the word under the "word" extra.
            intent.putExtra("word", wordInfo.word);
            context.startActivity(intent);
            AnalyticsHelper.trackEvent(context, "page_chaci_mode_look_detail_click");
        } else if (v.equals(americanPlayButton)) {
            playVoice(v);
            AnalyticsHelper.trackEvent(context, "page_chaci_mode_look_detail_click");
        } else if (v.equals(englishPlayButton)) {
            playVoice(v);
            AnalyticsHelper.trackEvent(context, "page_chaci_mode_play_english_click");
        } else if (v.equals(noDataTips)) {
            // Tapping the no-data tips closes the popup and opens the search screen.
            dialog.cancel();
            Intent intent = new Intent(context, SearchActivity.class);
            context.startActivity(intent);
        }
    }

    public void dismiss() {
        // This goes through cancel rather than dismiss, so the cancel listener still runs and the
        // audio is still released.
        if (dialog != null) dialog.cancel();
    }

    /**
     * 播放音频，可能需要下载，根据情况进行提示
     */
    private void playVoice(View audioBtn) {
        final String url;
        // The tag is set in fillWordInfo, and the buttons become visible only at that point, so it
        // is set whenever a button can be clicked.
        String idStr = (String) audioBtn.getTag();

        url = WordDetailView.buildVoiceUrl(idStr);

        //如果已经下载了，有音频，就播放
        if (AudioDownloader.isAudioDownloaded(url)) {
            playLocalAudio(url);
        }
        //如果没有下载的音频url
        else {
            //如果是移动网络
            if (NetworkUtils.isMobileNetwork(context)) {
                //如果允许在2,3,4g网络下直接下载播放
                if (SettingStore.getMobileVoice(context)) {
                    downloadAndPlay(url);
                } else {
                    // On mobile data without the mobile-voice setting, the user is asked first;
                    // the URL is passed along so that a "yes" can download it.
                    showPlayPermissionDialog(url);
                }
            } else {
                //如果网络未连接
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    //提示网络不可用
                    UiUtil.showShortToastRes(context, R.string.net_is_not_word);
                } else {
                    //如果连接可用，开始下载并播放
                    downloadAndPlay(url);
                }
            }
        }
        // The event is recorded whether the audio played, started downloading or failed. A tag
        // with neither suffix is only logged.
        if (idStr.endsWith("evo")) {
            AnalyticsHelper.trackEvent(context, "word_detail_eng_voice_click");
        } else if (idStr.endsWith("avo")) {
            AnalyticsHelper.trackEvent(context, "word_detail_usa_voice_click");
        } else {
            Logger.log(idStr);
        }
    }

    /**
     * 提示用户是否要用2，3，4g等网络下载音频
     */
    private void showPlayPermissionDialog(final String url) {
        // This local dialog shadows the popup's field. The listeners get this one, so they close
        // the prompt and not the word popup.
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setMessage(R.string.dialog_net_play);
        dialog.setNegativeText(R.string.no);
        dialog.setPositiveText(R.string.yes);
        dialog.setNegativeListener(new PlayDialogDismissListener(this, dialog));
        dialog.setPositiveListener(new PlayConfirmListener(this, dialog, url));
        dialog.show();
    }

    /**
     * 播放本地已经下载好的音频
     */
    final void playLocalAudio(String certainUrl) {
        //防止音频可能在播放
        stopAudio();
        //弹窗已关闭时不播放
        if (dialog == null || !dialog.isShowing()) {
            // Downloads can finish after the popup has closed; returning here keeps audio from
            // playing behind it, and stopAudio has already released the player.
            return;
        }
        // AudioDownloader derives the cached file path from the URL, the same key that
        // isAudioDownloaded checks.
        audioPlayer.load(AudioDownloader.getAudioPath(certainUrl), null, null,
                Player.PlayMode.AUTO_PLAY);
    }

    /**
     * Called on cancel and before each playback, so at most one sound plays at a time.
     */
    final void stopAudio() {
        // 释放播放器
        if (audioPlayer != null) audioPlayer.release();
    }

    /**
     * The cache is checked here, so callers such as PlayConfirmListener need not check first.
     * Otherwise each call starts a new download whose result goes to AudioDownloadListener.
     */
    final void downloadAndPlay(String url) {
        if (!AudioDownloader.isAudioDownloaded(url)) {
            AudioDownloader downloader = new AudioDownloader();
            downloader.startAudioDownload(context, url, new AudioDownloadListener(this));
        } else {
            playLocalAudio(url);
        }
    }
}
