package com.qihoo.gamecenter.sdk.suspend.data;

import com.qihoo.gamecenter.sdk.suspend.data.model.PersonalInfo;

/**
 * Answers a PersonalDataLoader on the main thread: the parsed reply, or null when none came.
 */
public interface PersonalDataCallback {
    void onResult(PersonalInfo info);
}
