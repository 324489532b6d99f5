/*
 * Drives ImageUpdateActivity, where text and emoji are placed on a grey 720x1280 image before Next
 * flattens them into the file. setUp writes the image to VideoSettings.imagePath, builds the
 * activity and waits for Glide to load it; addText and addEmoji go through the activity's own
 * buttons, and overlays lists the added items as the FrameLayout children of photoEditorView.
 * touch drags or taps items and imageArea maps a view's bounds to image pixels, so the tests can
 * scan the saved file and check that ink lands only where the items lie. As that work runs off the
 * main thread, waitFor alternates sleeping with idling the main looper.
 */
package vide.video.maker.editor.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import vide.video.maker.editor.R;
import vide.video.maker.editor.fragments.ImageUpdateTextEditorDialogFragment;
import vide.video.maker.editor.utils.AppUtils;
import vide.video.maker.editor.utils.VideoSettings;

@RunWith(RobolectricTestRunner.class)
public class ImageUpdateActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ImageUpdateActivity activity;

    @Before
    public void setUp() throws Exception {
        // The rule's folder itself; nextFlattensWithoutTheTempFolder later points it at a folder
        // that does not exist.
        VideoSettings.tempDir = folder.getRoot().getPath();
        VideoSettings.imagePath = new File(folder.getRoot(), "image.png").getPath();
        Bitmap grey = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        grey.eraseColor(Color.GRAY);
        // The grey is the baseline: after flattening, any pixel not exactly Color.GRAY counts as
        // drawn.
        AppUtils.saveBitmap(grey, VideoSettings.imagePath);
        activity = Robolectric.buildActivity(ImageUpdateActivity.class).setup().get();
        // Glide loads the image in the background; the editor view takes its shape once it is in.
        waitFor(() -> activity.photoEditorView.getSource().getDrawable() != null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 500 times at 10 ms, about five seconds, sleeping so background work can go on
     * and idling so its posted results run; a condition still false then fails the test.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Idles first so the dialog fragment's commit has run before it is looked up by TAG.
     */
    private View textDialog() {
        idle();
        return activity.getSupportFragmentManager().findFragmentByTag(ImageUpdateTextEditorDialogFragment.TAG).getView();
    }

    /** Types `text` into the open text dialog, picks colour swatch `swatch` and taps Done. */
    private void finishText(String text, int swatch) {
        // Swatch 2 gives Color.RED and swatch 5 Color.BLUE, as tapOnTextEditsItInPlace checks;
        // swatch 0 is used where the colour does not matter.
        View dialog = textDialog();
        ((EditText) dialog.findViewById(R.id.et_photo_editor_text)).setText(text);
        ((ViewGroup) dialog.findViewById(R.id.ll_photo_editor_colors)).getChildAt(swatch).performClick();
        dialog.findViewById(R.id.btn_photo_editor_done).performClick();
        idle();
    }

    private void addText(String text, int swatch) {
        activity.ll_text.performClick();
        finishText(text, swatch);
    }

    private void addEmoji() {
        activity.ll_emoji.performClick();
        idle();
        // The emoji sheet is a dialog, so the grid is found in its window, not the activity's.
        RecyclerView grid = activity.imageUpdateEmojiBSFragment.getDialog().findViewById(R.id.rv_photo_editor_emoji);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
    }

    /**
     * Only FrameLayout children count, leaving out the source image and other children; the list
     * follows child order, which in these tests is the order the items were added.
     */
    private List<View> overlays() {
        List<View> overlays = new ArrayList<>();
        for (int i = 0; i < activity.photoEditorView.getChildCount(); i++) {
            View child = activity.photoEditorView.getChildAt(i);
            if (child instanceof FrameLayout) {
                overlays.add(child);
            }
        }
        return overlays;
    }

    /** A touch on the editor view at the middle of `view`, moving by (dx, dy) before lifting. */
    private void touch(View view, float dx, float dy) {
        // Centre of the view in the editor's coordinates; getX and getY include any move already
        // made.
        float x = view.getX() + view.getWidth() / 2f, y = view.getY() + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        activity.photoEditorView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A single move of (dx, dy) between down and up drags the item; with (0, 0) the same
        // sequence is a tap, as tapOnTextEditsItInPlace uses.
        activity.photoEditorView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        activity.photoEditorView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        idle();
    }

    /** Where `view` lies in the 720x1280 image, grown by `margin` image pixels. */
    private Rect imageArea(View view, int margin) {
        // Scales by image size over editor size; with the editor 360x640, a view at x 50 and 100
        // wide maps to columns 100 to 300 before the margin.
        float sx = 720f / activity.photoEditorView.getWidth(), sy = 1280f / activity.photoEditorView.getHeight();
        return new Rect((int) (view.getX() * sx) - margin, (int) (view.getY() * sy) - margin,
                (int) ((view.getX() + view.getWidth()) * sx) + margin, (int) ((view.getY() + view.getHeight()) * sy) + margin);
    }

    /**
     * Next must save the image with the red text and the emoji where they lie, change nothing away
     * from them, and open CreateVideoActivity.
     */
    @Test
    public void nextFlattensTextAndEmojiWhereTheyLie() throws Exception {
        addText("Hello", 2);
        addEmoji();
        View text = overlays().get(0), emoji = overlays().get(1);
        // Dragging the emoji down a third of the editor's height separates it from the text, which
        // the next assert requires before scanning.
        touch(emoji, 0, activity.photoEditorView.getHeight() / 3f);
        Rect textArea = imageArea(text, 0), emojiArea = imageArea(emoji, 0);
        assertFalse("apart", Rect.intersects(textArea, emojiArea));
        // An 8 pixel margin lets anti-aliased edges count as near, so only marks well away from
        // both items fail the test.
        Rect[] near = {imageArea(text, 8), imageArea(emoji, 8)};

        activity.tv_next.performClick();
        // Next works in the background, so the test waits for the activity to finish before
        // checking the dialog, the next screen and the file.
        waitFor(activity::isFinishing);
        assertFalse(activity.mDialog.isShowing());
        assertEquals(CreateVideoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        Bitmap saved = BitmapFactory.decodeFile(VideoSettings.imagePath);
        int red = 0, inEmoji = 0, farAway = 0;
        for (int y = 0; y < saved.getHeight(); y++) {
            for (int x = 0; x < saved.getWidth(); x++) {
                int pixel = saved.getPixel(x, y);
                // Untouched grey is skipped, so the counters see only pixels the flattening
                // changed.
                if (pixel == Color.GRAY) {
                    continue;
                }
                // Red above 200 with green below 60 is the swatch 2 text colour.
                if (textArea.contains(x, y) && Color.red(pixel) > 200 && Color.green(pixel) < 60) {
                    red++;
                }
                if (emojiArea.contains(x, y)) {
                    inEmoji++;
                }
                if (!near[0].contains(x, y) && !near[1].contains(x, y)) {
                    farAway++;
                }
            }
        }
        assertTrue("red text drawn: " + red, red > 100);
        assertTrue("emoji drawn: " + inEmoji, inEmoji > 100);
        assertEquals("changed far from the items", 0, farAway);
    }

    /** Without the temp folder the image is made editable in memory instead. */
    @Test
    public void nextFlattensWithoutTheTempFolder() throws Exception {
        addText("Hello", 2);
        // A folder under the rule's root that is never created, so Next has to make the image
        // editable in memory.
        VideoSettings.tempDir = new File(folder.getRoot(), "gone").getPath();
        activity.tv_next.performClick();
        waitFor(activity::isFinishing);
        Bitmap saved = BitmapFactory.decodeFile(VideoSettings.imagePath);
        // The overlay stays in the editor after finishing, so its bounds still give the text's
        // area in the saved image.
        Rect area = imageArea(overlays().get(0), 0);
        int red = 0;
        for (int y = area.top; y < area.bottom; y++) {
            for (int x = area.left; x < area.right; x++) {
                red += Color.red(saved.getPixel(x, y)) > 200 && Color.green(saved.getPixel(x, y)) < 60 ? 1 : 0;
            }
        }
        assertTrue("red text drawn: " + red, red > 100);
    }

    /** An image that can't be read: the screen stays, and the items can be seen and removed again. */
    @Test
    public void failedNextKeepsTheItemsEditable() throws Exception {
        addText("Hello", 0);
        // Three bytes that form no image replace the file, so the flatten fails and shows a toast.
        Files.write(new File(VideoSettings.imagePath).toPath(), new byte[]{1, 2, 3});
        activity.tv_next.performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(activity.isFinishing());
        assertFalse(activity.mDialog.isShowing());
        View text = overlays().get(0);
        // The close icon and the border background show the item back in its editable state after
        // the failure.
        assertTrue(text.findViewById(R.id.iv_close).isShown());
        assertTrue(text.findViewById(R.id.fl_border).getBackground() != null);
    }

    /**
     * Tapping a text item must reopen the dialog with its text and colour, and Done must change
     * both on the same view without adding another.
     */
    @Test
    public void tapOnTextEditsItInPlace() {
        addText("Hello", 2);
        View text = overlays().get(0);
        touch(text, 0, 0);
        EditText input = textDialog().findViewById(R.id.et_photo_editor_text);
        assertEquals("Hello", input.getText().toString());
        assertEquals(Color.RED, input.getCurrentTextColor());
        finishText("Bye", 5);
        assertEquals(1, overlays().size());
        assertSame(text, overlays().get(0));
        TextView label = text.findViewById(R.id.tv_photo_editor_text);
        assertEquals("Bye", label.getText().toString());
        assertEquals(Color.BLUE, label.getCurrentTextColor());
    }

    /**
     * The emoji is added first, so overlays().get(0) is the emoji and closing it must leave only
     * the text.
     */
    @Test
    public void closeButtonRemovesAnItem() {
        addEmoji();
        addText("Hello", 0);
        overlays().get(0).findViewById(R.id.iv_close).performClick();
        assertEquals(1, overlays().size());
        assertEquals("Hello", ((TextView) overlays().get(0).findViewById(R.id.tv_photo_editor_text)).getText().toString());
    }

    /**
     * Done with empty text must add no item and still let the text button open the dialog again.
     */
    @Test
    public void emptyTextAddsNothingAndTheDialogOpensAgain() {
        addText("", 0);
        assertEquals(0, overlays().size());
        addText("Again", 0);
        assertEquals(1, overlays().size());
    }

    /**
     * Skip must open CreateVideoActivity and finish while the file keeps its exact bytes, even
     * with a text item placed.
     */
    @Test
    public void skipLeavesTheImageAsItWas() throws Exception {
        byte[] before = Files.readAllBytes(new File(VideoSettings.imagePath).toPath());
        addText("Hello", 0);
        activity.tv_skip.performClick();
        idle();
        assertEquals(CreateVideoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertArrayEquals(before, Files.readAllBytes(new File(VideoSettings.imagePath).toPath()));
    }
}
