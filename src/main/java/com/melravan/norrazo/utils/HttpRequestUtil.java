/*
 * Runs blocking HTTP requests, returns the status code and places a 200 response body into the
 * caller's ResultHolder. Three methods use HttpURLConnection with a 30 second connect timeout.
 * httpPostEntity uses the Apache client and adds a session cookie built from the token of
 * GlobalConfig's logged-in user. Every method returns -1 when an exception occurs before a status
 * is read, and reports the exception to AnalyticsHelper tagged with the file and line of the catch
 * site. On any status other than 200 the holder is left untouched.
 */
package com.melravan.norrazo.utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EntityUtils;

import com.melravan.norrazo.diagnostics.AnalyticsHelper;

/**仅支持同步的http请求。不能在android 系统的 ui线程中执行。
 */
public class HttpRequestUtil {

	private static final int TIMEOUT_MS = 30000;

	/**
	 * 
	 * @param outStr
	 *            返回结果以String 返回。
	 */
	public static int httpGet(String url, ResultHolder<String> outStr) {
		int resp = -1;

		try {
			URL url1 = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) url1.openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setRequestMethod("GET");
			
			// The status is recorded before the body is read, so an exception while reading still
			// returns 200 with outStr not set.
			resp = conn.getResponseCode();
			if (resp == 200) {
				BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
				String inputline = "";
				StringBuffer result = new StringBuffer();
				// readLine drops line terminators, so a body of a, newline, b arrives as "ab".
				while ((inputline = in.readLine()) != null) {
					result.append(inputline);
				}
				outStr.value = result.toString();
			}
		} catch (Exception e) {
			// Element zero is this method's own frame, so the report names this file and the line
			// of this statement.
			StackTraceElement el = new Throwable().getStackTrace()[0];
			AnalyticsHelper.trackErrorReport(el.getFileName() + ":" + el.getLineNumber(), e.toString(), "error_report_other", "error_other_user");

		}
		return resp;

	}

	/**
	 * 
	 * @param outStr
	 *            返回结果以byte[] 返回。
	 */
	public static int httpGetBytes(String url, ResultHolder<ByteArrayBuffer> outStr) {
		int resp = -1;

		try {
			URL url1 = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) url1.openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setRequestMethod("GET");

			resp = conn.getResponseCode();
			if (resp == 200) {
				InputStream in = conn.getInputStream();
				ByteArrayBuffer tmpObj = new ByteArrayBuffer(0);
				byte[] buf = new byte[1024];
				for (int bytesReaded = 0; (bytesReaded = in.read(buf)) != -1;) {
					tmpObj.append(buf, 0, bytesReaded);
				}
				// Copies the grown buffer into one sized exactly to the byte count; for example,
				// 2500 bytes read in 1024-byte chunks give a 2500-byte result.
				ByteArrayBuffer result = new ByteArrayBuffer(tmpObj.length());
				result.append(tmpObj.buffer(), 0, tmpObj.length());

				outStr.value = result;
			}
		} catch (Exception e) {
			StackTraceElement el = new Throwable().getStackTrace()[0];
			AnalyticsHelper.trackErrorReport(el.getFileName() + ":" + el.getLineNumber(), e.toString(), "error_report_other", "error_other_user");

		}
		return resp;

	}

	/**
	 * 
	 * @param body
	 *            请求体。
	 * @param outStr
	 *            返回包的内容。
	 */
	public static int httpPost(String url, String body, ResultHolder<String> outStr) {
		int resp = -1;

		try {
			URL url1 = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) url1.openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);

			DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
			// writeBytes sends only the low eight bits of each char, so the body goes out as one
			// byte per char.
			wr.writeBytes(body);
			wr.flush();
			wr.close();

			resp = conn.getResponseCode();
			// A null holder is allowed here; in that case only the status is returned.
			if (outStr != null && resp == 200) {
				BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
				String inputline = "";
				StringBuffer result = new StringBuffer();
				while ((inputline = in.readLine()) != null) {
					result.append(inputline);
				}
				outStr.value = result.toString();
			}
		} catch (Exception e) {
			StackTraceElement el = new Throwable().getStackTrace()[0];
			AnalyticsHelper.trackErrorReport(el.getFileName() + ":" + el.getLineNumber(), e.toString(), "error_report_other", "error_other_user");

		}
		return resp;
	}

	public static int httpPostEntity(String url, HttpEntity entity, ResultHolder<String> outStr) {
		int resp = -1;

		try {
			HttpPost req = new HttpPost(url);
			req.setEntity(entity);
			// The cookie value comes from the logged-in user's token; if getLoginUserInfo returns
			// null the call throws, the catch reports it and -1 is returned.
			req.addHeader(new BasicHeader("Cookie", "kkyingyu_session_id=" + GlobalConfig.getLoginUserInfo().getTokenId()));

			BasicHttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_MS);
			HttpClient client = new DefaultHttpClient(httpParameters);

			HttpResponse hr = client.execute(req);
			resp = hr.getStatusLine().getStatusCode();

			if (resp == 200) {
				// The body is consumed even when outStr is null.
				String result = EntityUtils.toString(hr.getEntity(), "UTF-8");
				if (outStr != null) {
					outStr.value = result;
				}
			}
		} catch (Exception e) {
			StackTraceElement el = new Throwable().getStackTrace()[0];
			AnalyticsHelper.trackErrorReport(el.getFileName() + ":" + el.getLineNumber(), e.toString(), "error_report_other", "error_other_user");

		}
		return resp;
	}
}
