/*
 * Sends the signed-in user's profile edits and new portrait to the server. updateUserInfo posts
 * the fields as a Volley request on the shared queue and answers from Volley's listeners.
 * putUserProtrait uploads the file on a thread of its own through runAsync, parses the JSON reply
 * and stores the new portrait before AsyncHttpBase hands the Boolean back on the main thread. Both
 * read the session from GlobalConfig's login user when they run; with no user, the session
 * parameter is simply left out.
 */
package com.melravan.norrazo.utils.net.login;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melravan.norrazo.image.RequestQueueProvider;
import com.melravan.norrazo.utils.GlobalConfig;
import com.melravan.norrazo.utils.HttpUploader;
import com.melravan.norrazo.utils.ResultHolder;
import com.melravan.norrazo.utils.net.UpdateUserInfoRequest;
import com.melravan.norrazo.utils.net.UpdateUserInfoResp;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Profile edits of the signed-in user: the editable fields and the portrait. Both calls carry the
 * user's session (tokenId) as kkyingyu_session_id and report true or false, with the caller's
 * request id, to the callback on the main thread.
 */
public class AsyncProtraitAgent extends AsyncHttpBase {

	private static final String UPDATE_USER_INFO_URL = "https://service.example/api/profile/updateUserInfo.do";
	private static final String UPLOAD_PORTRAIT_URL = "https://service.example/api/profile/uploadPortrait.do";
	private static final String SESSION_KEY = "kkyingyu_session_id";

	private static AsyncProtraitAgent instance;

	private final Context context;

	/**
	 * The application context is kept, so the one instance holds no activity alive.
	 */
	public static synchronized AsyncProtraitAgent getInstance(Context context) {
		if (instance == null) {
			instance = new AsyncProtraitAgent(context.getApplicationContext());
		}
		return instance;
	}

	private AsyncProtraitAgent(Context context) {
		this.context = context;
	}

	/**
	 * Sends the nickname, birthday, city and mobile of info; fields left empty are not sent, so the
	 * server keeps their old values.
	 */
	public void updateUserInfo(final int rid, ThirdPartyLoginRet.LoginUserInfo info, final OnHttpRequestFinished listener) {
		Map<String, String> params = new HashMap<String, String>();
		putIfSet(params, SESSION_KEY, sessionId());
		putIfSet(params, "nickname", info.getNickname());
		putIfSet(params, "birthday", info.getBirthday());
		putIfSet(params, "city", info.getCity());
		putIfSet(params, "mobile", info.getMobile());
		// The listener is called directly from both Volley callbacks, so it must not be null here.
		UpdateUserInfoRequest request = new UpdateUserInfoRequest(UPDATE_USER_INFO_URL, params,
				new Response.Listener<UpdateUserInfoResp>() {
					@Override
					public void onResponse(UpdateUserInfoResp response) {
						// Only a parsed reply with status 200 counts; a status of 500, or no
						// reply, gives false.
						listener.onHttpRequestBack(rid, response != null && response.getStatus() == 200);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						listener.onHttpRequestBack(rid, false);
					}
				});
		request.setShouldCache(false);
		RequestQueueProvider.getQueue(context).add(request);
	}

	/**
	 * Uploads the image file as the user's portrait. On success the portrait address the server
	 * answers becomes the user's portrait, stored before the callback runs.
	 */
	public void putUserProtrait(final Context ctx, int rid, final String imagePath, OnHttpRequestFinished listener) {
		// Read on the calling thread, so the upload uses the session that was current when it was
		// asked for.
		final String session = sessionId();
		runAsync(rid, new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				Map<String, String> params = new HashMap<String, String>();
				putIfSet(params, SESSION_KEY, session);
				params.put(HttpUploader.CONTENT_TYPE_HEADER, "image/png");
				params.put(HttpUploader.KEY_CONTENT_NAME, "portrait");
				final ResultHolder<String> body = new ResultHolder<String>(null);
				HttpUploader uploader = new HttpUploader();
				uploader.setProgressListener(new HttpUploader.UploadStatusListener() {
					@Override
					public void onStatus(int status, long current, long total, int resultCode, String resultStr) {
						// Only a STATUS_SUCCESS report keeps the body; any other status leaves it
						// null and the call returns false below.
						if (status == STATUS_SUCCESS) {
							body.value = resultStr;
						}
					}
				});
				uploader.uploadFile(UPLOAD_PORTRAIT_URL, params, imagePath);
				if (body.value == null) {
					return false;
				}
				// A body that is not JSON throws here; runAsync catches it and the callback gets
				// false.
				JSONObject reply = new JSONObject(body.value);
				JSONObject data = reply.optJSONObject("data");
				String portrait = data == null ? "" : data.optString("portrait");
				// For example, {"status":200,"data":{}} yields an empty portrait and so false.
				if (reply.optInt("status") != 200 || portrait.length() == 0) {
					return false;
				}
				// Stored before returning, so the callback already sees the new portrait in
				// GlobalConfig's user.
				savePortrait(ctx, portrait);
				return true;
			}
		}, listener);
	}

	private static void savePortrait(Context ctx, String portrait) {
		ThirdPartyLoginRet.LoginUserInfo user = GlobalConfig.getLoginUserInfo();
		// With no logged-in user nothing is stored, yet the upload still reports true.
		if (user != null) {
			user.setPortrait(portrait);
			UserManager.getInstance(ctx.getApplicationContext()).saveUserInfo(user.getUserId(), user.getNickname(),
					portrait, user.getBirthday(), user.getTokenId(), user.getMobile(), user.getCity());
		}
	}

	private static String sessionId() {
		ThirdPartyLoginRet.LoginUserInfo user = GlobalConfig.getLoginUserInfo();
		return user == null ? null : user.getTokenId();
	}

	/**
	 * Both null and empty values are skipped.
	 */
	private static void putIfSet(Map<String, String> params, String key, String value) {
		if (value != null && value.length() > 0) {
			params.put(key, value);
		}
	}
}
