// Skeleton of the stand-in for Minecraft's class HumanoidModel, to be filled from the mod's calls.
package net.minecraft.client.model;

public class HumanoidModel<T> {
    public static class ArmPose {
    }
}
