package com.melravan.norrazo.utils.net.login;

import android.content.Context;
import android.content.SharedPreferences;

import com.melravan.norrazo.utils.net.Resp;

/**
 * Gson bean of the login reply: {status, message, data{userId, nickname, portrait, birthday,
 * tokenId, mobile, city}}. Status 200 means success.
 */
public class ThirdPartyLoginRet extends Resp {
	/**
	 * Null when the reply has no data object.
	 */
	private LoginUserInfo data;

	public LoginUserInfo getData() {
		return data;
	}

	/**
	 * The logged-in user. One built with a Context loads the stored user and can save or clear
	 * it (SharedPreferences "login_user_info"); one parsed by Gson only carries the reply's values.
	 */
	public static class LoginUserInfo {
		private static final String PREFS_NAME = "login_user_info";

		/**
		 * Transient, so Gson neither reads nor writes it. It stays null in parsed objects, so call
		 * saveUserInfo and clearUserInfo only on an instance built with a Context.
		 */
		private transient SharedPreferences prefs;

		private String userId;
		private String nickname;
		private String portrait;
		private String birthday;
		private String tokenId;
		private String mobile;
		private String city;

		public LoginUserInfo(Context context) {
			prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			// Keys never saved load as null, so a fresh install gives a user with all fields null.
			userId = prefs.getString("userId", null);
			nickname = prefs.getString("nickname", null);
			portrait = prefs.getString("portrait", null);
			birthday = prefs.getString("birthday", null);
			tokenId = prefs.getString("tokenId", null);
			mobile = prefs.getString("mobile", null);
			city = prefs.getString("city", null);
		}

		public void saveUserInfo() {
			// All seven keys go in one asynchronous apply. A null field removes its key, so it
			// loads back as null.
			prefs.edit()
					.putString("userId", userId)
					.putString("nickname", nickname)
					.putString("portrait", portrait)
					.putString("birthday", birthday)
					.putString("tokenId", tokenId)
					.putString("mobile", mobile)
					.putString("city", city)
					.apply();
		}

		/** Empties both the stored user and this object's fields. */
		public void clearUserInfo() {
			// Clears every key in the file, including any not listed here.
			prefs.edit().clear().apply();
			userId = null;
			nickname = null;
			portrait = null;
			birthday = null;
			tokenId = null;
			mobile = null;
			city = null;
		}

		public String getUserId() {
			return userId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public String getNickname() {
			return nickname;
		}

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}

		public String getPortrait() {
			return portrait;
		}

		public void setPortrait(String portrait) {
			this.portrait = portrait;
		}

		public String getBirthday() {
			return birthday;
		}

		public void setBirthday(String birthday) {
			this.birthday = birthday;
		}

		public String getTokenId() {
			return tokenId;
		}

		public void setTokenId(String tokenId) {
			this.tokenId = tokenId;
		}

		public String getMobile() {
			return mobile;
		}

		public void setMobile(String mobile) {
			this.mobile = mobile;
		}

		public String getCity() {
			return city;
		}

		public void setCity(String city) {
			this.city = city;
		}
	}
}
