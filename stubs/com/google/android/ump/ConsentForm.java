/* Stand-in for the Google User Messaging Platform's ConsentForm: only its dismissed listener is used.
   Used because that library is not served here. */
package com.google.android.ump;

public class ConsentForm {

    private ConsentForm() {
    }

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
