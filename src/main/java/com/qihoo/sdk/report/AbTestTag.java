package com.qihoo.sdk.report;

/**
 * A/B test tag sent with page and event records.
 */
public enum AbTestTag {
    A
}
