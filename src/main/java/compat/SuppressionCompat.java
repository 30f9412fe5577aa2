/*
 * Records one throwable as suppressed by another through Throwable.addSuppressed when the Android
 * API level is 19 or higher or unknown, and otherwise defers to the superclass's addSuppressed. The level is
 * read once, reflectively, into a static field of the nested holder class, so every call reuses
 * the same cached value.
 */
package compat;

import kotlin.internal.PlatformImplementations;
import kotlin.jvm.internal.Intrinsics;

public abstract class SuppressionCompat extends PlatformImplementations {

    private final boolean isApiAtLeast(int apiLevel) {
        Integer sdkInt = SdkVersion.sdkInt;

        // An unknown level (not running on Android) counts as new enough.
        return sdkInt == null || sdkInt >= apiLevel;
    }

    @Override
    public void addSuppressed(Throwable cause, Throwable exception) {
        Intrinsics.checkNotNullParameter(cause, "cause");
        Intrinsics.checkNotNullParameter(exception, "exception");

        if (isApiAtLeast(19)) {
            cause.addSuppressed(exception);
        } else {
            super.addSuppressed(cause, exception);
        }
    }

    private static final class SdkVersion {
        public static final SdkVersion instance = new SdkVersion();

        public static final Integer sdkInt;

        // Reads Build.VERSION.SDK_INT reflectively; stays null off Android.
        static {
            Integer version;

            try {
                Class<?> buildVersionClass = Class.forName("android.os.Build$VERSION");
                Object fieldValue = buildVersionClass.getField("SDK_INT").get(null);
                version = (Integer) (fieldValue instanceof Integer ? fieldValue : null);
            } catch (Throwable _throwable) {
                version = null;
            }

            // Zero, negative or non-Integer values all become null, which isApiAtLeast treats as
            // new enough.
            sdkInt = version != null && version > 0 ? version : null;
        }
    }
}
