// Stand-in for Minecraft's class HoglinRenderState: a hoglin for one frame.
package net.minecraft.client.renderer.entity.state;

public class HoglinRenderState extends LivingEntityRenderState {
    public int attackAnimationRemainingTicks;
    public boolean isConverting;
}
