/* Stand-in for the Google User Messaging Platform's UserMessagingPlatform: consent info and the consent form.
   Used because that library is not served here. */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UserMessagingPlatform {
    private static final ConsentInformation CONSENT_INFORMATION = new ConsentInformation();
    static volatile boolean failRequests;

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return CONSENT_INFORMATION;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity,
            ConsentForm.OnConsentFormDismissedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            FormError error = null;
            if (failRequests) {
                error = new FormError(1, "Stand-in consent form failed");
            } else if (ConsentInformation.status == ConsentInformation.ConsentStatus.REQUIRED) {
                // The stand-in "form" is shown and answered at once.
                ConsentInformation.status = ConsentInformation.ConsentStatus.OBTAINED;
            }
            if (listener != null) {
                listener.onConsentFormDismissed(error);
            }
        });
    }

    // Stand-in only: makes consent info updates and the form report a FormError.
    public static void setFailRequests(boolean fail) {
        failRequests = fail;
    }
}
