package com.qihoo.gamecenter.sdk.common;

/**
 * The host Activity's side for a module: it takes the control that receives the Activity's
 * lifecycle, and hands a result to the callback the caller registered for this screen.
 */
public interface ActivityControlHost {

    void setActivityControl(BaseActivityControl control);

    void execCallback(String result);
}
