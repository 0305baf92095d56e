/*
 * Supplies implementations for many interfaces from one class, with the final styleType field
 * choosing the variant wherever a method has more than one. The constructor used fixes styleType:
 * the int constructor stores its argument, the boolean one stores 13 and the int[]/ValueAnimator
 * one stores 22, while create and newInstance build instances with 21 and 13. Only
 * findValueByNumber (on 14) and createInstance (on 2) read styleType. The static helpers read
 * styled calendar attributes and compute tab indicator rectangles, and updateIndicatorBounds
 * builds on getIndicatorBounds.
 */
package app.common;

import ads_mobile_sdk.gw0;
import ads_mobile_sdk.ox;
import ads_mobile_sdk.q9;
import ads_mobile_sdk.ws3;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.MediaExtractor;
import android.media.MediaMetadataRetriever;
import android.view.View;

import animation.Interpolation;
import app.sqlite.SqliteDatabase;
import app.util.AppUtils;
import clock.TimeSource;
import com.google.android.material.tabs.TabLayout;
import digest.DigestContainer;
import enums.EnumNumberMap;
import media.ByteBufferDataSource;
import media.MediaInitializer;
import migration.PostMigration;
import model.ImageUrl;
import model.Loader;
import model.LoaderFactory;
import model.MultiLoaderFactory;
import model.StreamLoader;
import pool.ObjectFactory;
import reward.Reward;
import shape.FixedCornerSize;
import shape.ShapeModel;
import styles.StyleableAttrs;
import supply.InstanceProvider;
import tabs.TabItemView;
import tasks.TaskExecutor;
import viewutil.DisplayUnits;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.chromium.support_lib_boundary.SpeculativeLoadingParametersBoundaryInterface;

public class CalendarItemStyle
		implements ObjectFactory, InstanceProvider, SpeculativeLoadingParametersBoundaryInterface, EnumNumberMap, PostMigration, Reward, TimeSource, Analytics, ByteSource, LoaderFactory, MediaInitializer {
    public final int styleType;

    public CalendarItemStyle(int Type) {
        this.styleType = Type;
    }

    public CalendarItemStyle(boolean Type) {
        this.styleType = 13;
    }

    public CalendarItemStyle(int[] values, ValueAnimator Type) {
        super();
        this.styleType = 22;
    }

    /**
     * Looks the number up in q9.c. Unlike findValueByNumber, an unmatched number raises an
     * Exception naming this class and the number instead of returning a fallback.
     */
    public static q9 forNumber(int number) throws Exception {
        q9 value = (q9) q9.c.get(number);
        if (value == null) {
            throw new Exception("Invalid for value enum " + CalendarItemStyle.class.getName() + ": " + number);
        }
        return value;
    }

    public static CalendarItemStyle create(Context context, int styleResId) {
        // z is false only when styleResId is 0, which is the case named by the message passed with
        // it.
        boolean z = styleResId != 0;
        com.bumptech.glide.c_2.d("Cannot create a CalendarItemStyle with a styleResId of 0", z);
        TypedArray typedArray = context.obtainStyledAttributes(styleResId, StyleableAttrs.CALENDAR_ITEM);
        // Attribute indices are not read in order: index 0 gives left, 2 gives top, 1 gives right
        // and 3 gives bottom of the Rect. Any missing attribute defaults to 0.
        int dimensionPixelOffset = typedArray.getDimensionPixelOffset(0, 0);
        int dimensionPixelOffset2 = typedArray.getDimensionPixelOffset(2, 0);
        int dimensionPixelOffset3 = typedArray.getDimensionPixelOffset(1, 0);
        int dimensionPixelOffset4 = typedArray.getDimensionPixelOffset(3, 0);
        Rect rect = new Rect(dimensionPixelOffset, dimensionPixelOffset2, dimensionPixelOffset3, dimensionPixelOffset4);
        AppUtils.getColorStateList(context, typedArray, 4);
        AppUtils.getColorStateList(context, typedArray, 9);
        AppUtils.getColorStateList(context, typedArray, 7);

        typedArray.getDimensionPixelSize(8, 0);
        int resourceId = typedArray.getResourceId(5, 0);
        int resourceId2 = typedArray.getResourceId(6, 0);
        ShapeModel.builder(context, resourceId, resourceId2, new FixedCornerSize(0)).build();
        // A TypedArray must not be read after recycle, so every attribute read has to stay above
        // this line.
        typedArray.recycle();
        CalendarItemStyle calendarItemStyle = new CalendarItemStyle(21);
        com.bumptech.glide.c_2.e(rect.left);
        com.bumptech.glide.c_2.e(rect.top);
        com.bumptech.glide.c_2.e(rect.right);
        com.bumptech.glide.c_2.e(rect.bottom);
        return calendarItemStyle;
    }

    public static RectF getIndicatorBounds(TabLayout tabLayout, View view) {
        int left;
        int bottom;
        // A null view yields an all-zero RectF rather than an exception, so callers can pass a
        // missing tab.
        if (view == null) {
            return new RectF();
        }
        // When tabLayout.D is set or the view is not a TabItemView, the indicator covers the
        // view's whole bounds.
        if (tabLayout.D || !(view instanceof TabItemView)) {
            left = view.getLeft();
            int top = view.getTop();
            int right = view.getRight();
            bottom = view.getBottom();
            return new RectF(left, top, right, bottom);
        }
        TabItemView tabView = (TabItemView) view;
        int contentWidth = tabView.getContentWidth();
        int contentHeight = tabView.getContentHeight();
        int minWidth = (int) DisplayUnits.dpToPx(tabView.getContext(), 24);

        // The width is raised to at least 24 converted by DisplayUnits.dpToPx. The height is not
        // clamped.
        if (contentWidth < minWidth) {
            contentWidth = minWidth;
        }
        int left2 = tabView.getLeft();
        int right2 = tabView.getRight();
        int top2 = tabView.getTop();
        int bottom2 = tabView.getBottom();
        // The rectangle is centred on the tab. Example: left 100, right 300, top 0, bottom 48,
        // content 30x20 and a 48px minimum give centre (200,24) and a result of (176,14,224,34).
        // Integer halving drops one pixel from odd sizes.
        int i2 = (left2 + right2) / 2;
        int i3 = (top2 + bottom2) / 2;
        int i4 = contentWidth / 2;
        int i5 = i3 - (contentHeight / 2);
        int i6 = i3 + (contentHeight / 2);
        return new RectF(i2 - i4, i5, i2 + i4, i6);
    }

    @Override
    public byte byteAt(ws3 ws3, int index) {
        return ws3.a(index);
    }

    @Override
    public ws3 substring(ws3 src, int srcOffset, int length) {
        // length acts as an end index, so bytes [srcOffset, length) are copied into a new array.
        // Example: offset 2 and length 5 on a 10-byte source copy 3 bytes. Equal values give an
        // empty copy. An end past the source's size throws.
        if (srcOffset < 0 || srcOffset > length) {
            throw new IndexOutOfBoundsException();
        }
        byte[] bytes = src.a;
        if (length <= bytes.length) {
            if (srcOffset > length || length > bytes.length) {
                throw new IndexOutOfBoundsException();
            }
            int i2 = length - srcOffset;
            byte[] copy = i2 == 0 ? new byte[0] : new byte[i2];
            System.arraycopy(bytes, srcOffset, copy, 0, i2);
            return new ws3(copy);
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public Analytics newInstance() {
        // A new instance always has styleType 13, so it takes the gw0 branch of findValueByNumber
        // and the digest branch of createInstance.
        return new CalendarItemStyle(false);
    }

    @Override
    public Object findValueByNumber(int number) {
        // Only styleType 14 goes through ox.a, falling back to ox.UNRECOGNIZED. Every other
        // styleType uses the gw0 table below, so the method never returns null.
        switch (styleType) {
            case 14:
                ox value = ox.a(number);
                return value == null ? ox.UNRECOGNIZED : value;
        }
        gw0 format;
        // Numbers 0 to 8 select a gw0 constant, for example 3 gives FORMAT_REWARDED. Negative
        // numbers or 9 and above give gw0.UNRECOGNIZED.
        switch (number) {
            case 0:
                format = gw0.FORMAT_UNKNOWN;
                break;
            case 1:
                format = gw0.FORMAT_BANNER;
                break;
            case 2:
                format = gw0.FORMAT_INTERSTITIAL;
                break;
            case 3:
                format = gw0.FORMAT_REWARDED;
                break;
            case 4:
                format = gw0.FORMAT_REWARDED_INTERSTITIAL;
                break;
            case 5:
                format = gw0.FORMAT_APP_OPEN;
                break;
            case 6:
                format = gw0.FORMAT_NATIVE;
                break;
            case 7:
                format = gw0.FORMAT_ICON;
                break;
            case 8:
                format = gw0.FORMAT_SWIPEABLE_INTERSTITIAL;
                break;
            default:
                format = null;
                break;
        }
        return format == null ? gw0.UNRECOGNIZED : format;
}

    public void updateIndicatorBounds(TabLayout tabLayout, View view, View view2, float f, Drawable drawable) {
        // Only the left and right edges are blended with fraction f between the two views'
        // indicator bounds. The drawable's current top and bottom are kept. A null view
        // contributes zero edges.
        RectF indicatorBounds = getIndicatorBounds(tabLayout, view);
        RectF indicatorBounds2 = getIndicatorBounds(tabLayout, view2);
        drawable.setBounds(Interpolation.lerp((int) indicatorBounds.left, f, (int) indicatorBounds2.left), drawable.getBounds().top, Interpolation.lerp((int) indicatorBounds.right, f, (int) indicatorBounds2.right), drawable.getBounds().bottom);
    }

    @Override
    public Object get() {
        // Each call builds a new TaskExecutor over its own new single-thread executor, so callers
        // do not share a worker thread.
        TaskExecutor taskExecutor = new TaskExecutor(0, Executors.newSingleThreadExecutor());
        return taskExecutor;
    }

    @Override
    public int getAmount() {
        return 1;
    }

    @Override
    public boolean isJavaScriptEnabled() {
        return false;
    }

    @Override
    public Object createInstance() {
        // styleType 2 yields a new empty ArrayList. Every other type yields a DigestContainer over
        // a new SHA-256 MessageDigest.
        switch (this.styleType) {
            case 2:
                return new ArrayList();
        }
        try {
            // A missing algorithm is rethrown unchecked, so createInstance declares no checked
            // exception.
            return new DigestContainer(MessageDigest.getInstance("SHA-256"));
        } catch (NoSuchAlgorithmException e2) {
            throw new RuntimeException(e2);
        }
    }

    @Override
    public InvocationHandler getNoVarySearchData() {
        return null;
    }
    
    @Override
    public String getType() {
        return "";
    }
    
    @Override
    public long now() {
        // This is wall-clock time, so it can jump if the system clock is changed.
        return System.currentTimeMillis();
    }

    @Override
    public Loader build(MultiLoaderFactory multiLoaderFactory) {
        return new StreamLoader(multiLoaderFactory.build(ImageUrl.class, InputStream.class), 1);
    }

    @Override
    public void migrate(SqliteDatabase db) {
        // Only rows holding exactly 0 change to -1. Rerunning touches only rows that hold 0 at
        // that time.
        String query = "UPDATE WorkSpec SET `last_enqueue_time` = -1 WHERE `last_enqueue_time` = 0";
        db.executeSql(query);
    }
    @Override
    public void initializeExtractor(MediaExtractor extractor, Object src) throws IOException {
        // src must be a ByteBuffer, otherwise the cast throws ClassCastException. The same holds
        // in initializeRetriever.
        ByteBuffer byteBuffer = (ByteBuffer) src;
        ByteBufferDataSource dataSource = new ByteBufferDataSource(byteBuffer);
        extractor.setDataSource(dataSource);
    }
    @Override
    public void initializeRetriever(MediaMetadataRetriever mediaMetadataRetriever, Object src) {
        ByteBuffer byteBuffer = (ByteBuffer) src;
        ByteBufferDataSource dataSource = new ByteBufferDataSource(byteBuffer);
        mediaMetadataRetriever.setDataSource(dataSource);
    }
    @Override
    public Map<String, String> getAdditionalHeaders() {
        // A fresh empty map is returned on each call, so one caller's edits do not reach another.
        return new HashMap();
    }
}
