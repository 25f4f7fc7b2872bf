package com.qihoo.gamecenter.sdk.pay.component;

public class PayResponseContent {
}
