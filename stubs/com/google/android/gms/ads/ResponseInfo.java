/* Stand-in for the Google Mobile Ads SDK's ResponseInfo: details of a served ad.
   Used because that library is not served here. */
package com.google.android.gms.ads;

import java.util.UUID;

public class ResponseInfo {
    private final String responseId = UUID.randomUUID().toString();
    private final AdapterResponseInfo adapterInfo = new AdapterResponseInfo();

    public AdapterResponseInfo getLoadedAdapterResponseInfo() {
        return adapterInfo;
    }

    public String getResponseId() {
        return responseId;
    }
}
