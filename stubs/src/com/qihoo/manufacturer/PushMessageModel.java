package com.qihoo.manufacturer;

import java.io.Serializable;

/**
 * Stand-in for the push SDK's message model, which cannot be had: the message's id and content,
 * carried on a notification's intent.
 */
public class PushMessageModel implements Serializable {
    public String messageId;
    public String content;
}
