package base;

import feature.VersionedFeature;

/**
 * Provides the feature implementation that suits the running platform.
 */
public abstract class BaseProvider {
    public abstract VersionedFeature createFeature();
}
