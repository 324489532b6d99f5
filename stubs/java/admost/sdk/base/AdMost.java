// A plain stand-in for the AdMost ad SDK, which is not rebuilt here.
package admost.sdk.base;

import android.os.Handler;
import android.os.Looper;

import admost.sdk.listener.AdMostInitListener;

/**
 * The SDK entry point. Init needs no network here, so it always completes, on the main thread.
 */
public class AdMost {

    private static final AdMost INSTANCE = new AdMost();

    public static AdMost getInstance() {
        return INSTANCE;
    }

    public void init(AdMostConfiguration configuration, final AdMostInitListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitCompleted();
            }
        });
    }
}
