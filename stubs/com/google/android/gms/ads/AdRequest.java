// Stand-in for Google's ad SDK class of this name: no ad network can be reached here, so a
// request carries nothing.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
