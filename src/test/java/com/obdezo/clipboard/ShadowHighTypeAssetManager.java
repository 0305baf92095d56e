package com.obdezo.clipboard;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.lang.reflect.Field;

/**
 * Robolectric reads a resource's type index through a signed byte, so naming a resource whose type
 * id is 0x80 or above (the NPFog types, e.g. drawable2 at 0x7fef....) throws
 * ArrayIndexOutOfBoundsException; getDrawable names the resource while loading it. This shadow
 * answers such names from the app's R class instead (type = R's nested class, entry = its field).
 * A device has no such fault.
 */
@Implements(value = AssetManager.class, minSdk = 34)
public class ShadowHighTypeAssetManager extends ShadowArscAssetManager14 {
    @Implementation
    protected static String nativeGetResourceName(long ptr, int resid) {
        try {
            return ShadowArscAssetManager14.nativeGetResourceName(ptr, resid);
        } catch (ArrayIndexOutOfBoundsException e) {
            String[] name = fromR(resid);
            return name == null ? null : "com.obdezo.clipboard:" + name[0] + "/" + name[1];
        }
    }

    @Implementation
    protected static String nativeGetResourceTypeName(long ptr, int resid) {
        try {
            return ShadowArscAssetManager14.nativeGetResourceTypeName(ptr, resid);
        } catch (ArrayIndexOutOfBoundsException e) {
            String[] name = fromR(resid);
            return name == null ? null : name[0];
        }
    }

    @Implementation
    protected static String nativeGetResourceEntryName(long ptr, int resid) {
        try {
            return ShadowArscAssetManager14.nativeGetResourceEntryName(ptr, resid);
        } catch (ArrayIndexOutOfBoundsException e) {
            String[] name = fromR(resid);
            return name == null ? null : name[1];
        }
    }

    private static String[] fromR(int resid) {
        for (Class<?> type : R.class.getClasses()) {
            for (Field field : type.getFields()) {
                try {
                    if (field.getType() == int.class && field.getInt(null) == resid) {
                        return new String[]{type.getSimpleName(), field.getName()};
                    }
                } catch (IllegalAccessException ignored) {
                    // R's fields are public.
                }
            }
        }
        return null;
    }
}
