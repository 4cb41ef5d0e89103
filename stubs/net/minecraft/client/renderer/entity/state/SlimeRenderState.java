// Stand-in for Minecraft's class SlimeRenderState: a slime for one frame.
package net.minecraft.client.renderer.entity.state;

public class SlimeRenderState extends LivingEntityRenderState {
    public float squish;
    public int size = 1;
}
