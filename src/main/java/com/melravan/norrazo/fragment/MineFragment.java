/*
 * Shows the "mine" page: a portrait and user name, entries for user info or login, downloads,
 * settings and sharing, and a display-mode toggle. initData registers a local broadcast receiver
 * that calls refreshUserInfo or loadPortrait when login, logout, portrait or name broadcasts
 * arrive, and onDestroy unregisters it. The toggle stores mode 2 when checked and 1 otherwise,
 * reloads the portrait and notifies the host activity if it implements DisplayModeListener. User
 * data is read from GlobalConfig on each refresh rather than kept in fields.
 */
package com.melravan.norrazo.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.melravan.norrazo.R;
import com.melravan.norrazo.activity.DownloadActivity;
import com.melravan.norrazo.activity.SettingActivity;
import com.melravan.norrazo.activity.ThirdPartLoginActivity;
import com.melravan.norrazo.activity.UserInfoActivity;
import com.melravan.norrazo.diagnostics.AnalyticsHelper;
import com.norrazo.provider.SettingStore;
import com.melravan.norrazo.utils.FileUtils3;
import com.melravan.norrazo.utils.GlobalConfig;
import com.melravan.norrazo.utils.Logger;
import com.melravan.norrazo.utils.ShareHelper;
import com.melravan.norrazo.utils.UiUtil;
import com.melravan.norrazo.utils.net.ImageLoader;

/**
 *  “我的”页面的fragment
 */
public class MineFragment extends BaseFragment implements View.OnClickListener{
    private View mineEntry;
    private View downloadEntry;
    private View settingEntry;
    private View shareEntry;
    private ToggleButton displayModeToggle;
    /**
     * Created in initData and passed to showShareDialog on each share tap.
     */
    private ShareHelper shareHelper;
    private TextView userNameView;
    private ImageView headImage;
    
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }
    @Override
    protected void setListeners() {
        mineEntry.setOnClickListener(this);
        downloadEntry.setOnClickListener(this);
        settingEntry.setOnClickListener(this);
        shareEntry.setOnClickListener(this);
        displayModeToggle.setOnClickListener(this);
    }
    
    
    /**
     * The login, logout and name actions all call refreshUserInfo, which also reloads the
     * portrait; the portrait action reloads only the image and leaves the name text as it is.
     */
    private class UserInfoReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals("param_login_success_getuserinfo")){
                refreshUserInfo();
            }else if (action.equals("broadcast_logout")) {
                refreshUserInfo();
            }else if (action.equals("com.melravan.norrazo.action_broadcast_update_portarit")) {
                loadPortrait();
            }else if (action.equals("com.melravan.norrazo.action_broadcast_update_uname")) {
                refreshUserInfo();
            }
        }
    }
    
    /**
     * 加载用户头像
     */
    private void loadPortrait(){
        // With no user info an empty URI is passed, so only the fallback drawable shows; otherwise
        // the stored portrait URI is used. In both branches UiUtil.isLoggedIn picks which of the
        // two drawables is the fallback.
        ImageLoader instance = ImageLoader.getInstance(hostActivity);
        //判断用户信息是否为空
        if(null == GlobalConfig.getLoginUserInfo()){
            if(UiUtil.isLoggedIn(hostActivity)){
                instance.DisplayImage("", headImage, R.drawable.portrait_mine);
            }else {
                instance.DisplayImage("", headImage, R.drawable.portrait_gril);
            }
            
        }else{
            String POrtraitURI = GlobalConfig.getLoginUserInfo().getPortrait();
            if(UiUtil.isLoggedIn(hostActivity)){
                instance.DisplayImage(POrtraitURI, headImage, R.drawable.portrait_mine);
            }else{
                instance.DisplayImage(POrtraitURI, headImage, R.drawable.portrait_gril);
            }
            
        }
    }
    
    
    /**
     * Runs after initViews and setListeners, so the toggle and name view already exist;
     * shareHelper stays null until this completes.
     */
    @Override
    protected void initData() {
        //注册广播获取用户信息
        registerUserReceiver(); 
        // UiUtil.isLoggedIn reads the stored display mode, so the toggle starts checked for mode 2,
        // as a tap stores it.
        boolean checked = !UiUtil.isLoggedIn(hostActivity);
        displayModeToggle.setChecked(checked);
        refreshUserInfo();
        shareHelper = new ShareHelper(hostActivity);
    }

    
    
    /**
     * 刷新用户信息
     */
    private void refreshUserInfo(){
        // When FileUtils3.isLogin is true but GlobalConfig holds no user info, the portrait
        // reloads but the name view keeps its previous text.
        if(FileUtils3.isLogin()) {
            loadPortrait();
            if(null != GlobalConfig.getLoginUserInfo()){
                String nickname = GlobalConfig.getLoginUserInfo().getNickname();
                String mobile = GlobalConfig.getLoginUserInfo().getMobile();
                if(TextUtils.isEmpty(nickname)){
                    // With no nickname, a mobile longer than six characters supplies everything
                    // from index 6 on; for example, 12345678901 gives 78901.
                    if(!TextUtils.isEmpty(mobile) && mobile.length()>6){
                        nickname = mobile.substring(6);
                    }
                }
                if (!TextUtils.isEmpty(nickname)) {
                    userNameView.setText(nickname);
                }else {
                    // Neither a nickname nor a usable mobile is available, so the name stays
                    // unchanged and only a trace is logged.
                    Logger.trace();
                }
            }
        } else{
            loadPortrait();
            userNameView.setText(R.string.mine_user_name_default);
        }
    }
    
    /**
     * Non-null once registered; registerUserReceiver checks it so a repeated initData on the same
     * instance does not add a second registration.
     */
    private UserInfoReceiver userInfoReceiver;
    /**
     * 注册广播获取用户信息
     */
    private void registerUserReceiver() {
        if (userInfoReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("param_login_success_getuserinfo");
            filter.addAction("com.melravan.norrazo.action_broadcast_update_portarit");
            filter.addAction("com.melravan.norrazo.action_broadcast_update_uname");
            filter.addAction("broadcast_logout");
            userInfoReceiver = new UserInfoReceiver();
            // Registered through LocalBroadcastManager, so only broadcasts sent through it within
            // this app reach the receiver.
            LocalBroadcastManager.getInstance(hostActivity).registerReceiver(userInfoReceiver, filter);
        }
    }
    @Override
    public void onDestroy() {
        unregisterUserReceiver();
        super.onDestroy();
    }
    /**
     * 取消注册广播
     */
    private void unregisterUserReceiver() {
        if (userInfoReceiver != null) {
            LocalBroadcastManager.getInstance(hostActivity).unregisterReceiver(userInfoReceiver);
        }
    }
    /**
     * 初始化View
     */
    @Override
    protected void initViews(View view) {
        // The casts require these ids to be an ImageView, a TextView and a ToggleButton in
        // fragment_mine; all five entries must be assigned here before setListeners uses them.
        headImage = (ImageView) findView(R.id.mine_user_head_portarit);
        userNameView = (TextView) findView(R.id.mine_user_name);
        mineEntry = findView(R.id.mine_mine);//我的
        downloadEntry = findView(R.id.mine_function_download); //下载
        settingEntry = findView(R.id.home_mine_setting);//设置
        shareEntry = findView(R.id.mine_share); //分享
        displayModeToggle = (ToggleButton)findView(R.id.mine_display_mode_togglebutton_id);
    }

    @Override
    public void onClick(View v) {
        // User info opens only when FileUtils3.isLogin is true and user info is stored; otherwise
        // the login screen opens. The click is tracked in both cases.
        if (v.equals(mineEntry)) {//用户信息或者登录
            if(FileUtils3.isLogin() && null != GlobalConfig.getLoginUserInfo()){
                startActivity(new Intent(hostActivity,UserInfoActivity.class));
            }else{
                startActivity(new Intent(hostActivity,ThirdPartLoginActivity.class));
            }
            AnalyticsHelper.trackEvent(hostActivity, "mine_login_click");
        }  else if (v.equals(downloadEntry)) {//下载
            startActivity(new Intent(hostActivity, DownloadActivity.class));
            AnalyticsHelper.trackEvent(hostActivity, "mine_download_click");
        } else if (v.equals(settingEntry)) {//设置
            startActivity(new Intent(hostActivity, SettingActivity.class));
            AnalyticsHelper.trackEvent(hostActivity, "mine_setting_click");
        } else if (v.equals(displayModeToggle)) {//显示模式切换
            // A ToggleButton flips its checked state before the click listener runs, so isChecked
            // is the new state: checked stores mode 2, unchecked stores mode 1.
            boolean modeFlag = displayModeToggle.isChecked();
            if(modeFlag) {
                SettingStore.setDisplayMode(hostActivity, 2);
            } else {
                SettingStore.setDisplayMode(hostActivity, 1);
            }
            // The portrait's placeholder follows the mode.
            loadPortrait();
            // The listener receives true when the toggle is unchecked, that is, when mode 1 was
            // just stored; a host that does not implement DisplayModeListener is skipped.
            if(hostActivity instanceof DisplayModeListener) {
                ((DisplayModeListener) hostActivity).onDisplayModeChanged(!modeFlag);
            }
        } else if (v.equals(shareEntry)) {//分享
            showShareDialog(shareHelper);
            AnalyticsHelper.trackEvent(hostActivity, "mine_share_click");
        }
    }
    /**
     * Implemented by a host activity to hear about toggle taps; grayMode is the inverse of the
     * toggle's checked state.
     */
    public interface DisplayModeListener{
        void onDisplayModeChanged(boolean grayMode);
    }
}
