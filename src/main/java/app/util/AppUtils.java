/*
 * Gathers unrelated static helpers in one abstract class. It picks an ad-services Topics provider
 * from the SDK and extension levels, and parses HTTP or ICY status lines. It feeds the summed
 * elevation of ancestor views into ShapeDrawable backgrounds and routes error reports by build
 * mode. It also builds a Glide Registry, logs under "TRuntime."-prefixed tags, resolves themed
 * colors and drawables, reads SQLite change counts and row ids, and memory-maps a content Uri. The
 * only shared state is the static errorHandler, which reportError reads. insertAndGetRowId calls
 * getChangeCount before it queries the row id, and refreshElevation delegates to
 * updateParentElevation.
 */
package app.util;

import ads_mobile_sdk.ah3;
import ads_mobile_sdk.vq;
import ads_mobile_sdk.wq;
import ads_mobile_sdk.xu0;

import adservices.TopicsApi;
import adservices.TopicsProvider;
import adservices.TopicsProviderImpl;

import android.adservices.topics.TopicsManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.fragment.app.J_2;
import androidx.lifecycle.U_2;

import app.common.CalendarItemStyle;
import app.common.DefaultEncoder;
import app.common.TextFormat;

import app.drive.TaskDispatcher;

import app.settings.AppState;

import app.sync.EventSink;
import app.sync.NullSafePair;
import app.sync.SyncDevice;

import asset.AssetFileLoader;

import bitmap.BitmapDrawableDecoder;
import bitmap.BitmapEncoder;
import bitmap.BitmapEncoderWrapper;
import bitmap.ComponentRegistrar;
import bitmap.DirectBitmapDecoder;
import bitmap.Downsampler;
import bitmap.FileBitmapDecoder;
import bitmap.ParserRegistrar;
import bitmap.PassThroughDecoder;
import bitmap.PlatformBitmapDecoder;

import cache.ArrayPool;
import cache.BitmapPool;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideContext;
import com.bumptech.glide.Registry;
import com.bumptech.glide.c_2;

import compat.DrawableCompatUtils;

import content.ContentLoader;

import decode.ResourceDecoder;

import drawable.AnimationLoader;
import drawable.AssetUriLoader;

import elevation.ShadowSettings;

import ext.SdkExtensions;
import ext.SdkVersions;

import function.Mapper;

import gif.GifDecoder;
import gif.GifDrawable;
import gif.GifEncoder;
import gif.StreamGifDecoder;

import http.HttpVersion;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import loader.AssetStreamLoader;
import loader.DataFetcherModel;
import loader.FileDescriptorLoader;
import loader.IndexedLoaderFactory;
import loader.LoaderFactory;
import loader.ResourceIdLoader;
import loader.StreamLoader;

import media.ContentStreamLoader;

import model.ResourceType;

import module.GlideModule;

import net.StatusLine;

import pool.ByteArrayPool;

import provider.ComponentList;
import provider.ResourceTranscoder;

import receivers.ReceiverRegistry;

import resource.ApplicationLoader;

import segments.SegmentNames;

import shape.BaseShape;
import shape.FrameInitializer;
import shape.ShapeDrawable;
import shape.ShapeState;
import shape.ShapeVariant;

import sqlite.SqliteCursor;
import sqlite.SqliteDatabase;

import text.StringExt;

import topics.TopicsServiceInvoker;

import v4.Preconditions;

import view.LifecycleListener;
import view.ViewCompat;
import view.ViewTags;

/**
 * Abstract base that subclasses extend by supplying the three byte and string conversion methods;
 * the LifecycleListener callbacks are empty here, so a subclass only overrides the ones it needs.
 */
public abstract class AppUtils implements LifecycleListener {
    /**
     * Consulted only by reportError, and only in PRODUCTION mode; while it is null, production
     * errors are logged and printed but go nowhere else.
     */
    public static ah3 errorHandler;

    /**
     * Tries the newest API first: SDK 33+ with extension level 5 or more gives a provider built
     * with 2, level exactly 4 gives one built with 1. Otherwise only SDK 31 or 32 with level 9+
     * gets a reflective service. Every other case returns null, so callers must handle a missing
     * provider; for example SDK 34 at level 3 returns null.
     */
    public static TopicsProvider getTopicsService(Context context) {
        Preconditions.checkNotNullParameter(context, "context");
        int sdkInt = Build.VERSION.SDK_INT;
        SdkExtensions sdkExtensions = SdkExtensions.instance;
        // Below API 33 the extension level is treated as 0 without being queried, so older devices
        // can never take this branch or the next one.
        if ((sdkInt >= 33 ? sdkExtensions.getVersion() : 0) >= 5) {
            Object systemService = context.getSystemService(TopicsApi.getManagerClass());
            Preconditions.checkNotNullExpressionValue(systemService, "context.getSystemService\u2026opicsManager::class.java)");
            TopicsManager topicsManager = TopicsApi.toManager(systemService);
            return new TopicsProviderImpl(topicsManager, 2);
        }
        if ((sdkInt >= 33 ? sdkExtensions.getVersion() : 0) == 4) {
            Object systemService = context.getSystemService(TopicsApi.getManagerClass());
            Preconditions.checkNotNullExpressionValue(systemService, "context.getSystemService\u2026opicsManager::class.java)");
            TopicsManager topicsManager = TopicsApi.toManager(systemService);
            return new TopicsProviderImpl(topicsManager, 1);
        }
        // Android S (API 31/32) needs the adservices extension in version 9 or later.
        SdkVersions sdkVersions = SdkVersions.instance;
        // Forcing 0 outside API 31/32 makes the version >= 9 check below fail, so for instance API
        // 30 ends with a null provider.
        int version = sdkInt != 31 && sdkInt != 32 ? 0 : sdkVersions.getVersion();
        TopicsProvider topicsProvider = null;
        if (version >= 9) {
            TopicsServiceInvoker invoker = new TopicsServiceInvoker(context, 1);
            Object service = null;
            try {
                service = invoker.invoke(context);
            } catch (NoClassDefFoundError e) {
                StringBuilder builder = new StringBuilder("Unable to find adservices code, check manifest for uses-library tag, version=");
                int currentSdk = Build.VERSION.SDK_INT;
                Log.d("TopicsManager", builder.append(currentSdk == 31 || currentSdk == 32 ? sdkVersions.getVersion() : 0).toString());
            }
            topicsProvider = (TopicsProvider) service;
        }
        return topicsProvider;
    }



    /**
     * Accepts "HTTP/1.0", "HTTP/1.1" or "ICY" prefixes. For example "HTTP/1.1 200 OK" gives
     * HTTP_1_1, code 200 and message "OK". "ICY 200 OK" keeps the default HTTP_1_0 with the code
     * read from index 4. "HTTP/1.1 404" gives an empty message. Any other shape throws
     * ProtocolException.
     */
    public static StatusLine parseStatusLine(String statusLine) throws ProtocolException {
        Preconditions.checkNotNullParameter(statusLine, "statusLine");
        HttpVersion httpVersion = HttpVersion.HTTP_1_0;
        boolean isHttp1 = StringExt.startsWith(statusLine, "HTTP/1.", false);
        int codeStart = 4;
        if (isHttp1) {
            // "HTTP/1.x" is 8 characters, so index 8 must be the space before the code; a shorter
            // line or a missing space is rejected here.
            if (statusLine.length() < 9 || statusLine.charAt(8) != ' ') {
                throw new ProtocolException("Unexpected status line: ".concat(statusLine));
            }
            // Turns the digit after "HTTP/1." into a number; only 0 and 1 survive the checks
            // below, so "HTTP/1.2 200 OK" throws.
            int minorVersion = statusLine.charAt(7) - '0';
            if (minorVersion != 0) {
                if (minorVersion != 1) {
                    throw new ProtocolException("Unexpected status line: ".concat(statusLine));
                }
                httpVersion = HttpVersion.HTTP_1_1;
            }
            codeStart = 9;
        } else if (!StringExt.startsWith(statusLine, "ICY ", false)) {
            throw new ProtocolException("Unexpected status line: ".concat(statusLine));
        }
        // Three characters are needed for the status code; "ICY 20" would run past the end of the
        // string, so it is rejected.
        if (statusLine.length() < codeStart + 3) {
            throw new ProtocolException("Unexpected status line: ".concat(statusLine));
        }
        int code;
        try {
            String codeText = statusLine.substring(codeStart, codeStart + 3);
            Preconditions.checkNotNullExpressionValue(codeText, "this as java.lang.String\u2026ing(startIndex, endIndex)");
            code = Integer.parseInt(codeText);
        } catch (NumberFormatException unused) {
            throw new ProtocolException("Unexpected status line: ".concat(statusLine));
        }
        String message = "";
        // Text after the code must start with a space; "HTTP/1.1 200OK" throws, while the message
        // itself may be empty after that space.
        if (statusLine.length() > codeStart + 3) {
            if (statusLine.charAt(codeStart + 3) != ' ') {
                throw new ProtocolException("Unexpected status line: ".concat(statusLine));
            }
            message = statusLine.substring(codeStart + 4);
            Preconditions.checkNotNullExpressionValue(message, "this as java.lang.String).substring(startIndex)");
        }
        return new StatusLine(httpVersion, code, message);
    }



    /**
     * Backgrounds that are not ShapeDrawable are left untouched, so calling this on any ViewGroup
     * is harmless.
     */
    public static void applyElevation(ViewGroup view, float elevation) {
        Drawable background = view.getBackground();
        if (background instanceof ShapeDrawable) {
            ((ShapeDrawable) background).setShadowElevation(elevation);
        }
    }

    // Sums the elevation of all parent views into the drawable's state.
    public static void updateParentElevation(View view, ShapeDrawable shapeDrawable) {
        ShadowSettings shadowSettings = shapeDrawable.state.shadowSettings;
        // Without enabled shadow settings the parent elevation is irrelevant, so the ancestor walk
        // is skipped entirely.
        if (shadowSettings == null || !shadowSettings.enabled) {
            return;
        }
        ViewParent parent = view.getParent();
        float elevation = 0.0f;
        // Stops at the first parent that is not a View, such as the root of the hierarchy, or at
        // null for a detached view, whose sum stays 0.
        while (parent instanceof View) {
            View parentView = (View) parent;
            WeakHashMap tags = ViewTags.tags;
            elevation += ViewCompat.getElevation(parentView);
            parent = parent.getParent();
        }
        ShapeState shapeState = shapeDrawable.state;
        // For parents at 4f and 2f the sum is 6f; the drawable's state is rewritten and
        // updateState runs only when this differs from the stored value, which avoids redundant
        // refreshes on repeated calls.
        if (shapeState.parentElevation != elevation) {
            shapeState.parentElevation = elevation;
            shapeDrawable.updateState();
        }
    }

    /**
     * Call again after the view is attached or re-parented, since the sum reflects only the
     * ancestors present at call time.
     */
    public static void refreshElevation(ViewGroup view) {
        Drawable background = view.getBackground();
        if (background instanceof ShapeDrawable) {
            updateParentElevation(view, (ShapeDrawable) background);
        }
    }

    /**
     * Always logs the message and prints a stack trace first. DEVELOPMENT and INTEGRATION_TEST
     * modes then throw the exception. PRODUCTION hands it to errorHandler when one is set, and any
     * other mode just returns.
     */
    public static void reportError(String message) {
        Preconditions.checkNotNullParameter(message, "message");
        xu0.b(message, null);
        IllegalStateException illegalStateException = new IllegalStateException(message);
        illegalStateException.printStackTrace();
        wq buildMode = vq.a;
        if (buildMode == wq.DEVELOPMENT || buildMode == wq.INTEGRATION_TEST) {
            throw illegalStateException;
        }
        if (buildMode != wq.PRODUCTION) {
            return;
        }
        ah3 handler = errorHandler;
        if (handler != null) {
            handler.a(message, illegalStateException);
        }
    }

    /**
     * A non-null mapper takes precedence over type checks. Otherwise null and CharSequence values
     * are appended directly, so null appends "null". A Character is appended as a single char, and
     * anything else goes through toString.
     */
    public static void appendValue(StringBuilder sb, Object obj, Mapper mapper) throws IOException {
        if (mapper != null) {
            sb.append((CharSequence) mapper.invoke(obj));
            return;
        }
        if (obj == null ? true : obj instanceof CharSequence) {
            sb.append((CharSequence) obj);
        } else if (obj instanceof Character) {
            sb.append(((Character) obj).charValue());
        } else {
            sb.append((CharSequence) obj.toString());
        }
    }



    /**
     * Builds a fresh Registry from the Glide instance's pools and context. In this Registry,
     * append adds an entry after earlier ones for the same model and data pair, so the order of
     * calls below sets lookup priority. The modules list must be empty, and appGlide registers
     * last so it can add to or follow every default.
     */
    public static Registry initGlideRegistry(Glide glide, List modules, GlideModule appGlide) {
        BitmapPool bitmapPool = glide.a;
        GlideContext glideContext = glide.c;
        Context applicationContext = glideContext.getApplicationContext();
        TaskDispatcher glideType = glideContext.h;
        Registry registry = new Registry();
        ComponentRegistrar componentRegistrar = new ComponentRegistrar();
        ComponentList componentList = registry.g;
        // The component list is guarded by its own monitor, so each registrar is added under that
        // lock.
        synchronized (componentList) {
            componentList.items.add(componentRegistrar);
        }
        ParserRegistrar parserRegistrar = new ParserRegistrar();
        ComponentList parserList = registry.g;
        synchronized (parserList) {
            parserList.items.add(parserRegistrar);
        }
        Resources resources = applicationContext.getResources();
        ArrayList imageHeaderParsers = registry.getImageHeaderParsers();
        ArrayPool arrayPool = glide.d;
        GifDecoder gifDecoder = new GifDecoder(applicationContext, imageHeaderParsers, bitmapPool, arrayPool);
        BitmapEncoderWrapper parcelFileDecoder = new BitmapEncoderWrapper(bitmapPool, new DefaultEncoder());
        Downsampler downsampler = new Downsampler(registry.getImageHeaderParsers(), resources.getDisplayMetrics(), bitmapPool, arrayPool);
        ResourceDecoder byteBufferDecoder;
        ResourceDecoder streamDecoder;
        // When the dispatcher's map holds c_2 the platform decoders handle both streams and byte
        // buffers; otherwise both paths share the one Downsampler built above, with its header
        // parsers, display metrics and pools.
        if (((Map) glideType.target).containsKey(c_2.class)) {
            streamDecoder = new PlatformBitmapDecoder(1);
            byteBufferDecoder = new PlatformBitmapDecoder(0);
        } else {
            byteBufferDecoder = new DirectBitmapDecoder(downsampler, 0);
            streamDecoder = new BitmapDrawableDecoder(downsampler, 2, arrayPool);
        }
        // The "Animation" entries for plain Drawable come before any "Bitmap" entry, so animated
        // sources are matched there before the static bitmap decoders are tried.
        registry.append("Animation", InputStream.class, Drawable.class, new AnimationLoader(new J_2(imageHeaderParsers, arrayPool, 27, false), 1));
        registry.append("Animation", ByteBuffer.class, Drawable.class, new AnimationLoader(new J_2(imageHeaderParsers, arrayPool, 27, false), 0));
        AssetUriLoader assetUriLoader = new AssetUriLoader(applicationContext);
        BitmapEncoder bitmapEncoder = new BitmapEncoder(arrayPool);
        ByteArrayPool byteArrayPool = new ByteArrayPool(5);
        ResourceTranscoder resourceTranscoder = new ResourceTranscoder(1);
        ContentResolver contentResolver = applicationContext.getContentResolver();
        registry.append(ByteBuffer.class, new LoaderFactory(5));
        registry.append(InputStream.class, new IndexedLoaderFactory(1, arrayPool));
        registry.append("Bitmap", ByteBuffer.class, Bitmap.class, byteBufferDecoder);
        registry.append("Bitmap", InputStream.class, Bitmap.class, streamDecoder);
        String fingerprint = Build.FINGERPRINT;
        // On a Robolectric runtime, whose build fingerprint is "robolectric", the
        // ParcelFileDescriptor bitmap decoder is not registered.
        if (!"robolectric".equals(fingerprint)) {
            registry.append("Bitmap", ParcelFileDescriptor.class, Bitmap.class, new DirectBitmapDecoder(downsampler, 1));
        }
        registry.append("Bitmap", AssetFileDescriptor.class, Bitmap.class, new BitmapEncoderWrapper(bitmapPool, new FrameInitializer(27)));
        registry.append("Bitmap", ParcelFileDescriptor.class, Bitmap.class, parcelFileDecoder);
        // The same shared factory instance is registered wherever the model type equals the data
        // type (Bitmap, ResourceType, File, Uri, Drawable), passing the model through unchanged.
        LoaderFactory unitFactory = LoaderFactory.instance;
        registry.append(Bitmap.class, Bitmap.class, unitFactory);
        registry.append("Bitmap", Bitmap.class, Bitmap.class, new PassThroughDecoder(0));
        registry.append(Bitmap.class, bitmapEncoder);
        registry.append("BitmapDrawable", ByteBuffer.class, BitmapDrawable.class, new BitmapDrawableDecoder(resources, byteBufferDecoder));
        registry.append("BitmapDrawable", InputStream.class, BitmapDrawable.class, new BitmapDrawableDecoder(resources, streamDecoder));
        registry.append("BitmapDrawable", ParcelFileDescriptor.class, BitmapDrawable.class, new BitmapDrawableDecoder(resources, parcelFileDecoder));
        registry.append(BitmapDrawable.class, new J_2(bitmapPool, bitmapEncoder, 24, false));
        registry.append("Animation", InputStream.class, GifDrawable.class, new StreamGifDecoder(imageHeaderParsers, gifDecoder, arrayPool));
        registry.append("Animation", ByteBuffer.class, GifDrawable.class, gifDecoder);
        registry.append(GifDrawable.class, new GifEncoder());
        registry.append(ResourceType.class, ResourceType.class, unitFactory);
        registry.append("Bitmap", ResourceType.class, Bitmap.class, new FileBitmapDecoder(bitmapPool));
        registry.append("legacy_append", Uri.class, Drawable.class, assetUriLoader);
        registry.append("legacy_append", Uri.class, Bitmap.class, new BitmapDrawableDecoder(assetUriLoader, 1, bitmapPool));
        // The calls to register with one argument add a component outside the model, decoder and
        // encoder tables; the second one is skipped on Robolectric, like the decoder above.
        registry.register(new com.bumptech.glide.load.data.h_2(2));
        registry.append(File.class, ByteBuffer.class, new LoaderFactory(6));
        registry.append(File.class, InputStream.class, new StreamLoader(new LoaderFactory(9)));
        registry.append("legacy_append", File.class, File.class, new PassThroughDecoder(2));
        registry.append(File.class, ParcelFileDescriptor.class, new StreamLoader(new LoaderFactory(8)));
        registry.append(File.class, File.class, unitFactory);
        registry.register(new com.bumptech.glide.load.data.m_2(arrayPool));
        if (!"robolectric".equals(fingerprint)) {
            registry.register(new com.bumptech.glide.load.data.h_2(1));
        }
        ApplicationLoader applicationLoader = new ApplicationLoader();
        applicationLoader.context = applicationContext;
        FileDescriptorLoader fileDescriptorLoader = new FileDescriptorLoader(applicationContext, 0);
        ContentLoader contentLoader = new ContentLoader(applicationContext, 4, false);
        // Both primitive int and boxed Integer are registered as models because a resource id can
        // arrive in either form, and each needs its own lookup key.
        Class<Integer> intClass = int.class;
        registry.append(intClass, InputStream.class, applicationLoader);
        registry.append(Integer.class, InputStream.class, applicationLoader);
        registry.append(intClass, AssetFileDescriptor.class, fileDescriptorLoader);
        registry.append(Integer.class, AssetFileDescriptor.class, fileDescriptorLoader);
        registry.append(intClass, Drawable.class, contentLoader);
        registry.append(Integer.class, Drawable.class, contentLoader);
        registry.append(Uri.class, InputStream.class, new ContentLoader(applicationContext, 5, false));
        registry.append(Uri.class, AssetFileDescriptor.class, new FileDescriptorLoader(applicationContext, 2));
        IndexedLoaderFactory indexedLoaderFactory = new IndexedLoaderFactory(0, resources);
        ResourceIdLoader resourceIdLoader = new ResourceIdLoader(resources);
        AssetStreamLoader assetStreamLoader = new AssetStreamLoader(2, resources);
        registry.append(Integer.class, Uri.class, indexedLoaderFactory);
        registry.append(intClass, Uri.class, indexedLoaderFactory);
        registry.append(Integer.class, AssetFileDescriptor.class, resourceIdLoader);
        registry.append(intClass, AssetFileDescriptor.class, resourceIdLoader);
        registry.append(Integer.class, InputStream.class, assetStreamLoader);
        registry.append(intClass, InputStream.class, assetStreamLoader);
        // Several String and Uri to InputStream loaders follow; they are appended in this order,
        // so earlier ones are asked first whether they handle a given model.
        registry.append(String.class, InputStream.class, new AppState(29, (byte) 0));
        registry.append(Uri.class, InputStream.class, new AppState(29, (byte) 0));
        registry.append(String.class, InputStream.class, new LoaderFactory(13));
        registry.append(String.class, ParcelFileDescriptor.class, new LoaderFactory(12));
        registry.append(String.class, AssetFileDescriptor.class, new LoaderFactory(11));
        registry.append(Uri.class, InputStream.class, new AssetStreamLoader(0, applicationContext.getAssets()));
        registry.append(Uri.class, AssetFileDescriptor.class, new AssetFileLoader(3, applicationContext.getAssets()));
        registry.append(Uri.class, InputStream.class, new FileDescriptorLoader(applicationContext, 3));
        registry.append(Uri.class, InputStream.class, new ContentLoader(applicationContext, 6, false));
        registry.append(Uri.class, InputStream.class, new ContentStreamLoader(applicationContext, InputStream.class));
        registry.append(Uri.class, ParcelFileDescriptor.class, new ContentStreamLoader(applicationContext, ParcelFileDescriptor.class));
        registry.append(Uri.class, InputStream.class, new IndexedLoaderFactory(2, contentResolver));
        registry.append(Uri.class, ParcelFileDescriptor.class, new AssetStreamLoader(3, contentResolver));
        registry.append(Uri.class, AssetFileDescriptor.class, new AssetFileLoader(4, contentResolver));
        registry.append(Uri.class, InputStream.class, new LoaderFactory(14));
        registry.append(URL.class, InputStream.class, new CalendarItemStyle(27));
        registry.append(Uri.class, File.class, new FileDescriptorLoader(applicationContext, 1));
        registry.append(DataFetcherModel.class, InputStream.class, new IndexedLoaderFactory(3));
        // Byte arrays are loadable both as ByteBuffer and as InputStream, which lets the buffer
        // and stream decoders above consume in-memory data.
        Class byteArrayClass = byte[].class;
        registry.append(byteArrayClass, ByteBuffer.class, new LoaderFactory(2));
        registry.append(byteArrayClass, InputStream.class, new LoaderFactory(4));
        registry.append(Uri.class, Uri.class, unitFactory);
        registry.append(Drawable.class, Drawable.class, unitFactory);
        registry.append("legacy_append", Drawable.class, Drawable.class, new PassThroughDecoder(1));
        // Registrations with a source and target class and no bucket name are transcoders turning
        // decoded resources into BitmapDrawable or byte[] results.
        registry.register(Bitmap.class, BitmapDrawable.class, new ResourceIdLoader(resources));
        registry.register(Bitmap.class, byteArrayClass, byteArrayPool);
        registry.register(Drawable.class, byteArrayClass, new U_2(bitmapPool, byteArrayPool, resourceTranscoder, 24));
        registry.register(GifDrawable.class, byteArrayClass, resourceTranscoder);
        BitmapEncoderWrapper byteBufferFrameDecoder = new BitmapEncoderWrapper(bitmapPool, new CalendarItemStyle(28));
        registry.append("legacy_append", ByteBuffer.class, Bitmap.class, byteBufferFrameDecoder);
        registry.append("legacy_append", ByteBuffer.class, BitmapDrawable.class, new BitmapDrawableDecoder(resources, byteBufferFrameDecoder));
        // Any entry in modules makes this throw, so only an empty list lets the build finish.
        Iterator iterator = modules.iterator();
        if (iterator.hasNext()) {
            throw TextFormat.createException(iterator);
        }
        // Runs after every default so that the application module's registrations come after the
        // built-in ones.
        if (appGlide != null) {
            appGlide.registerComponents(applicationContext, glide, registry);
        }
        return registry;
    }

    public static SegmentNames createFromType(int type) {
        // Only 1 selects ShapeVariant; 0 and every other value, including negatives, fall back to
        // BaseShape.
        return type != 0 ? type != 1 ? new BaseShape() : new ShapeVariant() : new BaseShape();
    }

    public static final long currentThreadId() {
        return Thread.currentThread().getId();
    }

    /**
     * Level 3 is Log.DEBUG; the String.format call runs only when that level is loggable for the
     * prefixed tag, so disabled logging costs no formatting.
     */
    public static void logDebug(String tag, String message, Object value) {
        String fullTag = "TRuntime.".concat(tag);
        if (Log.isLoggable(fullTag, 3)) {
            Log.d(fullTag, String.format(message, value));
        }
    }

    /**
     * Level 6 is Log.ERROR; the throwable is passed through to Log.e along with the message.
     */
    public static void logError(String tag, String message, Exception throwable) {
        String fullTag = "TRuntime.".concat(tag);
        if (Log.isLoggable(fullTag, 6)) {
            Log.e(fullTag, message, throwable);
        }
    }

    /**
     * A resource id is resolved through ReceiverRegistry first. TypedArray.getColorStateList is
     * the fallback when the attribute is absent, holds no resource id (such as a literal color,
     * where the id is 0), or that lookup returns null.
     */
    public static ColorStateList getColorStateList(Context context, TypedArray values, int index) {
        if (values.hasValue(index)) {
            int resourceId = values.getResourceId(index, 0);
            if (resourceId != 0) {
                ColorStateList colorStateList = ReceiverRegistry.getColorStateList(context, resourceId);
                if (colorStateList != null) {
                    return colorStateList;
                }
            }
        }
        return values.getColorStateList(index);
    }

    /**
     * Same lookup order as getColorStateList, except that the TypedArray is read from the wrapper
     * and the fallback is the wrapper's own lookup for the index.
     */
    public static ColorStateList resolveColorStateList(Context context, U_2 wrapper, int index) {
        TypedArray typedArray = (TypedArray) wrapper.c;
        if (typedArray.hasValue(index)) {
            int resourceId = typedArray.getResourceId(index, 0);
            if (resourceId != 0) {
                ColorStateList colorStateList = ReceiverRegistry.getColorStateList(context, resourceId);
                if (colorStateList != null) {
                    return colorStateList;
                }
            }
        }
        return wrapper.l(index);
    }

    /**
     * Resource ids go through DrawableCompatUtils first; TypedArray.getDrawable is used when there
     * is no id or that lookup yields null.
     */
    public static Drawable resolveDrawable(Context context, TypedArray values, int index) {
        if (values.hasValue(index)) {
            int resourceId = values.getResourceId(index, 0);
            if (resourceId != 0) {
                Drawable drawable = DrawableCompatUtils.getDrawable(context, resourceId);
                if (drawable != null) {
                    return drawable;
                }
            }
        }
        return values.getDrawable(index);
    }

    // Returns -1 when the last statement changed no rows.
    public static final long insertAndGetRowId(SqliteDatabase db) throws Exception {
        // SQLite's last_insert_rowid() keeps the id of an earlier insert when the latest statement
        // inserted nothing, so a change count of 0 is checked first to avoid returning a stale id.
        if (getChangeCount(db) == 0) {
            return -1L;
        }
        SqliteCursor cursor = db.rawQuery("SELECT last_insert_rowid()");
        long rowId;
        try {
            cursor.step();
            rowId = cursor.getLong(0);
        } catch (Throwable e) {
            ReceiverRegistry.closeFinally(cursor, e);
            throw e;
        }
        cursor.close();
        return rowId;
    }

    /**
     * Reads SQLite's changes(), the number of rows altered by the most recent statement on this
     * connection; the long result is narrowed to int.
     */
    public static final int getChangeCount(SqliteDatabase connection) {
        SqliteCursor cursor = connection.rawQuery("SELECT changes()");
        long changes;
        try {
            cursor.step();
            changes = cursor.getLong(0);
        } catch (Throwable e) {
            ReceiverRegistry.closeFinally(cursor, e);
            throw e;
        }
        cursor.close();
        return (int) changes;
    }

    public static boolean isLargeFontScale(Context context) {
        // The threshold is inclusive: a font scale of 1.3 counts as large, while 1.15 does not.
        return context.getResources().getConfiguration().fontScale >= 1.3f;
    }



    // UTF-8 continuation bytes are 0x80..0xBF, i.e. -128..-65 as signed bytes.
    public static boolean isAsciiOrLeadByte(byte value) {
        // Examples: 0x41 is 65 and passes, a lead byte 0xC3 is -61 and passes, while 0x80 (-128)
        // through 0xBF (-65) fail.
        return value > -65;
    }

    /**
     * Returns a read-only mapping of the whole file, or null when the resolver yields no
     * descriptor or any IOException occurs. The stream and descriptor are closed as soon as the
     * map exists, and the mapping stays valid after its channel closes.
     */
    public static MappedByteBuffer mapUriToBuffer(Context ctx, Uri uri) {
        try {
            ParcelFileDescriptor parcelFileDescriptor = ctx.getContentResolver().openFileDescriptor(uri, "r", null);
            if (parcelFileDescriptor == null) {
                return null;
            }
            try (ParcelFileDescriptor descriptor = parcelFileDescriptor;
                 FileInputStream fileInputStream = new FileInputStream(descriptor.getFileDescriptor())) {
                FileChannel channel = fileInputStream.getChannel();
                return channel.map(FileChannel.MapMode.READ_ONLY, 0L, channel.size());
            }
        } catch (IOException unused) {
            return null;
        }
    }




    /**
     * Subclasses implement these three conversions between byte arrays and strings; none of the
     * code in this class calls them.
     */
    public abstract int decodeChunk(byte[] bytes, int offset, int limit);

    public abstract String decodeString(byte[] bytes, int offset, int length) throws com.google.crypto.tink.shaded.protobuf.A_2;

    public abstract int writeBytes(String text, byte[] bytes, int offset, int length);

    /**
     * Empty on purpose at this level; subclasses override either callback only if they need
     * lifecycle events.
     */
    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }
}
