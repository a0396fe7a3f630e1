/*
 * Replays an httpclient request over HttpURLConnection: the method, the headers and any body are
 * copied onto the connection. The response status, message and stream are then wrapped back into a
 * BasicHttpResponse for the ResponseHandler. The provider gets requestComplete in the finally
 * block, after the handler has run or failed.
 */
package com.talretor.onyxcamera.licensing.framework.rest;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.message.BasicHttpResponse;

/**
 * Sends one request on the thread that runs it and hands the reply to its handler. Whatever the
 * outcome, it then tells the provider that the request is complete, so the same query can be sent
 * again.
 *
 * The request and the reply are httpclient objects. They travel over HttpURLConnection, because
 * httpclient's own SSL classes clash with the org.apache.http classes that Android itself ships.
 */
public class UriRequestTask implements Runnable {

    private static final String TAG = UriRequestTask.class.getSimpleName();

    private String mRequestTag;
    private RESTfulContentProvider mSiteProvider;
    private HttpUriRequest mRequest;
    private ResponseHandler mHandler;

    public UriRequestTask(String requestTag, RESTfulContentProvider siteProvider,
            HttpUriRequest request, ResponseHandler handler, Context appContext) {
        mRequestTag = requestTag;
        mSiteProvider = siteProvider;
        mRequest = request;
        mHandler = handler;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {
            // The URL is built from the request's URI text, so the scheme decides between HTTP and
            // HTTPS.
            connection = (HttpURLConnection) new URL(mRequest.getURI().toString()).openConnection();
            connection.setRequestMethod(mRequest.getMethod());
            for (Header header : mRequest.getAllHeaders()) {
                connection.setRequestProperty(header.getName(), header.getValue());
            }
            HttpEntity body = mRequest instanceof HttpEntityEnclosingRequest ?
                    ((HttpEntityEnclosingRequest) mRequest).getEntity() : null;
            if (body != null) {
                connection.setDoOutput(true);
                if (body.getContentType() != null) {
                    // Set after the copied headers, so the entity's type replaces any Content-Type
                    // header on the request.
                    connection.setRequestProperty("Content-Type", body.getContentType().getValue());
                }
                // The body is written and the stream closed before getResponseCode reads the
                // reply.
                try (OutputStream out = connection.getOutputStream()) {
                    body.writeTo(out);
                }
            }

            int status = connection.getResponseCode();
            BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, status,
                    connection.getResponseMessage());
            // For a status of 400 or more getInputStream would throw, so the error stream is read
            // instead; it may be null, and then the response carries no entity.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in != null) {
                // getContentLengthLong returns -1 when the length is unknown, and
                // InputStreamEntity takes -1 as unknown.
                InputStreamEntity entity = new InputStreamEntity(in, connection.getContentLengthLong());
                entity.setContentType(connection.getContentType());
                response.setEntity(entity);
            }
            mHandler.handleResponse(response, Uri.parse(mRequest.getURI().toString()));
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Request " + mRequestTag + " failed", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            // Runs on every path, success or failure, after the connection is closed.
            mSiteProvider.requestComplete(mRequestTag);
        }
    }
}
