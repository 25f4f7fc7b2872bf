package com.df.sdk.openadsdk.http.preload;

/**
 * A video to preload: its address and, optionally, the key that names it in the cache in place
 * of the address.
 */
public class PreloadRequest {
    public String url;
    public int mode;
    public String cacheKey;
}
