// Stand-in for Minecraft's class TippableArrowRenderState: an arrow that may carry a potion.
package net.minecraft.client.renderer.entity.state;

public class TippableArrowRenderState extends ArrowRenderState {
    public boolean isTipped;
}
