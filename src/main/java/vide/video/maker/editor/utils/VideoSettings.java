package vide.video.maker.editor.utils;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Settings shared by every screen of one video: the folders, the chosen image, music and effects,
 * and the levels and visualizer frames worked out from the music.
 */
public class VideoSettings {
    public static String videoDir = "", tempDir = "", baseDir = "";
    public static String imagePath = "", musicPath = "", processedAudioPath = "", outputPath = "";
    public static Bitmap sourceBitmap, scaledBitmap;
    public static int selectedFilter;
    /**
     * aspectWidth is 9, 16, or 1 for a square image; sizeWidth and sizeHeight are the saved image's
     * size, videoWidth and videoHeight the output's, viewWidth and viewHeight the preview's.
     */
    public static int aspectWidth, aspectHeight, sizeWidth, sizeHeight;
    public static int videoWidth, videoHeight, viewWidth, viewHeight;
    public static int durationSeconds, startSeconds, endSeconds;
    public static final int frameRate = 30;
    public static final String format = "mp4";
    /** "0" none, "1" the image pulses with the beat. */
    public static String beatMode = "0";
    public static int colorEffectMode;
    public static String effectUrl = "", frameUrl = "";
    public static float effectMaxFrame;
    public static boolean colorFilterEnabled;
    public static int colorFilterColor;
    public static boolean visualizerEnabled, gradientEnabled;
    public static int visualizerX, visualizerY, visualizerWidth, visualizerHeight;
    public static int maxHeight, freqBand, color, visualizerAlignment, visualizerShape;
    public static int strokeWidth, rotation, radius, angle;
    /** One level of 0..255 and one frame of 256 band values for each 1/frameRate s of the music. */
    public static ArrayList<Integer> beatLevels, frameAmplitudes;
    public static ArrayList<float[]> visualizerFrames;
    public static String publicKey = "";
    public static boolean internetAvailable;
}
