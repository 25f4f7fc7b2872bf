/*
 * Read-only view of a comment JSON object. Note that getSex reads the "man" key and getComment
 * reads "content".
 */
package rentebex.model;

import org.json.JSONObject;

public class CommentItem extends JsonEntity {

	public CommentItem(JSONObject json) {
		super(json);
	}

	public String getPraiseCount() {
		return getValue("praiseCount");
	}

	public String getCid() {
		return getValue("cid");
	}

	public String getComment() {
		return getValue("content");
	}

	public String getSex() {
		return getValue("man");
	}

	public String getUserName() {
		return getValue("nickname");
	}

}
