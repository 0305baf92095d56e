/*
 * Shows one of six mediation ads chosen by kind: interstitial, app open or rewarded, each from
 * either a ko1 or an ly2 adapter paired with a host of a matching type. Every case takes a context
 * from the host's b() call, falls back to a stored host context when that returns null, and calls
 * showAd on the chosen ad. A null ad field throws instead of being skipped. The ly2 cases hold the
 * adapter's monitor while reading the ad and showing it; the ko1 cases take no lock.
 */
package app.common;

import ads_mobile_sdk.di1;
import ads_mobile_sdk.gh;
import ads_mobile_sdk.ko1;
import ads_mobile_sdk.ly2;
import ads_mobile_sdk.ow2;
import ads_mobile_sdk.q61;
import ads_mobile_sdk.sx2;
import ads_mobile_sdk.xi1;
import ads_mobile_sdk.yh;

import android.content.Context;

import com.google.android.gms.ads.mediation.MediationAppOpenAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationRewardedAd;

public final class ShowAdRunnable implements BubbleTouchListener {
    public final int kind;
    public final q61 adapter;
    public final DeleteItemRunnable host;

    /**
     * kind must match the runtime types, because each case casts both fields. Kinds 0 to 2 expect
     * a ko1 adapter, and every other kind expects ly2. The host field is declared as
     * DeleteItemRunnable, so a mismatched kind fails with ClassCastException.
     */
    public ShowAdRunnable(q61 adapter, DeleteItemRunnable host, int i) {
        this.kind = i;
        this.adapter = adapter;
        this.host = host;
    }

    @Override
    public final void handle() {
        switch (this.kind) {
            // Kind 0: ko1 adapter with a di1 host. The context comes from host.d.b(), falling back
            // to host.c, and adapter.d is shown as an interstitial.
            case 0: {
                ko1 adapter = (ko1) this.adapter;
                v4.h_2.e(adapter, "$adapter");
                di1 host = (di1) this.host;
                v4.h_2.e(host, "this$0");
                Context context = host.d.b();
                if (context == null) {
                    context = host.c;
                }
                v4.h_2.e(context, "context");
                MediationInterstitialAd mediationInterstitialAd = adapter.d;
                if (mediationInterstitialAd == null) {
                    v4.h_2.h("interstitialAd");
                    throw null;
                }
                mediationInterstitialAd.showAd(context);
                return;
            }
            // Kind 1: ko1 adapter with a gh host. The context is resolved the same way as kind 0,
            // and adapter.f is shown as an app open ad.
            case 1: {
                ko1 adapter = (ko1) this.adapter;
                v4.h_2.e(adapter, "$adapter");
                gh host = (gh) this.host;
                v4.h_2.e(host, "this$0");
                Context context = host.d.b();
                if (context == null) {
                    context = host.c;
                }
                v4.h_2.e(context, "context");
                MediationAppOpenAd mediationAppOpenAd = adapter.f;
                if (mediationAppOpenAd == null) {
                    v4.h_2.h("appOpenAd");
                    throw null;
                }
                mediationAppOpenAd.showAd(context);
                return;
            }
            // Kind 2: ko1 adapter with an ow2 host, which keeps its context fields one letter
            // later. It calls host.e.b(), falls back to host.d, and shows adapter.e as a rewarded
            // ad.
            case 2: {
                ko1 adapter = (ko1) this.adapter;
                v4.h_2.e(adapter, "$adapter");
                ow2 host = (ow2) this.host;
                v4.h_2.e(host, "this$0");
                Context context = host.e.b();
                if (context == null) {
                    context = host.d;
                }
                v4.h_2.e(context, "context");
                MediationRewardedAd mediationRewardedAd = adapter.e;
                if (mediationRewardedAd == null) {
                    v4.h_2.h("rewardedAd");
                    throw null;
                }
                mediationRewardedAd.showAd(context);
                return;
            }
            // Kind 3: ly2 adapter with an sx2 host. The context comes from host.e.b(), falling
            // back to host.d, and adapter.f is the rewarded ad.
            case 3: {
                ly2 adapter = (ly2) this.adapter;
                sx2 host = (sx2) this.host;
                v4.h_2.e(adapter, "$adapter");
                v4.h_2.e(host, "this$0");
                Context context = host.e.b();
                if (context == null) {
                    context = host.d;
                }
                v4.h_2.e(context, "context");
                // Locking the adapter makes the null check and showAd a single step with respect
                // to other code synchronized on the same ly2. The field cannot change between the
                // check and the call if writers use that lock.
                synchronized (adapter) {
                    MediationRewardedAd mediationRewardedAd = adapter.f;
                    if (mediationRewardedAd == null) {
                        v4.h_2.h("rewardedAd");
                        throw null;
                    }
                    mediationRewardedAd.showAd(context);
                }
                return;
            }
            // Kind 4: ly2 adapter with an xi1 host. The context comes from host.d.b(), falling
            // back to host.c, and adapter.e is shown as an interstitial under the adapter lock.
            case 4: {
                ly2 adapter = (ly2) this.adapter;
                xi1 host = (xi1) this.host;
                v4.h_2.e(adapter, "$adapter");
                v4.h_2.e(host, "this$0");
                Context context = host.d.b();
                if (context == null) {
                    context = host.c;
                }
                v4.h_2.e(context, "context");
                synchronized (adapter) {
                    MediationInterstitialAd mediationInterstitialAd = adapter.e;
                    if (mediationInterstitialAd == null) {
                        v4.h_2.h("interstitialAd");
                        throw null;
                    }
                    mediationInterstitialAd.showAd(context);
                }
                return;
            }
            // Every kind other than 0 to 4, including negative values, lands here: ly2 adapter
            // with a yh host. adapter.g is shown as an app open ad under the adapter lock.
            default: {
                ly2 adapter = (ly2) this.adapter;
                yh host = (yh) this.host;
                v4.h_2.e(adapter, "$adapter");
                v4.h_2.e(host, "this$0");
                Context context = host.d.b();
                if (context == null) {
                    context = host.c;
                }
                v4.h_2.e(context, "context");
                synchronized (adapter) {
                    MediationAppOpenAd mediationAppOpenAd = adapter.g;
                    if (mediationAppOpenAd == null) {
                        v4.h_2.h("appOpenAd");
                        throw null;
                    }
                    mediationAppOpenAd.showAd(context);
                }
                return;
            }
        }
    }
}
