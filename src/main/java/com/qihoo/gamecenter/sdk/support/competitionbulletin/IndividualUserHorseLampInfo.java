/*
 * Holds one user's horse-lamp text notice and converts it to and from the JSON string the helper
 * stores in preferences. createTextLampInfo fills a TextHorseLampInfo for a qid; saveToString
 * wraps it as an object with qid, type "lamp" and info, where info nests the fields under
 * data.horselamp; loadFromString reverses that layout. Parse and build errors are caught and
 * logged, so a bad string yields an object whose lamp is null and whose getters return 0.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import com.qihoo.gamecenter.sdk.support.utils.Logger;

import org.json.JSONObject;

public class IndividualUserHorseLampInfo {

    /**
     * Key the helper stores this object under; it is also written into the JSON.
     */
    private String qid = null;
    private TextHorseLampInfo lampInfo = null;

    /**
     * Copies the arguments as given with no checks; the helper has already required a non-empty
     * description.
     */
    public static IndividualUserHorseLampInfo createTextLampInfo(String qid, String title, String desc, String directUrl,
                                                                 int displayPerDay, String noticeUrl, int lampId) {
        Logger.debug("IndividualUserHorseLampInfo", "createTextBulletinInfo qid: ", qid, " title: ",
                title, " desc: ", desc, " url: ", directUrl, " displayPerday: ", displayPerDay);
        IndividualUserHorseLampInfo info = new IndividualUserHorseLampInfo();
        info.qid = qid;
        info.lampInfo = new TextHorseLampInfo();
        info.lampInfo.title = title;
        info.lampInfo.description = desc;
        info.lampInfo.directUrl = directUrl;
        info.lampInfo.displayPerDay = displayPerDay;
        info.lampInfo.noticeUrl = noticeUrl;
        info.lampInfo.lampId = lampId;

        return info;
    }

    public String getQid() {
        return qid;
    }

    /**
     * Only type "lamp" restores lampInfo; another type, or a missing qid, type or info key, leaves
     * lampInfo as it was, which for a fresh object is null. qid is assigned first, so it can be
     * set even when the rest fails.
     */
    public void loadFromString(String str) {
        Logger.debug("IndividualUserHorseLampInfo", "loadFromString: ", str);
        try {
            JSONObject joContent = new JSONObject(str);
            qid = joContent.getString("qid");
            String type = joContent.getString("type");
            JSONObject joInfo = joContent.getJSONObject("info");

            if ("lamp".equals(type)) {
                lampInfo = new TextHorseLampInfo();
                lampInfo.loadFromJSON(joInfo);
            }

        } catch (Throwable e) {
            e.printStackTrace();
            Logger.error("IndividualUserHorseLampInfo", "initFromString error: ", e);
        }
    }

    public TextHorseLampInfo getLampInfo() {
        return lampInfo;
    }

    /**
     * Returns 0 without a lamp, the same value the helper stores when nothing is recorded.
     */
    public int getLampId() {
        if (null != lampInfo) {
            return lampInfo.lampId;
        }
        return 0;
    }

    public long getDisplayPerDay() {
        if (null != lampInfo) {
            return lampInfo.displayPerDay;
        }
        return 0L;
    }

    /**
     * Without lampInfo only qid is written, and such a string does not reload, because
     * loadFromString requires type and info; the result is null only if building the JSON throws.
     */
    public String saveToString() {

        Logger.debug("IndividualUserHorseLampInfo", "saveToString entry!");
        String ret = null;
        try {
            JSONObject joContent = new JSONObject();

            joContent.put("qid", qid);
            if (null != lampInfo) {
                joContent.put("info", lampInfo.toJSON());
                joContent.put("type", "lamp");
            }
            ret = joContent.toString();

        } catch (Throwable e) {
            e.printStackTrace();
            Logger.error("IndividualUserHorseLampInfo", "toString error: ", e);
        }

        Logger.debug("IndividualUserHorseLampInfo", "saveToString ret: ", ret);
        return ret;
    }

    /**
     * Flat fields with empty or zero defaults; the JSON form nests them under data.horselamp and
     * uses the keys display_perday and lampid instead of the server's showtimes and id.
     */
    public static class TextHorseLampInfo {
        public String title = "";
        public String description = "";
        public String directUrl = "";
        public int displayPerDay = 0;
        public String noticeUrl = "";
        public int lampId = 0;

        public JSONObject toJSON() {
            try {
                JSONObject joRet = new JSONObject();
                JSONObject data = new JSONObject();
                joRet.put("data", data);
                data.put("has_horselamp", true);
                JSONObject horselamp = new JSONObject();
                data.put("horselamp", horselamp);
                horselamp.put("title", title);
                horselamp.put("description", description);
                horselamp.put("direct_url", directUrl);
                horselamp.put("display_perday", displayPerDay);
                horselamp.put("noticeUrl", noticeUrl);
                horselamp.put("lampid", lampId);
                Logger.debug("IndividualUserHorseLampInfo", "TextHorseLampInfo toJSON: ", joRet);
                return joRet;
            } catch (Throwable e) {
                e.printStackTrace();
                Logger.error("IndividualUserHorseLampInfo", "TextHorseLampInfo toJSON error: ", e);
            }

            return null;
        }

        public void loadFromJSON(JSONObject jo) {
            try {
                // A missing data or horselamp object throws here, before any field is assigned, so
                // every field keeps its previous value.
                JSONObject joTmp = jo.getJSONObject("data").getJSONObject("horselamp");
                title = joTmp.optString("title", "");
                description = joTmp.optString("description", "");
                directUrl = joTmp.optString("direct_url", "");
                noticeUrl = joTmp.optString("noticeUrl", "");
                //这里可能会强转失败，就取默认
                displayPerDay = joTmp.optInt("display_perday", 0);
                // optInt returns the default 0 when the value is absent or not numeric.
                lampId = joTmp.optInt("lampid", 0);
            } catch (Throwable e) {
                e.printStackTrace();
                Logger.debug("IndividualUserHorseLampInfo", "TextBulletinInfo formJSON error: ", e);
            }
        }
    }
}
