/*
 * Stores the reply body as text for subclasses; UriRequestTask calls handleResponse on the thread
 * that runs the request.
 */
package com.talretor.onyxcamera.licensing.framework.rest;

import android.net.Uri;
import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * Base of the handlers whose server replies are JSON: handleResponse reads the reply's text into
 * mJSONResponse, which subclasses parse and write to mLicenseContentProvider.
 */
public abstract class JSONHandler implements ResponseHandler {

    private static final String TAG = JSONHandler.class.getSimpleName();

    /** The provider that made this handler; subclasses store the parsed reply through it. */
    protected RESTfulContentProvider mLicenseContentProvider;

    /** The query text of the request this handler answers. */
    protected String mQueryText;

    /** The reply's text, or null until a reply with a body was read. */
    protected String mJSONResponse;

    public JSONHandler(RESTfulContentProvider restfulProvider, String queryText) {
        mLicenseContentProvider = restfulProvider;
        mQueryText = queryText;
    }

    /**
     * Removes data that a new reply replaces.
     */
    public abstract void deleteOld();

    @Override
    public void handleResponse(HttpResponse response, Uri uri) throws IOException {
        HttpEntity entity = response.getEntity();
        // The body is read whatever the status, so an error reply's text lands here too. UTF-8
        // applies only when the reply names no charset. The value is null when UriRequestTask had
        // no stream to attach.
        mJSONResponse = entity != null ? EntityUtils.toString(entity, "UTF-8") : null;
        // Only the status line is logged, not the body.
        Log.d(TAG, "Reply to " + mQueryText + ": " + response.getStatusLine());
    }
}
