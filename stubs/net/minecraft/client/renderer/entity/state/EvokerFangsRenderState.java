// Stand-in for Minecraft's class EvokerFangsRenderState: evoker fangs for one frame.
package net.minecraft.client.renderer.entity.state;

public class EvokerFangsRenderState extends EntityRenderState {
    public float yRot;
    public float biteProgress;
}
