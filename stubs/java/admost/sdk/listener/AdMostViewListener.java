// A plain stand-in for the AdMost ad SDK, which is not rebuilt here.
package admost.sdk.listener;

import android.view.View;

/**
 * Told about a banner or native ad load by AdMostView.
 */
public interface AdMostViewListener {

    void onReady(String network, int ecpm, View adView);

    void onFail(int errorCode);

    void onClick(String network);
}
