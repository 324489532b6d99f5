package vide.video.maker.editor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Helpers shared by the screens: sizes, times, permissions, the backend's key and data, and the
 * sample maths of the music tab.
 */
public class AppUtils {

    public static int dp(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * "mm:ss", or "hh:mm:ss" from one hour on, for a time in milliseconds; "" for null or bad input.
     */
    public static String formatDuration(String ms) {
        try {
            long millis = Long.parseLong(ms);
            long hours = TimeUnit.MILLISECONDS.toHours(millis);
            long minutes = TimeUnit.MILLISECONDS.toMinutes(millis) % 60;
            long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) % 60;
            if (hours > 0) {
                return String.format("%02d:%02d:%02d", hours, minutes, seconds);
            }
            return String.format("%02d:%02d", minutes, seconds);
        } catch (Exception e) {
            return "";
        }
    }

    public static int countMissingPermissions(String[] permissions, Context context) {
        int missing = 0;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing++;
            }
        }
        return missing;
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * Fetches the backend's key into VideoSettings.publicKey; a failure leaves it as it was.
     */
    public static void fetchPublicKey(Activity activity) {
        // This call's own queue, stopped once the request is answered.
        RequestQueue queue = Volley.newRequestQueue(activity);
        queue.add(new JsonObjectRequest(Request.Method.GET,
                "http://backend.example/api/v1/publickey", null,
                response -> {
                    queue.stop();
                    VideoSettings.publicKey = response.optString("publickey", VideoSettings.publicKey);
                },
                error -> queue.stop()));
    }

    public static void checkInternet(Activity activity) {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        VideoSettings.internetAvailable = info != null && info.isConnected();
    }

    /**
     * A backend "data" field is the Base64 of a 16-byte IV followed by the AES/CBC text of a JSON
     * array, under the Base64 key in VideoSettings.publicKey.
     */
    public static String decodeResponse(String data) throws GeneralSecurityException {
        byte[] bytes = Base64.decode(data, Base64.DEFAULT);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.decode(VideoSettings.publicKey, Base64.DEFAULT), "AES"),
                new IvParameterSpec(bytes, 0, 16));
        return new String(cipher.doFinal(bytes, 16, bytes.length - 16), StandardCharsets.UTF_8);
    }

    public static void saveBitmap(Bitmap bitmap, String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static class StereoChannels {
        public double[] left;
    }

    /** The left channel of interleaved stereo samples. */
    public static StereoChannels splitStereo(double[] samples) {
        StereoChannels channels = new StereoChannels();
        channels.left = new double[samples.length / 2];
        for (int i = 0; i < channels.left.length; i++) {
            channels.left[i] = samples[2 * i];
        }
        return channels;
    }

    public static int[] toIntArray(double[] samples) {
        int[] values = new int[samples.length];
        for (int i = 0; i < samples.length; i++) {
            values[i] = (int) samples[i];
        }
        return values;
    }

    /**
     * 256 band levels of a block for the bar visualizer: the loudness in dB of each of the first
     * 256 frequencies of the block's first 512 samples.
     */
    public static float[] createFrameData(double[] samples) {
        double[] window = Arrays.copyOf(samples, 512);
        float[] bands = new float[256];
        for (int k = 0; k < 256; k++) {
            double re = 0, im = 0;
            for (int n = 0; n < 512; n++) {
                double angle = 2 * Math.PI * k * n / 512;
                re += window[n] * Math.cos(angle);
                im -= window[n] * Math.sin(angle);
            }
            bands[k] = (float) Math.max(0, 20 * Math.log10(Math.hypot(re, im) / 512));
        }
        return bands;
    }
}
