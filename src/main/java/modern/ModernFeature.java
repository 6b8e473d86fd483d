package modern;

import feature.VersionedFeature;

/**
 * The implementation for platform version 34 and up.
 */
public final class ModernFeature implements VersionedFeature {
}
