// Stand-in for Minecraft's class LightmapRenderState: the light map's inputs for one frame.
package net.minecraft.client.renderer.state;

public class LightmapRenderState {
    public boolean needsUpdate;
    public float blockFactor;
    public float skyFactor;
    public float nightVisionEffectIntensity;
    public float darknessEffectScale;
    public float bossOverlayWorldDarkening;
}
