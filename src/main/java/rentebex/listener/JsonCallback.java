package rentebex.listener;

import org.json.JSONObject;

/**
 * Answer of a request to the SDK's server, on the main thread.
 */
public interface JsonCallback {

	void onError(String msg);

	void onSuccess(JSONObject json);

}
