/*
 * Advances Robolectric's paused main looper by 2 seconds so that the splash activity's delayed
 * work runs, then takes the intent the splash started and builds that activity with the same
 * intent. It prints the visible non-empty texts of the window and of the latest dialog if it is
 * still showing, using a depth-first walk.
 */
package com.quarero.chamahushi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarero.chamahushi.ui.activity.SpashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import backend.Backend;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): starts the backend stand-in, launches the launcher activity under
 * Robolectric, lets the 2 s splash run and prints the screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Backend backend = Backend.start();
        System.out.println("backend stand-in at " + backend.base);
        Activity splash = Robolectric.buildActivity(SpashActivity.class).setup().get();
        // idleFor runs tasks posted with delays of up to 2 seconds. Without it no activity would
        // be recorded as started, and next would be null.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The class is found from the intent's component, so whichever screen the splash chose is
        // built, and it gets the splash's extras.
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        System.out.println("screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
        // The latest dialog is printed only while it shows, so a dismissed loading dialog is left
        // out.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            print(dialog.getWindow().getDecorView());
        }
        // The backend is stopped only after all the printing, so requests made by the built
        // screens still get answers.
        backend.stop();
    }

    private static void print(View v) {
        // A hidden view's whole subtree is skipped, since nothing under it can be seen.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            // Children are visited in index order, so the texts print in layout order.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }
}
