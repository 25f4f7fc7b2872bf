package com.qihoo.gamecenter.sdk.common;

import java.util.HashMap;

/**
 * Keeps the game's callbacks while their screens run: an Intent carries only the id
 * ("callback_id"), and the host Activity finds the callback again by it.
 */
public class CallbackIdStore {

    private static final HashMap<Long, IDispatcherCallback> callbacks
            = new HashMap<Long, IDispatcherCallback>();
    private static long nextId = 0;

    /**
     * A null callback gets no id: 0 is returned, which no lookup finds.
     */
    public static synchronized long register(IDispatcherCallback callback) {
        if (callback == null) {
            return 0L;
        }
        nextId++;
        callbacks.put(nextId, callback);
        return nextId;
    }

    public static synchronized IDispatcherCallback get(long id) {
        return callbacks.get(id);
    }

    public static synchronized IDispatcherCallback remove(long id) {
        return callbacks.remove(id);
    }
}
