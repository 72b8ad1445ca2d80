// Stand-in for AdMob's AdListener (ads service not served here): told when the banner has loaded.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
