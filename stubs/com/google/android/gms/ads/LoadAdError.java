// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): no ad loads here; the error every load reports.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }

    static LoadAdError noFill() {
        return new LoadAdError(3, "No ad to show (stand-in).", "com.google.android.gms.ads");
    }
}
