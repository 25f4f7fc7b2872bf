/*
 * Checked exception with no message or cause of its own.
 */
package com.df.sdk.openadsdk.http.exception;

public class HttpException extends Exception {
}
