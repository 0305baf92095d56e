package app.events;

import android.view.View;

import com.obdezo.clipboard.MainActivityResultRouter;
import com.obdezo.clipboard.MainActivity;
import com.obdezo.clipboard.ConsentFormCallback;
import com.obdezo.clipboard.ConsentManager;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.gms.internal.consent_sdk.C_2;
import com.google.android.gms.internal.consent_sdk.H2_2;
import com.google.android.gms.internal.consent_sdk.H_2;
import com.google.android.gms.internal.consent_sdk.c1_2;
import com.google.android.gms.internal.consent_sdk.m3_2;
import com.google.android.gms.internal.consent_sdk.o_2;
import com.google.android.gms.internal.consent_sdk.p_2;
import com.google.android.gms.internal.consent_sdk.q0_2;
import com.google.android.gms.internal.consent_sdk.q_2;

import android.content.SharedPreferences;

import consent.ConsentUpdateListener;
import consentform.FormProvider;
import runtime.EventBuilder;
import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;

/**
 * Runs one of several small callbacks, chosen by {@code kind}, over up to three captured values.
 */
public final class DispatchTask implements IntCallback, SynchronizationGuard.CriticalSection, ConsentUpdateListener {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * Argument order is first, second, third, kind. What each of the three values holds depends on
     * kind, and each method casts them to the types it expects.
     */
    public DispatchTask(final Object first, final Object second, final Object third, final int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Kind 2 stored one event and kind 3 read event rows. Every other kind built client metrics
     * from a cursor of (log source, drop reason code, count) rows. These were datatransport's
     * SQLiteEventStore lambdas (R8 merged them here); the store hands them its database or cursor
     * through SQLiteEventStore.Function, which, like the store's database and config, is
     * package-private in datatransport 3.1.8. The library runs its own copies, and only the
     * datatransport copies in this project (TaskWrapper.c kind 7, execute below) made these kinds.
     */
    public Object apply(final Object o) {
        throw new UnsupportedOperationException("SQLiteEventStore runs its own functions");
    }

    @Override
    public void onConsentUpdated() {
        // first is the consent manager, second the activity, third the result router.
        final ConsentManager consentManager = (ConsentManager)this.first;
        final MainActivity mainActivity = (MainActivity)this.second;
        final boolean finishing = mainActivity.isFinishing();
        final MainActivityResultRouter mainActivityResultRouter = (MainActivityResultRouter)this.third;
        // A finishing or destroyed activity cannot show a form, so the flow proceeds at once.
        if (finishing || mainActivity.isDestroyed()) {
            consentManager.initializeAds(mainActivityResultRouter);
            return;
        }
        final ConsentFormCallback consentFormCallback = new ConsentFormCallback(consentManager, mainActivityResultRouter, 1);
        final com.google.android.gms.internal.consent_sdk.b_2 a = com.google.android.gms.internal.consent_sdk.b_2.a(mainActivity);
        final c1_2 consentInfo = (c1_2)a.h.e();
        final com.google.android.gms.internal.consent_sdk.g_2 a2 = consentInfo.a;
        final SharedPreferences prefs = a2.b;
        int status = 0;
        // When the misconfigured flag is set, or the status is 1 or 3, no form is loaded and the
        // callback is dismissed directly.
        if (!prefs.getBoolean("is_pub_misconfigured", false)) {
            // The stored status is read only when consentInfo.b() is true; otherwise it stays 0.
            if (consentInfo.b()) {
                status = a2.b.getInt("consent_status", 0);
            }
            if (status != 1 && status != 3) {
                final C_2 c_2 = (C_2)a.g.e();
                c_2.i.get().add(System.currentTimeMillis());
                final p_2 formSource = (p_2)a.e.e();
                H_2.a();
                final o_2 formRequest = new o_2(mainActivity, consentFormCallback);
                final H2_2 errorCallback = new H2_2(3, consentFormCallback);
                formSource.getClass();
                H_2.a();
                final q_2 form = (q_2)formSource.c.get();
                if (form == null) {
                    // With no form, only the error callback runs; the handleFormError(null) below is skipped.
                    errorCallback.d(new q0_2(3, "No available form can be built.").a());
                    return;
                }
                final com.google.android.gms.internal.consent_sdk.c_2 component = (com.google.android.gms.internal.consent_sdk.c_2)formSource.a.e();
                component.getClass();
                final com.google.android.gms.internal.consent_sdk.b_2 graph = component.a;
                final H2_2 graphRoot = graph.b;
                final m3_2 provider = m3_2.a(new com.google.android.gms.internal.consent_sdk.e_2(graphRoot, 2));
                final H2_2 formValue = new H2_2(8, form);
                final H2_2 formHolder = new H2_2(7);
                H2_2 b4;
                m3_2 c4;
                final EventBuilder eventBuilder = new EventBuilder(b4 = graph.b, provider, graph.f, graph.i, formHolder, c4 = (m3_2)graph.c);
                final o_2 formOwner = new o_2(provider, eventBuilder);
                final m3_2 formProvider = m3_2.a(new FormProvider(b4, graph.d, provider, c4, formValue, formOwner, graph.g));
                // The holder may be filled only once; a second fill throws.
                if (formHolder.b != null) {
                    throw new IllegalStateException();
                }
                formHolder.b = formProvider;
                final com.google.android.gms.internal.consent_sdk.l_2 consentForm = (com.google.android.gms.internal.consent_sdk.l_2)formHolder.e();
                consentForm.n = true;
                consentForm.b(formRequest, errorCallback);
                return;
            }
        }
        consentFormCallback.handleFormError(null);
    }

    /**
     * datatransport's DefaultScheduler.schedule critical section (R8 merged it here): it stored the
     * event and asked the work scheduler for an upload. DefaultScheduler keeps its event store and
     * work scheduler private, and the library runs its own copy; nothing in the app creates this.
     */
    @Override
    public Object execute() {
        throw new UnsupportedOperationException("DefaultScheduler persists its own events");
    }

    @Override
    public void onResult(final int activityCode) {
        ((View)this.first).setEnabled(true);
        final AppCompatActivity hostActivity = (AppCompatActivity)this.second;
        if (hostActivity.isFinishing()) {
            return;
        }
        if (hostActivity.isDestroyed()) {
            return;
        }
        EntitlementClient.applyResult(hostActivity, activityCode);
        EntitlementClient.refresh(hostActivity);
        ((Runnable)this.third).run();
    }

    /**
     * handleResponse and run were Cronet's HttpEngine bridge callbacks (R8 merged them here): a
     * finished read (kinds 6 and 8) or a redirect (other kinds) passed on to the app-facing
     * callback. The bridge's classes are not in this build, only Cronet's API, and nothing in the
     * app creates these kinds.
     */
    public Object handleResponse() throws IOException {
        throw new UnsupportedOperationException("Cronet HttpEngine bridge is not in this build");
    }

    public void run() throws IOException {
        throw new UnsupportedOperationException("Cronet HttpEngine bridge is not in this build");
    }
}
