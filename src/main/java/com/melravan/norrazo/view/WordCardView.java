/*
 * Displays one word as a card with its phonetic text, a voice button and a meaning fetched in the
 * background, and plays the word's audio. bindWord fills the card and requests the meaning, and
 * WordCardMeaningCallback writes the meaning back only if that word is still shown. A voice tap
 * runs playVoice, which either plays an already downloaded file or chooses among the book package,
 * a network download and confirm dialogs. That choice depends on the package state, the network
 * type and a setting. Every path ends in setAudioResource, which loads the file into the card's
 * player, and the player's progress reaches onProgress.
 */
package com.melravan.norrazo.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melravan.norrazo.R;
import com.melravan.norrazo.database.ChineseWordManager;
import com.melravan.norrazo.database.ContentWorker;
import com.melravan.norrazo.book.BookDownloadItem;
import com.melravan.norrazo.book.BookPackageUtils;
import com.melravan.norrazo.book.WordBookQuery;
import com.melravan.norrazo.diagnostics.AnalyticsHelper;
import com.melravan.norrazo.download.AudioDownloader;
import com.melravan.norrazo.download.DownloadHelper;
import com.melravan.norrazo.player.Player;
import com.melravan.norrazo.player.PlayerFactory;
import com.norrazo.provider.SettingStore;
import com.melravan.norrazo.utils.FileUtils3;
import com.melravan.norrazo.utils.NetworkUtils;
import com.melravan.norrazo.utils.UiUtil;

public class WordCardView extends LinearLayout implements View.OnClickListener, Player.PlayerListener {

    Activity activity;
    /**
     * Word on the card; it is null after clear, which makes pending meaning results and voice taps
     * do nothing.
     */
    WordBookQuery.WordRecord currentWord;
    private TextView nameView;
    private TextView voiceView;
    TextView meaningView;
    private View voiceButton;
    private View wordCardContent;
    private OnShowCompleteListener showCompleteListener;
    private OnPlayCompleteListener playCompleteListener;
    private Player player;
    /**
     * Set in bindWord; it picks evo or avo for the phonetic text, the audio and the voice URL key.
     */
    private boolean isEnglishVoice = true;
    private boolean mobileDataAllowed;
    private String phonetic;
    /**
     * Audio URI of the bound record for the chosen voice; playVoice only checks that it is
     * non-empty and builds its own URL.
     */
    private String audioUrl;

    public WordCardView(Activity activity) {
        super(activity);
        initView(activity);
    }

    @Override
    public void onProgress(int position, int duration, int progress) {
        // Playback counts as finished when the position reaches the duration.
        if (position == duration) {
            if (playCompleteListener != null) {
                playCompleteListener.onPlayComplete();
            }
        }
    }

    @Override
    public void onStateChanged(Player.PlaybackState playbackState) {

    }

    @Override
    public void onPlayTypeChanged(Player.PlayMode playMode) {

    }

    public interface OnShowCompleteListener {
        public void onShowComplete();
    }

    public void setOnShowCompleteListener(OnShowCompleteListener listener) {
        this.showCompleteListener = listener;
    }

    public interface OnPlayCompleteListener {
        public void onPlayComplete();
    }

    public void setOnPlayCompleteListener(OnPlayCompleteListener listener) {
        this.playCompleteListener = listener;
    }

    private void initView(Activity activity1) {
        player = PlayerFactory.create(1.0F);
        activity = activity1;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_word_card, this, true);
        wordCardContent = findViewById(R.id.word_card_content);
        nameView = (TextView) findViewById(R.id.card_word_name);
        voiceView = (TextView) findViewById(R.id.card_word_voice);
        meaningView = (TextView) findViewById(R.id.card_word_shiyi);
        voiceButton = findViewById(R.id.word_card_header_line);
        boolean loggedIn = UiUtil.isLoggedIn(activity);

        adjustWidth();
    }

    private void adjustWidth() {
        this.setGravity(Gravity.CENTER_HORIZONTAL);
        // Content width is 500/720 of the screen width, so 1080 px gives 750 px; multiplying first
        // keeps integer division from losing precision.
        int width = UiUtil.getScreenWidth(activity) * 500 / 720;
        LinearLayout.LayoutParams params = new LayoutParams(width, LayoutParams.MATCH_PARENT);
        wordCardContent.setLayoutParams(params);
    }

    public void bindWord(boolean isEnglish, WordBookQuery.WordRecord record) {
        // Stored before the record check, so a rejected record still changes the voice used by
        // later taps.
        isEnglishVoice = isEnglish;
        // A null record or an empty word leaves the previous content shown.
        if (record == null || TextUtils.isEmpty(record.word)) {
            return;
        }

        currentWord = record;
        nameView.setText(record.word);
        phonetic = record.evoText;
        // The English choice shows evo and plays its voice, as the word list does; otherwise avo.
        if (!isEnglish) phonetic = record.avoText;
        // With no phonetic, the voice line is hidden but keeps its space (INVISIBLE), and audioUrl
        // is not updated.
        if (!TextUtils.isEmpty(phonetic)) {
            String pho = String.format(activity.getResources().getString(R.string.voice_brackets), phonetic);
            voiceView.setText(pho);
            voiceView.setVisibility(View.VISIBLE);
            audioUrl = record.audioUri;
            if (!isEnglish) {
                audioUrl = record.audioAvoUri;
            }
            // The speaker icon and click listener are added only when the record has audio for the
            // chosen voice.
            if (TextUtils.isEmpty(audioUrl)) {
                voiceView.setCompoundDrawables(null, null, null, null);
            } else {
                Drawable drawable = getResources().getDrawable(R.drawable.word_voice_word_card);
                // setCompoundDrawables draws only drawables whose bounds are set.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                voiceView.setCompoundDrawables(null, null, drawable, null);
                voiceButton.setOnClickListener(this);
            }
        } else {
            voiceView.setVisibility(View.INVISIBLE);
        }
        fetchMeaning(record.word);
    }

    public void setUnitInfo(WordBookQuery.WordRecord record) {
        bindWord(true, record);
    }

    private void fetchMeaning(String word) {
        // The meaning comes back through WordCardMeaningCallback, which drops a result for a word
        // that is no longer on the card.
        ChineseWordManager.getInstance().requestChineseWord(1, word, 90L, new WordCardMeaningCallback(this, word));
    }

    public void clear() {
        // Only the texts are reset; the voice icon, its visibility and the click listener stay as
        // they were.
        currentWord = null;
        nameView.setText("");
        voiceView.setText("");
        meaningView.setText("");
    }

    @Override
    protected void onDetachedFromWindow() {
        player.release();
        super.onDetachedFromWindow();
    }

    public void onClick(View view) {
        if (view.equals(voiceButton)) {
            playVoice();
            AnalyticsHelper.trackEvent(activity, "word_card_audio_play");
        }
    }

    public void stopAudio() {
        player.reset();
    }

    public void playVoice() {
        // Returns early when no word is bound, or when the bound word has no phonetic or audio for
        // the chosen voice.
        if (currentWord == null || TextUtils.isEmpty(phonetic) || TextUtils.isEmpty(audioUrl)) {
            return;
        }
        // The key is the word plus evo or avo, so "hello" with the English voice gives "helloevo",
        // which buildVoiceUrl hashes.
        String key = currentWord.word + (isEnglishVoice ? "evo" : "avo");
        String url = buildVoiceUrl(key);
        if (AudioDownloader.isAudioDownloaded(url)) {
            this.setAudioResource(url);
        } else {
            // a valid book package serves the audio locally
            String path = BookPackageUtils.getBookResource(activity);
            BookDownloadItem item = BookDownloadItem.getInstance(path);
            // When a package database exists, a complete package goes through the network policy
            // and a package with an update goes through the download policy; otherwise the audio
            // is queried straight from the package.
            if (item.isDbExists()) {
                if (DownloadHelper.isComplete(1, path)) {
                    playWithNetworkPolicy(path, url);
                } else if (DownloadHelper.hasUpdate(activity, 1, path)) {
                    playWithDownloadPolicy(path, url);
                } else {
                    downloadAudio(path);
                }
            } else {
                playWithNetworkCheck(url);
            }
        }
    }

    private void playWithNetworkPolicy(String path, String url) {
        // With no network a toast is shown, and on mobile data the mobile-voice setting decides
        // between playing and a dialog pointing to settings. On other networks the file is fetched
        // directly when the book download is queued or stopped or mobileDataAllowed is set;
        // otherwise a dialog asks first.
        if (NetworkUtils.isNetworkAvailable(activity)) {
            if (NetworkUtils.isMobileNetwork(activity)) {
                if (SettingStore.getMobileVoice(activity)) {
                    downloadAndPlay(url);
                } else {
                    UiUtil.showConfirmDialog(activity, R.string.dialog_net_play_setting, R.string.go_to_setting, null, null);
                }
            } else if (DownloadHelper.isQueued(path) || DownloadHelper.isStopped(path)) {
                downloadAndPlay(url);
            } else if (mobileDataAllowed) {
                downloadAndPlay(url);
            } else {
                // Update plays the file and starts the book download, while cancel only plays it.
                showConfirmDialog(R.string.force_update_book_voice_dialog_text_wifi, R.string.update, R.string.cancel, new WordCardPlayCacheListener(this, url, path), new WordCardPlayListener(this, url));
            }
        } else {
            UiUtil.showShortToastRes(activity, R.string.net_is_not_word);
        }
    }

    private void showConfirmDialog(int textRes, int okText, int cancelText, View.OnClickListener okListener, View.OnClickListener cancelListener) {
        // Both listeners are wrapped so that the dialog closes after the action; the negative
        // wrapper accepts a null listener.
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setMessage(textRes);
        dialog.setNegativeText(cancelText);
        dialog.setPositiveText(okText);
        dialog.setNegativeListener(new CancelDialogListener(this, cancelListener, dialog));
        dialog.setPositiveListener(new ConfirmDialogListener(this, okListener, dialog));
        dialog.show();
    }

    private void playWithDownloadPolicy(String path, String url) {
        // Mobile data and no network both load the audio from the package. On other networks a
        // queued or stopped book download fetches the URL; otherwise a dialog offers to load with
        // or without the update.
        if (NetworkUtils.isNetworkAvailable(activity)) {
            if (NetworkUtils.isMobileNetwork(activity)) {
                downloadAudio(path);
            } else if (DownloadHelper.isQueued(path) || DownloadHelper.isStopped(path)) {
                downloadAndPlay(url);
            } else {
                showConfirmDialog(R.string.update_book_voice_dialog_text_wifi, R.string.update, R.string.cancel, new WordCardDownloadCacheListener(this, path), new WordCardDownloadListener(this, path));
            }
        } else {
            downloadAudio(path);
        }
    }

    private void playWithNetworkCheck(String url) {
        if (NetworkUtils.isNetworkAvailable(activity)) {
            // On mobile data the mobile-voice setting must allow playback; on other networks the
            // file is fetched directly.
            if (NetworkUtils.isMobileNetwork(activity)) {
                if (SettingStore.getMobileVoice(activity)) {
                    downloadAndPlay(url);
                } else {
                    UiUtil.showConfirmDialog(activity, R.string.dialog_net_play_setting, R.string.go_to_setting, null, null);
                }
            } else {
                downloadAndPlay(url);
            }
        } else {
            UiUtil.showShortToastRes(activity, R.string.net_is_not_word);
        }
    }

    final void cacheAudio(String path) {
        // The background book download starts only if it is not stopped and storage can hold it.
        if (!DownloadHelper.isStopped(path) && FileUtils3.canDownload(activity, path)) {
            DownloadHelper.startDownload(activity, 1, path, false, "wcv_21");
        }
    }

    final void downloadAudio(String path) {
        ContentWorker worker = ContentWorker.getInstance();
        if (worker == null) {
            worker = ContentWorker.getInstance();
        }
        if (worker != null) {
            // Reads currentWord.id, so a word must be bound; the result arrives in
            // WordCardAudioCallback, which plays a non-empty location.
            worker.queryTextDefault(1, path, currentWord.id, new WordCardAudioCallback(this));
        }
    }

    final void setAudioResource(String url) {
        // Reset first so any playing audio stops before the new file loads in AUTO_PLAY mode, with
        // this card receiving progress reports.
        player.reset();
        player.load(AudioDownloader.getAudioPath(url), this, null, Player.PlayMode.AUTO_PLAY);
    }

    // the file name on the voice server is the salted hash of the key
    private String buildVoiceUrl(String name) {
        name = FileUtils3.hashString(name + "YOUR_VOICE_SALT");
        return "http://voice.example/voice/" + name;
    }

    final void downloadAndPlay(String url) {
        // A file already on disk plays at once; otherwise it is downloaded, and
        // WordCardAudioDownloadListener plays it on success.
        if (!AudioDownloader.isAudioDownloaded(url)) {
            (new AudioDownloader()).startAudioDownload(activity, url, new WordCardAudioDownloadListener(this));
        } else {
            setAudioResource(url);
        }
    }
}
