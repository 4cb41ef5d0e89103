// Stand-in for Minecraft's class WorldBorderRenderState: the world border's drawing values for one frame.
package net.minecraft.client.renderer.state.level;

public class WorldBorderRenderState {
    public double minX;
    public double maxX;
    public double minZ;
    public double maxZ;
    public int tint;
    public double alpha;
}
