package com.qihoo.gamecenter.sdk.common.diagnose;

/**
 * Told when a network diagnosis (NetDiagnose.start) has ended.
 */
public interface DiagnoseCallback {

    void onFinish();
}
