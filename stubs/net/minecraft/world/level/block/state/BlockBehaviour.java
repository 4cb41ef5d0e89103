// Skeleton of the stand-in for Minecraft's class BlockBehaviour, to be filled from the mod's calls.
package net.minecraft.world.level.block.state;

public class BlockBehaviour {
    public static class BlockStateBase {
    }
    public static class OffsetType {
    }
    public static class Properties {
    }
}
