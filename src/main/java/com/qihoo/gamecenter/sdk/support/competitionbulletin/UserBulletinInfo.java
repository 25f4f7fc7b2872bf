/*
 * Holds one user's bulletin, either in a text-template form or in a picture form, and converts it
 * to and from a JSON string for storage. The factory methods fill exactly one form. saveToString
 * wraps that form as a qid, a type of "text" or "picture", and an info object made by the form's
 * toJson. loadFromString reads the same layout back through fromJson. The getters prefer the text
 * form when both are set and return zero when neither is. Every conversion catches Throwable and
 * logs it, then returns null or leaves fields as they were instead of throwing.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.content.Intent;

import com.qihoo.gamecenter.sdk.support.utils.Logger;

import org.json.JSONObject;

public class UserBulletinInfo {
	/**
	 * Picture-template data. toJson and fromJson use the same keys, with the path stored under
	 * bulletinPicturePath, so a saved object reads back with the same values.
	 */
	public static class PictureBulletinInfo {
		public String picturePath; // 公告图片下载到本地的路径
		public String detailUrl = ""; // 在展示图片的 Activity 点击公告图片跳转的链接
		public boolean showBottomBar = false; // 展示图片的 Activity 是否需要显示到
												// 关闭按钮和跳转按钮
		public int showTimesPerDay; // 公告一天展示几次
		public boolean haveDetailButton = false; // 展图显示跳转按钮
		public int activityId = 0; // 活动id

		/**
		 * Packs the fields into extras for the picture screen. showBottomBar is inverted on the
		 * way, so showBottomBar false gives hide_bottom_bar true. The display manager starts this
		 * Intent with the current orientation as isLandscape.
		 */
		public Intent createShowPictureIntent(boolean isLandscape) {
			Logger.debug("IndividualUserBulletinInfo", "PictureBulletinInfo createShowPictureBulletinIntent: ", isLandscape, " path: ", picturePath, " url: ",
					detailUrl, " showBar: ", showBottomBar);
			try {
				Intent intent = new Intent();
				intent.putExtra("function_code", 2072);
				intent.putExtra("pic_path", picturePath);
				intent.putExtra("have_detail_button", haveDetailButton);
				intent.putExtra("url", detailUrl);
				intent.putExtra("hide_bottom_bar", !showBottomBar);
				intent.putExtra("is_in_sdk_call", true);
				intent.putExtra("screen_orientation", isLandscape);
				intent.putExtra("activityid", activityId);
				return intent;
			} catch (Throwable e) {
				e.printStackTrace();
				Logger.error("IndividualUserBulletinInfo", "PictureBulletinInfo createShowPictureBulletinIntent error: ", e);
			}
			return null;
		}

		public JSONObject toJson() {
			try {
				JSONObject json = new JSONObject();
				json.put("bulletinPicturePath", picturePath);
				json.put("detailUrl", detailUrl);
				json.put("showBottomBar", showBottomBar);
				json.put("showTimesPerDay", showTimesPerDay);
				json.put("haveDetailButton", haveDetailButton);
				json.put("activityid", activityId);
				return json;
			} catch (Throwable e) {
				e.printStackTrace();
				Logger.debug("IndividualUserBulletinInfo", "PictureBulletinInfo toJSON error: ", e);
			}
			return null;
		}

		public void fromJson(JSONObject json) {
			try {
				// The path is the only required key. If it is missing, getString throws, the catch
				// logs the error, and every field after it keeps its earlier value. The other keys
				// fall back to defaults; for example, a missing showTimesPerDay gives 0.
				picturePath = json.getString("bulletinPicturePath");
				detailUrl = json.optString("detailUrl", "");
				showBottomBar = json.optBoolean("showBottomBar", false);
				showTimesPerDay = json.optInt("showTimesPerDay", 0);
				activityId = json.optInt("activityid", 0);
				haveDetailButton = json.optBoolean("haveDetailButton", false);
			} catch (Throwable e) {
				e.printStackTrace();
				Logger.debug("IndividualUserBulletinInfo", "PictureBulletinInfo fromJSON error: ", e);
			}
		}
	}

	/**
	 * Text-template data. Its JSON nests the fields under data.hd with snake_case keys, plus a
	 * has_hd flag that fromJson does not read.
	 */
	public static class TextBulletinInfo {
		// 文本模板
		public String title = ""; // 标题
		public String description = ""; // 描述
		public String directUrl = ""; // 跳转链接
		public int displayPerDay = 0; // 每天展示几次
		public int activityId = 0; // 活动id

		public JSONObject toJson() {
			try {
				JSONObject json = new JSONObject();
				JSONObject dataJson = new JSONObject();
				json.put("data", dataJson);
				// Always written as true; the nesting matches what fromJson reads back.
				dataJson.put("has_hd", true);

				JSONObject bulletinInfo = new JSONObject();
				dataJson.put("hd", bulletinInfo);
				bulletinInfo.put("title", title);
				bulletinInfo.put("description", description);
				bulletinInfo.put("direct_url", directUrl);
				bulletinInfo.put("display_perday", displayPerDay);
				bulletinInfo.put("activityid", activityId);
				Logger.debug("IndividualUserBulletinInfo", "TextBulletinInfo toJSON: ", json);
				return json;
			} catch (Throwable e) {
				e.printStackTrace();
				Logger.error("IndividualUserBulletinInfo", "TextBulletinInfo toJSON error: ", e);
			}
			return null;
		}

		public void fromJson(JSONObject json) {
			try {
				// Both nesting levels are required. If data or hd is missing, the catch leaves
				// every field as it was, which for a new object is empty strings and zeros.
				JSONObject dataJson = json.getJSONObject("data");
				JSONObject bulletinInfo = dataJson.getJSONObject("hd");
				title = bulletinInfo.optString("title", "");
				description = bulletinInfo.optString("description", "");
				directUrl = bulletinInfo.optString("direct_url", "");
				displayPerDay = bulletinInfo.optInt("display_perday", 0);
				activityId = bulletinInfo.optInt("activityid", 0);
			} catch (Throwable e) {
				e.printStackTrace();
				Logger.debug("IndividualUserBulletinInfo", "TextBulletinInfo formJSON error: ", e);
			}
		}
	}

	private String qid = null; // 用户 id
	private TextBulletinInfo textInfo = null;
	private PictureBulletinInfo pictureInfo = null;

	/**
	 * 创建使用系统文字模板库模板的公告信息
	 */
	public static UserBulletinInfo createTextBulletinInfo(String qid, String title, String description, String directUrl, int displayPerDay,
			int activityId) {
		Logger.debug("IndividualUserBulletinInfo", "createTextBulletinInfo qid: ", qid, " title: ", title, " desc: ", description, " url: ", directUrl,
				" displayPerday: ", displayPerDay, " activityid: ", activityId);
		// Only textInfo is set, so both the getters and saveToString treat the object as a text
		// bulletin.
		UserBulletinInfo cbi = new UserBulletinInfo();
		cbi.qid = qid;
		cbi.textInfo = new TextBulletinInfo();
		cbi.textInfo.title = title;
		cbi.textInfo.description = description;
		cbi.textInfo.directUrl = directUrl;
		cbi.textInfo.displayPerDay = displayPerDay;
		cbi.textInfo.activityId = activityId;
		return cbi;
	}

	/**
	 * 创建使用图片模板的公告信息
	 * 
	 * @param bulletinPicturePath
	 *            公告图片路径（已经下载到本地的图片路径）
	 * @param detailUrl
	 *            详情链接
	 * @param showBottomBar
	 *            展示图片的 Activity 是否需要显示到关闭按钮和跳转按钮
	 * @param showTimesPerDay
	 *            公告一天展示几次
	 * @param haveDetailButton
	 *            展图显示跳转按钮
	 * @param activityId
	 *            活动ID
	 */
	public static UserBulletinInfo createPictureBulletinInfo(String qid, String bulletinPicturePath, String detailUrl, boolean showBottomBar,
			int showTimesPerDay, boolean haveDetailButton, int activityId) {
		Logger.debug("IndividualUserBulletinInfo", "createPictureBulletinInfo qid: ", qid, " bulletinPicturePath: ", bulletinPicturePath, " detailUrl: ",
				detailUrl, " showBottomBar: ", showBottomBar, " haveDetailButton: ", haveDetailButton, " activityid: ", activityId);
		// Only pictureInfo is set, so getDisplayPerDay returns showTimesPerDay and saveToString
		// writes type "picture".
		UserBulletinInfo cbi = new UserBulletinInfo();
		cbi.qid = qid;
		cbi.pictureInfo = new PictureBulletinInfo();
		cbi.pictureInfo.picturePath = bulletinPicturePath;
		cbi.pictureInfo.detailUrl = detailUrl;
		cbi.pictureInfo.showBottomBar = showBottomBar;
		cbi.pictureInfo.showTimesPerDay = showTimesPerDay;
		cbi.pictureInfo.haveDetailButton = haveDetailButton;
		cbi.pictureInfo.activityId = activityId;
		return cbi;
	}

	public String getQid() {
		return qid;
	}

	/**
	 * 从 saveString 转化为 competitionBulletinInfo
	 * 
	 * @param saveString
	 *            saveToString 生成的字符串
	 */
	public void loadFromString(String saveString) {
		Logger.debug("IndividualUserBulletinInfo", "loadFromString: ", saveString);
		try {
			// Expects the layout that saveToString writes. qid is read before type, so a string
			// saved with neither form has no type key: qid is set, the read then throws, and no
			// form is loaded.
			JSONObject json = new JSONObject(saveString);
			qid = json.getString("qid");
			String infoType = json.getString("type");
			JSONObject infoJson = json.getJSONObject("info");
			// Only the form named by type is replaced. An unknown type loads nothing, and the
			// other form keeps whatever it held.
			if ("picture".equals(infoType)) {
				pictureInfo = new PictureBulletinInfo();
				pictureInfo.fromJson(infoJson);
			} else if ("text".equals(infoType)) {
				textInfo = new TextBulletinInfo();
				textInfo.fromJson(infoJson);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			Logger.error("IndividualUserBulletinInfo", "initFromString error: ", e);
		}
	}

	public TextBulletinInfo getTextBulletinInfo() {
		return textInfo;
	}

	public PictureBulletinInfo getPictureBulletinInfo() {
		return pictureInfo;
	}

	/**
	 * Returns the per-day count of whichever form is set, checking text first, widened to long.
	 * For example, a picture bulletin with showTimesPerDay 3 returns 3, and an object with no form
	 * returns 0.
	 */
	public long getDisplayPerDay() {
		if (textInfo != null) {
			return textInfo.displayPerDay;
		} else if (pictureInfo != null) {
			return pictureInfo.showTimesPerDay;
		}
		return 0;
	}

	/**
	 * Uses the same text-first order as getDisplayPerDay, so both values always come from the same
	 * form.
	 */
	public int getActivityId() {
		if (textInfo != null) {
			return textInfo.activityId;
		} else if (pictureInfo != null) {
			return pictureInfo.activityId;
		}
		return 0;
	}

	/**
	 * 转化为字符串
	 */
	public String saveToString() {
		Logger.debug("IndividualUserBulletinInfo", "saveToString entry!");
		String str;
		try {
			JSONObject json = new JSONObject();
			json.put("qid", qid);
			String infoType = "";
			// Text is checked first, as in the getters. An object holding both forms is saved as
			// text only, and the picture form is not written.
			if (textInfo != null) {
				json.put("info", textInfo.toJson());
				infoType = "text";
				json.put("type", infoType);
			} else if (pictureInfo != null) {
				json.put("info", pictureInfo.toJson());
				infoType = "picture";
				json.put("type", infoType);
			}
			str = json.toString();
		} catch (Throwable e) {
			e.printStackTrace();
			Logger.error("IndividualUserBulletinInfo", "toString error: ", e);
			// A null result means nothing could be saved, and loadFromString cannot read it back.
			str = null;
		}
		Logger.debug("IndividualUserBulletinInfo", "saveToString ret: ", str);
		return str;
	}
}
