/*
 * Checks the splash delay and where it leads. With no saved login, it opens login after two
 * seconds. With saved login JSON, it restores the user into the application and opens main. A
 * pause and resume during the wait still leads to a single start. Time is advanced by idling the
 * main looper.
 */
package com.quarero.chamahushi.ui.activity;

import android.content.Intent;
import android.os.Looper;

import com.quarero.chamahushi.app.CMHSApplication;
import com.quarero.chamahushi.utils.SharedPreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SpashActivityTest {

    @Test
    public void withNoSavedLoginTheSplashLeadsToLoginAfterTwoSeconds() {
        SpashActivity splash = Robolectric.buildActivity(SpashActivity.class).setup().get();
        // At 1.9 s nothing has started yet; the next 100 ms reaches the two-second mark.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Setting up LoginActivity with the splash's own intent confirms that the target screen
        // opens.
        Robolectric.buildActivity(LoginActivity.class, next).setup();
    }

    @Test
    public void leavingAndComingBackDuringTheSplashOpensTheNextScreenOnce() {
        org.robolectric.android.controller.ActivityController<SpashActivity> c =
                Robolectric.buildActivity(SpashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Pauses and resumes at the one-second mark. The three seconds that follow cover any delay
        // that restarts on resume.
        c.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(LoginActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        // A second poll that finds nothing shows there was only one start, despite the resume.
        assertNull(shadowOf(c.get()).getNextStartedActivity());
    }

    @Test
    public void withASavedLoginTheSplashRestoresTheUserAndOpensTheMainScreen() {
        // Only the JSON fields shown are saved; the name is later read from the restored user.
        SharedPreferencesHelper.saveLoginInfo("{\"id\":7,\"name\":\"王五\",\"token\":\"t7\",\"state\":1}");
        SpashActivity splash = Robolectric.buildActivity(SpashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("王五", CMHSApplication.getInstances().getUserBean().getName());
    }
}
