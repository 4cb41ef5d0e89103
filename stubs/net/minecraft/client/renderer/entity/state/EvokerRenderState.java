// Stand-in for Minecraft's class EvokerRenderState: an evoker for one frame.
package net.minecraft.client.renderer.entity.state;

public class EvokerRenderState extends IllagerRenderState {
    public boolean isCastingSpell;
}
