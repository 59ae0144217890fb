/* Stand-in for the Google Mobile Ads SDK's AdManagerAdView: a banner view offered several sizes.
   Used because that library is not served here. */
package com.google.android.gms.ads.admanager;

import android.content.Context;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.BaseAdView;

public class AdManagerAdView extends BaseAdView {

    public AdManagerAdView(Context context) {
        super(context);
    }

    public void setAdSizes(AdSize... sizes) {
        adSizes = sizes == null ? new AdSize[0] : sizes.clone();
    }

    public AdSize[] getAdSizes() {
        return adSizes.clone();
    }
}
