/*
 * Tests RequestWithForm against the test backend. One test posts a profile form with a small PNG
 * file, then checks the callback's reply, the stored profile and the downloaded picture bytes. The
 * other test posts to a failing path and checks that the callback gets empty text. Each test polls
 * until the callback has filled reply before asserting.
 */
package com.melsafen.payswift.webservices;

import android.app.Application;

import com.melsafen.payswift.ResultCallback;
import com.melsafen.payswift.TestSupport;
import com.melsafen.payswift.others.Urls;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** RequestWithForm: a multipart form with a file, posted to the backend, its reply handed to the callback. */
@RunWith(RobolectricTestRunner.class)
public class RequestWithFormTest {
    private Application app;
    /**
     * Index 0 holds the callback's result and index 1 its action; the tests poll on index 0, so a
     * null result never counts as done.
     */
    private final Object[] reply = new Object[2];
    private final ResultCallback callback = new ResultCallback() {
        @Override
        public void onResult(Object result, Action action) {
            reply[0] = result;
            reply[1] = action;
        }
    };

    @Before
    public void setUp() {
        TestSupport.backend();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        TestSupport.settle();
    }

    @Test
    public void postsFormWithFileAndHandsReplyToCallback() throws Exception {
        JSONObject user = TestSupport.loggedInUser(app);
        File picture = new File(app.getCacheDir(), "me.png");
        // The bytes begin with the PNG signature and include 0xff, which is not valid UTF-8, so an
        // upload altered as text would fail the byte comparison below.
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 1, 2, (byte) 0xff};
        Files.write(picture.toPath(), bytes);
        Map<String, String> data = new HashMap<>();
        data.put("id_user", user.getString("id_user"));
        data.put("name", "Asha Rao Kumar");
        data.put("mobile_number", user.getString("mobile_number"));
        Map<String, File> files = new HashMap<>();
        files.put("profile_pic", picture);
        // The action given here comes back unchanged with the reply, as the first assertion
        // checks.
        new RequestWithForm(app, Urls.UPDATE_PROFILE, ResultCallback.Action.GET_PROFILE_INFO, data, files, callback).execute();
        TestSupport.waitUntil(() -> reply[0] != null);

        assertEquals(ResultCallback.Action.GET_PROFILE_INFO, reply[1]);
        JSONObject answer = new JSONObject(reply[0].toString());
        assertEquals("Profile updated successfully.", answer.getString("message"));
        // Reads the profile back apart from the callback, so the assertions check what the server
        // stored, not only its reply.
        JSONObject held = TestSupport.post(Urls.GET_PROFILE, new JSONObject().put("id_user", user.getString("id_user"))).getJSONObject("data");
        assertEquals("Asha Rao Kumar", held.getString("name"));
        assertEquals(answer.getJSONObject("data").getString("profile_pic"), held.getString("profile_pic"));
        assertArrayEquals(bytes, TestSupport.download(held.getString("profile_pic")));
    }

    @Test
    public void failedPostHandsEmptyTextToCallback() {
        new RequestWithForm(app, Urls.BASE_URL + "uploads/none", ResultCallback.Action.GET_PROFILE_INFO,
                new HashMap<String, String>(), new HashMap<String, File>(), callback).execute();
        TestSupport.waitUntil(() -> reply[0] != null);
        // A failed post yields the empty string rather than null, which also lets the wait above
        // end.
        assertEquals("", reply[0]);
    }
}
