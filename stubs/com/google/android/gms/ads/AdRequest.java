/* Stand-in for the Google Mobile Ads SDK's AdRequest: keeps the targeting and extras it was built with.
   Used because that library is not served here. */
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class AdRequest {
    protected final Bundle customTargeting;
    protected final Map<Class<?>, Bundle> networkExtras;

    protected AdRequest(Bundle customTargeting, Map<Class<?>, Bundle> networkExtras) {
        this.customTargeting = new Bundle(customTargeting);
        this.networkExtras = new HashMap<>(networkExtras);
    }

    public Bundle getCustomTargeting() {
        return customTargeting;
    }

    public Bundle getNetworkExtrasBundle(Class<?> adapterClass) {
        return networkExtras.get(adapterClass);
    }
}
