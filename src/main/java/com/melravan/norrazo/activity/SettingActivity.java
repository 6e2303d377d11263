/*
 * Builds the settings screen and sends each clickable row through one click handler, which
 * compares the clicked view with the stored fields and then closes, saves a preference, asks
 * before clearing the image cache, or opens another screen. onResume refreshes the toggle from
 * SettingStore and the cache size text, so both match the stored values each time the screen comes
 * back. The cache is cleared only from the confirm dialog's positive button, which then measures
 * the size again. Each of these actions is also reported to AnalyticsHelper under an EventKeys
 * name.
 */
package com.melravan.norrazo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.melravan.norrazo.R;
import com.melravan.norrazo.diagnostics.AnalyticsHelper;
import com.melravan.norrazo.diagnostics.EventKeys;
import com.melravan.norrazo.image.ImageCacheManager;
import com.melravan.norrazo.utils.FileUtils3;
import com.melravan.norrazo.view.ConfirmDialog;
import com.norrazo.provider.SettingStore;

/**
 * Settings: playing audio over mobile data, clearing the image cache, changing the book, the
 * about screen and the user agreement. Reached from the Mine tab, from the net-play prompts
 * (UiUtil) and back from ChooseBookActivity when it was opened from here.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These views are found once in onCreate, and onClick tells clicks apart by equals against
     * them, so a new clickable row needs both a field here and its own branch there.
     */
    private View closeButton;
    private ToggleButton mobileVoiceToggle;
    private View cleanCacheButton;
    private TextView cacheSizeText;
    private View bookButton;
    private View aboutButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        findViewById(R.id.setting_root).setBackgroundResource(R.color.main_color_boy);
        closeButton = findViewById(R.id.setting_close_button_id);
        mobileVoiceToggle = (ToggleButton) findViewById(R.id.setting_mobile_voice_togglebutton_id);
        cleanCacheButton = findViewById(R.id.setting_clean_cache_button_id);
        cacheSizeText = (TextView) findViewById(R.id.setting_clean_cache_detail_text);
        bookButton = findViewById(R.id.setting_book_button_id);
        aboutButton = findViewById(R.id.setting_about_button_id);

        closeButton.setOnClickListener(this);
        // A click listener rather than a checked-change listener, so the setChecked call in
        // onResume neither writes the setting back nor sends an analytics event; only a user tap
        // does.
        mobileVoiceToggle.setOnClickListener(this);
        cleanCacheButton.setOnClickListener(this);
        bookButton.setOnClickListener(this);
        aboutButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        setStatusBarDark(false);
        super.onResume();
        AnalyticsHelper.trackEvent(this, EventKeys.settingResume);
        // Read again on each return, since the net-play prompts elsewhere can switch it on.
        mobileVoiceToggle.setChecked(SettingStore.getMobileVoice(this));
        showCacheSize();
    }

    @Override
    public void onClick(View v) {
        if (v.equals(closeButton)) {
            finish();
        } else if (v.equals(mobileVoiceToggle)) {
            // CompoundButton flips its state before the click listener runs, so isChecked already
            // gives the value the user just chose, and that value is stored and reported.
            boolean allowed = mobileVoiceToggle.isChecked();
            SettingStore.setMobileVoice(this, allowed);
            AnalyticsHelper.trackEventWithParam(this, EventKeys.settingMobileVoice, EventKeys.settingMobileVoiceKey,
                    String.valueOf(allowed));
        } else if (v.equals(cleanCacheButton)) {
            // The event is tracked as soon as the dialog opens, so it counts taps on the row
            // whether or not the user then confirms the clearing.
            confirmCleanCache();
            AnalyticsHelper.trackEvent(this, EventKeys.settingCleanCacheClick);
        } else if (v.equals(bookButton)) {
            // ChooseBookActivity comes back here when a book is chosen.
            Intent intent = new Intent(this, ChooseBookActivity.class);
            intent.putExtra(ChooseBookActivity.EXTRA_FROM, ChooseBookActivity.FROM_SETTING);
            startActivity(intent);
            AnalyticsHelper.trackEvent(this, EventKeys.settingBookClick);
        } else if (v.equals(aboutButton)) {
            startActivity(new Intent(this, AboutActivity.class));
            AnalyticsHelper.trackEvent(this, EventKeys.settingAboutClick);
        }
    }

    /** The user agreement row: its layout names this method, as R.java has no id for the row. */
    public void openUserProtocol(View v) {
        startActivity(new Intent(this, UserProtocolActivity.class));
    }

    private void confirmCleanCache() {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage(R.string.clear_cache_dialog_text);
        dialog.setNegativeText(R.string.no);
        dialog.setPositiveText(R.string.yes);
        dialog.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Only this button clears the cache; showCacheSize runs after clearDynamicCache so the
        // label shows the size measured after the clear, not the one read in onResume.
        dialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ImageCacheManager.getInstance(getApplicationContext()).clearDynamicCache();
                showCacheSize();
                Toast.makeText(SettingActivity.this, R.string.clear_cache_succ, Toast.LENGTH_SHORT).show();
            }
        });
        dialog.show();
    }

    private void showCacheSize() {
        long size = ImageCacheManager.getInstance(getApplicationContext()).getDynamicCacheSize();
        cacheSizeText.setText(FileUtils3.formatSize(size, 1));
    }
}
