package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo SDK 4.x (not served by any registry): the text of a post, with its title
 * and link.
 */
public class TextObject {
    public String text;
    public String title;
    public String actionUrl;
}
