package com.zentero.qcoinpay.common;

/**
 * The texts of the Q-coin pay screens, by key. The message tags are words that mark the texts of
 * the verification SMS the pay server sends.
 */
public class ErrorMessages {

    public enum ErrorCode {
        bind_mobile_success("手机号绑定成功"),
        cancel("取消"),
        confirm("确定"),
        dialog_exit("确定要放弃本次支付吗？"),
        dialog_vertify_failed("订单校验失败，请重新支付"),
        empty_set_identify("请输入短信验证码"),
        error_net_work("网络连接失败，请检查网络"),
        error_nosupport("该订单不支持手机支付"),
        error_set_identify("短信验证码错误"),
        error_set_pwd_length("密码长度应为6-18位"),
        error_set_pwd_pwddif("两次输入的密码不一致"),
        error_set_pwd_same_username("密码不能与用户名相同"),
        error_set_pwd_samepwd("新密码不能与原密码相同"),
        error_set_pwd_two_format("密码需包含字母、数字、符号中的至少两种"),
        input_legal_pwd("请输入正确的支付密码"),
        invalid_user("用户身份异常，请重新登录"),
        message_tag_1("验证码"),
        message_tag_2("支付"),
        message_tag_3("校验码"),
        message_tag_4("密码"),
        message_tag_5("手机"),
        message_tag_6("短信校验码"),
        message_tag_7("动态码"),
        msg_setpwd_failed("设置支付密码失败"),
        msg_setpwd_success("设置支付密码成功"),
        net_ex("网络异常，请稍后再试"),
        net_io("网络连接失败，请检查网络"),
        net_nullpointer("数据异常，请稍后再试"),
        net_timeout("网络连接超时，请稍后再试"),
        pay_fail("支付失败"),
        request_setpwd_fail("设置手机支付密码失败"),
        request_sms_failed("获取短信验证码失败"),
        request_sms_success("短信验证码已发送"),
        reset_mobile_pwd_fail_toast("重置手机支付密码失败"),
        reset_mobile_pwd_succ_toast("重置手机支付密码成功"),
        set_mobile_pwd_fail("设置手机支付密码失败"),
        set_mobile_pwd_fail_toast("设置手机支付密码失败"),
        set_mobile_pwd_succ_toast("设置手机支付密码成功"),
        set_mobile_pwd_unknown_toast("手机支付密码设置结果未知"),
        sms_auto_input("已自动填入短信验证码"),
        user_cancel_loading("用户取消了请求"),
        user_exit("用户退出"),
        version_start("版本：");

        private final String text;

        ErrorCode(String text) {
            this.text = text;
        }
    }

    public static String get(ErrorCode code) {
        return code.text;
    }
}
