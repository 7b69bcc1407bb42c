// Stand-in for Google Mobile Ads' AdListener (an ad service, not rebuilt): no ad ever loads, so
// nothing calls it but a test.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
