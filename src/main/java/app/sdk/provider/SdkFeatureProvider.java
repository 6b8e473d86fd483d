package app.sdk.provider;

import base.BaseProvider;
import feature.LegacyFeature;
import feature.VersionedFeature;
import modern.ModernFeature;

public class SdkFeatureProvider extends BaseProvider {
    // The legacy implementation is used only when the SDK level is known to be below 34.
    @Override
    public final VersionedFeature createFeature() {
        Integer sdkInt = SdkVersion.sdkInt;
        return sdkInt == null || sdkInt >= 34 ? new ModernFeature() : new LegacyFeature();
    }
    public static final class SdkVersion {
        // Build.VERSION.SDK_INT read by reflection; null when it cannot be read or is not positive.
        public static final Integer sdkInt = getDeviceSdk();
        private static Integer getDeviceSdk() {
            try {
                // Loading by name still works where the class cannot be loaded. Any Throwable,
                // class-not-found included, becomes null.
                Class<?> versionClass = Class.forName("android.os.Build$VERSION");
                java.lang.reflect.Field sdkIntField = versionClass.getField("SDK_INT");
                Object val = sdkIntField.get(null);
                Integer v = val instanceof Integer ? (Integer) val : null;
                if (v != null && v > 0) {
                    return v;
                } else {
                    return null;
                }
            } catch (Throwable t) {
                return null;
            }
        }
    }
}
