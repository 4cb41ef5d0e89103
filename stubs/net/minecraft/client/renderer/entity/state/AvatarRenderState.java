// Stand-in for Minecraft's class AvatarRenderState: a player-like entity for one frame.
package net.minecraft.client.renderer.entity.state;

public class AvatarRenderState extends HumanoidRenderState {
    public int id;
    public boolean showCape = true;
    public boolean showHat = true;
    public boolean showJacket = true;
}
