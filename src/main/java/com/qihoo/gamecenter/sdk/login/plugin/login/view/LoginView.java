package com.qihoo.gamecenter.sdk.login.plugin.login.view;

/**
 * A screen of the login flow that LoginLayer shows and hides as its state changes.
 */
public interface LoginView {

    void hide();

    void show();
}
