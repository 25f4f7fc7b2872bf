/*
 * Read-only view of an article JSON object. Each getter fetches one key through
 * JsonEntity.getValue, which returns null when the key is missing.
 */
package rentebex.model;

import org.json.JSONObject;

public class ArticleItem extends JsonEntity {

	public ArticleItem(JSONObject json) {
		super(json);
	}

	public String getHtml() {
		return getValue("html");
	}

	public String getContent() {
		return getValue("content");
	}

	public String getImageH() {
		return getValue("imageH");
	}

	public String getImageV() {
		return getValue("imageV");
	}

	public String getTag() {
		return getValue("tag");
	}

	public String getTitle() {
		return getValue("title");
	}

	public String getUrl() {
		return getValue("url");
	}

}
