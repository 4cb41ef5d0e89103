// Stand-in for Minecraft's class CreeperRenderState: a creeper for one frame.
package net.minecraft.client.renderer.entity.state;

public class CreeperRenderState extends LivingEntityRenderState {
    public float swelling;
    public boolean isPowered;
}
