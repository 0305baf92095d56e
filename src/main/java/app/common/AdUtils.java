/*
 * Groups static helpers for JSON conversion, SHA-256 hashing, dotted status strings, unwrapping
 * throwables, tiled view backgrounds, attestation URLs and provider loading, and holds shared task
 * instances. Each helper works on its own arguments and returns or applies its result directly, so
 * none depends on another having been called first. The class also declares two abstract hooks,
 * handleRequest and handleEvent, for subclasses to implement.
 */
package app.common;

import ads_mobile_sdk.a2_2;
import ads_mobile_sdk.e7;
import ads_mobile_sdk.h13;
import ads_mobile_sdk.ov;
import ads_mobile_sdk.rm0;
import ads_mobile_sdk.ul0;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.ServiceConfigurationError;
import java.util.logging.Level;
import java.util.logging.Logger;

import kotlin.text.Charsets;

public abstract class AdUtils {
    public static int version = 2;
    /**
     * Each of these instances is created once, when the class loads, and is shared by every reader
     * of the field; the number is passed unchanged to the constructor.
     */
    public static final ImportTransactionTask SIZE_2 = new ImportTransactionTask(2);
    public static final ImportTransactionTask SIZE_4 = new ImportTransactionTask(4);
    public static final ImportTransactionTask SIZE_6 = new ImportTransactionTask(6);
    public static final ImportTransactionTask SIZE_8 = new ImportTransactionTask(8);
    public static final ImportTransactionTask SIZE_10 = new ImportTransactionTask(10);
    public static final ImportTransactionTask SIZE_12 = new ImportTransactionTask(12);
    public static final ImportTransactionTask SIZE_14 = new ImportTransactionTask(14);
    public static final ImportTransactionTask SIZE_16 = new ImportTransactionTask(16);
    public static final ImportTransactionTask SIZE_18 = new ImportTransactionTask(18);
    public static final ImportTransactionTask SIZE_20 = new ImportTransactionTask(20);
    public static final ImportTransactionTask SIZE_22 = new ImportTransactionTask(22);
    public static final ImportTransactionTask SIZE_24 = new ImportTransactionTask(24);
    public static final com.google.android.gms.internal.play_billing.a_2 billingAdapter = new com.google.android.gms.internal.play_billing.a_2();
    public static final ImportTransactionTask SIZE_27 = new ImportTransactionTask(27);
    public static final ImportTransactionTask SIZE_29 = new ImportTransactionTask(29);
    /**
     * Same pattern as above, but these instances are TypeTask, and their arguments are odd
     * numbers.
     */
    public static final TypeTask TYPE_1 = new TypeTask(1);
    public static final TypeTask TYPE_3 = new TypeTask(3);
    public static final TypeTask TYPE_5 = new TypeTask(5);
    public static final TypeTask TYPE_7 = new TypeTask(7);
    /**
     * Despite the TYPE_ prefix, this is an ImportTransactionTask built with 0, not a TypeTask.
     */
    public static final ImportTransactionTask TYPE_0 = new ImportTransactionTask(0);

    /**
     * Returns null instead of throwing on bad input. A missing "name" makes get return null, so
     * getAsString throws and the catch runs. A "name" that is not a primitive, or an "info" that
     * is present but not an object, also ends in the catch. A missing "info" is not an error: null
     * is passed to h13 in its place.
     */
    public static h13 parseNamedInfo(JsonObject jsonObject) {
        try {
            String asString = jsonObject.get("name").getAsString();
            v4.h_2.d(asString, "getAsString(...)");
            JsonElement jsonElement = jsonObject.get("info");
            return new h13(jsonElement != null ? jsonElement.getAsJsonObject() : null, asString);
        } catch (Exception e) {
            // The error is recorded in the messages list of FileNames.errorReport(e). The
            // exception message is added, or the exception's class name when the message is null,
            // so the entry is never null.
            ArrayList messages = FileNames.errorReport(e).messages;
            String message = e.getMessage();
            messages.add(message == null ? e.getClass().getName() : message);
            return null;
        }
    }

    public static ul0 loadProvider() {
        ClassLoader classLoader = AdUtils.class.getClassLoader();
        // The generated registry loader is tried first; registered providers are the fallback.
        if (ul0.class.equals(ul0.class)) {
            Class<?> cls = null;
            try {
                // Passing true initializes the class as soon as it is found, so its static blocks
                // run here. ClassNotFoundException just means the class is absent, and control
                // falls through to the list-based lookup below.
                cls = Class.forName("com.google.protobuf.BlazeGeneratedExtensionRegistryLiteLoader", true, classLoader);
            } catch (ClassNotFoundException unused) {
            }
            if (cls != null) {
                try {
                    if (cls.getConstructor().newInstance() != null) {
                        throw new ClassCastException();
                    }
                } catch (ReflectiveOperationException e) {
                    // Reflective failures, such as a missing no-arg constructor or a constructor
                    // that throws, are rethrown unchecked as IllegalStateException and are not
                    // skipped.
                    throw new IllegalStateException(e);
                }
                throw null;
            }
        }
        Iterator iterator;
        try {
            iterator = Arrays.asList(new AdUtils[0]).iterator();
        } catch (Throwable th) {
            // Failure to obtain the iterator is reported as ServiceConfigurationError, keeping the
            // original message and cause.
            throw new ServiceConfigurationError(th.getMessage(), th);
        }
        ArrayList arrayList = new ArrayList();
        while (iterator.hasNext()) {
            try {
                if (iterator.next() != null) {
                    throw new ClassCastException();
                }
            } catch (ServiceConfigurationError e) {
                // A ServiceConfigurationError from one entry is logged at SEVERE and that entry is
                // skipped, so the loop moves on to the next one.
                Logger.getLogger(ov.class.getName()).log(Level.SEVERE, "Unable to load ul0", e);
                continue;
            }
            throw null;
        }
        // The size of the collected list picks the result. Exactly one entry is returned as it is,
        // an empty list gives null, and two or more are merged by reflectively invoking a static
        // combine(Collection) method on ul0.
        if (arrayList.size() == 1) {
            return (ul0) arrayList.get(0);
        }
        if (arrayList.size() == 0) {
            return null;
        }
        try {
            return (ul0) ul0.class.getMethod("combine", Collection.class).invoke(null, arrayList);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Builds {"firstline":{"uri","verb"},"headers":[{"name","value"}...],"body"}. The "headers"
     * key is left out when there are no headers, and "body" is left out when the body is null.
     * Example: verb "GET", uri "/a" and one header Accept: x give
     * {"firstline":{"uri":"/a","verb":"GET"},"headers":[{"name":"Accept","value":"x"}]}.
     */
    public static final JsonObject toJson(Q4.y_2 request) {
        JsonObject jsonObject = new JsonObject();
        JsonObject jsonObject2 = new JsonObject();
        jsonObject2.addProperty("uri", request.a.h);
        jsonObject2.addProperty("verb", request.b);
        jsonObject.add("firstline", jsonObject2);
        Q4.o_2 headers = request.c;
        if (headers.size() > 0) {
            JsonArray jsonArray = new JsonArray();
            D4.b_2 it = (D4.b_2) headers.iterator();
            while (it.hasNext()) {
                g4.e_2 header = (g4.e_2) it.next();
                JsonObject jsonObject3 = new JsonObject();
                jsonObject3.addProperty("name", (String) header.a);
                jsonObject3.addProperty("value", (String) header.b);
                jsonArray.add(jsonObject3);
            }
            jsonObject.add("headers", jsonArray);
        }
        D1.f_2 body = request.d;
        if (body != null) {
            // The body is serialized through its toString as UTF-8. Base64 flag 0 is Android's
            // DEFAULT mode, which pads the output, breaks lines every 76 characters and ends with
            // a newline.
            byte[] bytes = body.toString().getBytes(Charsets.UTF_8);
            v4.h_2.d(bytes, "getBytes(...)");
            jsonObject.addProperty("body", Base64.encodeToString(bytes, 0));
        }
        return jsonObject;
    }

    /**
     * These two are the only instance members; everything else here is static, so the helpers
     * never need an AdUtils instance.
     */
    public abstract Object handleRequest(RequestInput input, m4.h_2 scope);

    public abstract void handleEvent(B2.s_2 event);

    /**
     * Pure delegation to FileNames.format, with the same arguments in the same order.
     */
    public static String format(int i, String str) {
        return FileNames.format(i, str);
    }

    /**
     * A null adConfig yields an empty string. Otherwise the result is n, fillStatus.a and the
     * value returned by F4.a_2.e(duration), joined with dots. m0 must not be null, because its
     * length is read. num is used only when m0 is non-empty. Example: n "x", status 2 and a
     * converted time of 150 with an empty m0 give "x.2.150", and num is ignored.
     */
    public static String buildFillUrl(a2_2 adConfig, rm0 fillStatus, long duration, Integer num) {
        v4.h_2.e(fillStatus, "fillStatus");
        if (adConfig == null) {
            return "";
        }
        long time = F4.a_2.e(duration);
        String str = adConfig.n + "." + fillStatus.a + "." + time;
        String m0 = adConfig.m0;
        if (m0.length() > 0) {
            // The m0 suffix goes through FileNames.concat with a "." separator; num, when present,
            // is appended after one more dot.
            String withSuffix = FileNames.concat(str, ".", m0);
            return num != null ? withSuffix + "." + num : withSuffix;
        }
        return str;
    }

    /**
     * Returns uppercase hex of the SHA-256 of the UTF-8 text, or null on any failure, including a
     * null input. "%064X" pads to 64 digits, so leading zero bytes are kept as zero digits.
     */
    public static final String sha256Hex(String str) {
        try {
            Object[] objArr = new Object[1];
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            byte[] bytes = str.getBytes(Charsets.UTF_8);
            v4.h_2.d(bytes, "getBytes(...)");
            messageDigest.update(bytes);
            byte[] digest = messageDigest.digest();
            // Signum 1 reads the digest as a non-negative number, so a first byte with its high
            // bit set never produces a minus sign in the hex output.
            objArr[0] = new BigInteger(1, digest);
            String format = String.format(Locale.US, "%064X", Arrays.copyOf(objArr, 1));
            return format;
        } catch (Exception unused) {
            return null;
        }
    }

    /**
     * Removes exactly one level of wrapping. A WrappedThrowable whose wrapped value is itself a
     * WrappedThrowable comes back still wrapped.
     */
    public static final Throwable unwrapThrowable(Throwable th) {
        return th instanceof WrappedThrowable ? ((WrappedThrowable) th).getWrapped() : th;
    }

    public static void setBase64Background(Context context, View view, String str) {
        byte[] bytes;
        // The view is made non-clickable and non-focusable before any check. An empty, undecodable
        // or metrics-less call still leaves the view in that state, with its old background.
        view.setClickable(false);
        view.setFocusable(false);
        if (TextUtils.isEmpty(str)) {
            return;
        }
        Context applicationContext = context.getApplicationContext();
        // Resources come from the application context when it exists, otherwise from the given
        // context. Without display metrics the method stops and sets nothing.
        Resources resources = (applicationContext != null ? applicationContext : context).getResources();
        DisplayMetrics displayMetrics = resources != null ? resources.getDisplayMetrics() : null;
        if (displayMetrics == null) {
            return;
        }
        try {
            // Invalid Base64 throws IllegalArgumentException, which is caught so the background
            // stays unchanged.
            bytes = Base64.decode(str, 0);
            v4.h_2.b(bytes);
        } catch (IllegalArgumentException unused) {
            return;
        }
        // decodeByteArray returns null for bytes that are not an image. The drawable is still
        // built and set in that case.
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(resources, bitmap);
        // The target density is the screen's densityDpi, so the bitmap is scaled for this display.
        // REPEAT on both axes tiles the image across the view instead of stretching it.
        bitmapDrawable.setTargetDensity(displayMetrics.densityDpi);
        Shader.TileMode tileMode = Shader.TileMode.REPEAT;
        bitmapDrawable.setTileModeXY(tileMode, tileMode);
        view.setBackground(bitmapDrawable);
    }

    /**
     * Only method=attest triggers any work. A missing or empty method, or any other value, returns
     * without effect. Errors are logged under the tag "OMIDLIB" and never rethrown. The inner
     * catch covers the attestation call, and the outer catch covers URI parsing, such as
     * getQueryParameter throwing on an opaque URI.
     */
    public static void handleOmidUrl(Uri uri) {
        try {
            String queryParameter = uri.getQueryParameter("method");
            if (TextUtils.isEmpty(queryParameter)) {
                uri.toString();
                return;
            }
            if (queryParameter.equals("attest")) {
                HashMap hashMap = new HashMap();
                // Every query parameter is copied into the map. A name that appears more than once
                // keeps only its first value, because getQueryParameter returns the first match.
                for (String str : uri.getQueryParameterNames()) {
                    hashMap.put(str, uri.getQueryParameter(str));
                }
                try {
                    String mechanism = (String) hashMap.get("mechanism");
                    // "mechanism" may be null when absent. The same map is passed both to
                    // Attestation.request and to the e7 built here, and the context is the
                    // application context of e7.b_4.a, cast to Context.
                    Attestation.request(((Context) e7.b_4.a).getApplicationContext(), mechanism, new e7(hashMap));
                } catch (Exception e) {
                    Log.e("OMIDLIB", "Error processing attestation request in OmidNativeUrlHandler", e);
                }
            }
        } catch (Exception e) {
            Log.e("OMIDLIB", "OmidNativeUrlHandler failed to handle url [" + uri.toString() + "]", e);
        }
    }
}
