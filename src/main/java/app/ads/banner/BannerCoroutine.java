/*
 * Runs one of twenty-three small coroutine bodies for banner, native ad, cy0 view and callback
 * work, all held in one suspend-lambda class and chosen by caseIndex. A caller supplies up to two
 * captured objects through a constructor. create copies them into a fresh instance bound to a new
 * continuation, and for some cases takes its own first argument as primary. invoke then runs
 * invokeSuspend on that copy, which switches on caseIndex again and does the work. Most cases hand
 * Unit back to the invoker, while cases 5, 11, 14, 19 and 20 pass their body's own result through
 * invoke.
 */
package app.ads.banner;

import ads.AdCallback;
import ads.AdChoicesPlacement;
import ads.AdChoicesView;
import ads.AdError;
import ads.AdValue;

import coroutines.Builders;
import coroutines.CoroutineKeys;
import coroutines.ScopeElement;
import coroutines.TimeoutCancellation;

import ads_mobile_sdk.ae1;
import ads_mobile_sdk.ae2;
import ads_mobile_sdk.ah3;
import ads_mobile_sdk.ao;
import ads_mobile_sdk.av0;
import ads_mobile_sdk.ax0;
import ads_mobile_sdk.b82;
import ads_mobile_sdk.bt2;
import ads_mobile_sdk.cy0;
import ads_mobile_sdk.d6;
import ads_mobile_sdk.eo2;
import ads_mobile_sdk.ev0;
import ads_mobile_sdk.ew1;
import ads_mobile_sdk.fv2;
import ads_mobile_sdk.fw0;
import ads_mobile_sdk.g0_2;
import ads_mobile_sdk.gp;
import ads_mobile_sdk.gp3;
import ads_mobile_sdk.h33;
import ads_mobile_sdk.h52;
import ads_mobile_sdk.hh3;
import ads_mobile_sdk.hr1;
import ads_mobile_sdk.hv0;
import ads_mobile_sdk.it1;
import ads_mobile_sdk.iw1;
import ads_mobile_sdk.j42;
import ads_mobile_sdk.k01;
import ads_mobile_sdk.mv0;
import ads_mobile_sdk.nj3;
import ads_mobile_sdk.nz;
import ads_mobile_sdk.ou0;
import ads_mobile_sdk.ov;
import ads_mobile_sdk.ph0;
import ads_mobile_sdk.q6;
import ads_mobile_sdk.rd1;
import ads_mobile_sdk.rg3;
import ads_mobile_sdk.rh3;
import ads_mobile_sdk.ru0;
import ads_mobile_sdk.ry0;
import ads_mobile_sdk.s52;
import ads_mobile_sdk.s_2;
import ads_mobile_sdk.sb0;
import ads_mobile_sdk.t61;
import ads_mobile_sdk.td0;
import ads_mobile_sdk.td1;
import ads_mobile_sdk.tu0;
import ads_mobile_sdk.uo2;
import ads_mobile_sdk.uw0;
import ads_mobile_sdk.v82;
import ads_mobile_sdk.vd1;
import ads_mobile_sdk.we1;
import ads_mobile_sdk.wr3;
import ads_mobile_sdk.xh3;
import ads_mobile_sdk.xu0;
import ads_mobile_sdk.xv;
import ads_mobile_sdk.z2_2;
import ads_mobile_sdk.zf1;
import ads_mobile_sdk.zt1;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toolbar;

import common.ClickListener;
import common.ContextKey;
import app.common.Defaults;
import common.Dispatcher;
import common.DisplayTarget;
import common.UnwrappedException;
import common.ViewHolder;

import com.obdezo.clipboard.Analytics;
import com.obdezo.clipboard.UnlockActivity;
import com.google.android.gms.internal.auth.l_2;
import com.google.gson.JsonObject;

import lang.Unit;

import values.EmptyArgs;

import java.io.File;
import java.util.WeakHashMap;
import java.util.concurrent.CancellationException;

import lambdas.ActionHolder;

import functions.NoArgFunction;
import functions.TwoArgFunction;

import continuations.Continuation;
import results.Results;
import checks.Preconditions;
import reflect.PropertyRef;
import logging.LogSink;
import app.settings.AppState;
import app.clipboard.TaskRunnable;
import app.events.TaskWrapper;
import rewarded.RewardItem;
import scopes.ContextScope;

public final class BannerCoroutine extends ActionHolder implements TwoArgFunction {
    /**
     * Picks the body that create, invoke and invokeSuspend run. Values 0 to 21 have their own
     * cases, and every other value falls to the default branch, including the 22 that create gives
     * the last kind.
     */
    public final int caseIndex;
    /**
     * First captured object. It is not final because create assigns it after construction for
     * cases 1, 3, 6, 8, 12, 14, 21 and the default, where it comes from the argument passed to
     * create rather than from this instance.
     */
    public Object primary;
    /**
     * Second captured object, fixed at construction. create and invoke cast it to the type its
     * case expects, so a wrong type for the index shows up as a ClassCastException when the copy
     * is built, not later when the body runs.
     */
    public final Object secondary;
    /**
     * Used by the kinds whose primary is filled in later by create. primary stays null until
     * create assigns it.
     */
    public BannerCoroutine(Object obj, Continuation completion, int i) {
        this.caseIndex = i;
        this.secondary = obj;
        super(2, completion);
    }




    /**
     * Captures both objects in the order primary, secondary. create uses this form for cases 0, 4,
     * 5, 7, 10, 11, 13 and 17 to 20.
     */
    public BannerCoroutine(Object obj, Object obj2, Continuation completion, int i) {
        this.caseIndex = i;
        this.primary = obj;
        this.secondary = obj2;
        super(2, completion);
    }

    /**
     * Same captures with the continuation first. create uses it for cases 2, 9, 15 and 16, whose
     * primary is a ph0.
     */
    public BannerCoroutine(Continuation completion, ph0 listener, Object obj, int i) {
        this.caseIndex = i;
        this.primary = listener;
        this.secondary = obj;
        super(2, completion);
    }

    /**
     * Builds a fresh instance of the same kind bound to completion, so one captured template can
     * be started many times without sharing a continuation. For cases that take the argument, obj
     * becomes the new primary. In case 1, for example, the template keeps only its hr1 in
     * secondary, and each call supplies the cy0 that invokeSuspend later updates.
     */
    @Override
    public final Continuation create(Object obj, Continuation completion) {
        switch (this.caseIndex) {
            case 0:
                return new BannerCoroutine((BannerContainer)this.primary, (BannerRequest)this.secondary, completion, 0);
            case 1:
                BannerCoroutine bannerCoroutine1 = new BannerCoroutine((hr1)this.secondary, completion, 1);
                bannerCoroutine1.primary = obj;
                return bannerCoroutine1;
            case 2:
                return new BannerCoroutine(completion, (ph0)this.primary, (AdError)this.secondary, 2);
            case 3:
                BannerCoroutine bannerCoroutine3 = new BannerCoroutine((xv)this.secondary, completion,3);
                bannerCoroutine3.primary = obj;
                return bannerCoroutine3;
            case 4:
                return new BannerCoroutine((h33)this.primary, (cy0)this.secondary,completion, 4);
            case 5:
                return new BannerCoroutine((cy0)this.primary, (Toolbar) this.secondary, completion, 5);
            case 6:
                BannerCoroutine bannerCoroutine6 = new BannerCoroutine((j42)this.secondary, completion, 6);
                bannerCoroutine6.primary = obj;
                return bannerCoroutine6;
            case 7:
                return new BannerCoroutine((iw1)this.primary, (ew1)this.secondary, completion, 7);
            case 8:
                BannerCoroutine bannerCoroutine8 = new BannerCoroutine((gp3)this.secondary, completion, 8);
                bannerCoroutine8.primary = obj;
                return bannerCoroutine8;
            case 9:
                return new BannerCoroutine(completion, (ph0)this.primary, (AdValue)this.secondary, 9);
            case 10:
                return new BannerCoroutine((cy0)this.primary, (k01)this.secondary,completion, 10);
            case 11:
                return new BannerCoroutine((ae2)this.primary, (String) this.secondary, completion, 11);
            case 12:
                BannerCoroutine bannerCoroutine12 = new BannerCoroutine((wr3)this.secondary, completion, 12);
                bannerCoroutine12.primary = obj;
                return bannerCoroutine12;
            case 13:
                return new BannerCoroutine((nj3)this.primary, (Context) this.secondary, completion, 13);
            case 14:
                BannerCoroutine bannerCoroutine14 = new BannerCoroutine((td0)this.secondary, completion, 14);
                bannerCoroutine14.primary = obj;
                return bannerCoroutine14;
            case 15:
                return new BannerCoroutine(completion, (ph0)this.primary, (String) this.secondary, 15);
            case 16:
                return new BannerCoroutine(completion, (ph0)this.primary, (RewardItem)this.secondary, 16);
            case 17:
                return new BannerCoroutine((uo2)this.primary, (DisplayTarget) this.secondary,completion, 17);
            case 18:
                return new BannerCoroutine((JsonObject)this.primary, (it1)this.secondary,completion, 18);
            case 19:
                return new BannerCoroutine((b82)this.primary, (q6)this.secondary,completion, 19);
            case 20:
                return new BannerCoroutine((ViewParent)this.primary, (v82)this.secondary, completion, 20);
            case 21:
                BannerCoroutine bannerCoroutine21 = new BannerCoroutine((z2_2)this.secondary, completion, 21);
                bannerCoroutine21.primary = obj;
                return bannerCoroutine21;
            default:
                BannerCoroutine bannerCoroutine22 = new BannerCoroutine((ClickListener)this.secondary, completion, 22);
                bannerCoroutine22.primary = obj;
                return bannerCoroutine22;
        }
    }

    /**
     * Starts the body for one call. It builds a copy through create, or for cases 5, 11, 19 and 20
     * constructs the copy directly from this instance's fields, then runs invokeSuspend with Unit
     * as the resume value. Those four cases and case 14 return what the body returned, such as the
     * ev0 or hv0 from case 11 or the possibly null result of case 5. Every other case discards the
     * body's result and returns Unit.
     */
    @Override
    public final Object invoke(Object obj, Object completion) {
        switch (this.caseIndex) {
            case 0:
                BannerCoroutine bannerCoroutine0 = (BannerCoroutine) create(obj, (Continuation) completion);
                Unit unit0 = Unit.INSTANCE;
                bannerCoroutine0.invokeSuspend(unit0);
                return unit0;
            case 1:
                BannerCoroutine bannerCoroutine1 = (BannerCoroutine) create(obj, (Continuation) completion);
                Unit unit1 = Unit.INSTANCE;
                bannerCoroutine1.invokeSuspend(unit1);
                return unit1;
            case 2:
                BannerCoroutine bannerCoroutine2 = (BannerCoroutine) create(obj, (Continuation) completion);
                Unit unit2 = Unit.INSTANCE;
                bannerCoroutine2.invokeSuspend(unit2);
                return unit2;
            case 3:
                BannerCoroutine bannerCoroutine3 = (BannerCoroutine) create(obj, (Continuation) completion);
                Unit unit3 = Unit.INSTANCE;
                bannerCoroutine3.invokeSuspend(unit3);
                return unit3;
            case 4:
                BannerCoroutine bannerCoroutine4 = (BannerCoroutine) create(obj, (Continuation) completion);
                Unit unit4 = Unit.INSTANCE;
                bannerCoroutine4.invokeSuspend(unit4);
                return unit4;
            case 5:
                return new BannerCoroutine((cy0)this.primary, (Toolbar) this.secondary, (Continuation) completion, 5).invokeSuspend(Unit.INSTANCE);
            case 6:
                BannerCoroutine bannerCoroutine6 = (BannerCoroutine) create(obj, (Continuation) completion);
                Unit unit6 = Unit.INSTANCE;
                bannerCoroutine6.invokeSuspend(unit6);
                return unit6;
            case 7:
                BannerCoroutine bannerCoroutine7 = (BannerCoroutine) create(obj, (Continuation) completion);
                Unit unit7 = Unit.INSTANCE;
                bannerCoroutine7.invokeSuspend(unit7);
                return unit7;
            case 8:
                BannerCoroutine bannerCoroutine8 = (BannerCoroutine) create(obj, (Continuation) completion);
                Unit unit8 = Unit.INSTANCE;
                bannerCoroutine8.invokeSuspend(unit8);
                return unit8;
            case 9:
                BannerCoroutine bannerCoroutine9 = (BannerCoroutine) create(obj, (Continuation) completion);
                Unit unit9 = Unit.INSTANCE;
                bannerCoroutine9.invokeSuspend(unit9);
                return unit9;
            case 10:
                BannerCoroutine bannerCoroutine10 = (BannerCoroutine) create(obj, (Continuation) completion);
                Unit unit10 = Unit.INSTANCE;
                bannerCoroutine10.invokeSuspend(unit10);
                return unit10;
            case 11:
                return new BannerCoroutine((ae2)this.primary, (String) this.secondary, (Continuation) completion, 11).invokeSuspend(Unit.INSTANCE);
            case 12:
                BannerCoroutine bannerCoroutine12 = (BannerCoroutine) create(obj, (Continuation) completion);
                Unit unit12 = Unit.INSTANCE;
                bannerCoroutine12.invokeSuspend(unit12);
                return unit12;
            case 13:
                BannerCoroutine bannerCoroutine13 = (BannerCoroutine) create(obj, (Continuation) completion);
                Unit unit13 = Unit.INSTANCE;
                bannerCoroutine13.invokeSuspend(unit13);
                return unit13;
            case 14:
                BannerCoroutine bannerCoroutine14 = (BannerCoroutine) create(obj, (Continuation) completion);
                return bannerCoroutine14.invokeSuspend(Unit.INSTANCE);
            case 15:
                BannerCoroutine bannerCoroutine15 = (BannerCoroutine) create(obj, (Continuation) completion);
                Unit unit15 = Unit.INSTANCE;
                bannerCoroutine15.invokeSuspend(unit15);
                return unit15;
            case 16:
                BannerCoroutine bannerCoroutine16 = (BannerCoroutine) create(obj, (Continuation) completion);
                Unit unit16 = Unit.INSTANCE;
                bannerCoroutine16.invokeSuspend(unit16);
                return unit16;
            case 17:
                BannerCoroutine bannerCoroutine17 = (BannerCoroutine) create(obj, (Continuation) completion);
                Unit unit17 = Unit.INSTANCE;
                bannerCoroutine17.invokeSuspend(unit17);
                return unit17;
            case 18:
                BannerCoroutine bannerCoroutine18 = (BannerCoroutine) create(obj, (Continuation) completion);
                Unit unit18 = Unit.INSTANCE;
                bannerCoroutine18.invokeSuspend(unit18);
                return unit18;
            case 19:
                return new BannerCoroutine((b82)this.primary, (q6) this.secondary, (Continuation) completion, 19).invokeSuspend(Unit.INSTANCE);
            case 20:
                return new BannerCoroutine((ViewParent)this.primary, (v82) this.secondary, (Continuation) completion, 20).invokeSuspend(Unit.INSTANCE);
            case 21:
                BannerCoroutine bannerCoroutine21 = (BannerCoroutine)create(obj, (Continuation) completion);
                Unit unit21 = Unit.INSTANCE;
                bannerCoroutine21.invokeSuspend(unit21);
                return unit21;
            default:
                BannerCoroutine bannerCoroutine22 = (BannerCoroutine)create(obj, (Continuation) completion);
                Unit unit22 = Unit.INSTANCE;
                bannerCoroutine22.invokeSuspend(unit22);
                return unit22;
        }
    }

    /**
     * Runs the body chosen by caseIndex on the captured objects. Each case hands the resume value
     * to Results.throwOnFailure before any other step.
     */
    @Override
    public final Object invokeSuspend(Object obj) {
        // Stays null unless case 0 finds its container hosted by an Activity; only case 0 reads
        // it.
        Activity activity = null;
        switch (this.caseIndex) {
            case 0: {
                Results.throwOnFailure(obj);
                int i0 = BannerContainer.FLAGS;
                BannerContainer container0 = (BannerContainer) this.primary;
                Context context0 = container0.getContext();
                // Only an Activity context is forwarded to the g0_2 call below. A container built
                // on any other Context skips that step.
                if (context0 instanceof Activity) {
                    activity = (Activity) context0;
                }
                // Clears any earlier banner first, so after addView below the container holds only
                // the new banner view.
                container0.removeAllViews();
                BannerRequest request0 = (BannerRequest) this.secondary;
                container0.request = request0;
                // The same request object is read as bt2 here and as ov below, so a BannerRequest
                // passed to this case must be both.
                bt2 bannerAd = (bt2)request0;
                // Both request and adInfo are assigned before bind is called. adInfo is taken from
                // the l() of the td1 held in the request's e.t.
                container0.adInfo = ((td1)bannerAd.e.t.a("The backing field has not yet been initialized.")).l();
                container0.bind();
                // Reports the Activity with s_2.CREATED to the g0_2 taken from ru0's E provider.
                // This is skipped when the container's context is not an Activity.
                if (activity != null) {
                    Defaults.DEFAULT.getClass();
                    ((g0_2)((sb0)ru0.a()).E.get()).a(activity, s_2.CREATED);
                }
                View view0 = bannerAd.c;
                ViewParent viewParent0 = view0.getParent();
                // Android's addView throws when the child already has a parent. A banner view
                // still attached to a ViewGroup is therefore logged with its response's domain and
                // detached first. A parent that is not a ViewGroup is left alone.
                if (viewParent0 instanceof ViewGroup) {
                    String ad_domain = ((ov)request0).a().getResponseInfo().b();
                    LogSink logSink = xu0.a;
                    xu0.c("Banner view provided from " + ad_domain + " already has a "+"parent view. Removing its old parent.", null);
                    ((ViewGroup)viewParent0).removeView(view0);
                }
                container0.addView(view0);
                return Unit.INSTANCE;
            }
            case 1: {
                // Stores the captured hr1 on the state object returned by b() of the cy0 passed to
                // create.
                Results.throwOnFailure(obj);
                ((cy0)this.primary).b().q = (hr1) this.secondary;
                return Unit.INSTANCE;
            }
            case 2: {
                Results.throwOnFailure(obj);
                // When a() returns null, the AdError is not delivered anywhere and the body still
                // returns Unit.
                AdCallback adapterResponseInfo = ((ph0)this.primary).a();
                if (adapterResponseInfo != null) {
                    adapterResponseInfo.onFailed((AdError) this.secondary);
                }
                return Unit.INSTANCE;
            }
            case 3: {
                Results.throwOnFailure(obj);
                // Writes the xv's u flag through the o delegate, passing the property metadata at
                // index 3 of ry0.w, rather than as a plain field write.
                cy0 captchaView2 = (cy0)this.primary;
                ry0 captchaState = captchaView2.b();
                boolean value = ((xv)this.secondary).u;
                PropertyRef property = ry0.w[3];
                captchaState.o.setValue(captchaState, property, Boolean.valueOf(value));
                return Unit.INSTANCE;
            }
            case 4: {
                // Sets the h flag on the h33's c to true with getAndSet, discarding its old value,
                // then makes the cy0 visible (0 is View.VISIBLE).
                Results.throwOnFailure(obj);
                ((h33)this.primary).c.h.getAndSet(true);
                ((cy0)this.secondary).setVisibility(0);
                return Unit.INSTANCE;
            }
            case 5: {
                Results.throwOnFailure(obj);
                // Shows the cy0's current URL as the toolbar subtitle. When getUrl returns null,
                // the subtitle is left unchanged and the body returns null instead of Unit, and
                // invoke passes that null on to its caller.
                cy0 captchaView = (cy0)this.primary;
                Unit unit = null;
                String url = captchaView.getUrl();
                if (url != null) {
                    ((Toolbar)this.secondary).setSubtitle(url);
                    unit = Unit.INSTANCE;
                }
                return unit;
            }
            case 6: {
                // The SQLiteDatabase is the argument given to create. It and the captured j42 both
                // go to the static j42.a.
                Results.throwOnFailure(obj);
                j42.a((j42)this.secondary,(SQLiteDatabase)this.primary);
                return Unit.INSTANCE;
            }
            case 7: {
                Results.throwOnFailure(obj);
                // Places the ad choices icon and fills the media view of the ew1. Attribution
                // settings come from the manager's h JsonObject. A missing object, or an
                // attribution entry that is not an object, leaves attrObj1 null.
                iw1 nativeAdViewHolderManager1 = (iw1)this.primary;
                JsonObject metaObj1 = nativeAdViewHolderManager1.h;
                JsonObject attrObj1 = null;
                if (metaObj1 != null) {
                    try {
                        attrObj1 = metaObj1.getAsJsonObject("attribution");
                    } catch (Exception exception0) {
                        // no usable attribution settings
                        attrObj1 = null;
                    }
                }
                ew1 nativeAdView0 = (ew1)this.secondary;
                AdChoicesView mediaView0 = null;
                boolean usePublisherView = false;
                // A missing allow_pub_rendering key or a non-boolean value throws inside the try
                // and counts as false. Only when it is true is the view that b returns for "3011"
                // considered, and it is used only if it is an AdChoicesView.
                if (attrObj1 != null) {
                    boolean allowPubRendering;
                    try {
                        allowPubRendering = attrObj1.get("allow_pub_rendering").getAsBoolean();
                    } catch (Exception exception1) {
                        allowPubRendering = false;
                    }
                    if (allowPubRendering) {
                        View view2 = nativeAdView0.b("3011");
                        if (view2 instanceof AdChoicesView) {
                            mediaView0 = (AdChoicesView) view2;
                        }
                    }
                }
                // usePublisherView is true exactly when that publisher slot was found. It turns
                // off the corner placement below and puts the icon inside that slot instead of in
                // a new wrapper.
                if (mediaView0 != null) {
                    usePublisherView = true;
                }
                View originView1 = nativeAdView0.c();
                // Without a context from the view returned by c(), the whole ad choices step is
                // skipped, though the media step below still runs.
                Context context1 = originView1 == null ? null : originView1.getContext();
                it1 nativeAdViewHolder0 = nativeAdViewHolderManager1.c;
                if (context1 != null) {
                    View adChoicesView = null;
                    // Wrap-content size (-2 is WRAP_CONTENT). Rules are added to it only when the
                    // icon goes into a new wrapper rather than into the publisher slot.
                    RelativeLayout.LayoutParams layoutParams0 = new RelativeLayout.LayoutParams(-2, -2);
                    // An icon view already held in the it1's t field takes priority. A new t61 is
                    // built from the rd1 info only when t is null.
                    View nativeAboveAdView0 = nativeAdViewHolder0.t;
                    if (nativeAboveAdView0 != null) {
                        if (!usePublisherView) {
                            // A null placement leaves the view's existing layout parameters in
                            // place, since setLayoutParams is called only inside this check.
                            AdChoicesPlacement placement = nativeAdViewHolder0.u;
                            if (placement != null) {
                                // 9/11: align parent left/right, 10/12: align parent top/bottom
                                switch (placement) {
                                    case TOP_LEFT:
                                        layoutParams0.addRule(10);
                                        layoutParams0.addRule(9);
                                        break;
                                    case BOTTOM_LEFT:
                                        layoutParams0.addRule(12);
                                        layoutParams0.addRule(9);
                                        break;
                                    case BOTTOM_RIGHT:
                                        layoutParams0.addRule(12);
                                        layoutParams0.addRule(11);
                                        break;
                                    case TOP_RIGHT:
                                        layoutParams0.addRule(10);
                                        layoutParams0.addRule(11);
                                        break;
                                    // Any other placement adds no rule, so the view sits in the
                                    // RelativeLayout's top-left corner.
                                    default:
                                        break;
                                }
                                nativeAboveAdView0.setLayoutParams(layoutParams0);
                            }
                        }
                        adChoicesView = nativeAboveAdView0;
                    } else {
                        // Without t, the rd1 info drives the icon. For BOTTOM_RIGHT, for example,
                        // rules 12 and 11 are added, aligning the new t61 to its parent's bottom
                        // and right edges.
                        rd1 adChoicesInfo = nativeAdViewHolder0.h;
                        if (adChoicesInfo != null) {
                            if (!usePublisherView) {
                                switch (adChoicesInfo.g) {
                                    case TOP_LEFT:
                                        layoutParams0.addRule(10);
                                        layoutParams0.addRule(9);
                                        break;
                                    case BOTTOM_LEFT:
                                        layoutParams0.addRule(12);
                                        layoutParams0.addRule(9);
                                        break;
                                    case BOTTOM_RIGHT:
                                        layoutParams0.addRule(12);
                                        layoutParams0.addRule(11);
                                        break;
                                    case TOP_RIGHT:
                                        layoutParams0.addRule(10);
                                        layoutParams0.addRule(11);
                                        break;
                                    default:
                                        break;
                                }
                            }
                            // The t61 is built even when usePublisherView skips the rules. Its
                            // content description is the value that the ov's a returns for
                            // gads:ad_choices_content_description, with "Ad Choices Icon" passed
                            // alongside the key.
                            t61 adChoicesView2 = new t61(context1, adChoicesInfo, layoutParams0);
                            ov bannerContainer2 = nativeAdViewHolderManager1.d;
                            bannerContainer2.getClass();
                            adChoicesView2.setContentDescription((String) bannerContainer2.a("gads:ad_choices_content_description", "Ad Choices Icon", ao.a$26));
                            adChoicesView = adChoicesView2;
                        }
                    }
                    // A view can have only one parent, so the icon is detached from any current
                    // one before it is added below.
                    if (adChoicesView != null) {
                        ViewGroup viewGroup0 = (ViewGroup) adChoicesView.getParent();
                        if (viewGroup0 != null) {
                            viewGroup0.removeView(adChoicesView);
                        }
                        // In the publisher slot, the slot's previous children are cleared and the
                        // icon becomes its only child. Otherwise the icon goes into a new
                        // match-parent AdChoicesView added to the ew1's d() container, and it is
                        // not attached anywhere if d() returns null.
                        if (usePublisherView) {
                            if (mediaView0 != null) {
                                mediaView0.removeAllViews();
                            }
                            if (mediaView0 != null) {
                                mediaView0.addView(adChoicesView);
                            }
                        } else {
                            AdChoicesView btn = new AdChoicesView(context1);
                            btn.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
                            btn.addView(adChoicesView);
                            ViewGroup viewGroup1 = nativeAdView0.d();
                            if (viewGroup1 != null) {
                                viewGroup1.addView(btn);
                            }
                        }
                        // On either path the icon is handed back to the ew1 under "3012".
                        nativeAdView0.a(adChoicesView, "3012");
                    }
                }
                // Media step: the view returned for "3010" is used only if it is a ViewGroup.
                View mediaBinderView = nativeAdView0.b("3010");
                ViewGroup mediaView = mediaBinderView instanceof ViewGroup ? (ViewGroup) mediaBinderView : null;
                // The gp job is launched on the manager's b scope before the media view is filled,
                // and it starts even when mediaView is null.
                gp gp1 = new gp(nativeAdViewHolderManager1, mediaView, null, 6);
                Builders.launch(nativeAdViewHolderManager1.b, null, null, gp1, 3);
                if (mediaView != null) {
                    // When the manager's a accepts the media view, no image is added here.
                    // Instead, the cy0 in the holder's j, if present, gets a TaskWrapper around
                    // the ew1 in its u field.
                    if (nativeAdViewHolderManager1.a(mediaView)) {
                        cy0 mediaContentView = nativeAdViewHolder0.j;
                        if (mediaContentView != null) {
                            mediaContentView.u = new TaskWrapper(12, nativeAdView0);
                        }
                    } else {
                        // Otherwise the media view is cleared and, when the we1's data holds an
                        // image drawable, filled with one match-parent ImageView; without a
                        // drawable it stays empty. The scale type comes from the ew1's e(), or
                        // from iw1.i when that returns null.
                        mediaView.removeAllViews();
                        View originView2 = nativeAdView0.c();
                        if (originView2 != null) {
                            Context context0 = originView2.getContext();
                            Preconditions.checkNotNull(context0);
                            we1 nativeAdImage = nativeAdViewHolderManager1.e;
                            nativeAdImage.getClass();
                            zf1 imageInfo = nativeAdImage.a.f;
                            Drawable image = imageInfo == null ? null : imageInfo.a;
                            if (image != null) {
                                ImageView imageView0 = new ImageView(context0);
                                imageView0.setImageDrawable(image);
                                ImageView.ScaleType nativeAdImageScale = nativeAdView0.e();
                                if (nativeAdImageScale == null) {
                                    nativeAdImageScale = iw1.i;
                                }

                                imageView0.setScaleType(nativeAdImageScale);
                                imageView0.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
                                mediaView.addView(imageView0);
                            }
                        }
                    }
                }
                return Unit.INSTANCE;
            }
            case 8: {
                // Stores the gp3 in the q field of the cy0 given to create.
                Results.throwOnFailure(obj);
                ((cy0)this.primary).q = (gp3) this.secondary;
                return Unit.INSTANCE;
            }
            case 9: {
                Results.throwOnFailure(obj);
                // The paid value goes to onPaid only when a() returns a callback, and the non-null
                // check on value runs only in that case.
                AdCallback callback = ((ph0)this.primary).a();
                if (callback != null) {
                    Preconditions.checkParameterNotNull((AdValue) this.secondary, "value");
                    callback.onPaid((AdValue) this.secondary);
                }
                return Unit.INSTANCE;
            }
            case 10: {
                Results.throwOnFailure(obj);
                // Hides the cy0 (8 is View.GONE) before trying to remove it from a window.
                cy0 captchaView3 = (cy0)this.primary;
                captchaView3.setVisibility(8);
                k01 removeCallback = (k01) this.secondary;
                // There are two candidate managers. wm comes from the k01's b holder. wm2 comes
                // from the Activity behind the view held by zt1's c, and is found only when that
                // holder, its view and an Activity context all exist.
                ViewManager wm = (WindowManager) removeCallback.b.a.get();
                ViewHolder nativeAdViewHolder = (ViewHolder) ((zt1)removeCallback.c.get()).c.get();
                View nativeAdView;
                Context context = null;
                if (nativeAdViewHolder != null) {
                    nativeAdView = ((ew1)nativeAdViewHolder).c();
                } else {
                    nativeAdView = null;
                }
                if (nativeAdView != null) {
                    Context adContext = nativeAdView.getContext();
                    if (adContext instanceof Activity) {
                        context = (Activity) adContext;
                    }
                }
                ViewManager wm2 = null;
                if (context != null) {
                    wm2 = (WindowManager) context.getSystemService(WindowManager.class);
                }
                // Only a view attached to a window has a token. Removal through one manager, the
                // injected one first, is attempted only then, and otherwise the failure is logged.
                if (captchaView3.getWindowToken() != null) {
                    // With a window token but neither manager available, nothing is removed and
                    // nothing is logged.
                    if (wm != null) {
                        wm.removeView(captchaView3);
                    } else if (wm2 != null) {
                        wm2.removeView(captchaView3);
                    }
                } else {
                    xh3.a(
                            "Failed to remove validator from WindowManager",null,6);
                }
                return Unit.INSTANCE;
            }
            case 11: {
                Results.throwOnFailure(obj);
                // Deletes the named file from the d6 cache store and returns a result object. The
                // work is wrapped in an rg3 obtained from hh3.a for
                // fw0.CUI_NAME_PERSISTENT_CACHE_FILE_DELETE.
                String adapter = (String) this.secondary;
                d6 cacheStore = ((ae2)this.primary).b_3;
                cacheStore.getClass();
                Preconditions.checkParameterNotNull(adapter, "filename");
                fw0 cui = fw0.CUI_NAME_PERSISTENT_CACHE_FILE_DELETE;
                WeakHashMap registry = hh3.a_3;
                rg3 cuiCallback = hh3.a(cui, EmptyArgs.INSTANCE, true);

                Object result;
                try {
                ae1 err = ae1.INTERNAL_ERROR;
                // The store's b flag remembers a directory once it has been found. While the flag
                // is false, each call checks a.exists() again and records the answer.
                if (cacheStore.b || (cacheStore.b = cacheStore.a.exists())) {
                    // Outcomes: hv0 with Unit after a successful delete. ev0 with INTERNAL_ERROR
                    // and a message for an unresolvable name, a missing file, a failed delete, or
                    // a missing directory.
                    File file = cacheStore.b(adapter);
                    if (file == null) {
                        result = new ev0("Invalid filename", err);
                    } else if (file.exists()) {
                        if (file.delete()) {
                            Unit unit = Unit.INSTANCE;
                            result = new hv0(unit);
                        } else {
                            result = new ev0("Failed to delete file", err);
                        }
                    } else {
                        result = new ev0("File not found", err);
                    }
                } else {
                    result = new ev0("Cache directory not found", err);
                }

                // Results that are av0 are passed to xh3.a with false before returning.
                if (result instanceof av0) {
                    xh3.a((av0) result, false);
                }
                } catch (Throwable th) {
                    // Every throwable first goes to the callback's b. UnwrappedException is
                    // rethrown unchanged right after that, skipping a. All others go to a and are
                    // then mapped: TimeoutCancellation to uw0, CancellationException to ou0, mv0
                    // unchanged, and anything else wrapped in tu0.
                    try {
                        cuiCallback.b(th);
                        if (th instanceof UnwrappedException) {
                            throw th;
                        }
                        cuiCallback.a(th);
                        // Tested before the CancellationException branch, so a TimeoutCancellation
                        // gets uw0 even if it is also a CancellationException.
                        if (th instanceof TimeoutCancellation) {
                            throw new uw0((TimeoutCancellation) th);
                        }
                        if (th instanceof CancellationException) {
                            throw new ou0((CancellationException) th);
                        }
                        if (th instanceof mv0) {
                            throw th;
                        }
                        throw new tu0(th);
                    } catch (Throwable th2) {
                        // close the callback with the failure before passing it on
                        l_2.e(cuiCallback, th2);
                        // Every throwable from the handler above lands here, whether rethrown or
                        // newly wrapped. rethrow lets it leave without a checked-exception
                        // declaration.
                        throw rethrow(th2);
                    }
                }
                // close runs only on the success path; failures reach the callback through l_2.e
                // instead.
                cuiCallback.close();
                return result;
            }
            case 12: {
                Results.throwOnFailure(obj);
                cy0 captchaView4 = (cy0)this.primary;

                captchaView4.b().r = (wr3)this.secondary;
                return Unit.INSTANCE;
            }
            case 13: {
                Results.throwOnFailure(obj);
                int flags = nj3.Y;
                nj3 preRegistrationView = (nj3)this.primary;
                // Passes the captured Context to the nj3's a.
                preRegistrationView.a((Context)this.secondary);
                return Unit.INSTANCE;
            }
            case 14: {
                Results.throwOnFailure(obj);
                // Builds a bt2 for the td1 given to create, using the uo2 in the td0's k holder,
                // and returns it through invoke. The holder is read once for the y check and again
                // for the constructor. A null y makes Preconditions report "adFrame" as
                // uninitialized instead of building anything.
                td1 info2 = (td1)this.primary;
                td0 provider = (td0) this.secondary;
                uo2 anchorAd2 = (uo2)provider.k.get();
                fv2 iAdFrameContainer = anchorAd2.y;
                if (iAdFrameContainer != null) {
                    uo2 anchorAd3 = (uo2)provider.k.get();
                    bt2 bannerHelper = new bt2(info2, iAdFrameContainer, anchorAd3);
                    return bannerHelper;
                } else {
                    Preconditions.throwUninitialized("adFrame");
                    throw null;
                }
            }
            case 15: {
                Results.throwOnFailure(obj);
                ph0 listener = (ph0)this.primary;
                // only takes and releases the listener's lock
                synchronized(listener) {
                }
                return Unit.INSTANCE;
            }
            case 16: {
                Results.throwOnFailure(obj);
                // n is read while holding the ph0's lock, so the read is ordered with any code
                // that changes n under the same lock. The reward handling below runs after the
                // lock is released.
                ph0 rewardedAd = (ph0)this.primary;
                AppState handler;
                synchronized(rewardedAd) {
                    handler = rewardedAd.n;
                }

                // With a handler, its store is cast to UnlockActivity. adShown is set and an
                // ad_reward event is logged on the current thread, and the TaskRunnable is posted
                // to that Activity's UI thread. With no handler, the reward is ignored.
                if (handler != null) {
                    UnlockActivity unlockActivity = (UnlockActivity) handler.store;
                    unlockActivity.adShown = true;
                    Analytics.log("ad_reward");
                    unlockActivity.runOnUiThread(new TaskRunnable(26,handler));
                }
                return Unit.INSTANCE;
            }
            case 17: {
                Results.throwOnFailure(obj);
                // Releases or restarts work for the uo2, depending on its x. Each launch runs in a
                // new scope made from this coroutine's context with the rh3.b, job and handler
                // elements removed, so the launched work does not carry this coroutine's job.
                uo2 anchorAd0 = (uo2)this.primary;
                vd1 adRequestService = anchorAd0.x;
                CoroutineKeys handlerKey = CoroutineKeys.HANDLER;
                CoroutineKeys jobKey = CoroutineKeys.JOB;
                ContextKey requestInfo = rh3.b;
                // With an x present, gp gets the service and the captured DisplayTarget, and nz
                // gets the service, each in its own scope. x is then cleared, so the next run of
                // this case takes the other branch.
                if(adRequestService != null) {
                    Dispatcher mainDispatcher = ax0.f;
                    ContextScope posterBitmapScope = Builders.newScope(com.bumptech.glide.c_2.B(ScopeElement.INSTANCE,getContext()).minusKey(requestInfo).minusKey(jobKey).minusKey(handlerKey));
                    gp ppResult = new gp(null,adRequestService,(DisplayTarget)this.secondary);
                    Builders.launch(posterBitmapScope, null, null,ppResult,3);
                    ContextScope posterFackPP = Builders.newScope(com.bumptech.glide.c_2.B(ScopeElement.INSTANCE,getContext()).minusKey(requestInfo).minusKey(jobKey).minusKey(handlerKey));
                    nz posterFackPPScope = new nz(adRequestService, null, 10);
                    Builders.launch(posterFackPP, null, null, posterFackPPScope,3);
                    anchorAd0.x = null;
                } else {
                    // Without x, only eo2 is launched for the uo2.
                    Dispatcher mainDispatcher = ax0.f;
                    ContextScope posterAdRequest = Builders.newScope(com.bumptech.glide.c_2.B(ScopeElement.INSTANCE,getContext()).minusKey(requestInfo).minusKey(jobKey).minusKey(handlerKey));
                    eo2 posterFackBR = new eo2(anchorAd0, null,1);
                    Builders.launch(posterAdRequest, null, null, posterFackBR, 3);
                }
                return Unit.INSTANCE;
            }
            case 18: {
                Results.throwOnFailure(obj);
                JsonObject waterObj = (JsonObject) this.primary;
                String logoBase64 = "";
                // A null object, a missing watermark_overlay_png_base64 key, or a value that
                // cannot be read as a string all leave the empty default. Whatever results is
                // stored in the it1's v field.
                if (waterObj != null) {
                    try {
                        logoBase64 = waterObj.get("watermark_overlay_png_base64").getAsString();
                        Preconditions.checkExpressionNotNull(logoBase64, "getAsString(...)");
                    } catch (Exception e) {
                        logoBase64 = "";
                    }
                }
                ((it1) this.secondary).v = logoBase64;
                return Unit.INSTANCE;
            }
            case 19: {
                Results.throwOnFailure(obj);
                // Ends the q6 session through the h52 function built here, with errors reported to
                // the ah3 of the b82's s52. An exception from that call goes to the ah3 under
                // "FinishOmidSession" and the body returns null. Otherwise it returns the
                // function's result cast to Unit.
                s52 omidManager = ((b82)this.primary).f;
                omidManager.getClass();
                q6 adSession = (q6) this.secondary;
                Preconditions.checkParameterNotNull(adSession,"adSession");
                NoArgFunction finishSession = new h52(adSession, 0);
                ah3 errorReporter = omidManager.f;
                errorReporter.getClass();
                Object finished = null;

                try {
                    finished = finishSession.invoke();
                } catch (Exception e) {
                    errorReporter.a("FinishOmidSession", e);
                }
                return (Unit) finished;
            }
            case 20: {

                Results.throwOnFailure(obj);
                // primary is captured as a ViewParent and used here as a ViewGroup. The v82's view
                // from g() is removed from it. The v82's a is then called with the Context from
                // M.b(), or with the v82's own a field when that is null, and its result is
                // returned through invoke.
                ViewGroup anchorAdViewParent = (ViewGroup) this.primary;
                v82 anchorAdLoad = (v82)this.secondary;
                anchorAdViewParent.removeView(anchorAdLoad.g());
                Context parentContext = anchorAdLoad.M.b();
                obj = parentContext;
                if (obj == null) {
                    obj = anchorAdLoad.a;
                }

                return anchorAdLoad.a((Context)obj);
            }
            case 21: {
                Results.throwOnFailure(obj);
                // Sets the captured z2_2 on the cy0 given to create, through the p delegate with
                // the metadata at index 4 of ry0.w.
                cy0 captchaView5 = (cy0)this.primary;
                ry0 captchaState5 = captchaView5.b();
                PropertyRef property5 = ry0.w[4];
                captchaState5.p.setValue(captchaState5, property5, (z2_2) this.secondary);
                return Unit.INSTANCE;
            }
            default: {
                // Default case, reached for 22 and any other index: stores the ClickListener in
                // the p field of the cy0 given to create.
                Results.throwOnFailure(obj);
                ((cy0)this.primary).p = (ClickListener) this.secondary;
                return Unit.INSTANCE;
            }
        }
    }

    // Throws any throwable without declaring it as checked.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so thrown leaves as its own type. The
        // RuntimeException return type lets callers write throw rethrow(...), which the compiler
        // treats as ending the branch.
        throw (T) thrown;
    }
}
