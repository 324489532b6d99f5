// A plain stand-in for the AdMost ad SDK, which is not rebuilt here.
package admost.sdk.listener;

/**
 * Told when AdMost.init has finished.
 */
public interface AdMostInitListener {

    void onInitCompleted();

    void onInitFailed(int statusCode);
}
