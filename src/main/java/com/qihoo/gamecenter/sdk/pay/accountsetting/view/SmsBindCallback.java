/*
 * Receives an account bind result map and, when its "result" JSON string reports errno 0, runs
 * bindPhone on the content view again so it can show the bound number.
 */
package com.qihoo.gamecenter.sdk.pay.accountsetting.view;

import com.qihoo.gamecenter.sdk.common.util.JsonUtils;
import com.qihoo.gamecenter.sdk.login.plugin.accountBind.AccountBindCallback;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;

import java.util.Map;

import org.json.JSONObject;

class SmsBindCallback
  implements AccountBindCallback
{
  BindPhoneContentView contentView;

  @Override
  public void onResult(Map resultMap)
  {
    if (resultMap != null)
    {
      JSONObject json = JsonUtils.parseJsonObject((String)resultMap.get("result"));
      PayLog.debug("BindPhoneContentView", "onSmsBindPhoneNumberResult --> result = ", String.valueOf(json));
      // A missing errno defaults to -1, so it is treated as a failure.
      if ((json != null) && (json.optInt("errno", -1) == 0))
        this.contentView.bindPhone();
    }
  }
}
