package com.qihoo.gamecenter.sdk.pay;

import com.qihoo.gamecenter.sdk.pay.modules.Pay;

/**
 * The pay screen a plugin asks the host for (1037): with no plugin screen here, the SDK's own
 * pay module.
 */
public class StartPayLayer extends Pay {
}
