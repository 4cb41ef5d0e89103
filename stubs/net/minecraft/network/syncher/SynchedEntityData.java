// Skeleton of the stand-in for Minecraft's class SynchedEntityData, to be filled from the mod's calls.
package net.minecraft.network.syncher;

public class SynchedEntityData {
    public static class Builder {
    }
}
