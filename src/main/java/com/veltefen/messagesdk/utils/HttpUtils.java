/*
 * An AsyncTask that runs one HTTP request described by an HttpCall on a background thread, retries
 * on failure, and passes the last status and the text to onResponse on the main thread. Subclasses
 * supply the payload by overriding getRequestData and read the result by overriding onResponse.
 * doInBackground calls request up to 1 + maxRetryCount times with intervalTime between attempts.
 * Every attempt writes into one shared StringBuilder and stores its status in the code field,
 * which onPostExecute reads later.
 */
package com.veltefen.messagesdk.utils;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils extends AsyncTask<HttpCall, Void, String> {
    /**
     * Pause between attempts, in milliseconds as Thread.sleep takes it.
     */
    private int intervalTime = 1000;
    private static final String TAG = "message-HttpUtils";
    /**
     * 5000 ms, used as both the connect timeout and the read timeout.
     */
    private int timeout = 5 * 1000;
    /**
     * Status of the last attempt that got a response; stays 0 if every attempt throws before
     * getResponseCode.
     */
    private int code = 0;
    private static final String UTF_8 = "UTF-8";


    /**
     * Overridden to supply the query string for GET or the JSON body for POST.
     */
    public String getRequestData() {
        return null;
    }


    public byte[] getRequestByteData() {
        return null;
    }

    private boolean request(HttpURLConnection conn, HttpCall httpCall, StringBuilder str) {
        boolean isResult = false;
        HttpURLConnection conns = null;
        try {

            byte[] data = null;
            String postData;
            URL url;
            // method type 1 is GET, anything else is POST
            if (httpCall.getMethodType() == 1) {
                postData = getRequestData();
                // The data goes after "?" exactly as returned, with no URL encoding, so the
                // override must return an already encoded query.
                url = new URL(httpCall.getUrl() + "?" + getRequestData());
                LogUtil.d(TAG, "request GET data = " + postData);
            } else {
                url = new URL(httpCall.getUrl());
                postData = getRequestData();
                data = postData.getBytes(UTF_8);
                LogUtil.d(TAG, "request POST data = " + "post = " + postData);
            }
            LogUtil.d(TAG, "url = " + url);
            conns = (HttpURLConnection) url.openConnection();
            // A request body can be written only when doOutput is set, so output is enabled for
            // POST alone.
            conns.setDoOutput(httpCall.getMethodType() != 1);
            conns.setDoInput(true);
            conns.setUseCaches(false);
            conns.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            conns.setRequestMethod((httpCall.getMethodType() == 1) ? "GET" : "POST");
            conns.setReadTimeout(timeout);
            conns.setConnectTimeout(timeout);
            conns.connect();
            if (data != null && httpCall.getMethodType() != 1) {
                OutputStream outputStream = conns.getOutputStream();
                DataOutputStream dos = new DataOutputStream(outputStream);
                dos.write(data);
                dos.flush();
                dos.close();
                outputStream.close();
            }

            int res = conns.getResponseCode();
            // Only 200 counts as success; any other code, including other 2xx codes, skips reading
            // the body and leads to a retry.
            if (res == HttpURLConnection.HTTP_OK) {
                // Clears error text left by earlier failed attempts, so a success returns only the
                // body.
                str.delete(0, str.length());
                BufferedReader reader = new BufferedReader(new InputStreamReader(conns.getInputStream()));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    str.append(line);
                }
                isResult = true;
            }
            code = res;
            LogUtil.d(TAG, "onResponse : responseCode = " + code + " & response = " + str);
        } catch (Exception e1) {
            // Failed attempts keep appending their exception text, so after several failures str
            // holds all of them.
            str.append(e1.toString());
            e1.printStackTrace();
        } finally {
            if (conns != null) {
                conns.disconnect();
            }
        }
        return isResult;
    }

    @Override
    protected String doInBackground(HttpCall... params) {
        HttpCall httpCall = params[0];
        int retry = 0;
        StringBuilder str = new StringBuilder();
        try {
            boolean isResult = request(null, httpCall, str);
            // With maxRetryCount 2 there are at most three attempts and about two seconds of sleep
            // before giving up.
            while (!isResult && retry < httpCall.maxRetryCount) {
                Thread.sleep(intervalTime);
                retry++;
                isResult = request(null, httpCall, str);
                LogUtil.e(TAG, "retry = " + retry);
            }

            if (!isResult) {
                // Marks the accumulated error text as a final failure for onResponse, while code
                // keeps the last status.
                str.append(" + Retry failed ");
            }
        } catch (Exception e) {
            //ignore
        }

        return str.toString();
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // Runs on the main thread after doInBackground, reading the code field that the background
        // thread set.
        onResponse(code, s);
    }

    /**
     * Empty hook, overridden to receive the status code and either the response body or the
     * collected error text.
     */
    public void onResponse(int code, String response) {

    }
}
