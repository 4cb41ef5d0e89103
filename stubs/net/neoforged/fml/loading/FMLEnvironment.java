// Stand-in for NeoForge's class FMLEnvironment: the physical side, set by the host (dedicated server by default).
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    private static Dist dist = Dist.DEDICATED_SERVER;

    private FMLEnvironment() {
    }

    public static Dist getDist() {
        return dist;
    }

    // Host hook: chooses the physical side before the mod is constructed.
    public static void setDist(Dist side) {
        dist = side;
    }

    public static boolean isProduction() {
        return false;
    }
}
