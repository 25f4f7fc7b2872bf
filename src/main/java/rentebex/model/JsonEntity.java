/*
 * Base wrapper that gives subclasses string lookups over a JSONObject. A missing key prints the
 * stack trace and returns null; toString prints the JSON when it is present.
 */
package rentebex.model;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonEntity {

	private JSONObject json;

	public JsonEntity(JSONObject json) {
		this.json = json;
	}

	public String getValue(String key) {
		try {
			return json.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public String toString() {
		if (json != null) {
			return json.toString();
		}
		return super.toString();
	}

}
