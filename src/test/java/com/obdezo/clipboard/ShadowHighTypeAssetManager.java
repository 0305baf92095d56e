package com.obdezo.clipboard;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

/**
 * Robolectric's resource table reads a type id of 0x80 or more as a negative index when it looks up
 * a resource's name, so the NPFog resources (types 0xe0-0xf9) have no name under test and
 * Resources.getResourceName throws ArrayIndexOutOfBoundsException instead of NotFoundException.
 * Robolectric asks for the name of every drawable it loads (the NPFog dialog background), so such a
 * lookup answers "no name" here, as the device's resource table would still find the resource.
 */
@Implements(value = AssetManager.class, minSdk = 34)
public class ShadowHighTypeAssetManager extends ShadowArscAssetManager14 {
    @Implementation
    protected static String nativeGetResourceName(long ptr, int resid) {
        try {
            return ShadowArscAssetManager14.nativeGetResourceName(ptr, resid);
        } catch (ArrayIndexOutOfBoundsException e) {
            return null;
        }
    }
}
