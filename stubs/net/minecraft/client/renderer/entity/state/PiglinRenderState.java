// Stand-in for Minecraft's class PiglinRenderState: a piglin for one frame.
package net.minecraft.client.renderer.entity.state;

public class PiglinRenderState extends HumanoidRenderState {
    public boolean isBrute;
    public boolean isConverting;
    public float maxCrossbowChageDuration;
}
