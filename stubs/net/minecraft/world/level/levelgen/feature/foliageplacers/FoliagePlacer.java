// Skeleton of the stand-in for Minecraft's class FoliagePlacer, to be filled from the mod's calls.
package net.minecraft.world.level.levelgen.feature.foliageplacers;

public class FoliagePlacer {
    public static class FoliageAttachment {
    }
    public static class FoliageSetter {
    }
}
