/*
 * Shows and edits the signed-in user's profile: nickname, phone, birthday, city and portrait.
 * onCreate closes the screen when no user is stored, and refreshUserInfo, run on each resume,
 * fills the fields from the stored info. Saving checks the network and the input, then hands a new
 * LoginUserInfo to AsyncProtraitAgent with a callback; meanwhile it shows the loading view and
 * makes the inputs unclickable. A camera or gallery picture goes through a crop screen and is then
 * uploaded the same way. Leaving sets RESULT_SAVED or RESULT_CANCELLED from isSaving, and a
 * forced-offline broadcast closes the screen.
 */
package com.melravan.norrazo.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melravan.norrazo.R;
import com.melravan.norrazo.diagnostics.AnalyticsHelper;
import com.melravan.norrazo.utils.FileUtils3;
import com.melravan.norrazo.utils.GlobalConfig;
import com.melravan.norrazo.utils.UiUtil;
import com.melravan.norrazo.utils.net.ImageLoader;
import com.melravan.norrazo.utils.net.login.AsyncProtraitAgent;
import com.melravan.norrazo.utils.net.login.ThirdPartyLoginRet;
import com.melravan.norrazo.view.BirthDatePickerDialog;
import com.melravan.norrazo.view.CircleImageView;
import com.melravan.norrazo.view.CityPickerDialog;
import com.melravan.norrazo.view.ConfirmDialog;
import com.melravan.norrazo.view.PortraitTypeDialog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 用户个人信息设置页面
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes matched in onActivityResult; camera and gallery results open the crop screen,
     * whose answer comes back as REQUEST_CROP.
     */
    private final int SOURCE_CAMERA = 0;
    private final int SOURCE_GALLERY = 1;
    private final int REQUEST_CROP = 2;

    /**
     * Result codes from setStatusBarMode: RESULT_SAVED when it gets true, RESULT_CANCELLED
     * otherwise.
     */
    public static final int RESULT_SAVED = 100;
    public static final int RESULT_CANCELLED = 200;

    private TextView backButton;
    private EditText nicknameEdit;
    private EditText phoneEdit;
    CircleImageView portraitView;
    TextView birthdayText;
    TextView cityText;
    private LinearLayout birthdayRow;
    private LinearLayout cityRow;
    private View logoutButton;
    private View saveButton;

    /**
     * While it is visible the back key is ignored; saveUserInfo and uploadPortrait show it.
     */
    View loadingView;

    Bitmap portraitBitmap;//头像
    /**
     * Read once in onCreate; the text fields are filled from this copy, not from a fresh read.
     */
    private ThirdPartyLoginRet.LoginUserInfo userInfo;
    private String tempPortraitPath;//头像地址

    private final static String DATE_SEPARATOR = "-";

    private InputMethodManager inputMethodManager;
    private ForcedOfflineReceiver receiver;
    /**
     * When true, leaving by the back key or the back button gives RESULT_SAVED.
     */
    boolean isSaving;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // With no stored user the activity finishes before any view is found or the receiver is
        // registered; onDestroy then skips unregistering because receiver is null.
        userInfo = GlobalConfig.getLoginUserInfo();
        // 如果没登陆, 直接退出
        if (userInfo == null) {
            finish();
        } else {
            // 开始初始化
            setContentView(R.layout.activity_user_info);

            logoutButton = findViewById(R.id.login_out); //注销;


            backButton = (TextView) findViewById(R.id.user_info_title_back_button);//标题返回按钮
            portraitView = (CircleImageView) findViewById(R.id.user_info_head_portarit);//头像
            nicknameEdit = (EditText) findViewById(R.id.user_info_user_name);// 用户名
            phoneEdit = (EditText) findViewById(R.id.user_info_phone_edit); //手机
            birthdayRow = (LinearLayout) findViewById(R.id.user_info_birth);//生日
            birthdayText = (TextView) findViewById(R.id.user_info_birth_text);//生日文字
            cityRow = (LinearLayout) findViewById(R.id.user_info_city); //所在大城市
            cityText = (TextView) findViewById(R.id.user_info_city_text); //所在大城市文字
            loadingView = findViewById(R.id.requesting_image); //加载图像
            saveButton = findViewById(R.id.mine_save); //保存按钮

            backButton.setOnClickListener(this);
            nicknameEdit.setOnClickListener(this);
            portraitView.setOnClickListener(this);
            birthdayRow.setOnClickListener(this);
            cityRow.setOnClickListener(this);
            logoutButton.setOnClickListener(this);
            phoneEdit.setOnClickListener(this);
            saveButton.setOnClickListener(this);


            // Cache path plus a fixed file name, so each camera picture replaces the one before.
            tempPortraitPath = GlobalConfig.getCachePath() + "image/tempPortarit.png";

            registerForcedOfflineReceiver();

            inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        AnalyticsHelper.trackEvent(this, "user_info_resume");
        // Runs on every resume, so the fields are refilled after returning from a picker or crop
        // screen, and typed but unsaved text is overwritten.
        refreshUserInfo();
    }

    /**
     * Changes clickability only; the back and save buttons are left as they are.
     */
    final void setInputsEnabled(boolean value) {
        nicknameEdit.setClickable(value);
        portraitView.setClickable(value);
        birthdayRow.setClickable(value);
        cityRow.setClickable(value);
        logoutButton.setClickable(value);
        phoneEdit.setClickable(value);
        logoutButton.setClickable(value);
    }


    @Override
    protected void onDestroy() {
        unregisterForcedOfflineReceiver();
        // The bitmap's pixels are released and the reference dropped, so it must not be drawn
        // afterwards.
        if (portraitBitmap != null) {
            portraitBitmap.recycle();
            portraitBitmap = null;
            System.gc();
        }
        super.onDestroy();
    }

    // 装载Bitmap。
    public Bitmap loadBitmap(String fileName) {
        // Returns null when the file is missing or decoding fails; an exception is printed, not
        // thrown.
        Bitmap bmp = null;
        try {
            File fname = new File(fileName);
            if (fname.exists()) {
                bmp = BitmapFactory.decodeStream(new FileInputStream(fname));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bmp;
    }

    private void refreshUserInfo() {

        final ThirdPartyLoginRet.LoginUserInfo info = GlobalConfig.getLoginUserInfo();

        // Needs both the copy from onCreate and the stored info as it is now; if either is null
        // the screen closes.
        if (userInfo != null && info != null) {
            loadPortrait();
            if (TextUtils.isEmpty(userInfo.getNickname())) {
                nicknameEdit.setHint(R.string.edit_nickname_hint);
            } else {
                // A nickname that equals the phone number from its seventh character on is shown
                // as a hint instead: mobile 13812345678 gives substring(6) = 45678, so nickname
                // 45678 leaves the field empty with the hint.
                String phoneNumber = userInfo.getMobile();
                // 亲，你只有手机登陆哦，名字就是你的手机哦
                if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.length() > 6 && phoneNumber.substring(6).equals(userInfo.getNickname())) {
                    nicknameEdit.setHint(R.string.edit_nickname_hint);
                } else {
                    nicknameEdit.setText(userInfo.getNickname());
                }
            }
            phoneEdit.setText(userInfo.getMobile());
            // 获取图像
            ImageLoader imageLoader = ImageLoader.getInstance(getApplicationContext());
            // Read from the stored info rather than userInfo; the placeholder drawable depends on
            // UiUtil.isLoggedIn.
            String path = GlobalConfig.getLoginUserInfo().getPortrait();
            if (UiUtil.isLoggedIn(this)) {
                imageLoader.DisplayImage(path, portraitView,R.drawable.portrait);
            } else {
                imageLoader.DisplayImage(path, portraitView,R.drawable.portrait_gril);
            }

            if (TextUtils.isEmpty(userInfo.getBirthday())) {
                birthdayText.setText(R.string.fill_in);
            } else {
                final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                String birthday;
                try {
                    // The stored birthday is epoch milliseconds as text, shown as yyyy-MM-dd in
                    // the default time zone; text that does not parse as a long is shown
                    // unchanged.
                    long birthdayTime = Long.parseLong(userInfo.getBirthday());
                    birthday = format.format(new Date(birthdayTime));
                } catch (Exception e) {
                    birthday = userInfo.getBirthday();
                }
                birthdayText.setText(birthday);
            }

            if (TextUtils.isEmpty(userInfo.getCity())) {
                cityText.setText(R.string.fill_in);
            } else {
                cityText.setText(userInfo.getCity());
            }
        } else {
            finish();
        }

    }

    /**
     * Sets the result and closes: true gives RESULT_SAVED, false gives RESULT_CANCELLED, each with
     * an empty Intent.
     */
    public void setStatusBarMode(boolean newBarMode) {
        if (newBarMode) {
            setResult(RESULT_SAVED, new Intent());
            finish();
        } else {
            setResult(RESULT_CANCELLED, new Intent());
            finish();
        }
    }

    /**
     * 加载中时忽略返回键，否则带结果退出
     */
    @Override
    public void onBackPressed() {
        if (loadingView.getVisibility() != View.VISIBLE) {
            setStatusBarMode(isSaving ? true : false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.equals(backButton)) {

            // Unlike the back key, the title button closes whether or not the loading view is
            // visible.
            setStatusBarMode(isSaving);

        } else if (v.equals(portraitView)) {
            showPortraitPicker();
        } else if (v.equals(birthdayRow)) {
            showBirthdayPicker();
        } else if (v.equals(cityRow)) {
            showCityPicker();
        } else if (v.equals(logoutButton)) {
            showLogoutDialog();
        } else if (v.equals(phoneEdit)) {
            // 将光标设到结尾
            CharSequence text = phoneEdit.getText();
            // Puts the caret at the end of the number on a tap; this is only done when the text is
            // spannable.
            if (text instanceof Spannable) {
                Spannable spanText = (Spannable) text;
                Selection.setSelection(spanText, text.length());
            }
        } else if (v.equals(saveButton)) {
            saveUserInfo();
        }
    }

    //登出dialog
    private void showLogoutDialog() {
        // Both listeners get the dialog as well as the activity; the positive one handles logout.
        ConfirmDialog dialog = new ConfirmDialog(UserInfoActivity.this);
        dialog.setMessage(R.string.logout_dialog_text);
        dialog.setNegativeText(R.string.cancel);
        dialog.setPositiveText(R.string.ok_logout);
        dialog.setPositiveListener(new LogoutClickListener(this, dialog));
        dialog.setNegativeListener(new UserInfoDismissListener(this,dialog));
        dialog.show();
    }

    // 保存用户信息.
    private void saveUserInfo() {
        // Hidden before any check, so the keyboard goes away even when saving stops early.
        hideKeyboard();
        // 网络是否开启
        if (!checkNetwork()) {
            return;
        }

        // Length counts UTF-16 units and 1 to 15 pass, so a 15-character name is accepted and a
        // 16-character one is rejected with a toast.
        final String nicknameStr = nicknameEdit.getText().toString();// 用户名
        // 如果昵称长度小于一，或则大于十五，请求更换。
        if (TextUtils.isEmpty(nicknameStr) || nicknameStr.length() > 15  ) {
            UiUtil.showShortToastRes(getApplicationContext(), R.string.nickname_invalid_prompt);
            return;
        }
        final String phoneEditStr = phoneEdit.getText().toString(); //手机
        // An empty phone is allowed; otherwise it must be exactly 11 characters, with no digit
        // check here.
        if(!TextUtils.isEmpty(phoneEditStr) && phoneEditStr.length() != 11){
        	 UiUtil.showShortToastRes(getApplicationContext(), R.string.input_11_phone_number);
        	 return;
        }
        final ThirdPartyLoginRet.LoginUserInfo newUserInfo = new ThirdPartyLoginRet.LoginUserInfo(this);
        String birthday = birthdayText.getText().toString(); //生日
        // Only a birthday other than the "fill_in" text is parsed. A parse failure is
        // reported, the birthday is left unset and saving goes on.
        if(!TextUtils.isEmpty(birthday)&&!birthday.equals(getResources().getString(R.string.fill_in))){
        	final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        	 try {
             	// Saved as epoch milliseconds text, the form refreshUserInfo reads back.
             	newUserInfo.setBirthday(""+df.parse(birthday).getTime());
     		} catch (ParseException e) {
     			// stackTrace[0] is this method's own frame, so the report names this file and
     			// line.
     			final StackTraceElement[] stackTrace = (new Throwable()).getStackTrace();
     	        AnalyticsHelper.trackErrorReport(stackTrace[0].getFileName()+":"+stackTrace[0].getLineNumber(), 
     	        		e.toString(), 
     	                "error_report_activity",
     	                "error_activity_key");
     		}
        }
        // Sent as shown, which may still be the fill_in text.
        String city = cityText.getText().toString(); //所在大城市
      
        newUserInfo.setNickname(nicknameStr);
         newUserInfo.setCity(city);
         newUserInfo.setMobile(phoneEditStr);
        
        // From here the loading view blocks the back key and the inputs stay unclickable until
        // something resets them.
        loadingView.setVisibility(View.VISIBLE);

        setInputsEnabled(false);

        // 15000 is the request id the callback gets back with the result. The callback gets the
        // typed values and, on success, can update what is shown.
        AsyncProtraitAgent.getInstance(this).updateUserInfo(15000, newUserInfo, new UserInfoUpdateCallback(this,nicknameStr, birthday, city,phoneEditStr));

    }

    private void showCityPicker() {
        CityPickerDialog cityPicker = new CityPickerDialog(this);
        cityPicker.setSelectListener(new UserNameChangeListener(this));
        cityPicker.show();
    }

    private void showPortraitPicker() {
        PortraitTypeDialog dialog = new PortraitTypeDialog(this);
        dialog.setListener(new PortraitPickerListener(this, dialog));
        dialog.show();
    }

    @SuppressLint("NewApi")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null Intent, as from a cancelled pick, does nothing, and resultCode is not checked.
        // The gallery gives a URI that is turned into a path, and the camera gives a bitmap saved
        // to tempPortraitPath; both open the crop screen. A crop result with isSave true uploads
        // the cropped file.
        if (data != null) {
            if (requestCode == SOURCE_GALLERY) {
                if (data.getData() != null) {
                    String sourcePath = null;
                    sourcePath = FileUtils3.getPathFromUri(this, data.getData());
                    Intent intent = new Intent(UserInfoActivity.this, ScreenShotImageActivity.class);
                    intent.putExtra("imaged_path", sourcePath);
                    startActivityForResult(intent, REQUEST_CROP);
                }
            } else if (requestCode == SOURCE_CAMERA) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                options.inTempStorage = new byte[1024 * 1024];
                if (data.getExtras() != null) {
                    // The bitmap from the "data" extra is written to tempPortraitPath so the crop
                    // screen can open it by path.
                    Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                    savePortraitToFile(bitmap, tempPortraitPath);
                    Intent intent = new Intent(UserInfoActivity.this, ScreenShotImageActivity.class);
                    intent.putExtra("imaged_path", tempPortraitPath);
                    startActivityForResult(intent, REQUEST_CROP);
                }
            } else if (requestCode == REQUEST_CROP) {
                if (data.getBooleanExtra("isSave", false)) {
                    // The cropped image is read from a fixed cache path, not from the result
                    // Intent.
                    uploadPortrait(GlobalConfig.getCachePath() + "image/portarit.png");
                }
            }
        }
    }

    // 上传头像。image地址
    private void uploadPortrait(String imagePath) {
        // Same busy state as saving; PortraitUploadCallback gets the outcome of request id 15000.
        loadingView.setVisibility(View.VISIBLE);
        setInputsEnabled(false);
        AsyncProtraitAgent.getInstance(this).putUserProtrait(getApplicationContext(), 15000, imagePath, new PortraitUploadCallback(this));
    }


    //保存头像到本地文件的png文件中。
    public static void savePortraitToFile(Bitmap bm, String path) {

        try {
            // The parent folder is everything before the last slash and is made if missing. A path
            // with no slash or a null bitmap throws, which is caught and reported, not rethrown.
            final String filePath = path.substring(0, path.lastIndexOf("/"));
            final File dFile = new File(filePath);
            if (!dFile.exists()) {
                dFile.mkdirs();
            }
            final File file = new File(path);
            // An older file is deleted first so the PNG is written fresh.
            if (file.exists()) {
                file.delete();
            }

            final BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));

            // PNG is lossless, so the quality value 100 has no effect.
            bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bos.flush();
            bos.close();
        } catch (Exception e) {
            final StackTraceElement[] stackTrace = (new Throwable()).getStackTrace();
            AnalyticsHelper.trackErrorReport(stackTrace[0].getFileName()+":"+stackTrace[0].getLineNumber(), 
            		e.toString(), 
                    "error_report_activity",
                    "error_activity_key");
        }
    }

//设置生日
    private void showBirthdayPicker() {
        // Starts at today's date; with no stored birthday only the year changes, to 2008, so on 5
        // March it opens at 5 March 2008. A stored birthday does not set the start date.
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        BirthDatePickerDialog dialog = new BirthDatePickerDialog(this);
        dialog.setOnClickListener(new DialogClickListener(this, dialog));
        dialog.setOnSelectedListener(new InputConfirmListener(this, dialog));
       
        if (TextUtils.isEmpty(userInfo.getBirthday())) {
            year = 2008;
        }
        dialog.show(year, month, day);
    }

    private void registerForcedOfflineReceiver() {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("broadcast_forced_offline");
        receiver = new ForcedOfflineReceiver();
        // Registered on the activity context and unregistered in onDestroy when set.
        registerReceiver(receiver, iFilter);
    }

    private void unregisterForcedOfflineReceiver() {
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    //设置头像
    private void loadPortrait() {
        // Both branches pick the placeholder by UiUtil.isLoggedIn; with no stored user an empty
        // path is passed.
        final ImageLoader imageLoader = ImageLoader.getInstance(getApplicationContext());
        String path = "";
        if (GlobalConfig.getLoginUserInfo() == null) {
        	// 头像判断
            if (UiUtil.isLoggedIn(this)) {
                imageLoader.DisplayImage(path, portraitView,R.drawable.portrait);
            } else {
                imageLoader.DisplayImage(path, portraitView,R.drawable.portrait_gril);
            }
        } else {
            path = GlobalConfig.getLoginUserInfo().getPortrait();
            if (UiUtil.isLoggedIn(this)) {
                imageLoader.DisplayImage(path, portraitView,R.drawable.portrait);
            } else {
                imageLoader.DisplayImage(path, portraitView,R.drawable.portrait_gril);
            }
        }

    }

    // 强制离线的广播接收器。
    private class ForcedOfflineReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("broadcast_forced_offline")) {
                finish();
            }
        }
    }

    private void hideKeyboard() {
        // Uses the phone field's window token, which belongs to the whole window, so the keyboard
        // is hidden whichever field has focus.
        inputMethodManager.hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0);
    }

    private void showKeyboard() {
        inputMethodManager.showSoftInput(phoneEdit, InputMethodManager.SHOW_FORCED);
    }
}
