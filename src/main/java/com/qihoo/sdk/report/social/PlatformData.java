package com.qihoo.sdk.report.social;

import java.util.HashMap;

/**
 * What a social platform action reports (platform, action, result ...), as named fields.
 */
public class PlatformData extends HashMap<String, String> {
}
