/*
 * Stand-in for the ipaynow WeChat pay plugin (not served by any registry): a payment's answer.
 */
package com.ipaynow.wechatpay.plugin.manager.route.dto;

public class ResponseParams {
    public String respCode;
    public String errorCode;
    public String respMsg;
}
