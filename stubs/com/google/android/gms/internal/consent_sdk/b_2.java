// Stand-in for the UMP consent SDK, which is not served here: its component holder (UserMessagingPlatform's
// per-process graph). Consent is never required: see c1_2 and p3_2.
package com.google.android.gms.internal.consent_sdk;

import android.content.Context;

/**
 * The per-process holder of the consent parts. The app reads c (the request executor, G_2), e (the
 * form loader p_2), g (C_2) and h (the consent information c1_2), each but c through an m3_2. b, d, f
 * and i are only named by the app's form-building branch, which the stand-in never reaches; they
 * stay null.
 */
public final class b_2 {
    private static b_2 instance;

    public H2_2 b;
    public final Object c;
    public m3_2 d;
    public final m3_2 e;
    public m3_2 f;
    public final m3_2 g;
    public final m3_2 h;
    public f_2 i;

    private b_2(Context context) {
        G_2 executor = new G_2();
        c = executor;
        e = m3_2.a(new p_2(executor));
        g = m3_2.a(new C_2());
        h = m3_2.a(new c1_2(this, new g_2(context)));
    }

    public static synchronized b_2 a(Context context) {
        if (instance == null) {
            instance = new b_2(context.getApplicationContext());
        }
        return instance;
    }
}
