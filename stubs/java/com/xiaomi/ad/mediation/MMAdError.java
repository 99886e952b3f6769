// Stand-in for the phone's ad SDK (com.xiaomi.ad.mediation), which no registry here serves: a plain
// replacement that serves the ads of stubs/ads.json. Only the members that the app calls.
package com.xiaomi.ad.mediation;

public class MMAdError {
    public final int errorCode;
    public final String errorMessage;

    public MMAdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "MMAdError{errorCode=" + errorCode + ", errorMessage=" + errorMessage + "}";
    }
}
