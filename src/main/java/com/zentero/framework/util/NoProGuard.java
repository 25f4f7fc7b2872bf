package com.zentero.framework.util;

/**
 * Marks a class whose members are called by name (from a page's JavaScript) and must keep them.
 */
public interface NoProGuard {
}
