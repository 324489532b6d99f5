/*
 * Drives the home screen under Robolectric, building a fresh MainActivity in each call to start().
 * The tests check that the two home entries launch their screens, and that back shows an exit
 * dialog whose close button finishes the activity. They also check that the rate prompt depends on
 * the day stored under "LastDay" and on the "Never" flag in "mypreferences". Preferences committed
 * in a test carry over to the next start() in that same test, and the rate test depends on this.
 */
package vide.video.maker.editor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import app.dialog.NativeAdDialog;
import app.dialog.RateDialog;
import vide.video.maker.editor.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity start() {
        // The directory is added before the activity is built, because setup() takes the activity
        // through creation and resume in one call.
        ShadowEnvironment.addExternalDir("build-external");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work posted to the main looper during setup, so any dialog or launch it posts
        // has happened before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private SharedPreferences preferences() {
        // Values committed through this object are seen by the next start() in the same test,
        // since one application instance serves the whole test.
        return RuntimeEnvironment.getApplication().getSharedPreferences("mypreferences", Context.MODE_PRIVATE);
    }

    @Test
    public void homeEntriesOpenTheirScreens() {
        MainActivity activity = start();
        activity.findViewById(R.id.ll_create_video).performClick();
        // getNextStartedActivity removes the intent it returns, so the second check sees only the
        // launch caused by the second click.
        assertEquals(ImageSelectActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.iv_my_video).performClick();
        assertEquals(MyVideoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ratePromptFollowsTheDayRules() {
        start();
        // The first start has no earlier day to compare with, and the second runs on the same day,
        // so neither may show the rate prompt.
        assertFalse("first run", ShadowDialog.getLatestDialog() instanceof RateDialog);
        start();
        assertFalse("same day", ShadowDialog.getLatestDialog() instanceof RateDialog);

        // A stored day that differs from today's makes the next start count as a later day.
        preferences().edit().putString("LastDay", "010100").commit();
        start();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue("a later day", rate instanceof RateDialog && rate.isShowing());
        // Tapping never-ask must both close the dialog and persist the "Never" flag checked two
        // lines below.
        rate.findViewById(app.R.id.tv_rate_never_ask).performClick();
        assertFalse(rate.isShowing());
        assertTrue(preferences().getBoolean("Never", false));

        // Clearing the recorded dialogs means the null check below proves no dialog at all was
        // shown, not merely no new rate dialog.
        ShadowDialog.reset();
        preferences().edit().putString("LastDay", "010100").commit();
        start();
        assertNull("never again", ShadowDialog.getLatestDialog());
    }

    @Test
    public void backShowsTheExitDialogWhoseCloseEndsTheApp() {
        MainActivity activity = start();
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof NativeAdDialog);
        // The activity must still be running while the dialog is up, so that finishing comes from
        // the close button alone.
        assertFalse(activity.isFinishing());
        dialog.findViewById(app.R.id.btn_native_close).performClick();
        assertTrue(activity.isFinishing());
    }
}
