/*
 * Gathers newer Android platform calls behind static methods: package queries using flag objects,
 * the SDK sandbox check, and LocaleManager access. Each method is a single direct platform call
 * with no fallback. On a platform that lacks one of these APIs, the call fails at run time rather
 * than degrading.
 */
package app.common;

import android.app.LocaleManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.LocaleList;

import java.util.List;

public abstract class PlatformCompat {
    public static PackageInfo getPackageInfoCompat(PackageManager packageManager, String str, PackageManager.PackageInfoFlags packageInfoFlags)
            throws PackageManager.NameNotFoundException {
        // Throws NameNotFoundException when no package has the given name.
        return packageManager.getPackageInfo(str, packageInfoFlags);
    }

    public static PackageManager.PackageInfoFlags packageInfoFlags() {
        // GET_META_DATA asks for meta-data bundles to be included in the returned PackageInfo.
        return PackageManager.PackageInfoFlags.of(PackageManager.GET_META_DATA);
    }

    public static PackageManager.ResolveInfoFlags resolveInfoFlags() {
        // A value of 0 requests no extra resolve options.
        return PackageManager.ResolveInfoFlags.of(0L);
    }

    public static boolean isSdkSandbox() {
        return android.os.Process.isSdkSandbox();
    }

    public static LocaleList getSystemLocales(LocaleManager localeManager) {
        return localeManager.getSystemLocales();
    }

    /**
     * The returned class token can be passed to Context.getSystemService(Class).
     */
    public static Class localeManagerClass() {
        return LocaleManager.class;
    }

    public static LocaleManager asLocaleManager(Object obj) {
        // A plain cast, which throws ClassCastException if obj is not a LocaleManager.
        return (LocaleManager) obj;
    }

    public static List queryActivities(PackageManager packageManager, Intent intent, PackageManager.ResolveInfoFlags resolveInfoFlags) {
        return packageManager.queryIntentActivities(intent, resolveInfoFlags);
    }
}
