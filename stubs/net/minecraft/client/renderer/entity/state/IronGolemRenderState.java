// Stand-in for Minecraft's class IronGolemRenderState: an iron golem for one frame.
package net.minecraft.client.renderer.entity.state;

public class IronGolemRenderState extends LivingEntityRenderState {
    public float attackTicksRemaining;
    public int offerFlowerTick;
}
