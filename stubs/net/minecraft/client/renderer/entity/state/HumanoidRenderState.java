// Stand-in for Minecraft's class HumanoidRenderState: a humanoid's pose flags for one frame.
package net.minecraft.client.renderer.entity.state;

public class HumanoidRenderState extends ArmedEntityRenderState {
    public float swimAmount;
    public float attackTime;
    public float speedValue = 1.0F;
    public float maxCrossbowChargeDuration;
    public int ticksUsingItem;
    public boolean isCrouching;
    public boolean isFallFlying;
    public boolean isVisuallySwimming;
    public boolean isPassenger;
    public boolean isUsingItem;
}
