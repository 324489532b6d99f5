/*
 * onCreate reads the image from the intent and previews the 9:16 crop. Each ratio tap crops again
 * from the original bitmap, never from the previous crop, and updates the preview and the stored
 * shape. Next saves the current crop, writes its shape and pixel size into VideoSettings, starts
 * ImageUpdateActivity and finishes, so back does not return here.
 */
package vide.video.maker.editor.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import vide.video.maker.editor.R;
import vide.video.maker.editor.utils.AppUtils;
import vide.video.maker.editor.utils.VideoSettings;

/**
 * Crops the chosen image to the video's shape: 9:16 (the default), 16:9 or 1:1. The centre of the
 * image is cut to that shape and scaled so its short side is 720 pixels. "Next" saves it at
 * VideoSettings.imagePath and moves on to ImageUpdateActivity.
 */
public class ImageEditActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The output's short side: 9:16 gives 720x1280, 16:9 gives 1280x720 and 1:1 gives 720x720.
     */
    private static final int SHORT_SIDE = 720;

    private ImageView iv_image;
    private TextView tv_ratio_9_16, tv_ratio_16_9, tv_ratio_1_1, tv_next;
    /** The image as received, and its crop to the selected shape, which the preview shows. */
    private Bitmap bitmap, cropped;
    private int aspectWidth, aspectHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_edit);
        findViewById();
        setOnClickListener();
        // The camera hands over a bitmap, the album a file path.
        bitmap = getIntent().getParcelableExtra("BitmapImage");
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("BitmapImagePath"));
        }
        // Starting with 9:16 marks that choice as selected and fills cropped before Next can be
        // tapped.
        selectRatio(tv_ratio_9_16, 9, 16);
    }

    private void findViewById() {
        iv_image = findViewById(R.id.iv_image);
        tv_ratio_9_16 = findViewById(R.id.tv_ratio_9_16);
        tv_ratio_16_9 = findViewById(R.id.tv_ratio_16_9);
        tv_ratio_1_1 = findViewById(R.id.tv_ratio_1_1);
        tv_next = findViewById(R.id.tv_next);
    }

    private void setOnClickListener() {
        tv_ratio_9_16.setOnClickListener(this);
        tv_ratio_16_9.setOnClickListener(this);
        tv_ratio_1_1.setOnClickListener(this);
        tv_next.setOnClickListener(this);
    }

    private void selectRatio(TextView choice, int width, int height) {
        aspectWidth = width;
        aspectHeight = height;
        tv_ratio_9_16.setSelected(choice == tv_ratio_9_16);
        tv_ratio_16_9.setSelected(choice == tv_ratio_16_9);
        tv_ratio_1_1.setSelected(choice == tv_ratio_1_1);
        cropped = cropCentre(bitmap, width, height);
        iv_image.setImageBitmap(cropped);
    }

    /** The largest centred part of source with the shape width:height, scaled to the output size. */
    private static Bitmap cropCentre(Bitmap source, int width, int height) {
        int cropWidth = source.getWidth();
        int cropHeight = source.getHeight();
        // Trims the too-long side by cross-multiplying: a 4000x3000 image at 9:16 gives 64000 >
        // 27000, so the width becomes 3000*9/16 = 1687 and the height stays 3000.
        if (cropWidth * height > cropHeight * width) {
            cropWidth = cropHeight * width / height;
        } else {
            cropHeight = cropWidth * height / width;
        }
        // Centres the crop: for the 4000x3000 example, left is (4000 - 1687) / 2 = 1156 and top is
        // 0.
        int left = (source.getWidth() - cropWidth) / 2;
        int top = (source.getHeight() - cropHeight) / 2;
        int shortSide = Math.min(width, height);
        // For 9:16 the short side is 9, so the size is 720*9/9 by 720*16/9, which is 720x1280.
        Bitmap output = Bitmap.createBitmap(SHORT_SIDE * width / shortSide, SHORT_SIDE * height / shortSide, Bitmap.Config.ARGB_8888);
        // Drawing with source and target rectangles scales the crop to the output, and the filter
        // flag smooths it.
        new Canvas(output).drawBitmap(source, new Rect(left, top, left + cropWidth, top + cropHeight),
                new Rect(0, 0, output.getWidth(), output.getHeight()), new Paint(Paint.FILTER_BITMAP_FLAG));
        return output;
    }

    private void next() {
        // The file name is fixed, so each Next replaces the image saved in tempDir before.
        VideoSettings.imagePath = VideoSettings.tempDir + "image.png";
        AppUtils.saveBitmap(cropped, VideoSettings.imagePath);
        VideoSettings.aspectWidth = aspectWidth;
        VideoSettings.aspectHeight = aspectHeight;
        // The saved pixel size comes from the crop itself, so it matches the saved file.
        VideoSettings.sizeWidth = cropped.getWidth();
        VideoSettings.sizeHeight = cropped.getHeight();
        startActivity(new Intent(this, ImageUpdateActivity.class));
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view == tv_ratio_9_16) {
            selectRatio(tv_ratio_9_16, 9, 16);
        } else if (view == tv_ratio_16_9) {
            selectRatio(tv_ratio_16_9, 16, 9);
        } else if (view == tv_ratio_1_1) {
            selectRatio(tv_ratio_1_1, 1, 1);
        } else if (view == tv_next) {
            next();
        }
    }
}
