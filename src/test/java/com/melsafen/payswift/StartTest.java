/*
 * Checks where the splash screen leads by advancing Robolectric's main looper clock by hand. With
 * no stored user it must open onboarding with its pages and login text. With a stored user it must
 * open the home screen on the Profile tab.
 */
package com.melsafen.payswift;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.melsafen.payswift.AfterLogin.HomeFragment;
import com.melsafen.payswift.AfterLogin.Profile_fragment;
import com.melsafen.payswift.login.LoginHomeActivity;
import com.melsafen.payswift.login.Splash;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        TestSupport.backend();
    }

    @After
    public void tearDown() {
        TestSupport.settle();
    }

    @Test
    public void splashOpensOnboardingAfterThreeSeconds() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // After two seconds nothing has started yet, and one more second starts the next screen.
        // So the delay is more than 2 seconds and at most 3.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginHomeActivity.class.getName(), next.getComponent().getClassName());
        LoginHomeActivity home = TestSupport.launch(next);
        // Onboarding is expected to have three pages in its pager.
        assertEquals(3, ((ViewPager) home.findViewById(R.id.home_viewpager)).getAdapter().getCount());
        // texts collects only visible views, so "Login" must actually be on screen, not merely
        // present in the layout.
        String shown = TestSupport.texts(home.getWindow().getDecorView());
        assertEquals(true, shown.contains("Login"));
    }

    @Test
    public void storedUserGoesStraightToProfileTab() throws Exception {
        // The stored user is what sends the splash screen home instead of to onboarding.
        TestSupport.loggedInUser(RuntimeEnvironment.getApplication());
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Idling the full three seconds at once is enough to run the delayed start.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeFragment.class.getName(), next.getComponent().getClassName());
        HomeFragment home = TestSupport.launch(next);
        assertEquals(true, home.getSupportFragmentManager().findFragmentById(R.id.frameHome) instanceof Profile_fragment);
    }
}
