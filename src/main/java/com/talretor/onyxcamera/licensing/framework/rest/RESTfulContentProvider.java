/*
 * A ContentProvider base class that runs HTTP GET and POST requests on background threads, keyed
 * by a query string, so that a query already in flight is not started again. asyncQueryRequest and
 * asyncPostRequest both go through requestThread. While holding the lock on the request map, it
 * looks up the query and, if no task is registered, creates a UriRequestTask whose handler comes
 * from the subclass's newResponseHandler, then starts it on a new thread. requestComplete removes
 * the query so the same request can run again. Subclasses also supply the database and a
 * three-argument insert.
 */
package com.talretor.onyxcamera.licensing.framework.rest;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;

public abstract class RESTfulContentProvider extends ContentProvider{

    /** Logging tag. */
    private static final String TAG = "RESTfulContentProvider";

    /**
     * Records each non-null, non-empty query once; nothing in this class removes entries from it.
     */
    private List<String> inProgressList = new ArrayList<String>();

    /** Our map of outstanding web requests. */
    private Map<String, UriRequestTask> mRequestsInProgress =
            new HashMap<String, UriRequestTask>();

    protected FileHandlerFactory mFileHandlerFactory;

    public abstract SQLiteDatabase getDatabase();
    public abstract Uri insert(Uri uri, ContentValues value, SQLiteDatabase db);

    /**
     * Constructor.
     * @param fileHandlerFactory
     */
    public RESTfulContentProvider(FileHandlerFactory fileHandlerFactory) {
        mFileHandlerFactory = fileHandlerFactory;
    }

    /**
     * Called once per new task with the same query text that serves as the task's key in the
     * request map.
     */
    protected abstract ResponseHandler newResponseHandler(String query);

    /**
     * Returns a UriRequestTask object for the given query text, if one exists.
     *
     * @param query
     * @return
     */
    private UriRequestTask getRequestTask(String query) {
        // Has no lock of its own; requestThread calls it only while holding the map's lock.
        return mRequestsInProgress.get(query);
    }

    /**
     * Removes the query text from the map of in-progress requests.
     *
     * @param query
     */
    public void requestComplete(String query) {
        // After removal, a later request with the same query text starts a new task.
        synchronized (mRequestsInProgress) {
            mRequestsInProgress.remove(query);
        }
    }

    /**
     * Creates and returns a new query task.
     *
     * @param context
     * @param query
     * @param uri
     * @return
     */
    UriRequestTask newQueryTask(Context context, String query, String uri) {
        // The full URL goes into the GET request, while the query text serves only as the map key;
        // registering it replaces any earlier task stored under that key.
        HttpGet httpRequest = new HttpGet(uri);
        ResponseHandler newResponseHandler = newResponseHandler(query);
        UriRequestTask task =
                new UriRequestTask(query, this, httpRequest, newResponseHandler, context);
        mRequestsInProgress.put(query, task);
        mRequestsInProgress.put(query, task);
        return task;
    }

    /**
     * Creates and returns a new post task.
     *
     * @param context
     * @param query
     * @param post
     * @return
     */
    UriRequestTask newPostTask(Context context, String query, HttpPost post) {
        // Wraps the caller's already built HttpPost without changing it, and registers the task
        // under the query text just as the GET path does.
        ResponseHandler newResponseHandler = newResponseHandler(query);
        UriRequestTask task =
                new UriRequestTask(query, this, post, newResponseHandler, context);
        mRequestsInProgress.put(query, task);
        mRequestsInProgress.put(query, task);
        return task;
    }


    /**
     * Starts a thread to perform the query requested by the URI.
     *
     * @param context
     * @param query
     * @param requestType
     * @param uri
     */
    public void asyncQueryRequest(Context context, String query, String requestType, String uri) {
        requestThread(context, query, requestType, null, uri);
    }

    /**
     * Starts a thread to perform the given post request.
     *
     * @param context
     * @param query
     * @param requestType
     * @param httpPost
     */
    public void asyncPostRequest(Context context, String query, String requestType, HttpPost httpPost) {
        requestThread(context, query, requestType, httpPost, null);
    }

    private void requestThread(Context context, String query, String requestType, HttpPost httpPost, String uri) {
        synchronized (mRequestsInProgress) {
            // A null or empty query is not recorded in the list. A null query also starts nothing
            // below, but an empty one still reaches the task lookup.
            if ((query != null) && !query.isEmpty() && !inProgressList.contains(query)) {
                inProgressList.add(query);
            }

            if (query != null) {
                UriRequestTask task = getRequestTask(query);
                // If a task for this query is still registered, the call does nothing. For
                // example, two back-to-back calls with the same query start only one thread until
                // requestComplete runs.
                if (task == null) {
                    // The type is compared without regard to case, so "GET" and "get" are the
                    // same; only "get" and "post" create a task.
                    if (requestType.equalsIgnoreCase("get")) {
                        task = newQueryTask(context, query, uri);
                    }
                    else if (requestType.equalsIgnoreCase("post")) {
                        task = newPostTask(context, query, httpPost);
                    }
                    Thread thread = new Thread(task);
                    thread.start();
                }
            }
        }
    }

    /**
     * Deletes a file in the cache given the entry's ID.
     *
     * @param tag
     */
    public void deleteFile(String tag) {
        // Delegates to the file handler factory; the tag names the cached entry.
        mFileHandlerFactory.delete(tag);
    }

    /**
     * Returns the filesystem name of a cached response.
     *
     * @param tag
     * @return
     */
    public String getCacheName(String tag) {
        return mFileHandlerFactory.getFileName(tag);
    }

    /**
     * Percent-encodes text in UTF-8 for a URL query, so "a b&c" becomes "a+b%26c"; it returns null
     * only if the encoding call throws.
     */
    public static String encode(String gDataQuery) {
        String result = null;
        try {
            result = URLEncoder.encode(gDataQuery, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.d(RESTfulContentProvider.TAG, 
                    "could not decode UTF-8, this should not happen");
        }
        return result;
    }
}
