// Skeleton of the stand-in for Minecraft's class AbstractIllager, to be filled from the mod's calls.
package net.minecraft.world.entity.monster.illager;

public class AbstractIllager {
    public static class IllagerArmPose {
    }
}
