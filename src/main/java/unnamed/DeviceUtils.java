/*
 * Static helpers for device and app details. They read Build fields and PackageManager data, and
 * take the user agent from a new WebView. They can also fetch the public IP and city from the
 * server's cityjson endpoint and save them in ConfigPrefs, and they give lowercase MD5 hex
 * digests. getPackageInfo returns null when the package lookup fails, so the version helpers fall
 * back to an empty string or 0.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.garrilix.common.app.AppContext;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class DeviceUtils {

    /**
     * 获取安卓系统版本
     *
     * @return 当前系统版本
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 返回用户代理(User-Agent)
     *
     * @return 用户代理(User-Agent)
     */
    public static String getUserAgent() {
        String ua = "";
        try {
            // Any exception while building the WebView leaves the empty string as the result.
            ua = new WebView(AppContext.app).getSettings().getUserAgentString();

        } catch (Exception e) {
        }
        return ua;
    }

    public static PackageInfo getPackageInfo(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // Flags 0 asks for no extra package details; a NameNotFoundException leaves null.
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo;
    }

    /**
     * Makes a blocking HTTP request, so on Android it must run off the main thread.
     */
    public static String getNetIp() {
        InputStream inStream = null;
        String ip = "";
        String city = "";
        HttpURLConnection httpConnection = null;
        try {
            httpConnection = (HttpURLConnection) new URL(ServerConfig.getInstance().url("cityjson?ie=utf-8")).openConnection();
            if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inStream = httpConnection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inStream, "utf-8"));
                StringBuilder body = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null)
                    body.append(line + "\n");
                inStream.close();
                // 从反馈的结果中提取出IP地址
                int start = body.indexOf("{");
                int end = body.indexOf("}");
                String json = body.substring(start, end + 1);
                if (json != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        ip = jsonObject.optString("cip");
                        city = jsonObject.optString("cname");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Only a non-empty IP overwrites the stored pair, so the previous IP and city
                // survive a failed parse.
                if (!TextUtils.isEmpty(ip)) {
                    ConfigPrefs.INSTANCE.put("KEY_IP_ADDRESS", ip);
                    ConfigPrefs.INSTANCE.put("KEY_CITY_NAME", city);
                }
                Log.e("getNetIp", "getNetIp ip = " + ip + " cname = " + city);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            GzipUtil.closeQuietly(inStream);
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
        }
        // Returns an empty string on a non-200 response or any failure.
        return ip;
    }

    public static String md5(String string) {
        // Null and empty input both give an empty string rather than a digest.
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            md5.reset();
            md5.update(string.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // Ends the whole process if the MD5 algorithm is unavailable.
            System.exit(-1);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        byte[] byteArray = md5.digest();
        StringBuffer md5StrBuff = new StringBuffer();

        // Each byte becomes two hex digits. For example, 0x0A gives "a", which is padded to "0a",
        // and the byte -1 masked with 0xFF gives "ff". The result is always 32 characters.
        for (int i = 0; i < byteArray.length; i++) {
            if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
                md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
            } else {
                md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
            }
        }
        return md5StrBuff.toString();
    }

    /**
     * 获取App版本号
     *
     * @param context
     * @return
     */
    public static String getVersionName(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        if (packageInfo != null)
            return packageInfo.versionName;
        else
            return "";
    }

    /**
     * 获取品牌
     *
     * @return 当前手机品牌
     */
    public static String getBrand() {
        return Build.BRAND;
    }

    /**
     * 获取版本号(内部识别号)
     *
     * @return 当前应用的版本号
     */
    public static int getVersionCode() {
        // Uses the global application context instead of a caller-supplied one.
        Context ctx = AppContext.app.getApplicationContext();
        PackageInfo packageInfo = getPackageInfo(ctx);
        if (packageInfo != null)
            return packageInfo.versionCode;
        else
            return 0;
    }

    public static String getModel() {
        return Build.MODEL;
    }

}
