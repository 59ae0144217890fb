/* Stand-in for the Google User Messaging Platform's ConsentInformation: the app's consent status.
   Used because that library is not served here. The state is shared by the whole process. */
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    /**
     * Held only in memory, while UMP keeps consent status stored on the device across launches.
     */
    static volatile int status = ConsentStatus.UNKNOWN;

    ConsentInformation() {
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (UserMessagingPlatform.failRequests) {
                if (onFailure != null) {
                    onFailure.onConsentInfoUpdateFailure(new FormError(1, "Stand-in consent update failed"));
                }
                return;
            }
            ConsentDebugSettings debug = params == null ? null : params.getConsentDebugSettings();
            // Only the debug geography decides here, and anything but EEA gives NOT_REQUIRED,
            // while UMP asks its server based on the device's region.
            boolean eea = debug != null
                    && debug.getDebugGeography() == ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA;
            if (!eea) {
                status = ConsentStatus.NOT_REQUIRED;
            } else if (status != ConsentStatus.OBTAINED) {
                status = ConsentStatus.REQUIRED;
            }
            if (onSuccess != null) {
                onSuccess.onConsentInfoUpdateSuccess();
            }
        });
    }

    public void reset() {
        status = ConsentStatus.UNKNOWN;
    }

    public int getConsentStatus() {
        return status;
    }

    public boolean canRequestAds() {
        int current = status;
        return current == ConsentStatus.NOT_REQUIRED || current == ConsentStatus.OBTAINED;
    }

    public static class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;

        private ConsentStatus() {
        }
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }
}
