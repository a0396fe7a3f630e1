/*
 * Saves the first bitmap passed to execute as a PNG in the constructor's directory, off the main
 * thread. It writes only when external storage is mounted. It returns null whether the save
 * succeeds or fails.
 */
package com.talretor.onyxlibrary.verify;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * AsyncTask for saving an image to the folder specified.
 */
public class SavePictureTask extends AsyncTask<Bitmap, String, String> {
    private String targetDir;

    public SavePictureTask(String targetDir) {
        this.targetDir = targetDir;
    }

    @Override
    protected String doInBackground(Bitmap... fingerprintBitmap) {
        // Write to SD Card
        SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy-HH-mm-ss", Locale.US);
        String dateString = formatter.format(new Date());
        // Named fingerprint-MM-dd-yyyy-HH-mm-ss.png, so two saves within the same second share a
        // name; the older file is deleted first.
        File picture = new File(targetDir, "fingerprint" + "-" + dateString + ".png");
        if (picture.exists()) {
            picture.delete();
        }
        if (isExternalStorageWritable()) {
            try {
                FileOutputStream fos = new FileOutputStream(picture.getPath());
                // PNG is lossless, so the quality value of 100 has no effect.
                fingerprintBitmap[0].compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
            } catch (IOException e) {
                // Failures are only logged; the caller gets null either way.
                Log.e("SavePictureTask", e.getMessage());
            }
        }
        return null;
    }

    /* Checks if external storage is available for read and write */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

}
