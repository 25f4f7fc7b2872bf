package com.qihoo.gamecenter.sdk.pay.login;

/**
 * The login and account-switch screen (257, 258): the login layer, whose outcome LoginBridge
 * hands to the game and to what runs after a login.
 */
public class AutoLoginSwitchModule extends LoginBridge {
}
