/*
 * String helpers for URLs, time text and MD5 hashing. The URL methods work by plain text search
 * around the first "://" and the next '/', with no full URL parsing, and they return their input
 * unchanged when it lacks the shape they look for. addUrlParam builds on urlEncode, and
 * appendRandomParam builds on addUrlParam with the shared Random. md5 and the encode/decode
 * methods catch their own exceptions and report them rather than throwing.
 */
package com.melravan.norrazo.utils;

import android.util.Log;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Random;

public class StrUtil {
	public static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
	/**
	 * Byte forms of the XML CDATA open and close markers; every character is ASCII, so each takes
	 * one byte.
	 */
	public static final byte[] CDATA_START = new byte[] { '<', '!', '[', 'C', 'D', 'A', 'T', 'A', '[' };
	public static final byte[] CDATA_END = new byte[] { ']', ']', '>' };

	private static final String TAG = "StrUtil";
	
	/** 随机数发生器 */
	private static Random RANDOM = new Random();
	
	/**
	 * 如果url没有主机部分，用host补之
	 * @param url
	 * @param host
	 * @return
	 */
	public static String toAbsoluteUrl(String url, String host) {
		if (url == null || url.length() < 1 || host == null || host.length() < 1) {
			return url;
		}
		
		if (url.startsWith("/")) {
			StringBuffer sb = new StringBuffer("http://"); 
			sb.append(host);
			sb.append(url);
			return sb.toString();
		}
		
		return url;
	}

	/**
	 * 抽取主机部分，例如: http://www.baidu.com/a/b/c 抽取www.baidu.com
	 * @param url
	 * @return
	 */
	public static String extractHost(String url) {
		if (url == null || url.length() < 1) {
			return null;
		}
		
		int pos = url.indexOf("://");
		if (pos >= 0) {
			int pos2 = url.indexOf("/", pos + 3);
			if (pos2 < 0) {
				pos2 = url.length();
			}

			return url.substring(pos + 3, pos2);
		}
		return null;
	}
	
	/**
	 * 替换url中的主机部分
	 * @param url
	 * @param host
	 * @return
	 */
	public static String replaceHost(String url, String host) {
		if (url == null || url.length() < 1) {
			return url;
		}

		if (url.startsWith("/")) {
			StringBuffer sb = new StringBuffer("http://"); 
			sb.append(host);
			sb.append(url);
			url = sb.toString();
		} else {
			int pos = url.indexOf("://");
			if (pos >= 0) {
				StringBuffer sb = new StringBuffer();
				sb.append(url.substring(0, pos + 3));
				sb.append(host);
				
				int pos2 = url.indexOf("/", pos + 3);
				if (pos2 < 0) {
					url = sb.toString();
				} else {
					url = sb.append(url.substring(pos2)).toString();
				}
			}
		}
		
		return url;
	}
	
	/**
	 * 去除主机部分，留下的以/开始，如/xx/yy/zzz，如果没有参数部分，否则不保证
	 * @param url
	 * @return
	 */
	public static String stripHost(String url, String host) {
		if (url == null || url.length() < 1) {
			return url;
		}
		
		int pos = url.indexOf("://");
		if (pos >= 0) {
			if (host == null || host.length() <= 0) {
				int pos2 = url.indexOf("/", pos + 3);
				if (pos2 >= 0) {
					return url.substring(pos2);
				}
			} else {
				int pos2 = url.indexOf(host, pos + 3);
				if (pos + 3 == pos2) {
					return url.substring(pos + host.length() + 3);
				}
			}
		}
		return url;
	}

	/**
	 * 给URL加入参数，url格式为: protocol://host/path?params 或 protocol://host/path
	 * @param url
	 * @param paramName
	 * @param paramValue
	 * @return
	 */
	public static String addUrlParam(String url, String paramName, String paramValue) {
		// A null or empty url or name, or a null value, is logged and the url is returned
		// unchanged; an empty value is accepted.
		if (url == null || url.length() < 1 ||
				paramName == null || paramName.length() < 1 ||
				paramValue == null) {
			Log.e(TAG, "Invalid param. url: " + url + ", paramName: " + paramName + ", paramValue: " + paramValue);
			return url;
		}
		
		// The capacity is only a size hint that leaves room for percent-encoding to triple the
		// value; the buffer grows if it needs more.
		StringBuffer sb = new StringBuffer(url.length() + paramName.length() + paramValue.length() * 3 + 20);

		String paramPrefix = "&" + paramName + "=";
		int oldIndex = url.indexOf(paramPrefix);
		if (oldIndex >= 0) {
			// 格式: http://www.baidu.com/page/abc.html?xx=yy&oldParam=old&zz=xx
			
			sb.append(url.substring(0, oldIndex));
			// The search starts at oldIndex + name length, which still lies inside "&name=". So it
			// finds the next parameter's '&', and the text from that '&' onward is kept while the
			// old value is dropped.
			int end = url.indexOf("&", oldIndex + paramName.length());
			if (end >= 0) {
				sb.append(url.substring(end));
			}
		} else {
			sb.append(url);
		}
		
		// Drops the leading '&' so that the separator can be chosen next.
		paramPrefix = paramPrefix.substring(1);
		
		if (sb.length() > 0) {
			char lastChar = sb.charAt(sb.length() - 1);
			if (sb.indexOf("?") >= 0) {
				sb.append('&');
			} else {
				sb.append('?');
			}
		} else {
			sb.append('?');
		}
		sb.append(paramPrefix);
		// Only the value is URL-encoded; the name is appended as given.
		sb.append(urlEncode(paramValue));
		
		return sb.toString();
	}
	
	/**
	 * 格式化时间，例如hour=8, minute=30显示为08:30，前面有0
	 * @param hour
	 * @param minute
	 * @return
	 */
	public static String formatTime(int hour, int minute) {
		StringBuffer sb = new StringBuffer(10);
		// Only values under 10 get a leading zero: (8, 30) gives "08:30" and (12, 5) gives
		// "12:05".
		if (hour < 10) {
			sb.append("0");
		}
		
		sb.append(Integer.toString(hour));
		sb.append(":");
		
		if (minute < 10) {
			sb.append("0");
		}
		sb.append(Integer.toString(minute));
		
		return sb.toString();
	}
	
	// ///////////////////////////////////////////////
	// URL编解码
	// ///////////////////////////////////////////////
	public static String urlEncode(String source) {
		// Null or empty input comes back as is. If encoding throws, the exception is logged and
		// the input is returned unencoded. URLEncoder writes a space as '+'.
		if (source == null || source.length() < 1) {
			return source;
		}
		
		String encoded = source;
		try {
			encoded = URLEncoder.encode(source, "UTF-8");
		} catch (Exception e) {
			Log.e(TAG, "Exception ", e);
		}
		return encoded;
	}

	public static String urlDecode(String source) {
		// Mirrors urlEncode: null or empty input is returned as is, and on a decoding error the
		// raw input comes back.
		if (source == null || source.length() < 1) {
			return source;
		}
		
		String decoded = source;
		
		try {
			decoded = URLDecoder.decode(source, "UTF-8");
		} catch (Exception e) {
			Log.e(TAG, "Exception ", e);
		}
		return decoded;
	}
	
	/**
	 * Hashes the string's bytes in the platform default charset and returns 32 uppercase hex
	 * digits. Any exception, including the NullPointerException for a null src, is printed and
	 * null is returned.
	 */
	public final static String md5(String src) {
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' }; // 用来将字节转换成16进制表示的字符

		String s = null; // 用来保存MD5的产生的字符串得摘要
		try {
			byte[] btInput = src.getBytes();
			// 获得MD5摘要算法的 MessageDigest 对象
			MessageDigest mdInst = MessageDigest.getInstance("MD5");
			// 使用指定的字节更新摘要
			mdInst.update(btInput);
			// 获得摘要
			byte[] md = mdInst.digest();
			// 把摘要转换成十六进制的字符串形式
			// 一个byte有8位，一个字符占4位，每个byte用两个字符表示
			int j = md.length, k = 0;
			char str[] = new char[j * 2];
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];
				// A negative byte is sign-extended to int before the shift, so the mask is what
				// keeps only its high four bits: byte 0xA7 gives 'A' here and '7' on the next
				// line.
				str[k++] = hexDigits[byte0 >>> 4 & 0xf]; // >>> 为逻辑右移，0xf=00001111，取高4位
				str[k++] = hexDigits[byte0 & 0xf]; // 取出低4位
			}
			s = new String(str);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}
	
	public static String appendRandomParam(String url) {
		return addUrlParam(url, "random", "" + nextRandom());
	}
	
	private static int nextRandom() {
		return RANDOM.nextInt();
	}
}
