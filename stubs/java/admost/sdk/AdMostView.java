// A plain stand-in for the AdMost ad SDK, which is not rebuilt here.
package admost.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import admost.sdk.listener.AdMostViewListener;

/**
 * A banner or native ad slot. Each load hands a new plain "Ad" placeholder view to onReady, on the
 * main thread (callers may load from other threads).
 */
public class AdMostView {

    static final String NETWORK = "placeholder";

    private final Activity activity;
    private final AdMostViewListener listener;

    public AdMostView(Activity activity, String zoneId, AdMostViewListener listener, AdMostViewBinder binder) {
        this.activity = activity;
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                TextView view = new TextView(activity);
                view.setText("Ad");
                view.setGravity(Gravity.CENTER);
                view.setTextColor(Color.DKGRAY);
                view.setBackgroundColor(Color.LTGRAY);
                int height = Math.round(50 * activity.getResources().getDisplayMetrics().density);
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                listener.onReady(NETWORK, 0, view);
            }
        });
    }
}
