package feature;

/**
 * A feature whose implementation depends on the platform version.
 */
public interface VersionedFeature {
}
