/*
 * Stand-in for the droidfun ad SDK's listener (an outside ad service that cannot be had here):
 * the ad library names it only as a parameter type, so it has no members.
 */
package com.droidfun.sdk;

public interface AdListener {
}
