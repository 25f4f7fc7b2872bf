/*
 * Public shared holder: a static instance and callback, plus per-instance setting strings that
 * callers fill in.
 */
package rentebex.model;

import rentebex.listener.CallbackListener;

public class GlobalState {

	public static GlobalState instance;

	public static CallbackListener callback;
	public String channelId;
	public String gameVersion;
        public String appId;
        public String appKey;
}
