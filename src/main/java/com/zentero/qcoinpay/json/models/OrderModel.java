package com.zentero.qcoinpay.json.models;

import com.zentero.qcoinpay.config.PayConfig;

/**
 * An order as the pay server describes it (the "record" of the order info answer).
 */
public class OrderModel {
    public String accountId;
    public String productName;
    public String price;
    public String balance;
    public String payTypes;
    public String payType;
    public String optionFlag;
    public String discountFlag;
    public String userBindPhone;
    public String hasMobilePwd;
    public String questionId;
    public String question;

    public void put(String key, String value) {
        if ("account_id".equals(key)) {
            accountId = value;
        } else if ("product_name".equals(key)) {
            productName = value;
        } else if ("price".equals(key)) {
            price = value;
        } else if ("balance".equals(key)) {
            balance = value;
        } else if ("pay_types".equals(key)) {
            payTypes = value;
        } else if ("pay_type".equals(key)) {
            payType = value;
        } else if ("option_flag".equals(key)) {
            optionFlag = value;
        } else if ("discount_flag".equals(key)) {
            discountFlag = value;
        } else if ("user_bindphone".equals(key)) {
            userBindPhone = value;
        } else if ("has_mobile_pwd".equals(key)) {
            setHasMobilePwd(value);
        } else if ("question_id".equals(key)) {
            questionId = value;
        } else if ("question".equals(key)) {
            question = value;
        }
    }

    public void setHasMobilePwd(String hasMobilePwd) {
        this.hasMobilePwd = hasMobilePwd;
        PayConfig.payState = hasMobilePwd;
    }

    public void setQuestion(String questionId, String question) {
        this.questionId = questionId;
        this.question = question;
    }
}
