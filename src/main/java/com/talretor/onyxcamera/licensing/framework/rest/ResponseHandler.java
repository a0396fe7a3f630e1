package com.talretor.onyxcamera.licensing.framework.rest;

import android.net.Uri;

import java.io.IOException;

import org.apache.http.HttpResponse;

/**
 * Processes the reply to a request that a UriRequestTask sent.
 */
public interface ResponseHandler {

    /**
     * @param response The server's reply.
     * @param uri      The URI the request was sent to.
     */
    void handleResponse(HttpResponse response, Uri uri) throws IOException;
}
