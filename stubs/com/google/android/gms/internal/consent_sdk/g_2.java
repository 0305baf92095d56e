// Stand-in for the UMP consent SDK, which is not served here: its stored consent state.
package com.google.android.gms.internal.consent_sdk;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's preferences; "consent_status" holds the consent status (1 = NOT_REQUIRED). */
public final class g_2 {
    public final SharedPreferences b;

    g_2(Context context) {
        b = context.getSharedPreferences("__GOOGLE_FUNDING_CHOICE_SDK_INTERNAL__", Context.MODE_PRIVATE);
    }
}
