/*
 * Decodes the picture at the Uri twice: once for its size only, and once for the pixels at a
 * power-of-two subsampling. It then stretches the result to exactly the requested size and puts it
 * in an ImageView. Both passes open the Uri anew through decode, so the source must be readable
 * twice.
 */
package com.talretor.bitmapformatterlibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the picture at a Uri (a file path, file: or content: Uri) scaled to a target size.
 */
public class BitmapFormatter {
    private static final String TAG = "BitmapFormatter";

    private final Context mContext;
    private final Uri mUri;

    public BitmapFormatter(Context context, Uri uri) {
        mContext = context;
        mUri = uri;
    }

    /**
     * Shows the picture in the view, scaled to width by height.
     *
     * @param filter whether the scaling filters the pixels (smooth) or picks the nearest ones.
     */
    public void setImage(ImageView imageView, int width, int height, boolean filter) {
        // Decode the bounds first, so that a large picture is subsampled while it is decoded.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(options);
        int sampleSize = 1;
        // Doubles the sample size while the picture halved again would still cover the target.
        // Example: 4000 by 3000 for a 1000 by 750 target gives 2, then 4, and stops there because
        // 4000/8 is below 1000; a picture smaller than the target keeps 1.
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = decode(options);
        if (bitmap == null) {
            Log.e(TAG, "Could not decode " + mUri);
            return;
        }
        // createScaledBitmap ignores the aspect ratio, so a picture of another shape is stretched
        // to width by height.
        imageView.setImageBitmap(Bitmap.createScaledBitmap(bitmap, width, height, filter));
    }

    private Bitmap decode(BitmapFactory.Options options) {
        String scheme = mUri.getScheme();
        try {
            // No scheme, as with a bare path, or file: is read straight from the file system; any
            // other scheme goes through the ContentResolver.
            InputStream in = scheme == null || "file".equals(scheme)
                    ? new FileInputStream(mUri.getPath())
                    : mContext.getContentResolver().openInputStream(mUri);
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "Could not open " + mUri, e);
            return null;
        }
    }
}
