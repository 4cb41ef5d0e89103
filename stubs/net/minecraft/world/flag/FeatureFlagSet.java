// Stand-in for Minecraft's class FeatureFlagSet: the enabled experimental features (always the default set here).
package net.minecraft.world.flag;

public final class FeatureFlagSet {
    private static final FeatureFlagSet EMPTY = new FeatureFlagSet();

    private FeatureFlagSet() {
    }

    public static FeatureFlagSet of() {
        return EMPTY;
    }

    public boolean isSubsetOf(FeatureFlagSet other) {
        return true;
    }
}
