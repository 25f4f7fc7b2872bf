package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.stat.ActionReporter;
import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.support.SupportManager;
import com.qihoo.gamecenter.sdk.support.utils.Logger;
import com.qihoo.gamecenter.sdk.support.utils.NetworkChecker;

import java.util.HashMap;

public class BulletinHelper {

    /**
     * 
     * @param context
     * @param URL
     * @return 总是返回false。
     */
    public static final boolean openSpecialUrl(Context context, String URL) {
        
        Logger.debug("BulletinHelper", "openSpecialUrl: ", URL);
        
        // 网络检测
        if (!NetworkChecker.checkNetwork(context, "无法连接到网络，请检查您的手机网络设置！")) {
            // When there is no network, the method leaves here, before anything is reported or
            // opened.
            return false;
        }
        //数据上报
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("from", "BulletinHelper");
        // A null or empty URL is recorded as an empty string, so the report map always has a "url"
        // key.
        if(!TextUtils.isEmpty(URL)){
        	map.put("url",URL);
        }else{
        	map.put("url","");
        }
        if (isLoanUrl(URL)) {
            ActionReporter.report(context, "360sdk_wukong_homepage_show", map);
            try {
            	// The orientation number is turned into a string by concatenating it with an empty
            	// string, e.g. 1 becomes "1".
            	SupportManager.getInstance().openLoan(
                        context, "" + DisplayUtils.getScreenOrientation(context),
                        SdkConfig.getSdkParam());
            }catch(Exception e){
                // Failures from opening the loan screen are logged and swallowed, so callers
                // always get the same false result.
                Logger.error("BulletinHelper", "openLoan  exception. ", e);
            } catch (Throwable e) {
                // This second catch also covers Errors, which the Exception catch above does not.
                Logger.error("BulletinHelper", "openLoan  exception. ", e);
            }
        }
        return false;
    }

    public static final boolean isSpecialScheme(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // open special url
        if (url.startsWith("http://__")) {
            return true;
        }
        return false;
    }

    /**
     * 判断一个url是否是内部的特殊url。
     * 
     * @param url
     *            要判断的url
     */
    public static final boolean isInternalUrl(String url) {
        return isLampUrl(url) || isLoanUrl(url);
    }

    /**
     * 判断是否是跑马灯url。
     * 
     * @param url
     */
    public static final boolean isLampUrl(String url) {
        // An exact, case-sensitive comparison against the literal, so a null url gives false.
        return "http://__lamp".equals(url);
    }

    /**
     * 判断是否是贷款url。
     * 
     * @param url
     */
    public static final boolean isLoanUrl(String url) {
        return "http://__loan".equals(url);
    }

}
