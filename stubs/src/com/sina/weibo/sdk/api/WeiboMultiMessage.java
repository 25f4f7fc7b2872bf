package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo SDK 4.x (not served by any registry): a post of text and/or a picture.
 */
public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
}
