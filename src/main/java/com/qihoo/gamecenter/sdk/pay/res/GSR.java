package com.qihoo.gamecenter.sdk.pay.res;

/**
 * The ids of the pay part's art, looked up by name (bank_icon_CODE for a bank's icon). No bank
 * icon is shipped, so every bank shows the default icon.
 */
public final class GSR {
}
