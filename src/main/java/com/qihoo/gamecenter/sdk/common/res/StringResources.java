package com.qihoo.gamecenter.sdk.common.res;

/**
 * The texts of the pay and support screens, by key.
 */
public class StringResources {

    public enum StringKey {
        account_360_name("360帐号"),
        account_recharge("充值"),
        account_recharge_record("充值记录"),
        back_to_game("返回游戏"),
        bind_alipay_tips("绑定支付宝后可使用支付宝免密支付"),
        bind_card_label("已绑定的银行卡"),
        bind_card_tips("绑定银行卡，支付更便捷"),
        bind_no_card_tips("您还没有绑定银行卡"),
        bind_phone_comment1("绑定手机号可用于找回密码和接收支付验证短信"),
        bind_phone_tips("已绑定手机号："),
        confirm_exit_game("确定要退出游戏吗？"),
        cservice_btn_send("发送"),
        cservice_editor_hint("请输入您的问题"),
        cservice_had_reply("已回复"),
        cservice_had_send("已发送"),
        cservice_msg_send_failure("发送失败，请重试"),
        cservice_msg_sending("正在发送..."),
        cservice_new_replied("有新回复"),
        debug_mode_pro("sdk_debug_mode"),
        err_tip("出错了，请稍后再试"),
        loading_tip("正在加载..."),
        manage_bind_bank_card("管理绑定银行卡"),
        manage_bind_phone_num("管理绑定手机号"),
        manage_zfb_dk("管理支付宝免密支付"),
        network_not_connected("网络未连接"),
        note_tips("温馨提示"),
        order_account("充值帐号："),
        order_num("订单号："),
        order_num_achieve_fail("获取订单号失败"),
        order_submitted_tip("订单已提交，请稍后查看支付结果"),
        page_title_reg("注册"),
        pay_jcard_input_tips("请输入骏网卡卡号和密码"),
        pay_learn_more("了解更多"),
        pay_mobile_card_tips("请输入手机充值卡卡号和密码"),
        pay_on_going("正在支付..."),
        pls_check_net_then_retry("请检查网络后重试"),
        qib_query_fail("余额查询失败"),
        qib_query_success("余额查询成功"),
        quit_btn("退出游戏"),
        recharge_center("充值中心"),
        retry_for_recharge("充值失败，请重试"),
        retry_for_recharge_order("下单失败，请重试"),
        waiting_for_recharge("正在等待充值结果..."),
        yuan("元");

        private final String text;

        StringKey(String text) {
            this.text = text;
        }
    }

    public static String getString(StringKey key) {
        return key == null ? "" : key.text;
    }

    public static String get(StringKey key) {
        return getString(key);
    }
}
