package com.veltefen.messagesdk.entity;

/** The three fields of the "-cid" file: cp, cid and tag. */
public class CidInfo {
    private final String cp;
    private final String cid;
    private final String tag;

    public CidInfo(String cp, String cid, String tag) {
        this.cp = cp;
        this.cid = cid;
        this.tag = tag;
    }

    public String getCid() {
        return cid;
    }
}
