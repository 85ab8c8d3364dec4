// Stand-in for the Play-services AdListener: a() is told that an
// ad loaded, onAdFailedToLoad(errorCode) that a load failed. Under this stand-in no ad ever loads.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void a() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
