package com.qihoo.gamecenter.sdk.common.http;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.Base64Util;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;

import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

/**
 * Addresses of the account server's methods ("method=CommonAccount...." and its arguments).
 */
public class UrlBuilder {

    /** The account server's method address, under the server setting. */
    public static final String ACCOUNT_API = "https://login.gamesdk.example/intf.php";

    /**
     * The method's address: the parameters in name order, then "sig", the MD5 of their query.
     * base is the server address to use, or the app key sent as "from" to the account server.
     */
    public static String buildUrl(Map<String, String> params, String base) {
        String url = ACCOUNT_API;
        TreeMap<String, String> sorted = new TreeMap<String, String>(params);
        if (base != null && base.startsWith("http")) {
            url = base;
        } else if (!TextUtils.isEmpty(base)) {
            sorted.put("from", base);
        }
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
        }
        String sig = Md5Util.md5(query.toString());
        return url + (url.indexOf('?') < 0 ? "?" : "&") + query + "&sig=" + sig;
    }

    /** A Base64-wrapped answer is unwrapped; a JSON or empty answer is given back as it is. */
    public static String decodeResponse(String url, String res) {
        if (TextUtils.isEmpty(res)) {
            return res;
        }
        String text = res.trim();
        if (text.startsWith("{") || text.startsWith("[")) {
            return text;
        }
        try {
            return new String(Base64Util.decode(text, 0), "UTF-8");
        } catch (Exception e) {
            return res;
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
