/* Stand-in for the Google Mobile Ads SDK's MediaContent: the media of a native ad (no video here).
   Used because that library is not served here. */
package com.google.android.gms.ads.nativead;

public class MediaContent {
    private final boolean startMuted;

    MediaContent(boolean startMuted) {
        this.startMuted = startMuted;
    }

    public float getAspectRatio() {
        return 1.7777f;
    }

    public boolean hasVideoContent() {
        return false;
    }

    // Stand-in only: the start-muted choice from the loader's video options.
    public boolean isStartMuted() {
        return startMuted;
    }
}
