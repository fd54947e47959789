package com.melsafen.payswift.AfterLogin;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.melsafen.payswift.R;
import com.melsafen.payswift.TestSupport;
import com.melsafen.payswift.others.Urls;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** PopImage, the full-screen picture that an intent opens. */
@RunWith(RobolectricTestRunner.class)
public class PopImageJobsTest {
    private Application app;

    @Before
    public void setUp() {
        TestSupport.backend();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void showsTheImageAtTheUrlAndATapCloses() throws Exception {
        JSONObject user = TestSupport.loggedInUser(app);
        String url = TestSupport.post(Urls.GET_SWIFT_CODE, new JSONObject().put("id_user", user.getString("id_user"))).getString("data");
        PopImage pop = TestSupport.launch(new Intent(app, PopImage.class).putExtra("popimage", url));
        ImageView image = pop.findViewById(R.id.poppedimage);
        // Picasso hands its results over in batches 200 ms apart: let the clock run while waiting.
        TestSupport.waitUntil(() -> {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return width(image.getDrawable()) == 300;
        });
        image.performClick();
        assertTrue(pop.isFinishing());
    }

    @Test
    public void showsTheLocalFileFromTheCamera() throws Exception {
        File photo = new File(app.getCacheDir(), "camera.png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
        PopImage pop = TestSupport.launch(new Intent(app, PopImage.class)
                .putExtra("popimage", photo.getAbsolutePath()).putExtra("fromcamera", true));
        ImageView image = pop.findViewById(R.id.poppedimage);
        assertEquals(40, width(image.getDrawable()));
        assertEquals(30, ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight());
    }

    private static int width(Drawable drawable) {
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getWidth() : -1;
    }
}
