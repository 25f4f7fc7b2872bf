/*
 * Product backed by JSON. getPrice parses the "price" string into a float, for example "12.5"
 * gives 12.5f, and returns 0 when the key is missing.
 */
package rentebex.model;

import org.json.JSONObject;

public class ProductInfo extends JsonEntity {

	public ProductInfo(JSONObject json) {
		super(json);
	}

	public float getPrice() {
		String price = getValue("price");
		if (price == null) {
			return 0f;
		}
		return Float.valueOf(price);
	}

	public String getDescription() {
		return getValue("description");
	}

	public String getName() {
		return getValue("name");
	}

}
