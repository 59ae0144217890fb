/* Stand-in for the Google Mobile Ads SDK's InitializationStatus: the stand-in has no adapters.
   Used because that library is not served here. */
package com.google.android.gms.ads.initialization;

import java.util.Collections;
import java.util.Map;

public class InitializationStatus {

    public Map<String, Object> getAdapterStatusMap() {
        return Collections.emptyMap();
    }
}
