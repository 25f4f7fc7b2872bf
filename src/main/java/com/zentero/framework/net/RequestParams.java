package com.zentero.framework.net;

import java.util.LinkedHashMap;

/**
 * The form fields of a request, in the order they were put.
 */
public class RequestParams extends LinkedHashMap<String, String> {
}
