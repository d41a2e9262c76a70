/*
 * Only build exists on this Builder, unlike the library's, which also takes targeting settings.
 */
package com.google.android.gms.ads;

/** Stand-in for the ad service's request: it carries nothing, as no ad service is reached. */
public final class AdRequest {
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
