/*
 * Stand-in for the app's servers: sign-in. A plain service that accepts well-formed input and
 * refuses malformed input, answering in the shapes the callers read: PhoneResp {status, message,
 * data} for the phone steps, ThirdPartyLoginRet {status, message, data{userId, nickname, portrait,
 * birthday, tokenId, mobile, city}} for sign-in and user info. Accounts start from
 * data/accounts.json; codes, tokens, sessions, new accounts and portraits live in memory.
 * The SMS code "sent" to every phone is accounts.json's smsCode.
 */
package standin;

import static standin.StandIn.bytes;
import static standin.StandIn.data;
import static standin.StandIn.json;
import static standin.StandIn.obj;
import static standin.StandIn.status;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import standin.StandIn.Answer;
import standin.StandIn.Req;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class Accounts {

	/** Phone -> the code sent to it. */
	private static final Map<String, String> CODES = new ConcurrentHashMap<String, String>();
	/** Access token from phone-and-password login -> account. */
	private static final Map<String, JsonObject> TOKENS = new ConcurrentHashMap<String, JsonObject>();
	/** Session id (tokenId) -> account. */
	private static final Map<String, JsonObject> SESSIONS = new ConcurrentHashMap<String, JsonObject>();
	/** thirdType:thirdUserId -> account. */
	private static final Map<String, JsonObject> THIRD = new ConcurrentHashMap<String, JsonObject>();
	/** userId -> uploaded portrait. */
	private static final Map<String, byte[]> PORTRAITS = new ConcurrentHashMap<String, byte[]>();
	private static List<JsonObject> accounts;

	private Accounts() {
	}

	/** POST https://auth.example/oauth/auth.do (phone, token): sends the code; -403 bad phone, -405 no token. */
	static Answer requestCode(Req req) {
		if (!isPhone(req.p("phone"))) {
			return status(-403, "invalid phone number", null);
		}
		if (!req.has("token")) {
			return status(-405, "token is required", null);
		}
		CODES.put(req.p("phone"), data("accounts.json").getAsJsonObject().get("smsCode").getAsString());
		return status(200, "code sent", "true");
	}

	/** POST https://auth.example/oauth/auth_phone.do (phone, auth, token): data "true" when the code is the one sent. */
	static Answer checkCode(Req req) {
		Answer refused = refuseCode(req);
		return refused != null ? refused : status(200, "ok", "true");
	}

	/**
	 * POST https://auth.example/oauth/set_password.do (phone, auth, password of 6-20 characters,
	 * token): after the code check, sets the password, opening the account when the phone has none.
	 */
	static Answer setPassword(Req req) {
		String password = req.p("password");
		Answer refused = password == null || password.length() < 6 || password.length() > 20
				? status(-601, "password must have 6 to 20 characters", null) : refuseCode(req);
		if (refused != null) {
			return refused;
		}
		JsonObject account = byPhone(req.p("phone"));
		account = account != null ? account : open(req.p("phone"), null);
		account.addProperty("password", password);
		CODES.remove(req.p("phone"));
		return status(200, "ok", "true");
	}

	/** -601 for malformed input, -600 for a code other than the one sent, null when it checks out. */
	private static Answer refuseCode(Req req) {
		String auth = req.p("auth");
		if (!isPhone(req.p("phone")) || auth == null || auth.length() != 5 || !req.has("token")) {
			return status(-601, "phone, a 5-character auth code and token are required", null);
		}
		return auth.equals(CODES.get(req.p("phone"))) ? null : status(-600, "wrong code", null);
	}

	/**
	 * POST https://auth.example/oauth/login.do (phone, password): data is an access token for
	 * loginByThird.do; -305 bad phone, -404 no such account, -400 wrong password.
	 */
	static Answer login(Req req) {
		if (!isPhone(req.p("phone"))) {
			return status(-305, "invalid phone number", null);
		}
		JsonObject account = byPhone(req.p("phone"));
		if (account == null) {
			return status(-404, "no such account", null);
		}
		if (!req.has("password") || !req.p("password").equals(string(account, "password"))) {
			return status(-400, "wrong password", null);
		}
		String token = newToken();
		TOKENS.put(token, account);
		return status(200, "ok", token);
	}

	/**
	 * POST https://service.example/api/profile/loginByThird.do (thirdType, accessToken,
	 * thirdUserId, primary, platform, appVer): an access token from login.do signs in its account,
	 * any other the account bound to thirdUserId under "third" in the data, else opens or reuses
	 * the account of thirdType + thirdUserId. An account with a "refused" message is refused (403).
	 */
	static Answer loginByThird(Req req) {
		if (!req.has("thirdType", "accessToken", "thirdUserId")) {
			return status(400, "thirdType, accessToken and thirdUserId are required", null);
		}
		JsonObject account = TOKENS.get(req.p("accessToken"));
		if (account == null) {
			account = byThird(req.p("thirdType"), req.p("thirdUserId"));
		}
		if (account == null) {
			account = THIRD.computeIfAbsent(req.p("thirdType") + ":" + req.p("thirdUserId"),
					key -> open("", data("accounts.json").getAsJsonObject().get("newNickname").getAsString()));
		}
		if (account.has("refused")) {
			return status(403, string(account, "refused"), null);
		}
		String session = newToken();
		SESSIONS.put(session, account);
		return status(200, "ok", userInfo(account, session));
	}

	/** GET app-server.example/api/profile/userInfo.do?kkyingyu_session_id&random: the signed-in user. */
	static Answer userInfo(Req req) {
		JsonObject account = signedIn(req);
		return account == null ? status(401, "not signed in", null) : status(200, "ok", userInfo(account, req.p("kkyingyu_session_id")));
	}

	/**
	 * POST https://service.example/api/profile/updateUserInfo.do (kkyingyu_session_id, and any of
	 * nickname, birthday, city, mobile of 11 digits): the updated user.
	 */
	static Answer updateUserInfo(Req req) {
		JsonObject account = signedIn(req);
		if (account == null) {
			return status(401, "not signed in", null);
		}
		if (req.p("mobile") != null && !isPhone(req.p("mobile"))) {
			return status(400, "mobile must have 11 digits", null);
		}
		for (String field : new String[] {"nickname", "birthday", "city", "mobile"}) {
			if (req.p(field) != null) {
				account.addProperty(field.equals("mobile") ? "phone" : field, req.p(field));
			}
		}
		return status(200, "ok", userInfo(account, req.p("kkyingyu_session_id")));
	}

	/**
	 * POST multipart https://service.example/api/profile/uploadPortrait.do (kkyingyu_session_id and
	 * one image part): {portrait} = http://images.example/portrait/<userId>.png, which then serves it.
	 */
	static Answer uploadPortrait(Req req) {
		JsonObject account = signedIn(req);
		byte[] image = req.files.isEmpty() ? null : req.files.values().iterator().next();
		if (account == null || image == null || image.length == 0) {
			return status(account == null ? 401 : 400, account == null ? "not signed in" : "an image part is required", null);
		}
		String userId = string(account, "userId");
		PORTRAITS.put(userId, image);
		account.addProperty("portrait", "http://images.example/portrait/" + userId + ".png");
		return status(200, "ok", obj("portrait", account.get("portrait")));
	}

	/** GET images.example/portrait/<userId>.png: an uploaded portrait, else the data's file. */
	static Answer portrait(Req req) throws Exception {
		byte[] image = PORTRAITS.get(req.path.replaceAll("^/portrait/|\\.png$", ""));
		return image != null ? bytes(req, "image/png", image) : Media.file(req);
	}

	/**
	 * GET https://api.weixin.qq.com/sns/oauth2/access_token (appid, code, grant_type
	 * authorization_code): WeChat's token answer, or its errcode answer.
	 */
	static Answer weixinToken(Req req) {
		String code = req.p("code");
		// The secret parameter is not checked here. WeChat refuses this request when the secret is
		// missing or wrong.
		if (!req.has("appid") || code == null || !"authorization_code".equals(req.p("grant_type"))) {
			return json(obj("errcode", 40029, "errmsg", "invalid code"));
		}
		String openid = "wx" + Packages.md5(code.getBytes(StandardCharsets.UTF_8)).substring(0, 16);
		// WeChat's answer also carries a refresh_token and accepts each code only once. This stub
		// leaves out the refresh_token and accepts a code any number of times, always giving the
		// same openid for it.
		return json(obj("access_token", newToken(), "expires_in", 7200, "openid", openid, "scope", "snsapi_userinfo"));
	}

	/** The account of the request's kkyingyu_session_id, or null. */
	private static JsonObject signedIn(Req req) {
		return req.p("kkyingyu_session_id") == null ? null : SESSIONS.get(req.p("kkyingyu_session_id"));
	}

	private static JsonObject userInfo(JsonObject account, String session) {
		return obj("userId", account.get("userId"), "nickname", account.get("nickname"), "portrait", account.get("portrait"),
				"birthday", account.get("birthday"), "tokenId", session, "mobile", account.get("phone"), "city", account.get("city"));
	}

	private static synchronized List<JsonObject> accounts() {
		if (accounts == null) {
			accounts = new ArrayList<JsonObject>();
			for (JsonElement account : data("accounts.json").getAsJsonObject().getAsJsonArray("users")) {
				accounts.add(account.getAsJsonObject().deepCopy());
			}
		}
		return accounts;
	}

	private static synchronized JsonObject byPhone(String phone) {
		for (JsonObject account : accounts()) {
			if (phone.equals(string(account, "phone"))) {
				return account;
			}
		}
		return null;
	}

	private static synchronized JsonObject byThird(String thirdType, String thirdUserId) {
		for (JsonObject account : accounts()) {
			JsonObject third = account.getAsJsonObject("third");
			if (third != null && thirdUserId.equals(string(third, thirdType))) {
				return account;
			}
		}
		return null;
	}

	/**
	 * A new account: the next user id, the data's default portrait; a phone account without a
	 * nickname is named by the phone's last five digits, as the app expects.
	 */
	private static synchronized JsonObject open(String phone, String nickname) {
		int id = 0;
		for (JsonObject account : accounts()) {
			id = Math.max(id, account.get("userId").getAsInt());
		}
		JsonObject account = obj("userId", String.valueOf(id + 1), "phone", phone,
				"nickname", nickname != null ? nickname : phone.substring(6),
				"portrait", data("accounts.json").getAsJsonObject().get("portrait"), "birthday", "", "city", "");
		accounts().add(account);
		return account;
	}

	private static String string(JsonObject o, String name) {
		return o.has(name) ? o.get(name).getAsString() : null;
	}

	private static boolean isPhone(String phone) {
		return phone != null && phone.matches("1\\d{10}");
	}

	/** 32 hex characters (the app refuses longer session ids). */
	private static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
