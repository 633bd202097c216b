// Stand-in for Google Mobile Ads (an outside ad service): an ad request, built empty.
package com.google.android.gms.ads;

public final class AdRequest {
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
