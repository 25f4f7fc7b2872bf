package com.qihoo.gamecenter.sdk.menu;

/**
 * Where the floating menu's clicks get the signed-in user from: the listener set by the plug-in
 * manager while it is loaded (null otherwise).
 */
public class MenuClickManager {

    /** The user's data the menu reads, and what it saves back. */
    public interface Listener {
        void saveCookies(String[] cookies);

        void saveUsername(String name);

        void saveNickname(String name);

        String getQid();

        String getCookie();

        String getAccessToken();

        String getNickname();

        Boolean isDudai();
    }

    private static final MenuClickManager INSTANCE = new MenuClickManager();

    public Listener mMenuClickState = null;

    public static MenuClickManager getInstance() {
        return INSTANCE;
    }
}
