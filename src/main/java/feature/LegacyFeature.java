package feature;

/**
 * The implementation for platform versions below 34.
 */
public final class LegacyFeature implements VersionedFeature {
}
