/*
 * Resolves a bank code to an icon: getBankIconId reads a public static int field of GSR named
 * after the code by reflection, and getBankIcon loads that id through PayResources, falling back
 * to a fixed default id when the field or drawable is missing.
 */
package com.qihoo.gamecenter.sdk.pay.bank;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.qihoo.gamecenter.sdk.pay.res.GSR;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BankIconHelper {
	
	public static int getBankIconId(String code) {
		try {
			code = code.trim().toLowerCase();
			// For " ICBC " this reads GSR.bank_icon_icbc; any exception, including a null code or
			// an absent field, returns the default id.
			Field f = GSR.class.getField("bank_icon_" + code);
			return f.getInt(f);
		} catch (Exception e) {
			// 找不到对应银行图标时使用默认图标
			return 1073741841;
		}
	}
    
    public static Drawable getBankIcon(Context context, String code) {
    	Pattern p = Pattern.compile("[a-zA-Z]*");
    	Matcher m = p.matcher(code);
    	if(!m.matches()) {
    		return null;
    	}
    	
    	PayResources ptRes = PayResources.getInstance(context);
    	if (ptRes != null) {
    		Drawable drawable = ptRes.getDrawable(getBankIconId(code));
    		if (drawable != null) {
    			return drawable;
    		}
    	} else {
    		return null;    		
    	}
    	
    	return ptRes.getDrawable(1073741841);
    }
}
