// A plain stand-in for the AdMost ad SDK, which is not rebuilt here.
package admost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import admost.sdk.listener.AdMostAdListener;

/**
 * A full-screen ad. A refresh loads it at once; show displays nothing, reports shown and dismissed,
 * and leaves it unloaded until the next refresh. Callbacks come on the main thread.
 */
public class AdMostInterstitial {

    private final AdMostAdListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean loaded;

    public AdMostInterstitial(Activity activity, String zoneId, AdMostAdListener listener) {
        this.listener = listener;
    }

    public void refreshAd(boolean force) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                listener.onReady(AdMostView.NETWORK, 0);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onShown(AdMostView.NETWORK);
                listener.onDismiss(AdMostView.NETWORK);
            }
        });
    }
}
