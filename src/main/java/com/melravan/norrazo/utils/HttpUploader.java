/*
 * Sends form parameters by POST to a URL, optionally with one file or stream part, and reports
 * progress to an optional UploadStatusListener. uploadFile chooses URL-encoded form data when
 * there is no usable file and multipart otherwise; uploadStream always sends multipart. In
 * multipart mode the two special map keys, Content-Type and Key-Content-Name, are not sent as
 * fields. Instead they supply the content type and field name of the file part. After STATUS_START
 * the listener sees progress calls, then success or failure, and handleResponse reads the status
 * and body only after the request body is closed.
 */
package com.melravan.norrazo.utils;

import android.text.TextUtils;

import com.melravan.norrazo.diagnostics.AnalyticsHelper;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP 上传 工具类，支持文件上传 和 参数上传
 */
public class HttpUploader {
	
	/**
	 * Status codes passed to onStatus; DELAY_MS is passed in the resultCode slot by the failure
	 * calls made from the exception handlers.
	 */
	public interface UploadStatusListener {
		final int STATUS_START = 100;
		final int STATUS_PROGRESS = 101;
		final int STATUS_SUCCESS = 102;
		final int STATUS_FAILURE = 103;
		
		final int DELAY_MS = 2000;
		/**
		 * 
		 * @param status STATUS_START, STATUS_PROGRESS, STATUS_SUCCESS, STATUS_FAILURE, 
		 * @param current bytes already transfered
		 * @param total total bytes
		 * @param resultCode http response code for SUCCESS or FAILURE
		 * @param resultStr http response body for SUCCESS
		 */
		public void onStatus(int status, long current, long total, int resultCode, String resultStr);
	}
	
	private static final String TAG = "HttpPostUtil";
	
	/**
	 * Size of each read from the file or stream, which sets each progress step and each chunk in
	 * chunked streaming mode.
	 */
	private static final int BUFFER_SIZE = 4096;
	private static final int CONNECT_TIMEOUT_MS = 12000;
	private static final int READ_TIMEOUT_MS = 12000;
	/**
	 * 设置boundary
	 */
	private static final String BOUNDARY = "---------------------------123821742118716";
	private static final String TWO_HYPHENS = "--";
	private static final String CRLF = "\r\n";
	/**
	 * Closing delimiter, written after the last part and preceded by CRLF.
	 */
	private static final String END_BOUNDARY = "-----------------------------123821742118716--\r\n";
	private static final String UTF8_CHARSET = "UTF-8";
	private static final String FORM_URLENCODED_TYPE = "application/x-www-form-urlencoded";
	private static final String MULTIPART_TYPE = "multipart/form-data";
	
	public static final String CONTENT_TYPE_HEADER = "Content-Type";
	public static final String KEY_CONTENT_NAME = "Key-Content-Name";
	
	public static final String apiKey = "YOUR_API_KEY";


	/**
	 * Optional; every callback site checks for null, so uploads run without reporting when it is
	 * unset.
	 */
	private UploadStatusListener progressListener;
	
	public void setProgressListener(UploadStatusListener listener) {
		this.progressListener = listener;
	}
	
	/**
	 * 客户端实际使用接口。
	 * @param params 如果同时提供文件，必须集合中应该包括CONTENT_TYPE和KEY_CONTENT_NAME,分别代表了
	 * 多部分上传请求中的Content-Type和Content-Disposition的name。
	 * @param filePath
	 */
	public void uploadFile(String url, Map<String, String> params, String filePath){
		File file;
		long totalBytes;
		boolean hasfile;
		
		// A file counts only if the path is non-empty, the file exists and its length is above
		// zero; otherwise the request is a URL-encoded form post.
		if(TextUtils.isEmpty(filePath)){
			file = null;
			totalBytes = 0;
			hasfile = false;
		} else {
			file = new File(filePath);
			if (file.exists()) {
				totalBytes = file.length();
				hasfile = totalBytes > 0;
			} else {
				file = null;
				totalBytes = 0;
				hasfile = false;
			}
		}
		
		// Both checks return before STATUS_START, so an invalid call produces only a log line and
		// no listener callbacks.
		if(params.isEmpty() && !hasfile){
			Logger.log("HttpPostUtil map is empty and no file upload error!");
			return ;
		}
		if(hasfile && !(params.containsKey(CONTENT_TYPE_HEADER) && params.containsKey(KEY_CONTENT_NAME))){
			Logger.log("HttpPostUtil map missing Content-Type or Content-Name key-value!");
			return ;
		}
		if (progressListener != null) progressListener.onStatus(UploadStatusListener.STATUS_START, 0, totalBytes, 0, null);
		
		HttpURLConnection conn = null;
		try {
			URL url2 = new URL(url);
			conn = (HttpURLConnection) url2.openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
			conn.setReadTimeout(READ_TIMEOUT_MS);
			conn.setUseCaches(false);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			//本次请求的数据包类型
			if(!hasfile){
				conn.setRequestProperty(CONTENT_TYPE_HEADER, FORM_URLENCODED_TYPE);
			} else {
				conn.setRequestProperty(CONTENT_TYPE_HEADER, MULTIPART_TYPE + ";boundary=" + BOUNDARY);
				// Chunked mode lets the body stream out in 4096-byte chunks without its total
				// length being known up front.
				conn.setChunkedStreamingMode(BUFFER_SIZE);
			}
			
			conn.connect();			
			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			if(!hasfile){ 
				writeFormFields(dos, params);
			}else{
				writeMultipartFields(dos, params);
				// Order matters: text fields, then the file part, then CRLF and END_BOUNDARY to
				// close the body.
				writeFileBody(dos, params, file);
				
				dos.write(CRLF.getBytes());
				dos.write(END_BOUNDARY.getBytes());
			}
			
			dos.flush();
			dos.close();			
			
			// The response is read only after the body stream is closed.
			handleResponse(conn);
		} catch (Exception e) {
			e.printStackTrace();
			// The failure report resets progress to zero; conn is still disconnected by the
			// finally block.
			if (progressListener != null) progressListener.onStatus(UploadStatusListener.STATUS_FAILURE, 0, 0, UploadStatusListener.DELAY_MS, null);
		} finally {
			if (conn != null) conn.disconnect();
		}
	}
	
	/**
	 * 使用输入流来获取
	 * @param params 如果同时提供文件，必须集合中应该包括CONTENT_TYPE和KEY_CONTENT_NAME,分别代表了
	 * 	多部分上传请求中的Content-Type和Content-Disposition的name。
	 */
	public void uploadStream(String url, Map<String, String> params, InputStream fin, int total) {		
		// total is used only for progress reporting; the stream is read until it ends, whatever
		// its true length.
		if (progressListener != null) progressListener.onStatus(UploadStatusListener.STATUS_START, 0, total, 0, null);
		
		HttpURLConnection conn = null;
		try {
			URL url2 = new URL(url);
			
			conn = (HttpURLConnection) url2.openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
			conn.setReadTimeout(READ_TIMEOUT_MS);
			conn.setUseCaches(false);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			//本次请求的数据包类型
			conn.setRequestProperty(CONTENT_TYPE_HEADER, MULTIPART_TYPE + ";boundary=" + BOUNDARY);
			conn.setChunkedStreamingMode(BUFFER_SIZE);
			
			conn.connect();			
			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			// The stream part takes its name and content type from the special keys in params.
			writeMultipartFields(dos, params);
			writeStreamBody(dos, params, fin, total);
			
			dos.write(CRLF.getBytes());
			dos.write(END_BOUNDARY.getBytes());
			
			dos.flush();
			dos.close();			
			
			handleResponse(conn);
			
		} catch (Exception e) {
			StackTraceElement el = new Throwable().getStackTrace()[0];
			AnalyticsHelper.trackErrorReport(el.getFileName() + ":" + el.getLineNumber(), e.toString(), "error_report_other", "error_other_view");
			if (progressListener != null) progressListener.onStatus(UploadStatusListener.STATUS_FAILURE, 0, 0, UploadStatusListener.DELAY_MS, null);
		} finally {
			if (conn != null) conn.disconnect();		
		}
	}	
	
	private void writeFormFields(OutputStream os, Map<String, String> map) throws IOException{
		//使用UrlEncode对请求字符串进行编码
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			// Each pair is URL-encoded and followed by '&'; for example, {a=1, b=x y} becomes
			// "a=1&b=x+y&", trailing ampersand included.
			sb.append(URLEncoder.encode(entry.getKey(), UTF8_CHARSET)).append('=')
			.append(URLEncoder.encode(entry.getValue(), UTF8_CHARSET)).append('&');
		}
		os.write(sb.toString().getBytes());
	}
	private void writeMultipartFields(OutputStream os, Map<String, String> map) throws IOException{
		//写文本参数
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			// The special keys are skipped because they describe the file part, not form fields;
			// each other entry becomes its own part, with a blank line between its header and its
			// value.
			if(!(CONTENT_TYPE_HEADER.equals(entry.getKey())) && 
					!(KEY_CONTENT_NAME.equals(entry.getKey()))){
				sb.append(TWO_HYPHENS + BOUNDARY).append(CRLF);
				sb.append("Content-Disposition: form-data; name=\""+entry.getKey()+"\"");
				sb.append(CRLF).append(CRLF);
				sb.append(entry.getValue()).append(CRLF);
			}
		}
		os.write(sb.toString().getBytes());
	}
	private void writeFileBody(OutputStream os, Map<String, String> map, File file) throws IOException{
		//写文件
		String contentDisposition = "Content-Disposition: form-data; name=\"" + map.get(KEY_CONTENT_NAME) + "\"; filename=\"" + file.getName() + "\"";
		String contentType = "Content-Type: " + map.get(CONTENT_TYPE_HEADER);
		String filePartHeader = TWO_HYPHENS + BOUNDARY + CRLF + contentDisposition
				+ CRLF + contentType + CRLF + CRLF;
		os.write(filePartHeader.getBytes());
		FileInputStream fin = new FileInputStream(file);
		BufferedInputStream bis = new BufferedInputStream(fin);
		long totalBytes = file.length();
		int bytes = 0;
		int bytesRead = 0;
		byte[] buffer = new byte[BUFFER_SIZE];
		// bytesRead accumulates per chunk, so with full reads a 10000-byte file reports 4096, 8192
		// and then 10000 against a total of 10000.
		while ((bytes = bis.read(buffer, 0, BUFFER_SIZE)) != -1) {
			bytesRead += bytes;
			os.write(buffer, 0, bytes);
			if (progressListener != null) progressListener.onStatus(UploadStatusListener.STATUS_PROGRESS, bytesRead, totalBytes, 0, null);
		}
		bis.close();
		fin.close();
	}

	private void writeStreamBody(OutputStream os, Map<String, String> map, InputStream fin, int total) throws IOException{
		//写输入流
		String contentDisposition = "Content-Disposition: form-data; name=\"" + map.get(KEY_CONTENT_NAME) + "\"; filename=\"" + "image.jpg" + "\"";
		String contentType = "Content-Type: " + map.get(CONTENT_TYPE_HEADER);
		String filePartHeader = TWO_HYPHENS + BOUNDARY + CRLF + contentDisposition
				+ CRLF + contentType + CRLF + CRLF;
		os.write(filePartHeader.getBytes());
		
		long totalBytes = total;
		int bytes = 0;
		int bytesRead = 0;
		byte[] buffer = new byte[BUFFER_SIZE];
		// Reads until the end of the stream and leaves fin open for the caller to close; progress
		// is counted against total.
		while ((bytes = fin.read(buffer, 0, BUFFER_SIZE)) != -1) {
			bytesRead += bytes;
			os.write(buffer, 0, bytes);
			if (progressListener != null) progressListener.onStatus(UploadStatusListener.STATUS_PROGRESS, bytesRead, totalBytes, 0, null);
		}

	}		
	
	private void handleResponse(HttpURLConnection conn) throws IOException {

		//响应返回码==200表示成功
		int resp = conn.getResponseCode();

		// Only status 200 counts as success; the success call passes 100 for both current and
		// total instead of byte counts, together with the UTF-8 body. Any other status is reported
		// as a failure with that status as resultCode.
		if (resp == 200) {
			InputStream is = conn.getInputStream();
			byte [] data = readAllBytes(is);
			is.close();
			String resultStr = new String(data, UTF8_CHARSET);
			if (progressListener != null) progressListener.onStatus(UploadStatusListener.STATUS_SUCCESS, 100, 100, resp,resultStr);
		} else{
			if (progressListener != null) progressListener.onStatus(UploadStatusListener.STATUS_FAILURE, 0, 0, resp, null);
		}
	}
	
	/**
	 * Drains the stream in 1024-byte reads into a growable buffer and returns a copy of everything
	 * read.
	 */
	private static byte[] readAllBytes(InputStream is) throws IOException {
		byte[] buffer = new byte[1024];
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int n; (n = is.read(buffer)) != -1;) {
			b.write(buffer, 0, n);
		}
		return b.toByteArray();
	}
}
