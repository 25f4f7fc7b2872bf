package com.qihoo.gamecenter.sdk.pay.modules;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.support.competitionbulletin.BulletinDisplayManager;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.CompetitionBulletinInitializer;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.CompetitionBulletinInitializer2;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.HorseLampDisplayManager;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.LampHorseInitializer;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

/**
 * Starts what runs once the user logged in: the bulletins and the marquee, the user's own among
 * them, unless a plugin of version 900 or newer does that itself.
 */
public class ModuleLauncher {

    /** from names the login that succeeded; null is a login from the login screen. */
    public void launch(Activity activity, Intent loginIntent, String from) {
        if (ApkPluggingManager.apkPluginIsWork()
                && ApkPluggingManager.getInstance().getMainPluginV() >= 900) {
            return;
        }
        CompetitionBulletinInitializer.getInstance().initAfterLogin(true,
                from == null ? "登录成功" : from);
        CompetitionBulletinInitializer2.getInstance().afterLogin(true);
        LampHorseInitializer.getInstance().onLoginResult(true);
        // The signed-in user's own bulletin and marquee.
        BulletinDisplayManager.getInstance().checkLoginAndShow();
        HorseLampDisplayManager.getInstance().checkLoginAndShow();
    }
}
