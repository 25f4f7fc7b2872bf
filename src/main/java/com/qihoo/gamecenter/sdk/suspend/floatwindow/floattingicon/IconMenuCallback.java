package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon;

import com.qihoo.gamecenter.sdk.suspend.config.SuspendInfo;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.FloatWindowHelper.FloatInfo;

import java.util.List;

/***
 * 功能菜单的项目的回调
 */
public interface IconMenuCallback {
    /**
     * 回调浮标菜单项列表
     *
     * @param list      菜单项列表
     * @param info      浮标信息
     * @param floatInfo 浮窗信息
     */
    void onItemsLoaded(List list, SuspendInfo info, FloatInfo floatInfo);
}
