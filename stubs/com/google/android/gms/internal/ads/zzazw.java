// Stand-in for an internal class of the Google Mobile Ads SDK that no served version holds:
// zzc logs the message and the throwable.
package com.google.android.gms.internal.ads;

import android.util.Log;

public final class zzazw {
    public static void zzc(String message, Throwable throwable) {
        Log.e("Ads", message, throwable);
    }
}
