/*
 * Robolectric tests of PopImage, which opens when the edit-profile picture is tapped. Each test
 * starts Activity_Edit_Profile with an "image" extra and reaches PopImage through tapPicture. The
 * first test uses a URL from the backend's GET_SWIFT_CODE reply. It advances the main looper until
 * the downloaded bitmap shows, then checks that a tap finishes the screen. The second test starts
 * with an empty extra and checks that a tap opens nothing. It then hands back a 40x30 PNG as the
 * picker's result and checks that PopImage shows it at that size.
 */
package com.melsafen.payswift.AfterLogin;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.melsafen.payswift.R;
import com.melsafen.payswift.TestSupport;
import com.melsafen.payswift.others.Urls;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** PopImage, the full-screen picture that a tap on the edit screen's picture opens. */
@RunWith(RobolectricTestRunner.class)
public class PopImageJobsTest {
    private Application app;

    @Before
    public void setUp() {
        // Each test starts from TestSupport.backend() and ends with TestSupport.settle() in
        // tearDown.
        TestSupport.backend();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        TestSupport.settle();
    }

    @Test
    public void tapOnTheEditScreensPictureShowsTheAccountsPictureAndATapCloses() throws Exception {
        JSONObject user = TestSupport.loggedInUser(app);
        // The "data" string of the GET_SWIFT_CODE reply is a downloadable image URL, so it serves
        // as the edit screen's picture.
        String url = TestSupport.post(Urls.GET_SWIFT_CODE, new JSONObject().put("id_user", user.getString("id_user"))).getString("data");
        PopImage pop = tapPicture(TestSupport.launch(new Intent(app, Activity_Edit_Profile.class).putExtra("image", url)));
        ImageView image = pop.findViewById(R.id.poppedimage);
        // Picasso hands its results over in batches 200 ms apart: let the clock run while waiting.
        TestSupport.waitUntil(() -> {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            // 300 is the width the test expects for the downloaded image. Until a bitmap arrives,
            // width() returns -1, so the wait keeps looping.
            return width(image.getDrawable()) == 300;
        });
        // A click on the popped image is what closes PopImage, so isFinishing must be true right
        // after it.
        image.performClick();
        assertTrue(pop.isFinishing());
    }

    @Test
    public void tapShowsThePictureChosenOnTheEditScreenAndWithoutAPictureNothing() throws Exception {
        Activity_Edit_Profile edit = TestSupport.launch(new Intent(app, Activity_Edit_Profile.class).putExtra("image", ""));
        edit.findViewById(R.id.profile_image).performClick();
        assertNull(shadowOf(edit).getNextStartedActivity());

        // A picture is chosen: the screen gets the file that ImageSelection hands back.
        File photo = new File(app.getCacheDir(), "camera.png");
        // A real 40x30 PNG on disk gives the later size checks known numbers to compare against.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        edit.findViewById(R.id.edit_profile_img).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        // The reply carries only "image_path", the same extra ImageSelection returns, and it goes
        // back under the picker's own request intent.
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("image_path", photo.getAbsolutePath()));
        PopImage pop = tapPicture(edit);
        ImageView image = pop.findViewById(R.id.poppedimage);
        // Width 40 and height 30 match the PNG written above, so PopImage shows the chosen file
        // and not the empty URL the screen started with.
        assertEquals(40, width(image.getDrawable()));
        assertEquals(30, ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight());
    }

    /**
     * Taps profile_image and checks that the next started intent targets PopImage. Robolectric
     * only records that intent, so TestSupport.launch must run it to get the PopImage instance.
     */
    private static PopImage tapPicture(Activity_Edit_Profile edit) {
        edit.findViewById(R.id.profile_image).performClick();
        Intent next = shadowOf(edit).getNextStartedActivity();
        assertEquals(PopImage.class.getName(), next.getComponent().getClassName());
        return TestSupport.launch(next);
    }

    /**
     * Returns -1 for any drawable that is not a BitmapDrawable, null included, so callers can
     * compare the result with a real width without a null check.
     */
    private static int width(Drawable drawable) {
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getWidth() : -1;
    }
}
