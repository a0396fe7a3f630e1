/*
 * Runs SavePictureTask twice on the same external files directory, first with external storage
 * reported unmounted and then mounted, and expects a file only after the second run. get() blocks
 * until the task's background work is done, so the directory can be listed right away.
 */
package com.talretor.onyxlibrary.verify;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SavePictureTaskTest {

    @Test
    public void writesADatedPngWhenStorageIsWritable() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        Bitmap fingerprint = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        new SavePictureTask(dir.getPath()).execute(fingerprint).get();
        // The directory started empty, so zero files means the unmounted run wrote nothing.
        assertEquals(0, dir.listFiles().length);

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new SavePictureTask(dir.getPath()).execute(fingerprint).get();
        File[] saved = dir.listFiles();
        assertEquals(1, saved.length);
        // The name is "fingerprint-" followed by six numeric groups, the third of them four digits
        // wide.
        assertTrue(saved[0].getName().matches("fingerprint-\\d\\d-\\d\\d-\\d{4}-\\d\\d-\\d\\d-\\d\\d\\.png"));
        assertEquals(60, BitmapFactory.decodeStream(new FileInputStream(saved[0])).getHeight());
    }
}
