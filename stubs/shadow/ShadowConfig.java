// Stand-in for Material's shadow internals: what a floating button's shadow is drawn for.
package shadow;

public interface ShadowConfig {
}
