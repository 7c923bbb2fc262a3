// Stand-in for the Google Mobile Ads SDK's AdRequest (not served here): an empty request made
// by its Builder; it carries no targeting.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
