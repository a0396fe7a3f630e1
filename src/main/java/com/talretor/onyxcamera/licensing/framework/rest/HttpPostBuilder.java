/*
 * Builds an HTTP POST request that carries a license key, a device identifier and a usage count as
 * URL-encoded form fields, along with a Basic Authorization header. The constructor only stores
 * the four values. build() checks them, creates the form list and calls addPostParameters() to
 * fill it, then attaches the list as the request body.
 */
package com.talretor.onyxcamera.licensing.framework.rest;

import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class HttpPostBuilder {
    private static final String TAG = "HttpPostBuilder";
    /**
     * These are the form field names the server receives, and the three values are always written
     * in this order.
     */
    private static String LICENSE_KEY_PARAM = "key";
    private static String UDID_PARAM = "udid";
    private static String USAGE_COUNT_PARAM = "use_count";

    private String mHost = null;
    private String mKey = null;
    private String mUdid = null;
    private String mUsageCount = null;
    private ArrayList<NameValuePair> postParameters;

    public HttpPostBuilder(String host, String key, String udid, String usage_count) {
        mHost = host;
        mKey = key;
        mUdid = udid;
        mUsageCount = usage_count;
    }

    /**
     * Relies on postParameters having been created by build(). Each call appends three more pairs,
     * so calling it twice on one list would send every field twice.
     */
    public void addPostParameters() {
        postParameters.add(new BasicNameValuePair(LICENSE_KEY_PARAM, mKey));
        postParameters.add(new BasicNameValuePair(UDID_PARAM, mUdid));
        postParameters.add(new BasicNameValuePair(USAGE_COUNT_PARAM, mUsageCount));
    }

    public HttpPost build () {
        HttpPost httppost = null;
        /** Perform client + key check and Set credentials for HTTP Post*/
        if (mHost != null && mKey != null && mUdid != null && mUsageCount != null) {
            httppost = new HttpPost(mHost);
            String user_pass = "API_USER:API_PASSWORD";
            // NO_WRAP keeps the encoded credentials on one line, as a header value needs; URL_SAFE
            // uses '-' and '_' in place of '+' and '/'.
            String user_pass_encoding = Base64.encodeToString(user_pass.getBytes(),
                    Base64.NO_WRAP | Base64.URL_SAFE);
            String authorizationString = "Basic " + user_pass_encoding;
            httppost.setHeader("Authorization", authorizationString);

            // A fresh list on every build keeps repeated builds from carrying over pairs from an
            // earlier call.
            postParameters = new ArrayList<NameValuePair>();
            addPostParameters();
            try {
                // The pairs are encoded as key=value joined by '&'. If the encoding fails, the
                // request is still returned, only without a body.
                httppost.setEntity(new UrlEncodedFormEntity(postParameters));
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, "UnsupportedEncodingException creating post parameters");
                e.printStackTrace();
            }
        }
        return httppost;
    }
}
