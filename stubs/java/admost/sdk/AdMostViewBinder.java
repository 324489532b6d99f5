// A plain stand-in for the AdMost ad SDK, which is not rebuilt here.
package admost.sdk;

/**
 * Maps a native ad's parts to views of a custom layout; the placeholder ad here has no parts.
 */
public class AdMostViewBinder {
}
