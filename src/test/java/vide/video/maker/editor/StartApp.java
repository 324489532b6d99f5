/*
 * Starts the backend process, builds MainActivity through its lifecycle and pumps the main looper
 * until lav_gift_ad reports a composition. It then draws the decor view into a bitmap, writes it
 * as PNG, walks the view tree printing texts, and stops the backend at the end.
 */
package vide.video.maker.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;

import vide.video.maker.editor.activities.MainActivity;

/**
 * The README's start command (not part of the test run): starts the manifest's launcher,
 * MainActivity, with the backend stand-in up, saves its screen as target/home.png and prints the
 * texts on it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Backend.start();
        ShadowEnvironment.addExternalDir("external");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The result is ignored, so the screen is saved even if the 20 s run out.
        Backend.idleUntil(() -> controller.get().lav_gift_ad.getComposition() != null);
        View screen = controller.get().getWindow().getDecorView();
        // The size follows the @Config qualifiers: 360x640 dp at xhdpi (density 2) gives 720x1280
        // px.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved as target/home.png; texts on it:");
        printTexts(screen);
        Backend.stop();
    }

    private static void printTexts(View view) {
        // A hidden or gone view skips its whole subtree, so only texts that can be on screen are
        // printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
