/*
 * Checks that ImageEditActivity cuts a landscape photo to the chosen aspect ratio and scales it to
 * the matching output size. writePhoto draws a 2000x1000 photo with three colour bands into a
 * temporary folder, and crop opens the editor on it through the BitmapImagePath extra, picks a
 * ratio, presses Next, checks that ImageUpdateActivity is started and decodes the file at
 * VideoSettings.imagePath. The test then reads pixels at the edges and centre to see which bands
 * the cut kept.
 */
package vide.video.maker.editor.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import vide.video.maker.editor.R;
import vide.video.maker.editor.utils.VideoSettings;

@RunWith(RobolectricTestRunner.class)
public class ImageEditActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A 2000x1000 photo: red up to x 700, blue to x 1300, green after. A centred 9:16 cut lies
     * inside the blue band; a centred 16:9 cut reaches into red and green.
     */
    private String writePhoto() throws Exception {
        Bitmap photo = Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.RED);
        Paint paint = new Paint();
        paint.setColor(Color.BLUE);
        canvas.drawRect(700, 0, 1300, 1000, paint);
        paint.setColor(Color.GREEN);
        canvas.drawRect(1300, 0, 2000, 1000, paint);
        File file = folder.newFile("photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** Opens the editor on the photo, picks the ratio choice, presses Next, returns the saved image. */
    private Bitmap crop(String photo, int ratioId) {
        Intent intent = new Intent().putExtra("BitmapImagePath", photo);
        // setup runs create, start and resume, so the ratio and Next views exist before they are
        // clicked.
        ImageEditActivity activity = Robolectric.buildActivity(ImageEditActivity.class, intent).setup().get();
        activity.findViewById(ratioId).performClick();
        activity.findViewById(R.id.tv_next).performClick();
        assertEquals(ImageUpdateActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Next is expected to have saved the cut and set VideoSettings.imagePath, so the result is
        // read back from that path.
        return BitmapFactory.decodeFile(VideoSettings.imagePath);
    }

    @Test
    public void landscapePhotoIsCutToTheChosenShape() throws Exception {
        // VideoSettings is static, so its temporary directory is set before the editor is opened.
        VideoSettings.tempDir = folder.getRoot().getPath() + "/";
        String photo = writePhoto();

        // 9:16 on a 1000-high photo gives a centred cut about 562 wide, x 719 to 1281, all inside
        // the 700 to 1300 blue band, so both edge columns at row 640 are blue after scaling to
        // 720x1280.
        Bitmap portrait = crop(photo, R.id.tv_ratio_9_16);
        assertEquals(720, portrait.getWidth());
        assertEquals(1280, portrait.getHeight());
        assertEquals(Color.BLUE, portrait.getPixel(0, 640));
        assertEquals(Color.BLUE, portrait.getPixel(719, 640));
        assertEquals(9, VideoSettings.aspectWidth);
        assertEquals(16, VideoSettings.aspectHeight);
        assertEquals(720, VideoSettings.sizeWidth);
        assertEquals(1280, VideoSettings.sizeHeight);

        // 16:9 would need 1125 rows, more than 1000, so the cut is 1000 high and about 1778 wide,
        // x 111 to 1889; scaled to 1280x720, column 0 falls in red, 640 at photo x 1000 in blue
        // and 1279 in green.
        Bitmap landscape = crop(photo, R.id.tv_ratio_16_9);
        assertEquals(1280, landscape.getWidth());
        assertEquals(720, landscape.getHeight());
        assertEquals(Color.RED, landscape.getPixel(0, 360));
        assertEquals(Color.BLUE, landscape.getPixel(640, 360));
        assertEquals(Color.GREEN, landscape.getPixel(1279, 360));
        assertEquals(16, VideoSettings.aspectWidth);
        assertEquals(9, VideoSettings.aspectHeight);
        assertEquals(1280, VideoSettings.sizeWidth);
        assertEquals(720, VideoSettings.sizeHeight);
    }
}
