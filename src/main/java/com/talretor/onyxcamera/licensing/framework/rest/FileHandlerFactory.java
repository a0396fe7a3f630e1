/*
 * Maps a request tag to a file path under external storage; it only builds paths and does not
 * create the directory.
 */
package com.talretor.onyxcamera.licensing.framework.rest;

import android.os.Environment;

import java.io.File;

/**
 * Names and deletes the files in which a provider caches its responses, one per request tag, in
 * a directory under external storage.
 */
public class FileHandlerFactory {

    private String mCacheDir;

    public FileHandlerFactory(String cacheDir) {
        mCacheDir = cacheDir;
    }

    /**
     * @return The path of the cache file for this tag.
     */
    public String getFileName(String tag) {
        File dir = new File(Environment.getExternalStorageDirectory(), mCacheDir);
        return new File(dir, RESTfulContentProvider.encode(tag)).getPath();
    }

    public void delete(String tag) {
        // The boolean from delete is ignored, so deleting a missing file does nothing and reports
        // nothing.
        new File(getFileName(tag)).delete();
    }
}
