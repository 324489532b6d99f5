// A plain stand-in for the AdMost ad SDK, which is not rebuilt here.
package admost.sdk.base;

import android.app.Activity;

/**
 * The settings handed to AdMost.init: the app id and whether debug builds show UI warnings.
 */
public class AdMostConfiguration {

    private final String appId;
    private final boolean showUIWarnings;

    private AdMostConfiguration(Builder builder) {
        appId = builder.appId;
        showUIWarnings = builder.showUIWarnings;
    }

    public static class Builder {

        private final String appId;
        private boolean showUIWarnings = true;

        public Builder(Activity activity, String appId) {
            this.appId = appId;
        }

        public Builder showUIWarningsForDebuggableBuild(boolean show) {
            showUIWarnings = show;
            return this;
        }

        public AdMostConfiguration build() {
            return new AdMostConfiguration(this);
        }
    }
}
