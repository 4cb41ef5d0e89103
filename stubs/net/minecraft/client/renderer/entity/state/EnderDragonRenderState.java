// Stand-in for Minecraft's class EnderDragonRenderState: the ender dragon for one frame.
package net.minecraft.client.renderer.entity.state;

public class EnderDragonRenderState extends EntityRenderState {
    public float flapTime;
    public float deathTime;
    public boolean hasRedOverlay;
}
