/*
 * Keeps one process-wide holder of the signed-in user's profile and ends sessions. The instance is
 * created lazily from the first Context passed in, and later Contexts are ignored. saveUserInfo,
 * isLogined and logout all act on the same LoginUserInfo. logout clears that profile, runs a
 * provider-specific logout only for QQ, then resets the stored login type to an empty string.
 */
package com.melravan.norrazo.utils.net.login;

import android.content.Context;
import android.text.TextUtils;

import com.norrazo.provider.SettingStore;
import com.melravan.norrazo.utils.Logger;

public class UserManager {
	
	private static UserManager instance;
	private final Context mContext;
	private final ThirdPartyLoginRet.LoginUserInfo userInfo;
	
	public static UserManager getInstance(Context context) {
		if (instance == null) {
			instance = new UserManager(context);
		}
		return instance;
	}
	
	private UserManager(Context context) {
		mContext = context;
		userInfo = new ThirdPartyLoginRet.LoginUserInfo(context);
	}

	/**
	 * A user counts as logged in only while both nickname and portrait are non-empty; a saved id
	 * or token alone is not enough.
	 */
	public boolean isLogined() {
		if (userInfo == null
				|| TextUtils.isEmpty(userInfo.getNickname())
				|| TextUtils.isEmpty(userInfo.getPortrait())) {
			return false;
		}
		return true;
	}

	public void logout() {
		clearUserInfo();
		
		// equals is called on the stored type, so it must be non-null. The empty string written by
		// clearLoginType falls to the unknown-type branch on a second logout.
		String cachedUserType = SettingStore.getLoginType(mContext);
		if (cachedUserType.equals("qq")) {
			QQLogin qqLogin = new QQLogin(mContext);
			qqLogin.doLogout();
		} else if (cachedUserType.equals("sina") ||
				cachedUserType.equals("weixin") ||
				cachedUserType.equals("kk"))
		{
			// 不需要做操作
		} else {
			Logger.logUnknownLoginType(cachedUserType);
		}
		clearLoginType();
	}
	
	public ThirdPartyLoginRet.LoginUserInfo getUserInfo() {
		return userInfo;
	}
	
	public void saveUserInfo(String uid, String nick, String portrait, String birth, String token, String mobile, String city) {
		userInfo.setUserId(uid);
		userInfo.setNickname(nick);
		userInfo.setPortrait(portrait);
		userInfo.setBirthday(birth);
		userInfo.setTokenId(token);
		userInfo.setMobile(mobile);
		userInfo.setCity(city);
		userInfo.saveUserInfo();
	}
	
	private void clearUserInfo() {
		if (userInfo != null) {
			userInfo.clearUserInfo();
		}
	}
	
	private void clearLoginType() {
		SettingStore.setLoginType(mContext, "");
	}
}
