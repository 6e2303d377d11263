/*
 * Asks the package server which package to fetch for one resource and turns the JSON reply into a
 * ResolvedPackage. resolve sends a GET whose query holds the encoded names and both version
 * numbers, reads the whole body into memory, then checks the status inside the JSON. Every
 * exception along the way, from encoding, network or parsing, ends in null, so a caller sees only
 * null or a filled package.
 */
package com.melravan.download;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 向服务器查询资源包：按资源名称、本地版本和支持的版本取得要下载的包。
 */
public class DownloadPackageResolver {
    private static final String RESOLVE_URL = "http://downloads.example/api/package/resolve.do";

    /**
     * The answer is {"status":200,"data":{"name","url","size","md5","version"}}. Any other status,
     * a failed request or an unreadable answer gives null.
     */
    public static ResolvedPackage resolve(Context context, String appName, String secretKey, String resourceName,
            int localVersion, int supportVersion) {
        try {
            String url = RESOLVE_URL + "?name=" + URLEncoder.encode(resourceName, "UTF-8")
                    + "&version=" + localVersion
                    + "&supportVersion=" + supportVersion
                    + "&appName=" + URLEncoder.encode(appName, "UTF-8");
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() != 200) {
                conn.disconnect();
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            conn.disconnect();

            JSONObject json = new JSONObject(out.toString("UTF-8"));
            // optInt gives 0 for a missing status, so an answer without one also returns null.
            if (json.optInt("status") != 200) {
                return null;
            }
            JSONObject data = json.getJSONObject("data");
            ResolvedPackage pkg = new ResolvedPackage();
            // name and url are required: getString throws when either is missing, and the catch
            // turns that into null; size, md5 and version fall back to 0, "" and 0.
            pkg.resourceName = data.getString("name");
            pkg.downloadUrl = data.getString("url");
            pkg.size = data.optInt("size");
            pkg.resourceMd5 = data.optString("md5");
            pkg.serviceVersion = data.optInt("version");
            // The answer has no separate download version, and updateContent and the patch fields
            // stay null.
            pkg.downloadVersion = pkg.serviceVersion;
            return pkg;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 服务器返回的资源包信息
     */
    public static class ResolvedPackage {
        public String resourceName;
        public int serviceVersion;
        public String updateContent;
        public int downloadVersion;
        public int size;
        public String resourceMd5;
        public String downloadUrl;
        public String patchUrl;
        public String patchMd5;
    }
}
