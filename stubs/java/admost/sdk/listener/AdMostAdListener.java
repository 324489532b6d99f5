// A plain stand-in for the AdMost ad SDK, which is not rebuilt here.
package admost.sdk.listener;

/**
 * Told about the life of a full-screen ad by AdMostInterstitial.
 */
public interface AdMostAdListener {

    void onStatusChanged(int status);

    void onReady(String network, int ecpm);

    void onFail(int errorCode);

    void onShown(String network);

    void onClicked(String network);

    void onComplete(String network);

    void onDismiss(String network);
}
