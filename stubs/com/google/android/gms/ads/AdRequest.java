// Stand-in for Google Mobile Ads' AdRequest (the real library is not served): an empty request
// made by its Builder; it carries nothing.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
