package com.qihoo.gamecenter.sdk.pay.adapter;

public class CouponAdapter {
}
