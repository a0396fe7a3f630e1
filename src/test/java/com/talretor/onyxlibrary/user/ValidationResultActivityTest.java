/*
 * Starts ValidationResultActivity with the "isVerified" extra and checks what it shows, which it
 * reads from default shared preferences: the "USER_NAME" and the picture file at "IMAGE_PATH". The
 * success test writes a real PNG, so native graphics mode is needed for the encode and the later
 * decode. The failure test points at a missing file and leaves the name unset, so the activity's
 * fallbacks appear.
 */
package com.talretor.onyxlibrary.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.applock.R;
import com.example.onyx_enroll_wizard_sample_app.OnyxMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ValidationResultActivityTest {

    @Test
    public void successShowsTheUserAndPictureAndNavigatesUp() throws Exception {
        // A 1200 by 800 image in the app's private files directory, larger than what the screen
        // shows.
        File picture = new File(getApplication().getFilesDir(), "user.png");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // commit writes synchronously, so the values are in place before the activity is created.
        PreferenceManager.getDefaultSharedPreferences(getApplication()).edit()
                .putString("USER_NAME", "Ann").putString("IMAGE_PATH", picture.getPath()).commit();

        Activity screen = start(true);
        assertEquals("Verification Successful", screen.getTitle().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fragment_validation_result_success_ui).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.fragment_validation_result_fail_ui).getVisibility());
        assertEquals("Ann", text(screen, R.id.fragment_validation_result_user_name));
        Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.fragment_validation_result_image)).getDrawable()).getBitmap();
        // The 1200 by 800 file is displayed as a 300 by 300 bitmap, so the activity brings the
        // picture down to a fixed square.
        assertEquals(300, shown.getWidth());
        assertEquals(300, shown.getHeight());

        // RoboMenu gives onCreateOptionsMenu a real menu to inflate into, so the item can be
        // looked up by id.
        RoboMenu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        // NavUtils throws without the manifest's parent; Robolectric does not carry out the move up.
        assertTrue(screen.onOptionsItemSelected(menu.findItem(R.id.action_main_menu)));
        assertEquals(OnyxMainActivity.class.getName(), screen.getParentActivityIntent().getComponent().getClassName());
    }

    @Test
    public void failureWithAMissingPictureShowsThePlaceholder() {
        PreferenceManager.getDefaultSharedPreferences(getApplication()).edit()
                .putString("IMAGE_PATH", "/gone/user.png").commit();
        Activity screen = start(false);
        assertEquals("Verification Failed", screen.getTitle().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fragment_validation_result_fail_ui).getVisibility());
        // No user name was stored, so the default name shows.
        assertEquals("Onyx User", text(screen, R.id.fragment_validation_result_user_name));
        assertEquals("Selected image not found.", ShadowToast.getTextOfLatestToast());
        ImageView image = screen.findViewById(R.id.fragment_validation_result_image);
        // getCreatedFromResId shows that the drawable came from the placeholder resource rather
        // than from a decoded file.
        assertEquals(R.drawable.onyx_embossed, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static Activity start(boolean verified) {
        Intent intent = new Intent(getApplication(), ValidationResultActivity.class)
                .putExtra("isVerified", verified);
        // setup runs create, start and resume, so the views are filled in when it returns.
        return Robolectric.buildActivity(ValidationResultActivity.class, intent).setup().get();
    }
}
