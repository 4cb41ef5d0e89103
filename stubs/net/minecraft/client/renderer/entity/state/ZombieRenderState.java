// Stand-in for Minecraft's class ZombieRenderState: a zombie for one frame.
package net.minecraft.client.renderer.entity.state;

public class ZombieRenderState extends HumanoidRenderState {
    public boolean isAggressive;
    public boolean isConverting;
}
