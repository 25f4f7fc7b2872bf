package com.qihoo.gamecenter.sdk.login.plugin.register.view;

/**
 * A register form: a view that takes the register request's result.
 */
public interface RegisterResultListener {
}
