// Stand-in for the ads library's request: it carries nothing, as the stand-in views load no ads.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
