// Stand-in for Minecraft's class ShulkerRenderState: a shulker for one frame.
package net.minecraft.client.renderer.entity.state;

public class ShulkerRenderState extends LivingEntityRenderState {
    public float peekAmount;
    public float yHeadRot;
    public float yBodyRot;
}
