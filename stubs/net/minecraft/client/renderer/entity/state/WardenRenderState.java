// Stand-in for Minecraft's class WardenRenderState: a warden for one frame.
package net.minecraft.client.renderer.entity.state;

public class WardenRenderState extends LivingEntityRenderState {
    public float tendrilAnimation;
    public float heartAnimation;
}
