package com.qihoo.gamecenter.sdk.pay.modules;

import com.qihoo.gamecenter.sdk.login.plugin.modules.LoginModule;

/**
 * A pay web page (2091, e.g. Alipay signing): the SDK's web page module, which shows the
 * WEBVIEW_LAYER_EXTRA_URL with its WEBVIEW_LAYER_EXTRA_TITLE.
 */
public class PayModule extends LoginModule {
}
