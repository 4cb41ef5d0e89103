// Skeleton of the stand-in for Minecraft's class BossEvent, to be filled from the mod's calls.
package net.minecraft.world;

public class BossEvent {
    public static class BossBarColor {
    }
    public static class BossBarOverlay {
    }
}
